/*
 * Keeps one Socket.IO connection to the Node server for the passenger side and turns the server's
 * events into calls on the ISocket given to the constructor. conectar creates the socket the first
 * time, attaches one listener per handled event, then connects. Each listener reads the first
 * non-null argument of the event, usually parses it as JSON with Gson, and forwards the result to
 * ISocket. When the connection comes up, the client id saved by conectar is sent together with the
 * socket id, and the server's "true" answer becomes onReadyToService. desconectar marks the
 * disconnect as requested, so the disconnect listener then detaches every listener and closes the
 * socket; any other disconnect only reports onDisconect.
 */
package com.renrirex.apptaxi.cliente.body;

import android.util.Log;

import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.EmitJson;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

public class _SocketIo {
    /**
     * Names starting with event_ are the events listened for in conectar; names starting with
     * emit_ are event names for sending through EmitData or EmitDataCallback.
     */
    public static final String event_addtaxista = "listaTaxiAceptado";
    public static final String event_updatedlocationconductor = "getGeoConductor";
    public static final String emit_getlistaconductores = "getListConductorGeo";

    public static final String emit_actualizarsocket = "setUpdateSocketCliente";
    public static final String event_socketactualizado = "respUpdateSocketCliente";

    public static final String event_updatedservice = "iniciarFinalizarServicioConductor";

    public static final String event_taxistaesperando = "alertaTaxistaEsperando";

    public static final String event_confirmacionpago = "successStripe";

    public static final String emit_abortarSolicitud = "avisoAbortarSolicitud";

    String urlsocket;
    /**
     * Stays null until the first conectar; later calls reuse the same object instead of building a
     * new one.
     */
    Socket socket=null;

    ISocket ISOCKET;

    public _SocketIo(String urlsocket,ISocket ISOCKET){
        this.urlsocket =urlsocket;
        this.ISOCKET=ISOCKET;
        GSON =  new Gson();
    }





    //conectar con server_node
    public void conectar(String idCliente){
        // Saved before connecting because ECONECTADO runs Integer.parseInt on it once connected,
        // so it must be a decimal integer string such as "42".
        IDCLIENTE = idCliente;
        // When true, the listeners are reattached and a connect is started; it goes false only
        // when the socket is already connected.
        boolean flag=true;
        if(socket==null)
            try {
                socket = IO.socket(urlsocket);
            } catch (URISyntaxException e) {
                LogMe(this,e.getMessage(),2);
            }
        else
            if(socket.connected()) {
                // An existing live connection is kept: no reconnect, and success is reported at
                // once.
                flag = false;
                ISOCKET.onTryConect(true);
            }else
                flag = true;
        if(flag) {
            // Listeners are attached before connect() so that the first EVENT_CONNECT is not
            // missed. Those left from an earlier connection are removed first, so each is attached
            // once.
            socket.off();
            socket.on(Socket.EVENT_CONNECT, ECONECTADO);
            socket.on(Socket.EVENT_DISCONNECT, EDESCONECTADO);
            socket.on(Socket.EVENT_CONNECT_ERROR, EERROR);
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, ETIMEOUT);

            socket.on(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
            socket.on(event_addtaxista, EVENT_RESPONSE_TAXISTA);
            socket.on(event_updatedlocationconductor, EVENT_GEO_TAXISTA);
            socket.on(event_updatedservice, EVENT_INICIARFINALIZAR_SERVICO);
            socket.on(event_taxistaesperando,EVENT_TAXISTA_ESPERANDO);
            socket.on(event_confirmacionpago,EVENT_RESPONSEPAY);
            socket.connect();
        }
        else
            ISOCKET.onTryConect(false);
    }

    /**
     * Reads the socket without a null check, so it is only callable after conectar has created the
     * socket.
     */
    public String getIdSocket(){
        return socket.id();
    }

    public void desconectar(){
        LogMe(this,"TRY DESCONECTAR",2);
        if(socket!=null)
            if(socket.connected()) {
                // Set before disconnect() so EDESCONECTADO can tell this requested disconnect
                // apart from a dropped connection.
                flag_desconectado_aproposito = true;
                socket.disconnect();
            }
    }
    public void EmitData(String operacion, String mensaje){
        // Sends only while connected; otherwise the message is logged at error level and dropped,
        // not queued for later.
        if(socket!=null && socket.connected()) {
            LogMe(this, "EmitData : " + mensaje, 1);
            socket.emit(operacion, mensaje);
        }else
            LogMe(this, "EmitData : " + mensaje, 2);
    }

    /**
     * Same as EmitData, but the server's acknowledgement is passed to callback, for example
     * EscogerCallback.
     */
    public void EmitDataCallback(String operacion, String mensaje, Ack callback){
        if(socket!=null && socket.connected()) {
            LogMe(this, "EmitData : " + mensaje, 1);
            socket.emit(operacion, mensaje, callback);
        }else
            LogMe(this, "EmitData : " + mensaje, 2);
    }


    Gson GSON;

    // set before a requested disconnect so the listeners get removed afterwards
    boolean flag_desconectado_aproposito =false;

    String IDCLIENTE;
    //LISTENERS
    public interface ISocket{
        void onNewLocationDriver(double lat,double lon);
        void onNewTaxista(Taxista t);

        void onDisconect();
        void onTryConect(boolean suceess);
        void onReadyToService();
        void onTaxistaDisponible(String data);


        void onServiceStart(boolean success);
        void onTaxistaHaLlegado();

        void onRequestPay(float monto);

        void onResponsedRequest(boolean accepted);

        void onResponsePay(EmitJson.ResponsePay RP);
    }

    /**
     * A payload that is null or fails to parse leaves RP null, so it is logged and onResponsePay
     * is not called.
     */
    Emitter.Listener EVENT_RESPONSEPAY = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String data = getOneString(args);
            LogMe(_SocketIo.this, "EVENT_successStripe : " + data, 1);
            EmitJson.ResponsePay RP = null;
            try {
                RP = GSON.fromJson(data, EmitJson.ResponsePay.class);
            } catch (JsonParseException jpe) {
                LogMe(_SocketIo.class, jpe.getMessage(), 3);
            }
            if (RP != null) {
                if (ISOCKET != null)
                    ISOCKET.onResponsePay(RP);
            } else
                LogMe(_SocketIo.class, "RP null", 3);
        }
    };

    /**
     * Connect timeouts and errors are only logged; ISocket is not told about them.
     */
    Emitter.Listener ETIMEOUT = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("-----",">>>>>EVENT TIMEOUT");
        }
    };
    Emitter.Listener EERROR = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("-----",">>>>>EVENT ERROR");
        }
    };
    Emitter.Listener ECONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            // Success is reported before the id exchange; readiness for service comes later,
            // through EVENT_SOCKETIDACTUALIZADO.
            ISOCKET.onTryConect(true);

            LogMe(_SocketIo.this, "NODEJS conectado : " + socket.id(), 1);

            // With IDCLIENTE "42" and socket id "abc", an UpdateIdNode built from 42 and "abc" is
            // serialized and sent as setUpdateSocketCliente.
            String idsocket = GSON.toJson(new EmitJson.UpdateIdNode(Integer.parseInt(IDCLIENTE), socket.id()));
            EmitData( emit_actualizarsocket, idsocket);
        }
    };
    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Called first for both kinds of disconnect, whether requested or dropped.
            ISOCKET.onDisconect();
            if(flag_desconectado_aproposito) {
                LogMe(_SocketIo.this, "DESCONEECTADO MANUALMENTE", 2);
                // Reset so that a later drop on a new connection counts as automatic again.
                flag_desconectado_aproposito=false;
                // Detaches the same pairs that conectar attaches. The socket field stays non-null,
                // so the next conectar finds it disconnected, attaches the listeners again and
                // reconnects.
                socket.off(Socket.EVENT_CONNECT, ECONECTADO);
                socket.off(Socket.EVENT_DISCONNECT, EDESCONECTADO);
                socket.off(Socket.EVENT_CONNECT_ERROR, EERROR);
                socket.off(Socket.EVENT_CONNECT_TIMEOUT, ETIMEOUT);
                socket.off(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
                socket.off(event_addtaxista, EVENT_RESPONSE_TAXISTA);
                socket.off(event_updatedlocationconductor, EVENT_GEO_TAXISTA);
                socket.off(event_updatedservice, EVENT_INICIARFINALIZAR_SERVICO);
                socket.off(event_taxistaesperando, EVENT_TAXISTA_ESPERANDO);
                socket.off(event_confirmacionpago, EVENT_RESPONSEPAY);
                socket.close();
            }else
                LogMe(_SocketIo.this, "DESCONEECTADO AUTOMATICO", 2);
        }

    };
    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Only the exact string "true" marks the socket as ready; any other value, or null, is
            // just logged.
            String data = getOneString(args);
            if(data!=null && data.equals("true")){
                LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO",1);
                ISOCKET.onReadyToService();
            }else
                LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", 2);

        }
    };
    Emitter.Listener EVENT_RESPONSE_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Taxista t;
            String  r = getOneString(args);
            Log.v("newTaxista", ">" + r);
            // A null payload is ignored; otherwise the JSON is mapped to a Taxista and handed
            // over.
            if(r!=null) {
                t =  GSON.fromJson(r, Taxista.class);
                ISOCKET.onNewTaxista(t);
            }
        }
    };

    /**
     * Public so callers can pass it as the ack to EmitDataCallback; it forwards the first non-null
     * reply argument as a string, which can be null.
     */
    public Ack EscogerCallback=new  Ack() {
        @Override
        public void call(Object... args) {
            String  r = getOneString(args);
            Log.v("calllback", ">" + r);
            ISOCKET.onTaxistaDisponible(r);
        }
    };
    Emitter.Listener EVENT_GEO_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {


            // Both values start at 0 and stay 0 when the JSON or the number parsing fails, since
            // those exceptions are caught and ignored below.
            double lat=0,lon=0;
            String  r = getOneString(args);
            try {
                EmitJson.GeoTaxista gt= GSON.fromJson(r, EmitJson.GeoTaxista.class);
                if(gt!=null) {
                    lat =Double.parseDouble(gt.getLatitud());
                    lon =Double.parseDouble( gt.getLongitud());
                }
            } catch (JsonParseException e) {
            }catch (NumberFormatException e) {
            }

            if(r!=null) {

                    // Zero on either axis counts as no position: a latitude of "-12.05" with a
                    // longitude of "0" gives lon 0, so the update is only logged, not forwarded.
                    if(lat!=0&&lon!=0){
                        LogMe(_SocketIo.this, "EVENT_getGeoConductor : "+r, 1);
                        ISOCKET.onNewLocationDriver(lat, lon);
                    }else
                        LogMe(_SocketIo.this, "EVENT_getGeoConductor : "+r, 2);

            }else
                LogMe(_SocketIo.this, "EVENT_getGeoConductor : NULL", 2);
        }
    };

    Emitter.Listener EVENT_INICIARFINALIZAR_SERVICO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            EmitJson.ServicioInicioFin SIF=null;
            String  r = getOneString(args);
            Log.v("r", ">" + r);
            try {
                SIF= GSON.fromJson(r, EmitJson.ServicioInicioFin.class);
            } catch (JsonParseException e) {
            }
            if(SIF!=null){
                // tipo "1" maps to onServiceStart(true), "2" to onServiceStart(false), and "3" to
                // onRequestPay with monto; any other code is ignored without a log line.
                if(SIF.tipo.equals("2")) {
                    LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : "+r, 1);
                    ISOCKET.onServiceStart(false);
                }else if(SIF.tipo.equals("1")) {
                    LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : "+r, 1);
                    ISOCKET.onServiceStart(true);
                }else if(SIF.tipo.equals("3")){
                    LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : "+r, 1);
                    ISOCKET.onRequestPay(SIF.monto);
                }
            }else
                LogMe(_SocketIo.this, "EVENT_iniciarFinalizarServicioConductor : NULL", 2);


        }
    };
    Emitter.Listener EVENT_TAXISTA_ESPERANDO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The payload is read and discarded; any arrival of this event means the driver is
            // waiting.
            getOneString(args);
            LogMe(_SocketIo.this,"TAXISTA ESPERANDO",1);
            ISOCKET.onTaxistaHaLlegado();


        }
    };
    //funciones utils

    public String getOneString(Object... args){
        // Returns the toString of the first non-null argument, so (null, 5) gives "5"; null, empty
        // or all-null arguments give null.
        String data=null;
        if(args!=null)
            for(Object o : args)
                if(o!=null) {
                    data = o.toString();
                    break;
                }
        return data;
    }

    /**
     * tipo 1 logs at info level, 2 at error level and 3 at verbose level; any other value logs
     * nothing. The message is prefixed with the hash code of c, or with nothing when c is null.
     */
    public static void LogMe(Object c, String m,int tipo){
        String hc="";
        if(c!=null)
            hc = c.hashCode()+"";
            switch (tipo){
                case 1 :if(m==null)
                    Log.i(_SocketIo.class.getSimpleName(),hc+">>>>>NULL");
                    else
                    Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);
                    break;
                case 2 :if(m==null)
                         Log.e(_SocketIo.class.getSimpleName(),hc+">>>>>NULL");
                    else
                         Log.e(_SocketIo.class.getSimpleName(), hc+ ">>>>>" + m);
                    break;
                case 3 : if(m==null)
                    Log.v(_SocketIo.class.getSimpleName(),hc+">>>>>NULL");
                    else
                    Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);

            }


    }

}
