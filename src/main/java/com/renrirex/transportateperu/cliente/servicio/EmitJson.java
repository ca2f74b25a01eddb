package com.renrirex.transportateperu.cliente.servicio;

/**
 * Datos JSON que viajan por el socket: los nombres de los campos son las claves del mensaje.
 */
public class EmitJson {

    /** "setUpdateSocketCliente": asocia el cliente con su socket. */
    public static class UpdateIdNode {
        public int idCliente;
        public String socketCliente;

        public UpdateIdNode(int idCliente, String socketCliente) {
            this.idCliente = idCliente;
            this.socketCliente = socketCliente;
        }
    }

    /** "getGeoConductor": posicion del conductor. */
    public static class GeoTaxista {
        public String latitud;
        public String longitud;

        public String getLatitud() {
            return latitud;
        }

        public String getLongitud() {
            return longitud;
        }
    }

    /** "iniciarFinalizarServicioConductor" en forma de objeto: tipo "3" pide pagar monto. */
    public static class ServicioInicioFin {
        public String tipo;
        public float monto;
    }

    /** "successStripe": success "1" pagado, "2" error, "3" ya pagado. */
    public static class ResponsePay {
        public String success;
        public String idTransaccion;
    }

    /** "avisoAbortarSolicitud": tipo "1" por tiempo agotado, "2" cancelado por el cliente. */
    public static class EmitAbortarSolicitud {
        public String idConductor;
        public String tipo;

        public EmitAbortarSolicitud(String idConductor, String tipo) {
            this.idConductor = idConductor;
            this.tipo = tipo;
        }
    }
}
