/*
 * Public string fields for one past service entry. There are no methods, so callers fill and read
 * the fields directly.
 */
package com.renrirex.transportateperu.cliente.db;

public class Historial {
    public String  dserv_iddetalleservicio;
    public String  dserv_dia;
    public String  dserv_origen;
    public String  dserv_latorigen;
    public String  dserv_lonorigen;
    public String  dserv_destino;
    public String  dserv_refdestino;
    public String  dserv_hora;
    public String  dserv_costo;

}
