package com.renrirex.transportateperu.cliente.util;

public interface IFragmentCallback<T> {
    /**
     * Interface para el uso de callbacks en Fragments
     *
     * @param object parametro a devolver
     */
    void onFragmentCallBack(T object);
}
