// Stand-in for Google Play services location: which location providers were on at the check.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
