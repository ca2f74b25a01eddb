/*
 * Public string fields for one booking; there is no behavior.
 */
package com.renrirex.transportateperu.cliente.db;

public class Reserva {
    public String fecha;
    public String hora;
    public String costo;
    public String origen;
    public String destino;
    public String pasajero;
}
