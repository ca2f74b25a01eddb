package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;

/**
 * Punto lat/lng de Google, guardado en GAGeometry.
 */
public class GAlocation implements Serializable {
    public double lat;
    public double lng;
}
