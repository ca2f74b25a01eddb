package com.renrirex.transportateperu.cliente.db;

/**
 * Lugar cercano de Places nearbysearch (elemento de results[]); solo se usa su nombre.
 */
public class GALugares {
    String name;

    public String getName() {
        return name;
    }
}
