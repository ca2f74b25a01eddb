// Stand-in for Google Play services maps: the map's control switches, kept as given.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean botonUbicacion = true;
    private boolean brujula = true;
    private boolean zoom;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        botonUbicacion = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        brujula = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoom = enabled;
    }
}
