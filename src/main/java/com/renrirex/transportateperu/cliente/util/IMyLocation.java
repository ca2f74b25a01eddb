/*
 * Callback that receives a Location once the caller has obtained one.
 */
package com.renrirex.transportateperu.cliente.util;

import android.location.Location;

public interface IMyLocation {
    public void onGetLocation(Location location);
}
