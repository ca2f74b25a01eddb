/*
 * Carries one service request in public String fields, each with a plain getter and setter except
 * Destlatitud and Destlongitud, which are reached only through the fields. The accessors neither
 * check nor convert values, and because the fields are public, code can set them directly without
 * the setters. With only String fields, the whole object can be written by Java serialization.
 */
package com.renrirex.apptaxi.cliente.db;

import java.io.Serializable;

public class SolicitudServicio implements Serializable{


    public String idServicio;
    public String idCliente;
    public String idConductor;
    /**
     * Coordinates are kept as text; nothing here checks that they parse as numbers.
     */
    public String latitud;
    public String longitud;
    /**
     * This pair has no accessors, so callers read and write the fields directly by these
     * capitalised names.
     */
    public String Destlatitud;
    public String Destlongitud;
    public String socketCliente;
    public String origin;
    public String refOrigin;
    public String refDestine;
    public String destine;
    public String typeService;
    /**
     * costo is text as well, so any arithmetic on it needs parsing by the caller.
     */
    public String costo;
    public String reserve;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getRefOrigin() {
        return refOrigin;
    }

    public void setRefOrigin(String refOrigin) {
        this.refOrigin = refOrigin;
    }

    public String getRefDestine() {
        return refDestine;
    }

    public void setRefDestine(String refDestine) {
        this.refDestine = refDestine;
    }

    public String getDestine() {
        return destine;
    }

    public void setDestine(String destine) {
        this.destine = destine;
    }

    public String getTypeService() {
        return typeService;
    }

    public void setTypeService(String typeService) {
        this.typeService = typeService;
    }

    public String getCosto() {
        return costo;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }






    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public String getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(String idServicio) {
        this.idServicio = idServicio;
    }

    public String getIdConductor() {
        return idConductor;
    }

    public void setIdConductor(String idConductor) {
        this.idConductor = idConductor;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getSocketCliente() {
        return socketCliente;
    }

    public void setSocketCliente(String socketCliente) {
        this.socketCliente = socketCliente;
    }
}
