/*
 * Callback that receives one Location object from the code that reports it.
 */
package com.renrirex.apptaxi.cliente.util;

import android.location.Location;

public interface IMyLocation {
	public void onGetLocation(Location myLocation);
}
