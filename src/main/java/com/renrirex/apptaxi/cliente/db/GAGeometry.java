/*
 * Wraps one GAlocation behind a getter and setter. Serializing an instance fails unless that
 * GAlocation is serializable or null.
 */
package com.renrirex.apptaxi.cliente.db;

import com.renrirex.transportateperu.cliente.db.GAlocation;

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
