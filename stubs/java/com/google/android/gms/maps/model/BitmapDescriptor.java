// Stand-in for Google Play services maps: a marker image (made from a drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
