/*
 * Declares seven constant actions, with no fields or methods of their own.
 */
package com.renrirex.transportateperu.cliente;

public enum ActionService {

    START, STOP,
    STOPALL,
    START_CONTADOR,STOP_CONTADOR,ABORTAR_SOLICITUD,SELECIONADO

}
