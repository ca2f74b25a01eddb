package com.renrirex.transportateperu.cliente.servicio;

import android.content.Intent;

/**
 * Interfaz para la interacción del intent service con la actividad 
 *
 */
public interface IServicio {
	public void onEvent(Intent event);
}
