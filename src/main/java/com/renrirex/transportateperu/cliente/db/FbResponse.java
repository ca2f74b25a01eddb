/*
 * A serializable holder of profile fields; callers read and write the public strings directly.
 */
package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;

public class FbResponse implements Serializable {
    public  String id;
    public   String name;
    public   String last_name;
    public   String birthday;

    public String gender;
    public String email;
}
