/*
 * Defines the local schema. MyDb.builddb turns each public inner class into a table named after
 * the lowercased class name, each public field into a column, and _id into the autoincrement key.
 */
package com.renrirex.apptaxi.cliente.db;

public class DatabaseRaw {

    public class Tarifas{
        public int _id;
        public String idTarifa;
        public String origen;
        public String destino;
        public String monto;
        public String mod;
        public String estado;
    }

    public class Zonas{
        public int _id;
        public String idLugar;
        public String lugar;
        public String latCentro;
        public String lonCentro;
        public String estado;
        public String mod;
        public int indice;
    }

    public class Coordenadas{
        public int _id;
        public String idLugar;
        public String latitud;
        public String longitud;
    }

}
