/*
 * Seven constants naming actions; the enum carries no data or behaviour of its own.
 */
package com.renrirex.apptaxi.cliente;

public enum ActionService {
    START, STOP, STOPALL, START_CONTADOR, STOP_CONTADOR, ABORTAR_SOLICITUD, SELECIONADO
}
