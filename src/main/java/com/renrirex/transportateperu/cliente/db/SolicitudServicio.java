/*
 * A serializable ride request. It carries origin and destination text with their references, the
 * service type, cost, reserve value, client, service and driver ids, a latitude and longitude, a
 * socket id and destination coordinates, all as strings. Every field is public, and most also have
 * a getter and setter pair. setCosto is the only accessor with a side effect: it logs each new
 * cost at debug level. Writes made straight to the public fields bypass that log.
 */
package com.renrirex.transportateperu.cliente.db;

import android.util.Log;

import java.io.Serializable;

public class SolicitudServicio implements Serializable {

    public String origin;
    public String refOrigin;
    public String refDestine;
    public String destine;
    public String typeService;
    public String idCliente;
    public String idServicio;
    public String costo;
    public String reserve;
    public String idConductor;
    public String latitud;
    public String longitud;
    public  String socketCliente;

    /**
     * These two fields have no accessors. Their capitalized names differ from the other fields, so
     * any reflection or JSON mapping by field name sees them exactly as written.
     */
    public String Destlatitud;
    public String Destlongitud;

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
        // The value is logged before it is assigned, so every change made through this setter
        // shows up in logcat; a null cost logs as ">null".
        Log.d("Costo actualizado", ">" + costo);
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
