/*
 * A serializable driver profile with identity, contact, vehicle, rating, state, socket and
 * coordinate fields, all public. getString builds a debug text of those fields by reflection.
 */
package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Taxista implements Serializable{
    public String idConductor;
    public String docIdentity;
    public  String name;
    public   String lastName;
    public   String unidMovile;
    public String email;
    public String password;
    public String district;
    public  String city;
    public String nroLicense;

    public float calification;
    public String celPhone;
    public String typeConductor;
    public String marca;
    public String modelo;
    public String color;
    public String tipo;
    public String accesorio;
    public String nroPlaca;
    public String catLicense;
    public String photo;
    public String caracteristicas;

    public String latOrigen;
    public String lonOrigen;

    public int stateConductor;
    public String socket;

    public String[] coordinates;

    /**
     * Starts with ">" and appends "name : value | " for each public field that is not null, in
     * whatever order getFields returns. Primitive fields are boxed, so calification and
     * stateConductor always appear, for example "stateConductor : 0 | ". The coordinates array
     * prints as its default object text, not its elements.
     */
    public String getString(){
        String S=">";

        Class clase = getClass();
        Field[] fields = clase.getFields();
        for(Field field : fields) {
            String name = field.getName();
            Object value = null;
            try {  value = field.get(this); }
            catch (IllegalAccessException e)   { }
            if(value!= null)  S += name + " : "+value.toString()+" | ";
        }
        return S;
    }
}
