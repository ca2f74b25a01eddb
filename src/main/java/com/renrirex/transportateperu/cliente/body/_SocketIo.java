/*
 * Wraps one Socket.IO client connection for the customer app and turns server events into calls on
 * an ISocket callback. conectar creates the socket on first use, registers every listener and
 * connects. On connect, ECONECTADO sends the client id with the socket id, and the server's reply
 * to that makes onReadyToService fire. Trip events (driver accepted, driver position, service
 * start and end, driver waiting, payment result, request answer) are read from the first non-null
 * argument through getOneString, parsed with Gson where needed and forwarded to ISocket.
 * desconectar marks the disconnect as requested, so EDESCONECTADO removes the listeners and closes
 * the socket instead of keeping them as it does for a dropped connection.
 */
package com.renrirex.transportateperu.cliente.body;

import android.util.Log;

import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.EmitJson;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

public class _SocketIo {
    //socket events
    public static final String emit_actualizarsocket = "setUpdateSocketCliente";
    public static final String emit_getlistaconductores = "getListConductorGeo";
    public static final String emit_abortarSolicitud = "avisoAbortarSolicitud";
    /**
     * event_ names are the ones conectar subscribes listeners to, and emit_ names are the ones
     * sent to the server through EmitData or EmitDataCallback.
     */
    public static final String event_socketactualizado = "respUpdateSocketCliente";
    public static final String event_addtaxista = "listaTaxiAceptado";
    public static final String event_updatedservice = "iniciarFinalizarServicioConductor";
    public static final String event_updatedlocationconductor = "getGeoConductor";
    public static final String event_taxistaesperando = "alertaTaxistaEsperando";
    public static final String event_confirmacionpago = "successStripe";
    public static final String event_respuestasolicitud = "getRespuestaSolicitudServicio";
    /**
     * Set by each conectar call and read by ECONECTADO, which parses it as an int, so it must hold
     * a decimal integer string.
     */
    String IDCLIENTE;
    String urlsocket = null;

    ISocket ISOCKET;
    Gson GSON;
    /**
     * Only stores the URL and the callback; no socket exists until conectar is called.
     */
    public _SocketIo(String urlsocket,ISocket ISOCKET) {
        this.urlsocket = urlsocket;
        this.ISOCKET = ISOCKET;
        GSON = new Gson();
    }
    /**
     * Created once by conectar and kept afterwards: a requested disconnect closes it but leaves
     * the reference, so the next conectar reconnects the same instance.
     */
    Socket socket = null;

    public void conectar(String IDCLIENTE) {
        this.IDCLIENTE = IDCLIENTE;
        // Decides whether a connect attempt is made: a new socket, or an existing one that is not
        // connected, gets one, and a connected socket does not.
        boolean intentarconectar = true;
        if (socket == null){
            try {
                socket = IO.socket(urlsocket);
            } catch (URISyntaxException e) {
                LogMe(this, e.getMessage(), 2);
            }
            intentarconectar = true;
        }else{
            if(socket.connected()){
                // When already connected nothing is re-registered or reconnected; the callback
                // gets true here and then false from the else branch below, where false means no
                // connect attempt was made.
                ISOCKET.onTryConect(true);
                intentarconectar = false;
            }else{
                intentarconectar = true;
            }
        }
        // The listeners are added before every connect attempt because a requested disconnect
        // removes them in EDESCONECTADO. Those left by a drop or by a pending connect are removed
        // first, so each event is handled once.
        if(intentarconectar){
        socket.off();
        socket.on(Socket.EVENT_CONNECT, ECONECTADO);
        socket.on(Socket.EVENT_DISCONNECT, EDESCONECTADO);
        socket.on(Socket.EVENT_CONNECT_ERROR, EERROR);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, ETIMEOUT);
        socket.on(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
        socket.on(event_addtaxista, EVENT_RESPONSE_TAXISTA);
        socket.on(event_updatedlocationconductor, EVENT_GEO_TAXISTA);
        socket.on(event_updatedservice, EVENT_INICIARFINALIZAR_SERVICO);
        socket.on(event_taxistaesperando, EVENT_TAXISTA_ESPERANDO);
        socket.on(event_confirmacionpago,EVENT_RESPONSEPAY);
        socket.on(event_respuestasolicitud, EVENT_RESPONSE_SOLICITUD);
        socket.connect();
        }else{
            ISOCKET.onTryConect(false);
        }

    }

    /**
     * The id changes with each connection, which is why ECONECTADO reports it to the server every
     * time.
     */
    public String getIdSocket() {
        return socket.id();
    }

    public void desconectar() {
        LogMe(this, "TRY DESCONECTAR", 2);
        if (socket != null) {
            if (socket.connected()) {
                // The flag is set only when a disconnect is actually issued, so EDESCONECTADO can
                // tell this case from a dropped connection; when not connected nothing happens and
                // the flag stays false.
                flag_desconectado_aproposito = true;
                socket.disconnect();
            }
        }
    }

    /**
     * Sends only while connected; otherwise the payload is logged at error level and dropped, with
     * no queueing or retry.
     */
    public void EmitData(String operation, String data) {
        if(socket!=null){
            if(socket.connected()){
                LogMe(this, "EmitData : " + data, 1);
                socket.emit(operation, data);
            }else{
                LogMe(this, "EmitData : " + data, 2);
            }
        }else{
            LogMe(this, "EmitData : " + data, 2);
        }
    }

    /**
     * Follows the same rule as EmitData, but the server's acknowledgement goes to callback, for
     * example EscogerCallback; when not connected the callback is never called.
     */
    public void EmitDataCallback(String operation, String data,Ack callback) {
        if(socket!=null){
            if(socket.connected()){
                LogMe(this, "EmitData : " + data, 1);
                socket.emit(operation, data,callback);
            }else {
                LogMe(this, "EmitData : " + data, 2);
            }
        }else {
            LogMe(this, "EmitData : " + data, 2);
        }
    }

    /**
     * id picks the log level: 1 info, 2 error, 3 verbose, and any other value logs nothing. The
     * prefix is c's hashCode, so lines from different instances can be told apart, and a null c
     * gives an empty prefix.
     */
    public static void LogMe(Object c, String m, int id) {
        String hc = "";
        if (c != null) {
            hc += "" + c.hashCode();
        }
        switch (id) {
            case 1:
                if (m == null)
                    Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>NULL");
                else Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);
                break;
            case 2:
                if (m == null)
                    Log.e(_SocketIo.class.getSimpleName(), hc + ">>>>>NULL");
                else  Log.e(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);
                break;
            case 3:
                if (m == null)
                    Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>NULL");
                else  Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);
                break;
        }
    }

    /**
     * Set by desconectar and cleared by EDESCONECTADO, so it marks only the next disconnect after
     * a request.
     */
    boolean flag_desconectado_aproposito = false;
    Emitter.Listener ETIMEOUT = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("-----", ">>>>>EVENT TIMEOUT");
        }
    };
    Emitter.Listener EERROR = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("-----", ">>>>>EVENT ERROR");
        }
    };
    Emitter.Listener ECONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ISOCKET.onTryConect(true);
            LogMe(_SocketIo.this, "NODEJS conectado : " + socket.id(), 1);
            // Registers this socket id for the client; the server answers on
            // respUpdateSocketCliente, which EVENT_SOCKETIDACTUALIZADO handles. parseInt throws if
            // IDCLIENTE is not numeric.
            String json = GSON.toJson(new EmitJson.UpdateIdNode(Integer.parseInt(IDCLIENTE), socket.id()));
            EmitData(emit_actualizarsocket, json);
        }
    };
    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ISOCKET.onDisconect();
            if (flag_desconectado_aproposito) {
                LogMe(_SocketIo.this, "DESCONEECTADO MANUALMENTE", 2);
                flag_desconectado_aproposito = false;
                // Listeners are removed only for a requested disconnect; after a drop they stay so
                // a later reconnect still delivers events, and conectar clears them with off()
                // before adding them again.
                socket.off(Socket.EVENT_CONNECT,ECONECTADO);
                socket.off(Socket.EVENT_DISCONNECT,EDESCONECTADO);
                socket.off(Socket.EVENT_CONNECT_ERROR,EERROR);
                socket.off(Socket.EVENT_CONNECT_TIMEOUT,ETIMEOUT);
                socket.off(event_socketactualizado,EVENT_SOCKETIDACTUALIZADO);
                socket.off(event_addtaxista,EVENT_RESPONSE_TAXISTA);
                socket.off(event_updatedlocationconductor,EVENT_GEO_TAXISTA);
                socket.off(event_updatedservice,EVENT_INICIARFINALIZAR_SERVICO);
                socket.off(event_taxistaesperando,EVENT_TAXISTA_ESPERANDO);
                socket.off(event_respuestasolicitud, EVENT_RESPONSE_SOLICITUD);
                socket.off(event_confirmacionpago,EVENT_RESPONSEPAY);
                socket.close();
            } else {
                LogMe(_SocketIo.this, "DESCONEECTADO AUTOMATICO", 2);
            }
        }
    };
    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            // Only the exact payload "true" counts as success; null or any other text just logs an
            // error.
            if (r != null && r.equals("true")) {
                LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO", 1);
                ISOCKET.onReadyToService();
            } else {
                LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", 2);
            }
        }
    };
    Emitter.Listener EVENT_RESPONSE_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            Log.v("newTaxista",">" + r);
            if (r != null) {
                Taxista t = GSON.fromJson(r, Taxista.class);
                ISOCKET.onNewTaxista(t);
            }
        }
    };

    /**
     * Acknowledgement handler for EmitDataCallback; it forwards the first non-null ack argument as
     * text, or null if the server sent none.
     */
    public Ack EscogerCallback = new Ack() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            Log.v("calllback",">" + r);
            ISOCKET.onTaxistaDisponible(r);
        }
    };

    Emitter.Listener EVENT_GEO_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Both coordinates start at 0 and stay 0 when the payload is missing or cannot be
            // parsed, which the check below treats as no position.
            double latitud = 0;
            double longitud = 0;
            String r = getOneString(args);
            EmitJson.GeoTaxista gt;
            try {
                gt = GSON.fromJson(r, EmitJson.GeoTaxista.class);
                // Gson returns null for a null or "null" payload
                if (gt != null) {
                    latitud = Double.parseDouble(gt.getLatitud());
                    longitud = Double.parseDouble(gt.getLongitud());
                }
            } catch (JsonParseException | NumberFormatException e) {
            }
            if (r != null) {
                // Zero in either coordinate is rejected, so a partial failure is dropped too: with
                // latitud "-12.05" and longitud "abc", latitud becomes -12.05 but longitud stays 0
                // and nothing is forwarded.
                if (latitud != 0 && longitud != 0) {
                    LogMe(_SocketIo.this, "EVENT_getGeoConductor : " + r, 1);
                    ISOCKET.onNewLocationDriver(latitud, longitud);
                } else {
                    LogMe(_SocketIo.this, "EVENT_getGeoConductor : " + r, 2);
                }
            } else {
                LogMe(_SocketIo.this, "EVENT_getGeoConductor : NULL", 2);
            }
        }
    };
    Emitter.Listener EVENT_INICIARFINALIZAR_SERVICO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            Log.v("r",">" + r);
            // The payload is either a bare "1" or "2", or a JSON object with tipo and monto; Gson
            // fails on the bare strings, which leaves SIF null.
            EmitJson.ServicioInicioFin SIF = null;
            try {
                SIF = GSON.fromJson(r, EmitJson.ServicioInicioFin.class);
            } catch (JsonParseException e) {
            }
            if (r != null) {
                // Bare strings are checked first: "1" calls onServiceStart(true) and "2" calls
                // onServiceStart(false), while a JSON object with tipo "3" requests payment of
                // monto. Any other payload is ignored without a log.
                if (r.equals("2")) {
                    LogMe(_SocketIo.this, "2EVENT_iniciarFinalizarServicioConductor : " + r, 1);
                    ISOCKET.onServiceStart(false);
                } else if (r.equals("1")) {
                    LogMe(_SocketIo.this, "1EVENT_iniciarFinalizarServicioConductor : " + r, 1);
                    ISOCKET.onServiceStart(true);
                } else if (SIF != null && "3".equals(SIF.tipo)) {
                    LogMe(_SocketIo.this, "2EVENT_iniciarFinalizarServicioConductor : " + r, 1);
                    ISOCKET.onRequestPay(SIF.monto);
                }
            } else {
                LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : NULL", 2);
            }
        }
    };
    // The driver's answer to the request: "1" accepted (on the way), anything else rejected.
    Emitter.Listener EVENT_RESPONSE_SOLICITUD = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ISOCKET.onResponsedRequest("1".equals(getOneString(args)));
        }
    };
    Emitter.Listener EVENT_TAXISTA_ESPERANDO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The payload is read only for its verbose log; any arrival of this event is reported
            // as the driver having arrived.
            getOneString(args);
                LogMe(_SocketIo.this, "TAXISTA ESPERANDO", 1);
                ISOCKET.onTaxistaHaLlegado();
        }
    };
    Emitter.Listener EVENT_RESPONSEPAY = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            LogMe(_SocketIo.this, "EVENT_successStripe : " + r, 1);
            EmitJson.ResponsePay RP = null;
            try {
                // A malformed payload is logged at verbose level and, like a null payload, ends
                // with no callback.
                RP = GSON.fromJson(r, EmitJson.ResponsePay.class);
            } catch (JsonParseException e) {
                LogMe(_SocketIo.class, e.getMessage(), 3);
            }
            if (RP != null) {
                if (ISOCKET != null) {
                    ISOCKET.onResponsePay(RP);
                }
            } else {
                LogMe(_SocketIo.class, "RP null", 3);
            }
        }
    };
    /**
     * Every method is called straight from the socket listeners above; nothing here moves the call
     * onto the main thread.
     */
    public static interface ISocket {
        void onTaxistaHaLlegado();
        void onDisconect();
        void onReadyToService();
        void onTryConect(boolean conected);
        void onNewTaxista(Taxista t);
        void onNewLocationDriver(double latitud, double longitud);
        void onTaxistaDisponible(String estado);
        void onResponsedRequest(boolean responsed);
        void onServiceStart(boolean iniciar);
        void onRequestPay(float monto);
        void onResponsePay(EmitJson.ResponsePay rp);
    }

    /**
     * Returns the toString of the first non-null argument, or null when args is null, empty or all
     * null; for example, (null, 5) gives "5". Later arguments are ignored.
     */
    public String getOneString(Object... args) {
        String r = null;
        if (args != null) {
            for (Object o : args) {
                if (o != null) {
                    Log.v("getString()", "> " + o.toString());
                    r = o.toString();
                    return r;
                } else
                    Log.v("etString()", "> null");
            }
        }
        return r;
    }



}
