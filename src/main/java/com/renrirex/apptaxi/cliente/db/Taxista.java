/*
 * Holds a driver record in public fields: mostly Strings, plus a float calification, an int
 * stateConductor and a String array of coordinates. Its one behavior, getString, renders every
 * non-null public field as text.
 */
package com.renrirex.apptaxi.cliente.db;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Taxista implements Serializable {

    public String idConductor;

    public String unidMovile;

    public String name;

    public String lastName;

    public String nroLicense;

    public String catLicense;

    public String district;

    public String city;

    public String celPhone;

    public String email;

    public String password;

    public float  calification;

    public String photo;

    public String tipo;

    public String latOrigen;

    public String lonOrigen;

    public String socket;

    public int stateConductor;

    public String nroPlaca;
    public String docIdentity;
    public String marca;
    public String color;
    public String modelo;
    public String accesorio;
    public String typeConductor;

    public String[] coordinates;

    public Taxista() {
    }

    /**
     * Walks the public fields in the unspecified order getFields gives. It starts with ">" and
     * appends "name : value | " for each non-null value, so primitives always appear, for example
     * "calification : 4.5 | ". A field that cannot be read is skipped like a null one, and the
     * coordinates array prints as its type and hash, not its items.
     */
    public String getString(){
        String S =">";
        Class<?> objClass = this.getClass();
        Field[] fields = objClass.getFields();
        for (Field field : fields) {
            String name = field.getName();
            Object value = null;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
            }
            if (value != null) {
                S += name + " : " + (value.toString() + " | ");
            }
        }
        return S;
    }
}
