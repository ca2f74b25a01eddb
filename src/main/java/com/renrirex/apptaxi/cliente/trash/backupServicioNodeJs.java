/*
 * An Android foreground service that keeps a Socket.IO connection for a taxi client and passes the
 * server's events to a bound IServicio listener as Intents. On connect it registers the client id
 * with the socket id. Once the server confirms, it sends the pending ride request and then relays
 * the request answer, driver position and trip state. Clients bind through MyBinder, call
 * setIService, then send commands to doAction, where START stores the request and opens or reuses
 * the socket. The socket, the pending SolicitudServicio, the stored Taxista and a 90-second
 * CountDownTimer with its running flag are shared by the listeners and the actions. STOPALL, from
 * doAction or the notification button via onStartCommand, disconnects, ends the timer and stops
 * the service.
 */
package com.renrirex.apptaxi.cliente.trash;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.body.RootNewCliente;
import com.renrirex.apptaxi.cliente.db.SolicitudServicio;
import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.apptaxi.cliente.servicio.IServicio;
import com.renrirex.apptaxi.cliente.servicio.ServicioNodeJs;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class backupServicioNodeJs extends Service {

    /**
     * Built lazily on the first START and kept for later requests; it stays null if building the
     * client from the URL fails.
     */
    Socket socket = null;	// objeto de conexion con node JS
    Gson GSON;	// parseador de JSON
    // solicitud
    SolicitudServicio SS;
    /**
     * Its stateConductor is moved along by the server events and cleared on rejection, on finish
     * or on abort.
     */
    Taxista T;
    // solicitud information interface
    IServicio IS;
    // notification service
    NotificationManager mNotifyMgr;
    /**
     * Id of the ongoing notification passed to startForeground.
     */
    final int CODE_NOTI_FORE = 1000;

    /**
     * Intent actions are matched to these names with valueOf, so an action string not listed here
     * makes valueOf throw IllegalArgumentException.
     */
    public enum ACTIONS {START,STOP,STOPALL,START_CONTADOR,STOP_CONTADOR,ABORTAR_SOLICITUD };
    public enum ESTADO { };

    public void storeTaxista(Taxista T) { this.T = T;}
    public Taxista getTaxista() { return T; }

    /**
     * One binder per service instance, returned to every client that binds.
     */
    private final IBinder mBinder;

    public backupServicioNodeJs() {	// constructor
        super();
        mBinder = new MyBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("SERVICIO", "onBind");
        return mBinder;
    }

    /**
     * Called when all clients have disconnected from a particular interface
     * published by the service.  The default implementation does nothing and
     * returns false.
     *
     * @param intent The Intent that was used to bind to this service,
     *               as given to {@link Context#bindService
     *               Context.bindService}.  Note that any extras that were included with
     *               the Intent at that point will <em>not</em> be seen here.
     * @return Return true if you would like to have the service's
     * {@link #onRebind} method later called when new clients bind to it.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the listener means timer ticks and server events are dropped until a client
        // calls setIService again.
        IS = null;
        Log.v("SERVICIO","onUnbind");
        return true;
    }

    /**
     * Called when new clients have connected to the service, after it had
     * previously been notified that all had disconnected in its
     * {@link #onUnbind(Intent)}.  This will only be called if the implementation
     * of {@link #onUnbind(Intent)} was overridden to return true.
     *
     * @param intent The Intent that was used to bind to this service,
     *               as given to {@link Context#bindService
     *               Context.bindService}.  Note that any extras that were included with
     *               the Intent at that point will <em>not</em> be seen here.
     */
    @Override
    public void onRebind(Intent intent) {
        // The listener is not restored here, so a rebinding client must call setIService itself.
        Log.v("SERVICIO", "onReBind");

    }
    public void setIService(IServicio IS) { this.IS = IS; }

    /**
     * Hands a bound client a direct reference to the running service, which works only for binding
     * within the same process.
     */
    public class MyBinder extends Binder {
        public backupServicioNodeJs getService() {
            return backupServicioNodeJs.this;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("----", "----------> onCreate");
        GSON = new Gson();

        // notificacion en primer plano con la accion "dejar de esperar servicio"
        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The service goes foreground as soon as it is created, with a notification whose button
        // sends STOPALL back through onStartCommand.
        startForeground(CODE_NOTI_FORE,buildNotification());

    }
    /**
     * Runs on every connect, including reconnects, and reports the stored client id (parsed with
     * Integer.parseInt) together with the current socket id. The server answers on
     * respUpdateSocketCliente.
     */
    Emitter.Listener ECONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("ID SOCKET",socket.id());
            String idcliente = new SPCliente(getApplicationContext()).getIdcliente();
            String jsonIDSOCKET = GSON.toJson(new UpdateIdNode(Integer.parseInt(idcliente),socket.id()));
            EmitData("setUpdateSocketCliente",jsonIDSOCKET);
        }
    };
    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("SCOKET DESCONECTADO"," ------");
        }
    };
    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // response de actualizar  SOCKET ID
            String respuesta = getOneString(args);

            // The request is sent only after the server says it stored the new socket id, so that
            // the reply can reach this socket; any other answer leaves SS pending.
            if(respuesta.equals("true")) {
                EnviarSolicitud();
                Log.v(">---","grabado");
            }
            else Log.v(">---","no grabado");
        }
    };
    /**
     * Answer to a ride request: "0" drops the stored driver and "1" marks the driver as on the
     * way. Every answer is forwarded under RESPONSE_SOLICITUD with extra "respuesta".
     */
    Emitter.Listener EVENT_RESPONSE_SOLICITUD = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String respuesta = getOneString(args);
            Intent i = new Intent("RESPONSE_SOLICITUD");
            i.putExtra("respuesta",respuesta);
            if(respuesta.equals("0")) {
                storeTaxista(null);
            }
            else if(respuesta.equals("1")){
                if(T!=null) T.stateConductor = ServicioNodeJs.ESTADO_EN_CAMINO;
            }
            if(IS !=null) IS.onEvent(i);
        }
    };

    /**
     * Trip progress: "1" marks the trip as in service and "2" drops the stored driver. Every value
     * is forwarded under RESPONSE_INICIARFINALIZAR_SERVICIO.
     */
    Emitter.Listener EVENT_INICIARFINALIZAR_SERVICO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String respuesta = getOneString(args);
            Intent i = new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
            i.putExtra("respuesta",respuesta);
            if(respuesta.equals("2")) {
                storeTaxista(null);
            }
            else if(respuesta.equals("1")){
                if(T!=null) T.stateConductor = ServicioNodeJs.ESTADO_EN_SERVICIO;
            }

            if(IS !=null) IS.onEvent(i);
        }
    };
    Emitter.Listener TEST = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("Test", ">" + getOneString(args));
        }
    };
    Emitter.Listener EVENT_GEO_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String geoConductor = getOneString(args);
            // The payload is JSON whose latitud and longitud keys fill the string fields of
            // GeoTaxista, which are then forwarded unchanged as GEO_TAXISTA extras.
            GeoTaxista GT = GSON.fromJson(geoConductor, GeoTaxista.class);
            Intent i = new Intent("GEO_TAXISTA");
            i.putExtra("latitud",GT.getLatitud());
            i.putExtra("longitud", GT.getLongitud());
            Log.e("geoConductor",">"+geoConductor);
            if(IS !=null) IS.onEvent(i);

        }
    };
    /**
     * Stamps the request with the current socket id, emits it and sets the driver state to
     * incoming request. Clearing SS afterwards makes each request go out once, so a later
     * reconnect confirmation with SS null sends nothing.
     */
    private void EnviarSolicitud() {
        if(SS != null) {
            SS.setSocketCliente(socket.id());
            String s = new Gson().toJson(SS);
            Log.v("ENVIANDO SOLICITUD", ">" + s);
            socket.emit("getSolicitarServicioConductor", s);
            if(T!=null) T.stateConductor = ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE;
            SS = null;
        }
    }
    /**
     * Each START replaces any unsent request with the "solicitud" extra. There are three paths:
     * with no socket it builds one, attaches listeners and connects. With a connected socket it
     * sends right away. With a disconnected socket it reattaches listeners and reconnects, and
     * sending waits for the socket-id confirmation.
     */
    private void ConectarSocket(Intent i) {
        SS = (SolicitudServicio) i.getSerializableExtra("solicitud");
        Log.i("----", "----------> START");
        if (socket == null) {

            SS = (SolicitudServicio) i.getSerializableExtra("solicitud");

            // NODOJS SERVER
            boolean socketIniciado = false;
            String url = "https://socket-server.example:8081";
            try {
                // IO.socket only builds the client; nothing is connected until connect() is called
                // below.
                socket = IO.socket(url);	// INICIALIZAR SOCKET socketIniciado = true si pudo inicializar
                socketIniciado = true;
            } catch (URISyntaxException e) {
                Log.e("URI E", ">" + e.getMessage());
            }
            if (socketIniciado == true) {
                Log.i("----", "----------> CONECTADO B");
                if (socket != null) {
                    socket.on(Socket.EVENT_CONNECT, ECONECTADO)
                            .on(Socket.EVENT_DISCONNECT, EDESCONECTADO)
                            .on("respUpdateSocketCliente", EVENT_SOCKETIDACTUALIZADO)
                            .on("getRespuestaSolicitudServicio", EVENT_RESPONSE_SOLICITUD)
                            .on("getGeoConductor",EVENT_GEO_TAXISTA)
                            .on("iniciarFinalizarServicioConductor",EVENT_INICIARFINALIZAR_SERVICO)
                            .on("prueba",TEST);
                    // Connecting is asynchronous, and ECONECTADO starts the register-then-send
                    // chain once the socket is up.
                    socket.connect();
                } else Log.i("----", "----------> NULL");
            } else Log.i("----", "----------> NO CONECTADO B");
        }
        else {
            if (socket.connected()){
                EnviarSolicitud();
            }
            else {
                // SI SE DESCONECTO: the listeners of the earlier connection are removed first, so
                // each is attached once
                socket.off();
                socket.on(Socket.EVENT_CONNECT, ECONECTADO)
                        .on(Socket.EVENT_DISCONNECT, EDESCONECTADO)
                        .on("respUpdateSocketCliente", EVENT_SOCKETIDACTUALIZADO)
                        .on("getRespuestaSolicitudServicio", EVENT_RESPONSE_SOLICITUD)
                        .on("getGeoConductor",EVENT_GEO_TAXISTA)
                        .on("iniciarFinalizarServicioConductor", EVENT_INICIARFINALIZAR_SERVICO)
                        .on("prueba", TEST);
                socket.connect();
            }
        }
    }
    /**
     * doInBackground only passes the intent back, so the switch itself runs in onPostExecute on
     * the main thread.
     */
    public void doAction(final Intent intent) {
        new AsyncTask<Intent,Integer,Intent>() {
            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                Log.v("ACTION", ">" + intent.getAction());
                switch (ACTIONS.valueOf(intent.getAction()) ){
                    case START:
                        ConectarSocket(intent);
                        break;
                    case STOP:
                        if(socket != null) socket.disconnect();
                        break;

                    case STOPALL:
                        if (socket != null) socket.disconnect();
                        // After cancel, calling onFinish directly still sends the "fin" update and
                        // resets the running flag.
                        if(CDT != null) { CDT.cancel(); CDT.onFinish(); }
                        stopForeground(true);
                        stopSelf();
                        Log.v("----", ">action de notificacion");
                        break;
                    case START_CONTADOR:
                        // The flag keeps a repeated START_CONTADOR from restarting a timer that is
                        // already counting.
                        if(!ContadorIsRunnung) {
                            ContadorIsRunnung = true;
                            CDT.start();
                        }
                        break;
                    case STOP_CONTADOR:
                        Log.v("STOP_CONTADOR", ">ok");
                        CDT.cancel();
                        ContadorIsRunnung = false;
                        break;
                    // The server is told about the abort only when the socket is connected. The
                    // local driver and timer are reset either way.
                    case ABORTAR_SOLICITUD:
                        // aborta la busqueda
                        storeTaxista(null);
                        Log.v("STOP_CONTADOR", ">ok");
                        CDT.cancel();
                        ContadorIsRunnung = false;
                        if(socket != null && socket.connected()) {
                            String idc = intent.getStringExtra("idConductor");
                            String tipo = intent.getStringExtra("tipo");
                            String json = new Gson().toJson(new EmitAbortarSolicitud(idc, tipo));
                            socket.emit("avisoAbortarSolicitud", json);
                        }
                        break;
                    default:
                        break;
                }

            }
        }.execute(intent);
    }
    /**
     * Gson writes the field names as JSON keys, e.g. {"idConductor":"7","tipo":"x"} for those two
     * values.
     */
    public static class EmitAbortarSolicitud {
        String idConductor,tipo;

        public EmitAbortarSolicitud(String idConductor, String tipo) {
            this.idConductor = idConductor;
            this.tipo = tipo;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("----", "----------> onStartComand");
        if (intent != null && intent.getAction() != null){
            switch (ACTIONS.valueOf(intent.getAction()) ){
                case STOPALL:
                    if (socket != null) socket.disconnect();
                    if(CDT != null) { CDT.cancel(); CDT.onFinish(); }
                    stopForeground(true);
                    stopSelf();
                    Log.v("----",">action de notificacion");
                    break;
            }
        }
        return START_NOT_STICKY;
    }
    // helper
    private void EmitData(String operation,String data){
        Log.v("SERVNODEJS>emit "+operation,">"+data);
        socket.emit(operation, data);
    }

    /**
     * Returns the toString of the first non-null argument, or null when args is null or holds only
     * nulls. For (null, 42, "x") it returns "42".
     */
    public String getOneString(Object... args) {
        String respuesta = null;

        if (args != null) {

            for (Object o : args) {
                if (o != null) {
                    Log.v("objecto ", "> " + o.toString());
                    respuesta = o.toString();
                    break;
                }
                else Log.v("objecto ", "> null");
            }
        }
        return respuesta;
    }

    private Notification buildNotification() {
        // Tapping the notification opens RootNewCliente with action ENSERVICIO and extra
        // fragment=1. FLAG_UPDATE_CURRENT updates the extras of a matching existing PendingIntent.
        String text = "SERVICIO DE TAXI DISPONIBLE";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("NodeJS On")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentText(text);


            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);
            resultIntent
                    .setAction("ENSERVICIO");
            resultIntent.putExtra("fragment",1);
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            Intent iBoton1 = new Intent(getApplicationContext(),backupServicioNodeJs.class);
            iBoton1.setAction("STOPALL");
            PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
            mBuilder.addAction(R.drawable.ic_launcher, "DEJAR DE ESPERAR SERVICIO", piboton1);

        return mBuilder.build();
    }

    /**
     * Created in the instance initializer below, so it is set before any action can run.
     */
    CountDownTimer CDT;
    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

    Boolean ContadorIsRunnung = false;
    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("BR servicio", ">" + BR.getResultCode());
            if (BR.getResultCode() == Activity.RESULT_OK) {
                Log.v("ACTION> ", ">" + intent.getAction());
                Log.v("NODE JS", "NO RECEPCIONADO POR LA APP");
            } else {
                Log.v("NODE JS", "RECEPCIONADO POR LA APP");


            }
        }
    };
    /**
     * Builds a notification whose title carries the given time and whose button targets this
     * service with action STOP_CONTADOR.
     */
    private Notification getNotificacionContador(String tiempoT){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("TuTaxi "+tiempoT)
                .setContentText("SERVICIO DE TAXI DISPONIBLE");

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);
        resultIntent
                .setAction("SERVICIO");
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        Intent iBoton1 = new Intent(getApplicationContext(), backupServicioNodeJs.class);
        iBoton1.setAction("STOP_CONTADOR");
        PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "Cancelar Solicitud de servicio", piboton1);
        return mBuilder.build();
    }
    {
        ContadorIsRunnung = false;
        // The remaining millis are shown as mm:ss, so they are formatted in UTC
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Counts 90000 ms in 1000 ms steps. onTick receives the remaining millis, so the first
        // tick shows about "01:29" and 75000 ms shows "01:15".
        CDT =  new CountDownTimer(90000,1000) {
            @Override
            public void onTick(long l) {
                // The flag is set on every tick, so it also reads true after a start that did not
                // pass through START_CONTADOR.
                ContadorIsRunnung = true;
                Intent i = new Intent("UPDATE_CONTADOR");
                String fechaFormat = formatter.format(l);
                i.putExtra("tiempo", fechaFormat);
                if(IS != null)  IS.onEvent(i);
                Log.v("-----------------", "contando tick: " + l);
            }

            @Override
            public void onFinish() {
                Log.v("-----------------", "contador finish");
                Intent i = new Intent("UPDATE_CONTADOR");
                i.putExtra("tiempo", "fin");
                if(IS != null)  IS.onEvent(i);
                // The flag is cleared here both on natural expiry and when STOPALL calls onFinish
                // after cancel.
                ContadorIsRunnung = false;
            }
        };
    }

    /**
     * Serialized by Gson as {"idCliente":n,"socketCliente":"..."} for setUpdateSocketCliente.
     */
    static class UpdateIdNode {
        // id del cliente y su socket id para el servidor
        int idCliente;
        String socketCliente;
        public UpdateIdNode(int idCliente, String socketCliente) {
            this.idCliente = idCliente;
            this.socketCliente = socketCliente;
        }
    }
    /**
     * Filled by Gson from the getGeoConductor payload, and the coordinates are kept as strings.
     */
    public static class GeoTaxista {
        // posicion del conductor
        String latitud,longitud;

        public String getLatitud() {
            return latitud;
        }

        public void setLatitud(String latitud) {
            this.latitud = latitud;
        }

        public String getLongitud() {
            return longitud;
        }

        public void setLongitud(String longitud) {
            this.longitud = longitud;
        }
    }
}
