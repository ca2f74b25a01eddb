// Stand-in for Google Play services maps: a marker image, kept as its drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int recurso;

    BitmapDescriptor(int recurso) {
        this.recurso = recurso;
    }
}
