/*
 * Has the same public String fields as Historial plus dserv_reforigen, all text, with no behavior
 * of its own.
 */
package com.renrirex.apptaxi.cliente.db;

public class Ruta {

    public String dserv_iddetalleservicio;
    public String dserv_dia;
    public String dserv_hora;
    public String dserv_origen;
    public String dserv_destino;
    public String dserv_latorigen;
    public String dserv_lonorigen;
    public String dserv_refdestino;
    public String dserv_reforigen;
    public String dserv_costo;

}
