/*
 * Listener interface through which a service delivers its events as Intent objects.
 */
package com.renrirex.apptaxi.cliente.servicio;

import android.content.Intent;

public interface IServicio {

	public void onEvent(Intent I);
}
