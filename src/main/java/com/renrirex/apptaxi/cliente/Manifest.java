/*
 * Holds the name of one custom permission as a compile-time string constant.
 */
package com.renrirex.apptaxi.cliente;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.renrirex.apptaxi.cliente.permission.MAPS_RECEIVE";
    }
}
