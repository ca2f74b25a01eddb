/*
 * Runs a foreground service that keeps one socket.io connection for a client's taxi request and
 * passes the server's replies to whatever IServicio a bound component has set. A START action
 * stores the request and connects. On connect the client id and socket id are sent, and only when
 * the server answers "true" is the stored request emitted, with the fresh socket id, and then
 * cleared. Server events and a 90-second countdown become Intents passed to IS.onEvent when a
 * listener is set, while the stored Taxista's stateConductor tracks the request's progress.
 * Actions arrive through doAction from bound callers, or through onStartCommand, which handles
 * only STOPALL.
 */
package com.renrirex.transportateperu.cliente.trash;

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

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.IServicio;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class backupServicioNodeJs extends Service {
    NotificationManager mNotifyMgr;

    /**
     * Names of the actions doAction accepts; the intent action string must match one exactly,
     * because valueOf throws IllegalArgumentException for any other text.
     */
    public enum ACTIONS {START, STOP, STOPALL, START_CONTADOR, STOP_CONTADOR, ABORTAR_SOLICITUD}

    Socket socket = null;

    /**
     * Notification id of the foreground notification posted in onCreate.
     */
    final int CODE_NOTI_FORE = 1000;

    /**
     * Request waiting to be sent; it is set on each START and cleared once EnviarSolicitud emits
     * it, so a newer START replaces one not yet sent.
     */
    SolicitudServicio SS;

    private final IBinder mBinder = new MyBinder();

    public enum ESTADO {

    }

    /**
     * Driver for the current request; the server events below advance its stateConductor, and it
     * is set to null when the request is rejected, finished or aborted.
     */
    Taxista T;

    public void storeTaxista(Taxista t) {
        T = t;
    }

    public Taxista getTaxista() {
        return T;
    }

    @Override
    public void onDestroy() {
        // Disconnects and stops the countdown so neither keeps running, or keeps calling a
        // listener, after the service is gone.
        if (socket != null)
            socket.disconnect();
        CDT.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v("SERVICIO", "onBind");
// Return the communication channel to the service.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the listener stops events going to a client that is no longer bound; returning
        // true makes the system call onRebind when a client binds again.
        IS = null;
        Log.v("SERVICIO", "onUnbind");
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v("SERVICIO", "onReBind");
    }

    /**
     * Receiver of every event Intent this service produces; while it is null, events are built but
     * dropped.
     */
    IServicio IS;

    public void setIService(IServicio is) {
        IS = is;
    }

    /**
     * Handed to bound clients so they get this service instance directly and can call setIService,
     * storeTaxista and doAction on it.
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
        // Gson must exist before any socket listener runs, since ECONECTADO and EVENT_GEO_TAXISTA
        // use it.
        GSON = new Gson();
        // The remaining millis are shown as mm:ss, so they are formatted in UTC.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The service runs in the foreground from creation, showing the notification from
        // buildNotification under id 1000.
        startForeground(CODE_NOTI_FORE, buildNotification());
    }

    Gson GSON;

    /**
     * On every connect event the new socket id is paired with the stored client id and sent to the
     * server, which answers on respUpdateSocketCliente; the stored client id must be numeric text
     * for parseInt.
     */
    Emitter.Listener ECONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            //actualizar id
            Log.v("ID SOCKET", socket.id());
            String idCliente = new SPCliente(getApplicationContext()).getIdcliente();
            String json = GSON.toJson(new UpdateIdNode(Integer.parseInt(idCliente), socket.id()));
            EmitData("setUpdateSocketCliente", json);
        }
    };
    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("SCOKET DESCONECTADO", " ------");
        }
    };

    Emitter.Listener EVENT_RESPONSE_SOLICITUD = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Reply codes: "0" means rejected and clears the driver, "1" means accepted and marks
            // the driver en camino; the raw code is forwarded as extra respuesta in every case.
            String r = getOneString(args);
            Intent i = new Intent("RESPONSE_SOLICITUD");
            i.putExtra("respuesta", r);
            if (r.equals("0")) {
                //rechazada
                storeTaxista(null);
            } else if (r.equals("1")) {
                if (T != null)
                    T.stateConductor = ServicioNodeJs.ESTADO_EN_CAMINO;
            }

            if (IS != null)
                IS.onEvent(i);
        }
    };

    Emitter.Listener EVENT_INICIARFINALIZAR_SERVICO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // "1" marks the stored driver as in service and "2" clears it; the code goes to the
            // listener as respuesta either way.
            String r = getOneString(args);
            Intent i = new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
            i.putExtra("respuesta", r);
            if (r.equals("2")) {
                //finalizando
                storeTaxista(null);
            } else if (r.equals("1")) {
                //iniciando
                if (T != null)
                    T.stateConductor = ServicioNodeJs.ESTADO_EN_SERVICIO;
            }

            if (IS != null)
                IS.onEvent(i);
        }
    };


    /**
     * Registered for the prueba event; it only logs the first non-null argument.
     */
    Emitter.Listener TEST = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.v("Test", ">" + getOneString(args));
        }
    };

    Emitter.Listener EVENT_GEO_TAXISTA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);
            //parsear
            GeoTaxista gt = GSON.fromJson(r, GeoTaxista.class);
            Intent i = new Intent("GEO_TAXISTA");
            i.putExtra("latitud", gt.getLatitud());
            i.putExtra("longitud", gt.getLongitud());
            Log.e("geoConductor", ">" + r);
            if (IS != null)
                IS.onEvent(i);
        }
    };


    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String r = getOneString(args);

            // Only a "true" reply lets the pending request go out, so the request is sent after
            // the server has confirmed storing this socket id.
            if (r.equals("true")) {
                // enviar la solicitud pendiente
                EnviarSolicitud();
                Log.v(">---", "grabado");
            } else {
                //"ERROR FALLO AL ACTUALIZAR ID
                Log.v(">---", "no grabado");
            }
        }
    };


    /**
     * Gson writes these fields by name, giving JSON with the keys idCliente and socketCliente.
     */
    static class UpdateIdNode {
        int idCliente;
        String socketCliente;

        public UpdateIdNode(int idCliente, String socketCliente) {
            this.idCliente = idCliente;
            this.socketCliente = socketCliente;
        }
    }

    /**
     * Target of Gson parsing for getGeoConductor; a field missing from the JSON stays null.
     */
    public static class GeoTaxista {
        String latitud;
        String longitud;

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


    /**
     * Stamps the stored request with the current socket id, emits it as JSON on
     * getSolicitarServicioConductor, marks the driver as having an incoming request, and clears SS
     * so the request is sent once. It does nothing when SS is null, for example when a second
     * "true" reply arrives after the first send.
     */
    private void EnviarSolicitud() {
        if (SS != null) {
            SS.setSocketCliente(socket.id());
            String json = new Gson().toJson(SS);
            Log.v("ENVIANDO SOLICITUD", ">" + json);
            socket.emit("getSolicitarServicioConductor", json);
            if (T != null)
                T.stateConductor = ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE;
            SS = null;
        }
    }

    /**
     * Takes one of three paths. With no socket yet, one is created, the listeners are attached and
     * it connects. With a connected socket, the request is sent at once because the id was already
     * registered. With a disconnected socket, the listeners are attached again and it reconnects,
     * so the request waits for the id round trip once more.
     */
    private void ConectarSocket(Intent intent) {
        SS = (SolicitudServicio) intent.getSerializableExtra("solicitud");
        Log.i("----", "----------> START");
        if (socket == null) {
            // b records that IO.socket returned without throwing; on a URISyntaxException the
            // socket stays null and nothing connects.
            boolean b = false;
            SS = (SolicitudServicio) intent.getSerializableExtra("solicitud");
            try {
                socket = IO.socket("https://realtime.example:3000");
                b = true;
            } catch (URISyntaxException e) {
                Log.e("URI E", ">" + e.getMessage());
            }

            if (b) {
                Log.i("----", "----------> CONECTADO B");
                if (socket != null) {
                    socket.on(Socket.EVENT_CONNECT, ECONECTADO)
                            .on(Socket.EVENT_DISCONNECT, EDESCONECTADO)
                            .on("respUpdateSocketCliente", EVENT_SOCKETIDACTUALIZADO)
                            .on("getRespuestaSolicitudServicio", EVENT_RESPONSE_SOLICITUD)
                            .on("getGeoConductor", EVENT_GEO_TAXISTA)
                            .on("iniciarFinalizarServicioConductor", EVENT_INICIARFINALIZAR_SERVICO)
                            .on("prueba", TEST);
                    // Listeners go on before connect so ECONECTADO is in place when the connect
                    // event fires.
                    socket.connect();
                } else {
                    Log.i("----", "----------> NULL");
                }

            } else {
                Log.i("----", "----------> NO CONECTADO B");
            }
        } else {//si es diferente de null
            if (socket.connected()) {
                EnviarSolicitud();
            } else {
                // The listeners from the earlier connect are dropped, so each event is handled once.
                socket.off();
                socket.on(Socket.EVENT_CONNECT, ECONECTADO)
                        .on(Socket.EVENT_DISCONNECT, EDESCONECTADO)
                        .on("respUpdateSocketCliente", EVENT_SOCKETIDACTUALIZADO)
                        .on("getRespuestaSolicitudServicio", EVENT_RESPONSE_SOLICITUD)
                        .on("getGeoConductor", EVENT_GEO_TAXISTA)
                        .on("iniciarFinalizarServicioConductor", EVENT_INICIARFINALIZAR_SERVICO)
                        .on("prueba", TEST);
                socket.connect();
            }
        }
    }


    /**
     * Hands the intent through an AsyncTask whose background step does nothing, so the switch runs
     * later in onPostExecute on the main thread, not during this call.
     */
    public void doAction(Intent i) {
        new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                Log.v("ACTION", ">" + intent.getAction());
                switch (ACTIONS.valueOf(intent.getAction())) {
                    case START:
                        ConectarSocket(intent);
                        break;

                    case STOP:
                        // Only the socket is closed; the service, the countdown and any pending
                        // request stay as they are, so a later START takes the reconnect path with
                        // this socket.
                        if (socket != null) {
                            if (socket.connected())
                                socket.disconnect();
                        }
                        break;

                    case STOPALL:
                        if (socket != null) {
                            if (socket.connected())
                                socket.disconnect();
                        }
                        if (CDT != null) {
                            CDT.cancel();
                            // onFinish is called by hand after cancel, because cancel alone never
                            // calls it; this sends the listener "fin" and clears
                            // ContadorIsRunnung.
                            CDT.onFinish();
                        }
                        stopForeground(true);
                        // The foreground notification is removed first, then the service stops
                        // itself.
                        stopSelf();
                        Log.v("----", ">action de notificacion");
                        break;
                    case START_CONTADOR:
                        // The flag keeps a second START_CONTADOR from restarting the 90-second
                        // count while one is running.
                        if (!ContadorIsRunnung) {
                            ContadorIsRunnung = true;
                            CDT.start();
                        }
                        break;
                    case STOP_CONTADOR:
                        Log.v("STOP_CONTADOR", ">ok");
                        CDT.cancel();
                        ContadorIsRunnung = false;
                        break;
                    case ABORTAR_SOLICITUD:
                        // Clears the driver and stops the countdown without calling onFinish, so
                        // no "fin" is sent; the server hears of the abort only when the socket is
                        // connected, otherwise it stays local.
                        storeTaxista(null);
                        Log.v("STOP_CONTADOR", ">ok");
                        CDT.cancel();
                        ContadorIsRunnung = false;

                        if (socket != null) {
                            if (socket.connected()) {
                                String idc = intent.getStringExtra("idConductor");
                                String tipo = intent.getStringExtra("tipo");
                                // JSON keys are idConductor and tipo, taken from the intent extras
                                // of the same names; a missing extra becomes null, and Gson leaves
                                // null fields out by default.
                                String json = new Gson().toJson(new EmitAbortarSolicitud(idc, tipo));
                                socket.emit("avisoAbortarSolicitud", json);
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }.execute(i);
    }

    public static class EmitAbortarSolicitud {
        String idConductor;
        String tipo;

        public EmitAbortarSolicitud(String idConductor, String tipo) {
            this.idConductor = idConductor;
            this.tipo = tipo;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("----", "----------> onStartComand");
        if (intent != null) {
            if (intent.getAction() != null) {
                // Only STOPALL, sent by the notification button, is handled here; any other listed
                // action is ignored.
                switch (ACTIONS.valueOf(intent.getAction())) {
                    case STOPALL:
                        if (socket != null) {
                            if (socket.connected())
                                socket.disconnect();
                        }
                        if (CDT != null) {
                            CDT.cancel();
                            CDT.onFinish();
                        }
                        stopForeground(true);
                        stopSelf();
                        Log.v("----", ">action de notificacion");
                        break;
                    default:
                        break;
                }
            }
        }

        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Tapping the notification opens RootNewCliente with action ENSERVICIO and extra fragment 1,
     * and its button starts this service with STOPALL, which onStartCommand handles.
     */
    private Notification buildNotification() {
        String message = "SERVICIO DE TAXI DISPONIBLE";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("NodeJS On")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);
        //Add Any key-value to pass extras to intent

        Intent resultIntent = new Intent(getApplicationContext(),
                RootNewCliente.class);
        resultIntent.setAction("ENSERVICIO");
        resultIntent.putExtra("fragment", 1);

        // FLAG_UPDATE_CURRENT lets a later build replace the extras of an existing matching
        // PendingIntent instead of keeping the old ones.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mBuilder.setContentIntent(resultPendingIntent);

        Intent iBoton1 = new Intent(getApplicationContext(), backupServicioNodeJs.class);
        iBoton1.setAction("STOPALL");
        // Request code 0 is also used by the other service PendingIntent here, but the different
        // action keeps them apart, because intent matching includes the action.
        PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "DEJAR DE ESPERAR SERVICIO", piboton1);

        return mBuilder.build();
    }

    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("BR servicio", ">" + getResultCode());
            if (getResultCode() == Activity.RESULT_OK) {
                Log.v("ACTION> ", ">" + intent.getAction());
                Log.v("NODE JS", "NO RECEPCIONADO POR LA APP");
            } else {
                Log.v("NODE JS", "RECEPCIONADO POR LA APP");
            }
        }
    };

    /**
     * Returns the toString of the first non-null argument, skipping leading nulls; with a null
     * array, no arguments or only nulls it returns null. For args (null, 1, "x") the result is
     * "1".
     */
    public String getOneString(Object... args) {
        String r = null;
        if (args != null) {
            for (Object O : args) {
                if (O != null) {
                    Log.v("objecto ", "> " + O.toString());
                    r = O.toString();
                    break;
                } else {
                    Log.v("objecto ", "> null");
                }
            }
        }


        return r;
    }

    private Notification getNotificacionContador(String tiempo) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("TuTaxi " + tiempo)
                        .setContentText("SERVICIO DE TAXI DISPONIBLE");

        Intent resultIntent = new Intent(getApplicationContext(),
                RootNewCliente.class);
        resultIntent.setAction("SERVICIO");

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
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

    /**
     * Logs, then emits on the current socket, so callers need a non-null socket.
     */
    private void EmitData(String operation, String data) {
        Log.v("SERVNODEJS>emit " + operation, ">" + data);
        socket.emit(operation, data);
    }

    /**
     * Formats remaining milliseconds as minutes and seconds, so 75000 gives 01:15.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    /**
     * Tracks whether CDT is counting: set on START_CONTADOR and on every tick, cleared on
     * STOP_CONTADOR, ABORTAR_SOLICITUD and onFinish.
     */
    Boolean ContadorIsRunnung = false;

    /**
     * Counts 90 seconds in 1-second steps; each tick sends an UPDATE_CONTADOR Intent whose tiempo
     * is the remainder as mm:ss, and the end sends tiempo "fin". Calling start again after cancel
     * begins again from 90 seconds.
     */
    CountDownTimer CDT = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long l) {
            ContadorIsRunnung = true;
            Intent i = new Intent("UPDATE_CONTADOR");
            String time = formatter.format(l);
            i.putExtra("tiempo", time);

            if (IS != null)
                IS.onEvent(i);
            Log.v("-----------------", "contando tick: " + l);
        }

        @Override
        public void onFinish() {
            Log.v("-----------------", "contador finish");
            Intent i = new Intent("UPDATE_CONTADOR");
            i.putExtra("tiempo", "fin");
            if (IS != null)
                IS.onEvent(i);
            ContadorIsRunnung = false;
        }
    };
}
