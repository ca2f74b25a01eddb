/*
 * Holds the MAPS_RECEIVE permission name as a compile-time string constant.
 */
package com.renrirex.transportateperu.cliente;

public final class Manifest {
    public static final class permission{
        public static  final  String MAPS_RECEIVE="com.renrirex.transportateperu.cliente.permission.MAPS_RECEIVE";
    }

}
