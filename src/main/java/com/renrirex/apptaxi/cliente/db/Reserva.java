/*
 * Plain holder of six public String fields, with no behavior.
 */
package com.renrirex.apptaxi.cliente.db;

public class Reserva {

    public String fecha;

    public String pasajero;

    public String origen;

    public String destino;

    public String costo;

    public String hora;
}
