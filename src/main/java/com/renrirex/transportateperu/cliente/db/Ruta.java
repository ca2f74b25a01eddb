package com.renrirex.transportateperu.cliente.db;

/**
 * Los siguientes campos detallan una ruta hecha por el cliente en un servicio.
 */

public class Ruta {
    /**
     * These are the same fields as Historial plus dserv_reforigen. Coordinates and cost stay
     * Strings.
     */
    public String dserv_iddetalleservicio;
    public String dserv_dia;
    public String dserv_origen;
    public String dserv_reforigen;
    public String dserv_latorigen;
    public String dserv_lonorigen;
    public String dserv_destino;
    public String dserv_refdestino;
    public String dserv_hora;
    public String dserv_costo;
}
