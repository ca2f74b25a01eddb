/*
 * Holds one past service as nine public String fields, including cost and origin coordinates, with
 * no behavior.
 */
package com.renrirex.apptaxi.cliente.db;

public class Historial {

    public String dserv_iddetalleservicio;
    public String dserv_dia;
    public String dserv_hora;
    public String dserv_origen;
    public String dserv_destino;
    public String dserv_latorigen;
    public String dserv_lonorigen;
    public String dserv_refdestino;
    public String dserv_costo;

}
