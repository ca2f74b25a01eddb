package com.renrirex.transportateperu.cliente.util;

public interface IMyMultipleAdapter {
    /**
     * Regresa el numero de tipos en una lista
     */
    int getTypeCount();

    /**
     * Regresa el tipo dependiendo de la posicion
     * @return depende de position
     */
    int getItemType(int position);
}
