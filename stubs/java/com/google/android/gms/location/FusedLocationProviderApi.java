// Stand-in for Google Play services location: fused location, answered by the device's
// LocationManager. The last location is the newest last-known fix of the gps, network and fused
// providers; updates come from the gps provider on the main looper, no more often than the
// request's fastest interval.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private static final String[] PROVEEDORES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};

    private final Map<LocationListener, android.location.LocationListener> registrados =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location ultima = null;
        for (String p : PROVEEDORES) {
            Location l = lm.getLastKnownLocation(p);
            if (l != null && (ultima == null || l.getTime() > ultima.getTime())) {
                ultima = l;
            }
        }
        return ultima;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener puente = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        registrados.put(listener, puente);
        // Only the gps provider feeds updates in this stub, with the request's fastest interval as
        // the minimum time, unlike Play services, which fuses several sources and paces by the
        // request's interval and priority.
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0,
                puente, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener puente = registrados.remove(listener);
        if (puente != null) {
            manager(client).removeUpdates(puente);
        }
    }
}
