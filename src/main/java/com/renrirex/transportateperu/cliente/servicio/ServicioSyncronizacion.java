/*
 * Sends a GET request that syncs the stored zones with the server each time the service is
 * started, with the local zone count and modification marker as parameters. The response is
 * written to the database, and then the application reloads its zones. Success and failure both
 * end with an ordered "SYNC" broadcast whose final receiver logs whether any app receiver set a
 * result code.
 */
package com.renrirex.transportateperu.cliente.servicio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.gson.JsonParseException;

/**
 * 
 *         Sincroniza las zonas (lugares) con el servidor
 */
public class ServicioSyncronizacion extends Service {

	MyHttpRequest MHR_SYNC_LUGARES;
	BroadcastReceiver BR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("BR servicio", ">" + BR.getResultCode());
			// The broadcast starts with code -1; if it is still -1 when this final receiver runs,
			// no receiver in the chain changed it.
			if (BR.getResultCode() == -1)
				Log.v("SYNC_TAXC", "NO RECEPCIONADO POR LA APP");
			else
				Log.v("SYNC_TAXC", "RECEPCIONADO POR LA APP");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SyncLugares();
		return Service.START_NOT_STICKY;
	}

	private void checkNotifySyncComplete() {
		MyApplication MA = (MyApplication) getApplication();
		if (MA != null) {
			MA.refreshZonas();
		}
		// BR is the result receiver, so it runs last, after every other receiver of the ordered
		// broadcast.
		sendOrderedBroadcast(new Intent("SYNC"), null, BR, null, -1, null, null);
	}

	private void SyncLugares() {
		// The values come from the local database; index 0 is sent as "cantidad" and index 1 as
		// "mod".
		String[] values  = ((MyApplication) getApplication()).getMyDb().getZonasCountMod();
		Bundle B = new Bundle();
		B.putString("cantidad", values[0]);
		B.putString("mod", values[1]);
		MHR_SYNC_LUGARES = new MyHttpRequest(Urls.sync_lugares,
				MyHttpRequest.HttpRequestType.GET) {

			@Override
			public void onResponseSuccess(String responsebody,ResponseWork responsework) {
				try {
					((MyApplication) getApplication()).getMyDb().putZonas(responsebody);
				} catch (JsonParseException JPE) {
					// A parse error is only logged, and the completion step still runs.
					Log.e("Parse ex", ">" + JPE.getMessage());
				}
				checkNotifySyncComplete();
			}

			@Override
			public void onResponseFailed(ResponseWork responsework) {
				// A failed request still refreshes the zones and sends the broadcast, so listeners
				// are told in either case.
				checkNotifySyncComplete();
			}

		};
		MHR_SYNC_LUGARES.setParams(B);
		MHR_SYNC_LUGARES.sendRequest();
	}
}
