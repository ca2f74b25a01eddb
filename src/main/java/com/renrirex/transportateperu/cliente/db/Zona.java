package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;

/**
 * Zona activa (fila de la tabla zonas). Viaja como extra "zona"; el poligono se lee de la tabla
 * coordenadas por idLugar.
 */
public class Zona implements Serializable {
    public String idLugar;
    public String lugar;
    public double latCentro;
    public double lonCentro;

    public String getIdLugar() {
        return idLugar;
    }

    public void setIdLugar(String idLugar) {
        this.idLugar = idLugar;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public double getLatCentro() {
        return latCentro;
    }

    public void setLatCentro(double latCentro) {
        this.latCentro = latCentro;
    }

    public double getLonCentro() {
        return lonCentro;
    }

    public void setLonCentro(double lonCentro) {
        this.lonCentro = lonCentro;
    }

    /**
     * Dump for the log, in the style of Taxista.getString.
     */
    public String getString(){
        return ">idLugar : " + idLugar + " | lugar : " + lugar + " | latCentro : " + latCentro + " | lonCentro : " + lonCentro + " | ";
    }
}
