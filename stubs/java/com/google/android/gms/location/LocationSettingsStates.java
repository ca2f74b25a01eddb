// Stand-in for Google Play services location: which location providers were on at the check.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean gps;
    private final boolean red;

    LocationSettingsStates(boolean gps, boolean red) {
        this.gps = gps;
        this.red = red;
    }
}
