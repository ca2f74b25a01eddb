package com.renrirex.transportateperu.cliente.db;

import java.io.Serializable;

/**
 * Respuestas de los servicios web de Google que se leen con Gson.
 */
public class ResponseJson {

    /**
     * Una direccion: description y place_id vienen de Places autocomplete (predictions[]);
     * geometry se completa despues con Geocoding (results[].geometry). Viaja como extra "googledir".
     */
    public static class GoogleDirection implements Serializable {
        public String description;
        public String place_id;
        public Geometry geometry;
    }

    public static class Geometry implements Serializable {
        public Location location;
    }

    public static class Location implements Serializable {
        public double lat;
        public double lng;
    }
}
