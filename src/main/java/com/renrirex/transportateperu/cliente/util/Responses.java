/*
 * Plain holders that Gson fills from the web services' JSON by matching field names, with public
 * getters over mostly package-private fields. The Sync classes pair a success flag with a list of
 * nested items: SyncLugares holds Lugar zones, each with its polygon as Coord points, and
 * SyncTarifas holds Tarifa rows. solicitarconductores works the other way round: callers build it
 * and it is serialized for a request.
 */
package com.renrirex.transportateperu.cliente.util;

import java.io.Serializable;
import java.util.List;

/**
 * Respuestas JSON de los servicios web, leidas con Gson (y la solicitud que se emite por socket).
 */
public class Responses {

    /**
     * ws_cli_loginParticular / ws_cli_loginEmpresarial. tarifaOperacion y tarifaValor solo los lee
     * la version anterior del login.
     */
    public static class LoginParticular {
        /**
         * When the key is absent, Gson leaves the Java default, so a reply with no success reads
         * as false.
         */
        public boolean success;
        public String idCliente;
        public String idEmpresa;
        public String mensaje;
        /**
         * Operation and value are kept as text, just as they arrive.
         */
        public String tarifaOperacion;
        public String tarifaValor;

        public boolean isSuccess() {
            return success;
        }

        public String getIdCliente() {
            return idCliente;
        }

        public String getMensaje() {
            return mensaje;
        }

        public String getTarifaOperacion() {
            return tarifaOperacion;
        }

        public String getTarifaValor() {
            return tarifaValor;
        }
    }

    /** ws_cli_registrarParticular. */
    public static class Registro {
        /**
         * Gson fills these by reflection regardless of access, so only the getters are meant for
         * outside use.
         */
        boolean success;
        String idCliente;
        String mensaje;

        public boolean isSuccess() {
            return success;
        }

        public String getIdCliente() {
            return idCliente;
        }

        public String getMensaje() {
            return mensaje;
        }
    }

    /** ws_cli_actualizarLugares: zonas con mod mayor al del cliente. */
    public static class SyncLugares {
        boolean success;
        /**
         * Null when the reply has no lugares key. Callers must check it before iterating.
         */
        List<Lugar> lugares;

        public boolean isSuccess() {
            return success;
        }

        public List<Lugar> getLugares() {
            return lugares;
        }
    }

    public static class Lugar {
        String idLugar;
        String lugar;
        String mod;
        String estado;
        /**
         * The zone centre; 0.0 when the key is missing.
         */
        double latCentro;
        double lonCentro;
        /**
         * The polygon's points, in the order the JSON gives them.
         */
        List<Coord> coords;

        public String getIdLugar() {
            return idLugar;
        }

        public String getLugar() {
            return lugar;
        }

        public String getMod() {
            return mod;
        }

        public String getEstado() {
            return estado;
        }

        public double getLatCentro() {
            return latCentro;
        }

        public double getLonCentro() {
            return lonCentro;
        }

        public List<Coord> getCoords() {
            return coords;
        }
    }

    /** Punto del poligono de una zona. */
    public static class Coord {
        /**
         * Read as numbers, unlike GeoTaxista's latitud and longitud, which are strings.
         */
        double latitud;
        double longitud;

        public double getLatitud() {
            return latitud;
        }

        public double getLongitud() {
            return longitud;
        }
    }

    /** Sincronizacion de tarifas (version anterior). */
    public static class SyncTarifas {
        boolean success;
        List<Tarifa> tarifario;

        public boolean isSuccess() {
            return success;
        }

        public List<Tarifa> getTarifario() {
            return tarifario;
        }
    }

    /**
     * A separate class from db.Tarifa: it has the same column names but only getters.
     */
    public static class Tarifa {
        String idTarifa;
        String origen;
        String destino;
        String mod;
        /**
         * Kept as text. Tools.getMontoTarifa parses such text and returns it unchanged when it is
         * not a number.
         */
        String monto;
        String estado;

        public String getIdTarifa() {
            return idTarifa;
        }

        public String getOrigen() {
            return origen;
        }

        public String getDestino() {
            return destino;
        }

        public String getMod() {
            return mod;
        }

        public String getMonto() {
            return monto;
        }

        public String getEstado() {
            return estado;
        }
    }

    /** Factor del tarifario de la empresa (version anterior). */
    public static class SyncFactor {
        boolean success;
        String tarifaValor;
        /**
         * For example, operation "*" with value 1.5 turns monto "10" into "15.00" in
         * getMontoTarifa.
         */
        String tarifaOperacion;
        String mensaje;

        public boolean isSuccess() {
            return success;
        }

        public String getTarifaValor() {
            return tarifaValor;
        }

        public String getTarifaOperacion() {
            return tarifaOperacion;
        }

        public String getMensaje() {
            return mensaje;
        }
    }

    /** ws_tiposervicio. */
    public static class TipoServicio {
        /**
         * Numeric id next to the display name.
         */
        public int id;
        public String nombre;
    }

    /**
     * Pedido de conductores cercanos ("getListConductorGeo"), con los mismos nombres que su
     * version HTTP: latitud, longitud, typeMobile.
     */
    public static class solicitarconductores implements Serializable {
        /**
         * These three are set only through the constructor; Gson still writes them despite their
         * package-private access.
         */
        String latitud;
        String longitud;
        String typeMobile;
        /**
         * The public fields stay null until a caller sets them, and Gson leaves null fields out of
         * the JSON by default.
         */
        public String origen;
        public String destino;
        public String costo;
        public String idCliente;

        /**
         * Takes the position and device type as strings; the trip fields are filled in afterwards.
         */
        public solicitarconductores(String latitud, String longitud, String typeMobile) {
            this.latitud = latitud;
            this.longitud = longitud;
            this.typeMobile = typeMobile;
        }
    }
}
