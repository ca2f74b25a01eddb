// Stand-in for Google Play services maps: a marker on a map; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final MarkerOptions opciones;
    private final Collection<Marker> mapa;

    /** Made by GoogleMap.addMarker; mapa is the map's own marker list. */
    public Marker(MarkerOptions opciones, Collection<Marker> mapa) {
        this.opciones = opciones;
        this.mapa = mapa;
    }

    public void remove() {
        mapa.remove(this);
    }
}
