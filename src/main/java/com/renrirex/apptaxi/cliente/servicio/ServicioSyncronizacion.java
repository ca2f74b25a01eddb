/*
 * Each start sends the local zone and tariff counts from the database to the server and stores
 * what comes back; a per-client tariff factor is fetched only for client type 2. Each callback,
 * success or failure, sets its completion flag and then calls checkNotifySyncComplete. The ordered
 * "SYNC" broadcast ends at BR, which logs whether a receiver changed the result code.
 */
package com.renrirex.apptaxi.cliente.servicio;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.apptaxi.cliente.util.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Started service that runs up to three HTTP syncs in parallel. When the expected ones finish it
 * refreshes zones and sends the ordered "SYNC" broadcast that the splash screen waits for.
 */
public class ServicioSyncronizacion extends Service {

	MyHttpRequest MHR_SYNC_LUGARES,MHR_SYNC_TARIFA,MHR_SYNC_FACTOR;
	/**
	 * The _RED flags start true and turn false when that request fails on the network. The plain
	 * flags mark each request as ended either way. SYNC_FACTOR_STATE says whether the factor
	 * request is expected.
	 */
	boolean SYNC_LUGARES_RED=true,SYNC_TARIFA_RED=true,SYNC_FACTOR_RED=true,SYNC_LUGARES,SYNC_TARIFA,SYNC_FACTOR,SYNC_FACTOR_STATE;
	
	public ServicioSyncronizacion() {
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
	
		SyncLugares();
		SyncTarifas();
		// SPC must be assigned before SyncFactorTarifario, which reads the client id from it; the
		// two syncs above read the database instead.
		SPC=new SPCliente(this);
		if(SPC.getTipoCliente()==2)
		{
			Log.v("Sync", ">2");
			// Set before the request is sent, so checkNotifySyncComplete also waits for the factor
			// result.
			SYNC_FACTOR_STATE=true;
			SyncFactorTarifario();
			
		}else{
			Log.v("Sync", ">1");
		}
		return START_NOT_STICKY;
	}
	
	SPCliente SPC;
	private void checkNotifySyncComplete()
	{
		// Zones are refreshed and "SYNC" is sent only when every expected sync has ended, including
		// failed ones. Each request ends once, so only the last one to finish triggers them.
		if(SYNC_FACTOR_STATE)
		{
			if(SYNC_FACTOR&&SYNC_TARIFA&&SYNC_LUGARES)
			{
				MyApplication MA=((MyApplication) getApplication());
				
				if(MA!=null)
				{
					MA.refreshZonas();
				}
				// RESULT_OK is the initial code; BR receives the broadcast last, with whatever
				// code the app's receivers left.
				sendOrderedBroadcast(new Intent("SYNC"), null, BR, null, Activity.RESULT_OK, null, null);
			}
		}else{
			
			if(SYNC_TARIFA&&SYNC_LUGARES)
			{
				MyApplication MA=((MyApplication) getApplication());
				
				if(MA!=null)
				{
					MA.refreshZonas();
				}
				sendOrderedBroadcast(new Intent("SYNC"), null, BR, null, Activity.RESULT_OK, null, null);
				
			}
			
		}
		
	}
	

	private void SyncFactorTarifario()
	{
		Bundle B=new Bundle();
		B.putString("idCliente", SPC.getIdcliente());

		MHR_SYNC_FACTOR=new MyHttpRequest(Urls.sync_factor ,MyHttpRequest.HttpRequestType.GET)
		{

			@Override
			public void onResponseSuccess(String responsebody,ResponseWork responsework) {

				Responses.SyncFactor SF=null;
				try{
					SF=new Gson().fromJson(responsebody, Responses.SyncFactor.class);

				}catch(JsonParseException e){
					Log.e("", e.getMessage());
				}

				if(SF!=null){

					if(SF.isSuccess()){

						// A non-numeric or null tariff value is a data error and leaves the stored
						// factor as it was.
						try{
							// Float.parseFloat runs before either put, so a bad value writes
							// neither the value nor the operation.
							SPC.putTarifaValor(Float.parseFloat(SF.getTarifaValor()))
							.putTarifaOperacion(SF.getTarifaOperacion());
						}catch(NumberFormatException | NullPointerException e){
							Log.e("--","Erro en los datos del servidor");
						}
						
						

					}else{

						Log.e("---", ">"+SF.getMensaje());
					}
				}else 	Log.e("--","Erro en los datos del servidor");

				// Reached on every outcome of a response, including a parse error and an
				// unsuccessful reply.
				SYNC_FACTOR=true;	
				checkNotifySyncComplete();
				
			}

			@Override
			public void onResponseFailed(ResponseWork responsework) {
				SYNC_FACTOR=true;
				SYNC_FACTOR_RED=false;
				checkNotifySyncComplete();
				
			}}; 

			MHR_SYNC_FACTOR.setParams(B);
			MHR_SYNC_FACTOR.sendRequest();

	}

	private void SyncLugares()
	{
		// Index 0 is sent as "cantidad" and index 1 as "mod", so the array needs at least two
		// elements.
		String[] values=((MyApplication) getApplication()).getMyDb().getZonasCountMod();
		
		Bundle B=new Bundle();
		B.putString("cantidad", values[0]);
		B.putString("mod", values[1]);

		MHR_SYNC_LUGARES=new MyHttpRequest(Urls.sync_lugares ,MyHttpRequest.HttpRequestType.GET)
		{

			@Override
			public void onResponseSuccess(String responsebody,ResponseWork responsework) {

				// The raw body goes to putZonas. A JsonParseException is only logged, so the sync
				// still counts as ended.
				try{

					((MyApplication) getApplication()).getMyDb().putZonas(responsebody);

				}catch(JsonParseException JPE){

					Log.e("Parse ex", ">"+JPE.getMessage());

				}
				SYNC_LUGARES=true;	
				checkNotifySyncComplete();
				
			}

			@Override
			public void onResponseFailed(ResponseWork responsework) {

				SYNC_LUGARES=true;
				SYNC_LUGARES_RED=false;
				checkNotifySyncComplete();
				
			}}; 

			MHR_SYNC_LUGARES.setParams(B);
			MHR_SYNC_LUGARES.sendRequest();

	}

	
	/**
	 * Same flow as SyncLugares, but for tariffs, ending with SYNC_TARIFA.
	 */
	public void SyncTarifas()
	{
		String[] values=((MyApplication) getApplication()).getMyDb().getTarifasCountMod();
		
		Bundle B=new Bundle();
		B.putString("cantidad", values[0]);
		B.putString("mod", values[1]);
		
		MHR_SYNC_TARIFA=new MyHttpRequest(Urls.sync_tarifas ,MyHttpRequest.HttpRequestType.GET)
		{

			@Override
			public void onResponseSuccess(String responsebody,ResponseWork responsework) {

				try{

					((MyApplication) getApplication()).getMyDb().putTarifas(responsebody);

				}catch(JsonParseException jpe){
					Log.e("Parse ex", ">"+jpe.getMessage());
				}
				SYNC_TARIFA=true;
				checkNotifySyncComplete();
				
			}

			@Override
			public void onResponseFailed(ResponseWork responsework) {
				SYNC_TARIFA=true;	
				SYNC_TARIFA_RED=false;
				checkNotifySyncComplete();
				
			}}; 

			MHR_SYNC_TARIFA.setParams(B);
			MHR_SYNC_TARIFA.sendRequest();

	}

	
	/**
	 * Final receiver of the ordered broadcast. A result code that is still RESULT_OK means no app
	 * receiver changed it, and it is logged as not received.
	 */
	BroadcastReceiver BR=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("BR servicio", ">"+BR.getResultCode());
			if(BR.getResultCode()==Activity.RESULT_OK)
			{
				Log.v("SYNC_TAXC", "NO RECEPCIONADO POR LA APP");
			}else{
				Log.v("SYNC_TAXC", "RECEPCIONADO POR LA APP");
			}
			
		}
	};
}
