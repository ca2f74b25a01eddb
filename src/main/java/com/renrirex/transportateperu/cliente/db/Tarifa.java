package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;

/**
 * Tarifa entre dos zonas, con las columnas de la tabla tarifas. El monto se guarda como texto.
 */
public class Tarifa implements Serializable {
    public String idTarifa;
    public String origen;
    public String destino;
    public String mod;
    public String monto;
    public String estado;

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }
}
