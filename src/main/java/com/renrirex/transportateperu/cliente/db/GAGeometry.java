/*
 * A serializable wrapper that holds one GAlocation through a getter and setter and adds no
 * behavior of its own.
 */
package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;

public class GAGeometry implements Serializable {
    GAlocation gAlocation;

    public GAlocation getgAlocation() {
        return gAlocation;
    }

    public void setgAlocation(GAlocation gAlocation) {
        this.gAlocation = gAlocation;
    }
}
