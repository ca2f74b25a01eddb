/*
 * Six public String fields with no behavior; it is Serializable, so an instance can be written
 * whole.
 */
package com.renrirex.apptaxi.cliente.db;

import java.io.Serializable;

public class FbResponse implements Serializable {

    public String id;
    public String name;
    public String gender;
    public String birthday;
    public String email;
    public String last_name;

}
