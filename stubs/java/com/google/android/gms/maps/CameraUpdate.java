// Stand-in for Google Play services maps: a camera change, applied to the current position.
// A null target keeps the current target; a NaN zoom keeps the current zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition aplicar(CameraPosition actual) {
        return new CameraPosition.Builder()
                .target(target != null ? target : actual.target)
                .zoom(Float.isNaN(zoom) ? actual.zoom : zoom)
                .build();
    }
}
