/*
 * Runs an Android service, both bound and started, that keeps a socket connection for a taxi
 * request. It turns socket callbacks into Intents for a single registered IServicio listener and
 * tracks the driver state on a stored Taxista. Commands arrive as Intents through onStartCommand
 * or doAction, and doIntentInside dispatches them by action name on the main thread. START
 * connects the socket, and onReadyToService then emits the pending request. Later callbacks move
 * the Taxista state between en camino, en servicio and disponible, while a 90-second countdown
 * reports mm:ss ticks to the listener.
 */
package com.renrirex.transportateperu.cliente.servicio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.transportateperu.cliente.ActionService;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.body._SocketIo;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ServicioNodeJs extends Service implements _SocketIo.ISocket {
	/**
	 * Values written to T.stateConductor by the socket callbacks and command cases below.
	 */
	public static final int ESTADO_DESACTUALIZADO = -1;
	public static final int ESTADO_DESCONECTADO = 0;
	public static final int ESTADO_DISPONBLE = 1;
	public static final int ESTADO_EN_SERVICIO = 2;
	public static final int ESTADO_EN_CAMINO = 3;
	public static final int ESTADO_SOLICTUD_ENTRANTE = 4;

	/**
	 * The same id is passed to every startForeground call, so a later call replaces the
	 * notification instead of adding a second one.
	 */
	final int CODE_NOTI_FORE = 1000;
	/**
	 * When this is non-null at onReadyToService, it is cleared and no request is emitted on that
	 * call.
	 */
	public SolicitudServicio SS;
	/**
	 * Set from the "solicitud" extra of a START command; onReadyToService sends it as JSON on
	 * "getListConductorGeo".
	 */
	Responses.solicitarconductores SC;
	Gson GSON;
	String IDCLIENTE = "";
	private final IBinder mBinder = new MyBinder();
	/**
	 * Receiver of every event Intent; onUnbind sets it to null, and each sender checks for null,
	 * so events raised while unbound are dropped.
	 */
	IServicio IS;
	
	_SocketIo SIO;

	NotificationManager mNotifyMgr;
	SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	/**
	 * Guards START_CONTADOR against restarting a running countdown; STOPALL, STOP_CONTADOR,
	 * ABORTAR_SOLICITUD and onFinish reset it.
	 */
	Boolean ContadorIsRunnung = false;
	// cuenta regresiva de 90 segundos, avisa cada segundo
	CountDownTimer CDT = new CountDownTimer(90000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			ContadorIsRunnung = true;
			Intent i = new Intent("UPDATE_CONTADOR");
			// With 61000 ms left, the UTC formatter gives "01:01".
			i.putExtra("tiempo", formatter.format(millisUntilFinished));
			if(IS != null)
				IS.onEvent(i);
			Log.v("-----------------", "contando tick: " + millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Log.v("-----------------", "contador finish");
			Intent i = new Intent("UPDATE_CONTADOR");
			i.putExtra("tiempo", "fin");
			if(IS != null)
				IS.onEvent(i);
			ContadorIsRunnung = false;
		}
	};

	private Taxista T;

	public void storeTaxista(Taxista t){
		if(t == null){
			Log.v("storeTaxista", "NULL>>");
		}else{
			Log.v("storeTaxista", ">"+t.getString());
		}
		this.T = t;
	}

	public Taxista getTaxista(){
		if(T == null){
			Log.v("getTaxista", "NULL");
		}else{
			Log.v("getTaxista", ">"+T.getString());
		}
		return this.T;
	}
	
	/**
	 * Bound clients call this after getting the service from MyBinder, so that events reach them.
	 */
	public void setIService(IServicio IS){
		this.IS = IS;
	}
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("SERVICIO", "onBind");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		this.IS = null;
		Log.v("SERVICIO", "onUnbind");
		// Returning true makes the system call onRebind when a client binds again later.
		return true;
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.v("SERVICIO", "onReBind");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GSON = new Gson();
		// The remaining millis are shown as mm:ss, so they are formatted in UTC.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		IDCLIENTE = new SPCliente(getApplicationContext()).getIdcliente();
		// Only creates the socket; it connects when a START command runs.
		SIO = new _SocketIo("https://node.example:3000", this);
	}

	@Override
	public void onDestroy() {
		// The countdown is cancelled first so no tick fires after the socket is gone.
		CDT.cancel();
		SIO.desconectar();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without an action, such as a null intent on restart, are ignored.
		if (intent != null && intent.getAction() != null) {
			doIntentInside(intent);
		}
		// START_NOT_STICKY: if the process is killed, the service is not recreated until it is
		// started again.
		return Service.START_NOT_STICKY;
	}

	/**
	 * The task returns its argument unchanged, so this only hands the Intent to doIntentInside
	 * later from the main thread; doIntentInside defers once more in the same way.
	 */
	public void doAction(Intent i) {
		new AsyncTask<Intent, Integer, Intent>() {
			@Override
			protected Intent doInBackground(Intent... params) {
				return params[0];
			}

			@Override
			protected void onPostExecute(Intent result) {
				doIntentInside(result);
			}

		}.execute(i);
	}

	/**
	 * Escuchadores de socket inicio-------------------------------*
	 */
	
	@Override
	public void onTryConect(boolean succes) {
		if (succes)
			startForeground(CODE_NOTI_FORE, buildNotification());
		else
			LogMe(this, "onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET", 2);
	}

	@Override
	public void onReadyToService() {
		// Three cases: a set SS is cleared; otherwise a pending SC is sent to ask for nearby
		// drivers; with neither, the driver is marked available.
		if (SS != null) {
			SS = null;
		} else {
			if (SC != null) {
				Log.v("----", "onReadyToService Solicitud nueva ok");
				String json = new Gson().toJson(SC);
				SIO.EmitData("getListConductorGeo", json);
			} else {
				if(T == null){
					storeTaxista(new Taxista());
				}
				T.stateConductor = ESTADO_DISPONBLE;
				Log.v("----", "onReadyToService Solicitud null");
			}

		}
	}

	@Override
	public void onNewTaxista(Taxista t) {
		Intent i = new Intent("NEWTAXISTA");
		i.putExtra("taxista", t);
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onTaxistaDisponible(String r) {
		Intent i = new Intent("TAXISTADISPONIBLE");
		i.putExtra("r", r);
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onResponsedRequest(boolean aceptoEnCamino) {
		Intent i = new Intent("RESPONSE_SOLICITUD");
		// "1" means the driver accepted and is on the way; a refusal also marks the driver
		// available and closes the socket.
		i.putExtra("respuesta", aceptoEnCamino?"1":"0");
		
		if(T == null)
			storeTaxista(new Taxista());
		if(aceptoEnCamino){
			T.stateConductor = ESTADO_EN_CAMINO;
		}else{
			T.stateConductor = ESTADO_DISPONBLE;
		}
		if(!aceptoEnCamino)
			SIO.desconectar();
		
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onNewLocationDriver(double latitud, double longitud) {
		Intent i = new Intent("GEO_TAXISTA");
		i.putExtra("latitud", latitud);
		i.putExtra("longitud", longitud);
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onTaxistaHaLlegado() {
		Intent i = new Intent("LLEGO_TAXISTA");
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onServiceStart(boolean iniciado) {
		Intent i = new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
		// "1" means the ride started and "2" that it ended; ending also marks the driver available
		// and closes the socket.
		i.putExtra("respuesta", iniciado?"1":"2");
		if(T == null){
			storeTaxista(new Taxista());
		}
		if(iniciado){
			T.stateConductor = ESTADO_EN_SERVICIO;
		}else{
			T.stateConductor = ESTADO_DISPONBLE;
		}
		if(!iniciado)
			SIO.desconectar();
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onRequestPay(float monto) {
		// Shares the action of onServiceStart, but it carries "monto" and has no "respuesta"
		// extra, so the listener must check which extra is present.
		Intent i = new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
		i.putExtra("monto", monto);
		if(IS != null)
			IS.onEvent(i);
	}

	@Override
	public void onDisconect() {
		
	}

	@Override
	public void onResponsePay(EmitJson.ResponsePay rp) {
		if(T == null){
			storeTaxista(new Taxista());
		}
		Intent i = null;
		// "1" paid (driver available, transaction id attached); "2" payment error (back to en
		// servicio); "3" already paid, state unchanged.
		if(rp.success.equals("1")){
			i = new Intent("RESPONSE_PAY_OK");
			i.putExtra("idtx", rp.idTransaccion);
			T.stateConductor = ESTADO_DISPONBLE;
		}else if(rp.success.equals("2")){
			i = new Intent("RESPONSE_PAY_ERROR");
			T.stateConductor = ESTADO_EN_SERVICIO;
		}else if(rp.success.equals("3")){
			i = new Intent("RESPONSE_PAY_PAGADO");
		}
		if(IS != null)
			IS.onEvent(i);
	}
	/**
	 * Escuchadores de socket fin-------------------------------
	 */


	/**
	 * Controla todos los intents que envian desde el interior delservicio
	 * 
	 * @param i
	 * */
	public void doIntentInside(Intent i) {
		new AsyncTask<Intent, Integer, Intent>() {
			@Override
			protected Intent doInBackground(Intent... params) {
				return params[0];
			}

			@Override
			protected void onPostExecute(Intent intent) {
				Log.v("doIntentInside", ">" + intent.getAction());
				// valueOf needs the action to equal an ActionService constant name exactly, or it
				// throws IllegalArgumentException; the notification buttons send "STOPALL" and
				// "STOP_CONTADOR" for this reason.
				switch (ActionService.valueOf(intent.getAction())) {
				case START:
					SC = (Responses.solicitarconductores) intent
							.getSerializableExtra("solicitud");
					
					
					if (SS != null) {
						Log.v("---", "Solicitud ok");
					} else {
						Log.v("---", "Solicitud null");
					}
					if (SC != null) {
						Log.v("---", "Solicitud nueva ok");
					} else {
						Log.v("---", "Solicitud nueva null");
					}

					startForeground(CODE_NOTI_FORE, buildNotification());
					// The client id is read again so that it is current at connect time, not just
					// at onCreate.
					IDCLIENTE = new SPCliente(getApplicationContext()).getIdcliente();
					SIO.conectar(IDCLIENTE);
					break;
				case STOP:
					SIO.desconectar();
					break;
				case STOPALL:
					if (CDT != null) {
						CDT.cancel();
						// Calling onFinish by hand sends "fin" to the listener and resets the
						// running flag, which cancel alone does not do.
						CDT.onFinish();
					}
					stopForeground(true);
					stopSelf();
					break;
				case START_CONTADOR:
					// CountDownTimer.start would restart from 90 s, so a second START_CONTADOR
					// while running is ignored.
					if (!ContadorIsRunnung) {
						ContadorIsRunnung = true;
						CDT.start();
					}
					break;
				case STOP_CONTADOR:
					CDT.cancel();
					ContadorIsRunnung = false;
					String r = intent.getStringExtra("respuesta");
					// A "respuesta" of "0" also drops the stored Taxista.
					if(r.equals("0")){
						storeTaxista(null);
					}
					break;
				case SELECIONADO:
					if(T == null){
						storeTaxista(new Taxista());
					}
					// The state is set before the emit, so it already reads en camino when the
					// acceptance callback arrives.
					T.stateConductor = ESTADO_EN_CAMINO;
					SolicitudServicio ss =(SolicitudServicio) intent.getSerializableExtra("solicitud");
					SIO.EmitDataCallback("aceptarServicioConductor", GSON.toJson(ss), SIO.EscogerCallback);
					break;
				case ABORTAR_SOLICITUD:
					CDT.cancel();
					ContadorIsRunnung = false;
					String idc = intent.getStringExtra("idConductor");
					String tipo = intent.getStringExtra("tipo");
					String json = new Gson().toJson(new EmitJson.EmitAbortarSolicitud(idc, tipo));
					// The abort notice is emitted before the socket is disconnected, so it goes
					// out over the live connection.
					SIO.EmitData("avisoAbortarSolicitud", json);
					storeTaxista(null);
					SIO.desconectar();// desconecto al socket
					break;
				}

			}

		}.execute(i);
	}
	private Notification buildNotification(){
		String message = "SERVICIO DE TAXI DISPONIBLE";
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(getApplicationContext())
		        .setAutoCancel(false)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Taxi")
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		        .setContentText(message);
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(getApplicationContext(),
				RootNewCliente.class);
		resultIntent.setAction("ENSERVICIO");
		// Tapping opens RootNewCliente with action "ENSERVICIO" and fragment 1;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
		// 0.
		resultIntent.putExtra("fragment", 1);
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						getApplicationContext(),
						0,
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		Intent iBoton1 = new Intent(getApplicationContext(), ServicioNodeJs.class);
		iBoton1.setAction("STOPALL");
		// The button delivers a STOPALL Intent to this service through onStartCommand.
		PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
		mBuilder.addAction(R.drawable.ic_launcher, "DEJAR DE ESPERAR SERVICIO", piboton1);
		return mBuilder.build();
	}
	private Notification getNotificacionContador(String tiempo) {
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getApplicationContext()).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Taxi " + tiempo)
				.setContentText(
						"SERVICIO DE TAXI DISPONIBLE");
		// Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(getApplicationContext(),
				RootNewCliente.class);
		resultIntent.setAction("SERVICIO");
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
						getApplicationContext(),
						0,
						resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		Intent iBoton1 = new Intent(getApplicationContext(), ServicioNodeJs.class);
		iBoton1.setAction("STOP_CONTADOR");
		// The button sends STOP_CONTADOR to this service through onStartCommand.
		PendingIntent piboton1 = PendingIntent.getService(this, 0, iBoton1, 0);
		mBuilder.addAction(R.drawable.ic_launcher,
				"Cancelar Solicitud de servicio", piboton1);
		return mBuilder.build();
	}

	// i: 1 = info, 2 = error, 3 = verbose
	public static void LogMe(Object c, String m, int i) {
		String hc = "";
		// The caller's hash code prefixes the message, so lines from different instances can be
		// told apart.
		if (c != null)
			hc = "" + c.hashCode();

		// A level other than 1, 2 or 3 logs nothing.
		switch (i) {
		case 1:
			if (m == null) {
				Log.i(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
			} else {
				Log.i(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>"
						+ m);
			}
			break;
		case 2:
			if (m == null) {
				Log.e(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
			} else {
				Log.e(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>"
						+ m);
			}
			break;
		case 3:
			if (m == null) {
				Log.v(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
			} else {
				Log.v(ServicioNodeJs.class.getSimpleName(), hc + ">>>>>"
						+ m);
			}
			break;
		}
	}// LogMe


	public class MyBinder extends Binder{
		public ServicioNodeJs getService(){
			// Returns the running instance itself, so bound clients call its methods directly in
			// the same process.
			return ServicioNodeJs.this;
		}
	}
	
}// ServicioNodeJs
