/*
 * Runs a socket connection to the taxi server as an Android service, holds the driver state for
 * the current ride request, and forwards server events to one bound listener as an Intent whose
 * action names the event. Commands arrive either as start intents or through doAction from a bound
 * client. Both are posted to the main thread and dispatched by ActionService name in
 * doIntentInside. Callbacks from _SocketIo that change the ride update T.stateConductor before
 * notifying IS, and IS is dropped when the last client unbinds. A 90-second countdown reports the
 * remaining time as mm:ss each second and ends with "fin".
 */
package com.renrirex.apptaxi.cliente.servicio;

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

import com.renrirex.apptaxi.cliente.ActionService;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.body.RootNewCliente;
import com.renrirex.apptaxi.cliente.body._SocketIo;
import com.renrirex.apptaxi.cliente.db.SolicitudServicio;
import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.servicio.EmitJson;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ServicioNodeJs extends Service implements _SocketIo.ISocket {

	NotificationManager mNotifyMgr;
	/**
	 * Notification id used by every startForeground call here, so a later call replaces the shown
	 * notification instead of adding a second one.
	 */
	final int CODE_NOTI_FORE=1000;
	/**
	 * Read from SPCliente in onCreate and read again on each START just before connecting, so a
	 * changed id is picked up.
	 */
	String IDCLIENTE="";
	/**
	 * When this is non-null, onReadyToService clears it and emits nothing.
	 */
	public SolicitudServicio SS; //Escogido
	/**
	 * Set from the "solicitud" extra of a START intent and emitted as JSON later, in
	 * onReadyToService, once the socket reports it is ready.
	 */
	Responses.solicitarconductores SC; //nueva solicitud
	/**
	 * Holds stateConductor as one of the ESTADO_ values; the callbacks create an empty Taxista
	 * when this is null before they set a state.
	 */
	private Taxista T;
	IServicio IS; // para notificar los eventos provenientes de este servicio
	Gson GSON;
	
	//INTERFAZ SOCKETIO
	_SocketIo SIO;

	/**
	 * Accepts null, which clears the driver until a callback or SELECIONADO creates a new one.
	 */
	public void storeTaxista(Taxista t)
	{
		if (t==null) Log.v("storeTaxista","NULL>>");
		else Log.v("storeTaxista",">"+t.getString());
		T=t;
	}

	/**
	 * May return null after storeTaxista(null) or before any state has been set.
	 */
	public Taxista getTaxista()
	{
		if (T==null) Log.v("getTaxista","NULL");
		else Log.v("getTaxista",">"+T.getString());

		return T;
	}
	//constantes
	public static final int
	ESTADO_DESCONECTADO=0,
	ESTADO_DISPONBLE=1,
	ESTADO_EN_SERVICIO=2,
	ESTADO_EN_CAMINO=3,
	ESTADO_SOLICTUD_ENTRANTE=4,
	ESTADO_DESACTUALIZADO=-1;

	
	public ServicioNodeJs()
	{
	}

	/**
	 * A client must call this again after each rebind, because onUnbind clears the listener.
	 */
	public void setIService(IServicio IS)
	{
		this.IS=IS;
	}

	
	/**
	 * The Android system calls this when another component wants to communicate with the service
	 * by calling bindService()
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("SERVICIO","onBind");
		return mBinder;
	}

	/**
	 * Called by OS When last client disconnect from this service, no client connected
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Until setIService is called again, every event below finds IS null and is dropped.
		IS=null;
		Log.v("SERVICIO","onUnbind");		
		// Returning true asks the system to call onRebind, not onBind, when a client binds again.
		return true;

	}

	/**
	 * Called by OS When a new client binds again after all clients had unbound
	 */
	@Override
	public void onRebind(Intent intent) {
		Log.v("SERVICIO","onReBind");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		GSON=new Gson();
		mNotifyMgr =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		/* LAS SOLICITUDES AL SERVIDOR REQUIEREN DE EL ID DEL CLIENTE */
		IDCLIENTE=new SPCliente(getApplicationContext()).getIdcliente();
		// Only builds the wrapper with the socket server address; no connection is made until a
		// START command.
		SIO=new _SocketIo("https://socket-server.example:8081", this);

	}

	@Override
	public void onDestroy() {
		// The countdown is stopped together with the socket, so no further ticks go to the
		// listener.
		CDT.cancel();
		SIO.desconectar();
		super.onDestroy();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent, and doIntentInside needs an action to look up in
		// ActionService.
		if(intent!=null && intent.getAction()!=null)
		{
			doIntentInside(intent);
		}

		// If the system kills the service, it is not recreated with a null intent.
		return START_NOT_STICKY;

	}

	/**
	 * Entry point for bound clients. The intent passes through an AsyncTask whose onPostExecute
	 * hands it to doIntentInside, which posts it once more, so the command runs later on the main
	 * thread, not inside the caller.
	 */
	public void doAction(Intent i)
	{
		new AsyncTask<Intent, Integer, Intent>(){

			@Override
			protected Intent doInBackground(Intent... params) {

				return params[0];
			}

			@Override
			protected void onPostExecute(Intent result) {
				doIntentInside(result);
			}}.execute(i);

	}


	@Override
	public void onTryConect(boolean b) {
		// After a successful connect attempt the service goes foreground with the standard
		// notification; a failed one is only logged at error level.
		if(b)
		{
			startForeground(CODE_NOTI_FORE, buildNotification());
		}else{
			LogMe(this,"onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET",2);
		}

	}
	
	/**
	 * Called when the socket is ready. A pending SS is consumed with no emit. Otherwise a new
	 * request SC is sent as JSON on "getListConductorGeo". With neither, the driver is marked
	 * ESTADO_DISPONBLE.
	 */
	@Override
	public void onReadyToService() {

		if(SS!=null)
		{
			//YA FUE ESCOGIDO, NO HACER NADA

			SS=null;

		}else
		{
			if(SC!=null)
			{
				Log.v("----","onReadyToService Solicitud nueva ok");

				String json=new Gson().toJson(SC);

				SIO.EmitData("getListConductorGeo", json);

			}else
			{
				if(T==null)storeTaxista(new Taxista());
				T.stateConductor=ESTADO_DISPONBLE;
				Log.v("----","onReadyToService Solicitud null");
			}
			
		}
		
	}

	/**
	 * The listener receives the driver under the "taxista" extra with action NEWTAXISTA.
	 */
	@Override
	public void onNewTaxista(Taxista T) {
		Intent i=new Intent("NEWTAXISTA");
		i.putExtra("taxista", T);
		if(IS!=null)	IS.onEvent(i);
		
	}

	@Override
	public void onTaxistaDisponible(String r) {
		Intent i=new Intent("TAXISTADISPONIBLE");
		i.putExtra("r", r);
		if(IS!=null)	IS.onEvent(i);
		
	}

	/**
	 * "respuesta" is "1" for accepted and "0" for rejected. The state changes before the listener
	 * runs, so a listener calling getTaxista sees the new state; a rejection also closes the
	 * socket.
	 */
	@Override
	public void onResponsedRequest(boolean estado) {

		Intent i=new Intent("RESPONSE_SOLICITUD");
		i.putExtra("respuesta", estado?"1":"0");
		
		if(T==null)storeTaxista(new Taxista());

		
		if(estado) {
			T.stateConductor=ESTADO_EN_CAMINO;
		}else{ 
			T.stateConductor=ESTADO_DISPONBLE;
		}
		if(!estado) SIO.desconectar();
		if(IS!=null)	IS.onEvent(i);

		
	}

	@Override
	public void onNewLocationDriver(double latitud, double longitud) {
		Intent i=new Intent("GEO_TAXISTA");
		i.putExtra("latitud", latitud);
		i.putExtra("longitud", longitud);
		if(IS!=null)	IS.onEvent(i);
		
	}

	@Override
	public void onTaxistaHaLlegado() {
		Intent i=new Intent("LLEGO_TAXISTA");
		if(IS!=null)	IS.onEvent(i);;
		
	}

	/**
	 * Unlike onResponsedRequest, failure is reported here as "2", not "0"; success moves the
	 * driver to ESTADO_EN_SERVICIO.
	 */
	@Override
	public void onServiceStart(boolean isSuccess) {
		Intent i=new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
		i.putExtra("respuesta", isSuccess?"1":"2");
		
		if(T==null)storeTaxista(new Taxista());

		if(isSuccess) {
			T.stateConductor=ESTADO_EN_SERVICIO;
		}else{ 
			T.stateConductor=ESTADO_DISPONBLE;
		}
		if(!isSuccess) SIO.desconectar();
		if(IS!=null)	IS.onEvent(i);;
	}

	@Override
	public void onDisconect() {
		//desconectado normal

	}

	/**
	 * This uses the same action as onServiceStart, so the listener tells the two apart only by the
	 * "monto" extra.
	 */
	@Override
	public void onRequestPay(float monto) {
		Intent i=new Intent("RESPONSE_INICIARFINALIZAR_SERVICIO");
		i.putExtra("monto", monto);
		if(IS!=null)	IS.onEvent(i);
		
	}

	/**
	 * "1" ends the payment, frees the driver and passes the transaction id as "idtx". "2" reports
	 * an error and keeps the driver in service. "3" reports that it is already paid and leaves the
	 * state alone. Any other code leaves i null, and the listener is called with null.
	 */
	@Override
	public void onResponsePay(EmitJson.ResponsePay RP) {

		if(T==null)storeTaxista(new Taxista());
		
		Intent i=null;
		if(RP.success.equals("1"))
		{
			//Pago finalizado
			i=new Intent("RESPONSE_PAY_OK");
			i.putExtra("idtx",RP.idTransaccion);
			T.stateConductor=ESTADO_DISPONBLE;
		}
		else if(RP.success.equals("2"))
		{
			i=new Intent("RESPONSE_PAY_ERROR");
			T.stateConductor=ESTADO_EN_SERVICIO;
		}
		else if(RP.success.equals("3"))
		{
			//Emisor ya ha finalizado el payment
			i=new Intent("RESPONSE_PAY_PAGADO");
		}
		if(IS!=null)	IS.onEvent(i);
	}



	/**
	 * Formats the remaining millis as a time since epoch in UTC. For example, 90000 shows as 01:30.
	 */
	SimpleDateFormat formatter=new SimpleDateFormat("mm:ss");
	/**
	 * Built in the instance initializer with a 90000 ms total and a 1000 ms interval, so one run
	 * gives about 90 ticks; for example, millisUntilFinished 5000 is sent as "00:05".
	 */
	CountDownTimer CDT;
	/**
	 * Stops START_CONTADOR from restarting a running countdown. It is true from the start and on
	 * every tick, and false after onFinish, STOP_CONTADOR and ABORTAR_SOLICITUD.
	 */
	Boolean ContadorIsRunnung=false;
	
	{
		// Keeps the device zone out of the result; a zone offset such as +05:30 would otherwise
		// add 30 to the minutes shown.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		CDT=new CountDownTimer(90000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				ContadorIsRunnung=true;
				Intent i=new Intent("UPDATE_CONTADOR");
				i.putExtra("tiempo", formatter.format(millisUntilFinished));
				if(IS!=null)	IS.onEvent(i);

				Log.v("-----------------", "contando tick: "+millisUntilFinished);
			}

			@Override
			public void onFinish() {

				Log.v("-----------------", "contador finish");

				Intent i=new Intent("UPDATE_CONTADOR");
				i.putExtra("tiempo", "fin");
				if(IS!=null)	IS.onEvent(i);

				ContadorIsRunnung=false;
			}
		};
	}

	/**
	 * Runs the command on the main thread in onPostExecute. The action must be the exact name of
	 * an ActionService constant, since valueOf throws for any other string; the notification
	 * buttons depend on this with "STOPALL" and "STOP_CONTADOR".
	 */
	public void doIntentInside(Intent intent)
	{
		new AsyncTask<Intent, Integer, Intent>(){

			@Override
			protected Intent doInBackground(Intent... params) {


				return params[0];
			}

			@Override
			protected void onPostExecute(Intent i) {
				Log.v("doIntentInside",">"+i.getAction());

				//ACTIONS WORKER
				switch(ActionService.valueOf(i.getAction()))
				{

				case START:

					SC=(Responses.solicitarconductores) i.getSerializableExtra("solicitud");
					
					if(SS!=null)Log.v("---","Solicitud ok");
					else Log.v("---","Solicitud null");
					if(SC!=null)Log.v("---","Solicitud nueva ok");
					else Log.v("---","Solicitud nueva null");

					// Goes foreground before connecting, with the same notification id as
					// onTryConect, so only one notification is shown.
					startForeground(CODE_NOTI_FORE, buildNotification());
					IDCLIENTE=new SPCliente(getApplicationContext()).getIdcliente();					
					SIO.conectar(IDCLIENTE);

					break;
				case STOP:

					SIO.desconectar();

					break;

				case STOPALL:

					// Stops the countdown, sends the final "fin" update to the listener and
					// clears the running flag.
					if(CDT!=null){CDT.cancel();CDT.onFinish();}

					// Drops foreground and removes its notification before the service stops
					// itself.
					stopForeground(true);
					stopSelf();

					break;

				case START_CONTADOR:
					

					if(!ContadorIsRunnung)
					{
						ContadorIsRunnung=true;
						CDT.start();
					}

					break;

					//se cancela la solicitud.. pero no se lleva nota de quie ha cancelado, cliente o servidor
				case STOP_CONTADOR:
					// cancel does not call onFinish, so unlike STOPALL the listener gets no "fin"
					// update here. A "respuesta" of "0" also clears the driver.
					CDT.cancel();
					ContadorIsRunnung=false;
					if(i.getStringExtra("respuesta").equals("0")) storeTaxista(null);

					break;

					/**Se ha seleccionado a un taxista*/
				case SELECIONADO:
					// The driver is marked en route before the chosen request is sent as JSON on
					// "aceptarServicioConductor"; SIO.EscogerCallback handles the reply.
					if(T==null)storeTaxista(new Taxista());
					T.stateConductor=ESTADO_EN_CAMINO;
					SolicitudServicio ss=(SolicitudServicio) i.getSerializableExtra("solicitud");
					SIO.EmitDataCallback("aceptarServicioConductor", GSON.toJson(ss),SIO.EscogerCallback);
					break;

				case ABORTAR_SOLICITUD:
					// Stops the countdown. The abort notice carries the "idConductor" and "tipo"
					// extras of the intent.
					CDT.cancel();
					ContadorIsRunnung=false;

				String idc=i.getStringExtra("idConductor");

				String tipo=i.getStringExtra("tipo");

				EmitJson.EmitAbortarSolicitud abortarsolicitud=new EmitJson.EmitAbortarSolicitud(idc, tipo);

				String json=new Gson().toJson(abortarsolicitud);
				// Emitted before the driver is cleared and the socket is disconnected, so the
				// notice is issued while the socket is still open.
				SIO.EmitData("avisoAbortarSolicitud",json);

				storeTaxista(null);
				SIO.desconectar();
				
					break;

				default:


					break;
				}
			}}.execute(intent);
	}

	/**
	 * Tapping opens RootNewCliente with action "ENSERVICIO" and extra fragment 1. The button sends
	 * STOPALL back to this service through onStartCommand.
	 */
	private Notification buildNotification()
	{
		final String message="SERVICIO DE TAXI DISPONIBLE";

		NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("AppTaxi")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message);

		/*CLICK en la notificacion*/
		Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);		
		resultIntent.setAction("ENSERVICIO");
		resultIntent.putExtra("fragment", 1);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent the system already
		// holds, so the latest fragment value is delivered.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		//ACCION para Boton1
		Intent iBoton1=new Intent(getApplicationContext(), ServicioNodeJs.class);
		iBoton1.setAction("STOPALL");
		// Request code 0 is also used by getNotificacionContador's button, but the different
		// actions keep the two PendingIntents apart.
		PendingIntent piboton1=PendingIntent.getService(this, 0, iBoton1, 0);
		mBuilder.addAction(R.drawable.ic_launcher, "DEJAR DE ESPERAR SERVICIO", piboton1);
		return mBuilder.build();
	}

	/**
	 * Same layout with the remaining time appended to the title; its button sends STOP_CONTADOR to
	 * this service.
	 */
	private Notification getNotificacionContador(String tiempo)
	{
		NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Taxi AppTaxi "+tiempo)
				.setContentText("SERVICIO DE TAXI DISPONIBLE");

		/*CLICK en la notificacion*/
		Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);		
		resultIntent.setAction("SERVICIO");
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		//ACCION para Boton1
		Intent iBoton1=new Intent(getApplicationContext(), ServicioNodeJs.class);
		iBoton1.setAction("STOP_CONTADOR");
		PendingIntent piboton1=PendingIntent.getService(this, 0, iBoton1, 0);
		mBuilder.addAction(R.drawable.ic_launcher, "Cancelar Solicitud de servicio", piboton1);
		return mBuilder.build();
		
	}


	private final IBinder mBinder=new MyBinder();
	/**
	 * getService returns this instance itself, so a client bound in the same process calls
	 * setIService, doAction and storeTaxista directly.
	 */
	public class MyBinder extends Binder
	{
		public ServicioNodeJs getService()
		{
			return ServicioNodeJs.this;
		}
	}

	// i: 1 = info, 2 = error, 3 = verbose
	public static void LogMe(Object c,String m,int i)
	{
		// The tag is always the class name, and the message is prefixed with c's hash code, or
		// with nothing when c is null. For example, LogMe(this,"x",2) logs at error level
		// "<hash>>>>>>x". Any level other than 1 to 3 logs nothing.
		String hc="";
		if(c!=null)hc=c.hashCode()+"";
		
		switch(i)
		{
		case 1:
			
			if(m==null) Log.i(ServicioNodeJs.class.getSimpleName(), hc+">>>>>NULL");
			else Log.i(ServicioNodeJs.class.getSimpleName(), hc+">>>>>"+m);

			break;
		case 2:
			
			if(m==null) Log.e(ServicioNodeJs.class.getSimpleName(), hc+">>>>>NULL");
			else Log.e(ServicioNodeJs.class.getSimpleName(), hc+">>>>>"+m);

			break;
		case 3:
			
			if(m==null) Log.v(ServicioNodeJs.class.getSimpleName(), hc+">>>>>NULL");
			else Log.v(ServicioNodeJs.class.getSimpleName(), hc+">>>>>"+m);
			
			break;
		}
	}

	

}
