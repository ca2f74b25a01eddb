/*
 * Runs the client's main screen: drawer buttons swap fragments in content_fragments, a bound
 * ServicioNodeJs chooses the screen to show and forwards trip events, and a fused-location
 * pipeline supplies position fixes. On each resume the service is started and bound; once
 * connected, the activity registers itself as the service's IServicio and either lets FragSplash
 * continue or calls checkEstado. Service events reach onEvent and go to FragEsperandoConfirmacion
 * only while it is on screen. Location flows from turnOnGPS to the client connection, then the
 * settings check, then the settings callback or the resolution dialog's onActivityResult, then
 * startRequestGPS; each fix lands in MyLocation and the optional IMyLocation listener.
 */
package com.renrirex.apptaxi.cliente.body;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.apptaxi.cliente.servicio.IServicio;
import com.renrirex.apptaxi.cliente.servicio.ServicioNodeJs;
import com.renrirex.apptaxi.cliente.util.IMyLocation;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.body.FragBilletera;
import com.renrirex.transportateperu.cliente.body.FragContacto;
import com.renrirex.transportateperu.cliente.body.FragReservas;
import com.renrirex.transportateperu.cliente.body.FragServicio;
import com.renrirex.transportateperu.cliente.body.FragSplash;
import com.renrirex.transportateperu.cliente.body.FragTarifario;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

public class backupRootNewCliente extends FragmentActivity implements OnClickListener, IServicio {

	/**
	 * Set only while bound and cleared in onServiceDisconnected; checkEstado dereferences it
	 * without a check, so it must run after the connection is up.
	 */
	public ServicioNodeJs NJS;
	private ServiceConnection NJSCon = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			ServicioNodeJs.MyBinder b = (ServicioNodeJs.MyBinder) binder;
			NJS = b.getService();
			// Registers this activity as the service's IServicio, so service events arrive through
			// onEvent.
			NJS.setIService(backupRootNewCliente.this);
			// While the splash is still showing it is told the service is ready and takes over
			// from there; otherwise the screen is chosen from the driver state held by the
			// service.
			if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragSplash) {
				FragSplash F = (FragSplash) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
				F.onConected();
			} else {
				checkEstado();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			NJS = null;
		}
	};

	/**
	 * Replaces the content fragment based on the service's driver state. Incoming request, en
	 * route and in service each open FragEsperandoConfirmacion with the driver serialized under
	 * "taxista". The last two also carry a flag extra naming which part to restore. Any other
	 * state, or no driver, opens FragServicio.
	 */
	public void checkEstado() {
		if (NJS.getTaxista() != null) {
			if (NJS.getTaxista().stateConductor == ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE) {
				Bundle B = new Bundle();
				B.putSerializable("taxista", NJS.getTaxista());
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
			} else if (NJS.getTaxista().stateConductor == ServicioNodeJs.ESTADO_EN_CAMINO) {
				Bundle B = new Bundle();
				B.putSerializable("taxista", NJS.getTaxista());
				// "updaterespuesta" set to "1" tells the fragment the request was already
				// answered.
				B.putString("updaterespuesta", "1");
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
			} else if (NJS.getTaxista().stateConductor == ServicioNodeJs.ESTADO_EN_SERVICIO) {
				Bundle B = new Bundle();
				B.putSerializable("taxista", NJS.getTaxista());
				// "updateinicializarfinalizar" set to "1" tells the fragment the trip has started.
				B.putString("updateinicializarfinalizar", "1");
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
			} else {
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName()).commit();
			}
		} else {
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
					.commit();
		}
	}

	/**
	 * For an ordered broadcast, marks the result as canceled and stops delivery to lower-priority
	 * receivers.
	 */
	BroadcastReceiver BR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setResultCode(Activity.RESULT_CANCELED);
			abortBroadcast();
		}
	};

	public View rlMenu;
	DrawerLayout DL;
	ActionBarDrawerToggle ABDT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_root_cliente2);
		rlMenu = findViewById(R.id.rlMenu);
		findViewById(R.id.btnMenu).setOnClickListener(this);

		DL = (DrawerLayout) findViewById(R.id.drawer_layout);
		DL.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// The toggle's callbacks are empty; it only becomes the drawer listener further down in
		// onCreate.
		ABDT = new ActionBarDrawerToggle(this, DL, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}
		};
		// Intervals are in milliseconds: 10 s normally and 6 s at most often. High accuracy lets
		// the fused provider use GPS.
		REQUEST = LocationRequest.create() //standard GMS LocationRequest
				.setInterval(10000) //una peticion cada segundos	
				.setFastestInterval(6000) //si otro fragmento inicia un request a menor tiempo 
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


		// Built but not connected here; turnOnGPS connects it, and onConnected then runs the
		// settings check.
		mGAClient = new GoogleApiClient
				.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(GAPCC)
				.addOnConnectionFailedListener(GAPOCFL)
				.build();
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(REQUEST);
		// Always shows the resolution dialog when settings need changing, without a "never"
		// choice.
		builder.setAlwaysShow(true);
		mLocationSettingsRequest = builder.build();

		DL.setDrawerListener(ABDT);

		findViewById(R.id.btnSolicitar).setOnClickListener(this);
		findViewById(R.id.btnLogout).setOnClickListener(this);
		findViewById(R.id.btnMiSeguridad).setOnClickListener(this);
		findViewById(R.id.btnHistorial).setOnClickListener(this);
		findViewById(R.id.btnRutas).setOnClickListener(this);
		findViewById(R.id.btnContacto).setOnClickListener(this);
		findViewById(R.id.btnReservas).setOnClickListener(this);
		findViewById(R.id.btnBilletera).setOnClickListener(this);
		findViewById(R.id.btnTarifario).setOnClickListener(this);
		// Picks the first fragment from the launching intent; the service's state may replace it
		// once bound.
		onIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onIntent(intent);
	}

	/**
	 * An intent with action "SERVICIO" opens FragEsperandoConfirmacion with no arguments. A null
	 * intent, a null action or any other action shows FragSplash. Because onNewIntent calls this
	 * too, each new intent replaces whatever content is showing.
	 */
	private void onIntent(Intent intent) {
		boolean b = false;
		if (intent != null) {
			if (intent.getAction() != null) {
				if (intent.getAction().equals("SERVICIO")) {
					getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.replace(R.id.content_fragments, new FragEsperandoConfirmacion(), FragEsperandoConfirmacion.class.getSimpleName()).commit();
				} else {
					b = true;
				}
			} else {
				b = true;
			}
		} else {
			b = true;
		}
		if (b)
			getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(R.id.content_fragments, new FragSplash(), FragSplash.class.getSimpleName()).commit();
	}

	@Override
	public void onEvent(Intent i) {
		// doInBackground just hands the intent back, so the task's real effect is to run
		// onPostExecute on the UI thread, where fragments may be touched. An event whose fragment
		// is not on screen is dropped.
		new AsyncTask<Intent, Integer, Intent>() {
			@Override
			protected Intent doInBackground(Intent... params) {
				return params[0];
			}

			@Override
			protected void onPostExecute(Intent intent) {
				if (intent.getAction().equals("UPDATE_CONTADOR")) {
					if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
						FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
						F.updateContador(intent.getStringExtra("tiempo"));
					}
				} else if (intent.getAction().equals("RESPONSE_SOLICITUD")) {
					if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
						FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
						F.updateRespuesta(intent.getStringExtra("respuesta"));
					}
				} else if (intent.getAction().equals("GEO_TAXISTA")) {
					if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
						FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
						// A coordinate that fails to parse stays 0.0. For example, latitud
						// "-12.05" with longitud "x" yields LatLng(-12.05, 0.0).
						double lat = 0.0d;
						double lon = 0.0d;
						try {
							lat = Double.parseDouble(intent.getStringExtra("latitud"));
							lon = Double.parseDouble(intent.getStringExtra("longitud"));
						} catch (NumberFormatException nfe) {
							Log.e("NFE>", ">" + nfe.getMessage());
						}
						LatLng geo = new LatLng(lat, lon);
						F.updateTaxistaLocalizacion(geo);
					}
				} else if (intent.getAction().equals("RESPONSE_INICIARFINALIZAR_SERVICIO")) {
					if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
						FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
						F.updateInicializarFinalizarServicio(intent.getStringExtra("respuesta"));
					}
				}
			}
		}.execute(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("rootnewcliente", "onresume");
		// Starting the service before binding keeps it running after the unbind in onPause.
		startService(new Intent(this, ServicioNodeJs.class));
		// The connection callback, not this call, delivers NJS, so nothing here can use the
		// service yet.
		bindService(new Intent(this, ServicioNodeJs.class), NJSCon, Context.BIND_AUTO_CREATE);
		((MyApplication) getApplication()).cargarZonas();
	}

	@Override
	protected void onPause() {
		// Pairs with the bind in onResume, so each resume and pause binds once and unbinds once.
		unbindService(NJSCon);
		Log.v("rootnewcliente", "onpause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.v(">>>RootNewCliente", "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Updates are removed first because stopRequestGPS only acts while the client is still
		// connected.
		stopRequestGPS();
		mGAClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Menu entries pop the top back-stack entry and close the drawer. Most then add their own
		// fragment over the base one, with a back-stack entry, so back returns to the base screen.
		// Solicitar only pops, which shows the base screen again.
		switch (v.getId()) {
			case R.id.btnSolicitar: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
			}
			break;
			case R.id.btnReservas: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, new FragReservas(), FragReservas.class.getSimpleName()).addToBackStack(FragReservas.class.getSimpleName()).commit();
			}
			break;
			case R.id.btnTarifario: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, new FragTarifario(), FragTarifario.class.getSimpleName()).addToBackStack(FragTarifario.class.getSimpleName()).commit();
			}
			break;
			case R.id.btnBilletera: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, FragBilletera.onNewInstancer(new Bundle()), FragBilletera.class.getSimpleName()).addToBackStack(FragBilletera.class.getSimpleName()).commit();
			}
			break;
			case R.id.btnHistorial: {
				DL.closeDrawers();
				getSupportFragmentManager().popBackStack();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, FragHistorial.onNewFragHistorial(new Bundle()), FragHistorial.class.getSimpleName()).addToBackStack(FragHistorial.class.getSimpleName())
						.commit();
			}
			break;
			case R.id.btnRutas: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, FragRutasFrecuentes.onNewFragRutasFrecuentes(new Bundle()), FragRutasFrecuentes.class.getSimpleName())
						.addToBackStack(FragHistorial.class.getSimpleName()).commit();
			}
			break;
			case R.id.btnMiSeguridad: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, new FragMiSeguridad(), FragMiSeguridad.class.getSimpleName()).addToBackStack(FragMiSeguridad.class.getSimpleName()).commit();
			}
			break;
			case R.id.btnContacto: {
				getSupportFragmentManager().popBackStack();
				DL.closeDrawers();
				getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.add(R.id.content_fragments, new FragContacto(), FragContacto.class.getSimpleName()).addToBackStack(FragContacto.class.getSimpleName()).commit();
			}

			break;
			case R.id.btnLogout:
				DL.closeDrawers();
				// Clears the stored session before opening login. finish() removes this screen so
				// back cannot return to it.
				SPCliente.logout(getApplicationContext());
				startActivity(new Intent(getApplicationContext(), RootLoginRegistro.class));
				finish();
				break;
			case R.id.btnMenu: {
				// The menu button toggles the start drawer.
				if (DL.isDrawerOpen(GravityCompat.START)) {
					DL.closeDrawers();
				} else {
					DL.openDrawer(GravityCompat.START);
				}
			}
			break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the drawer is open, so the drawer stays open; otherwise normal
		// back handling runs.
		if (!DL.isDrawerOpen(GravityCompat.START))
			super.onBackPressed();
	}

	/**
	 * Optional listener, told of each fix from startRequestGPS and LL; null means nobody is told.
	 */
	IMyLocation IML;

	public void setIMyLocation(IMyLocation iml) {
		this.IML = iml;
	}

	public Location MyLocation;

	/**
	 * r.run() executes the Runnable directly, so runOnUiThread runs the body at once on the UI
	 * thread or posts it from any other thread. A disconnected client is connected and the
	 * settings check follows in onConnected; a connected one is checked right away.
	 */
	public void turnOnGPS() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!mGAClient.isConnected())
							mGAClient.connect();
						else
							checkLocationSettings();
					}
				});
			}
		};
		r.run();
	}

	public void turnOffGPS() {
		stopRequestGPS();
	}

	private void stopRequestGPS() {
		// removeLocationUpdates needs a connected client, so nothing is done before connect or
		// after disconnect.
		if (mGAClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGAClient, LL);
		}
	}

	/**
	 * Runs only after a settings check, with the client connected. getLastLocation may return
	 * null, for example with no recent fix; then MyLocation is first set when LL receives an
	 * update.
	 */
	private void startRequestGPS() {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGAClient, REQUEST, LL);
		Location mLoc = LocationServices.FusedLocationApi.getLastLocation(mGAClient);
		if (mLoc != null) {
			MyLocation = mLoc;
			if (IML != null)
				IML.onGetLocation(MyLocation);
			Log.v("----", "Lat : " + MyLocation.getLatitude() + " | Lon : " + MyLocation.getLongitude());
		} else
			Log.v("----", "Lat Lon Null ");
	}

	private LocationRequest REQUEST;
	private GoogleApiClient mGAClient;
	LocationSettingsRequest mLocationSettingsRequest;
	/**
	 * Ties connection to the settings check; a suspension or failure does nothing here, so no
	 * updates are requested in those cases.
	 */
	GoogleApiClient.ConnectionCallbacks GAPCC = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int arg0) {
		}

		@Override
		public void onConnected(Bundle arg0) {
			checkLocationSettings();
		}
	};

	GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
		}
	};

	/**
	 * The check is asynchronous; its outcome arrives in mResultCallBack.
	 */
	private void checkLocationSettings() {
		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(mGAClient, mLocationSettingsRequest);
		result.setResultCallback(mResultCallBack);
	}

	/**
	 * SUCCESS starts updates at once. RESOLUTION_REQUIRED shows the system dialog, whose outcome
	 * returns to onActivityResult under REQUEST_CHECK_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE does
	 * nothing, so no updates are requested.
	 */
	ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>() {
		@Override
		public void onResult(LocationSettingsResult result) {
			final Status status = result.getStatus();
			result.getLocationSettingsStates();
			switch (status.getStatusCode()) {
				case LocationSettingsStatusCodes.SUCCESS:
					startRequestGPS();
					break;
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					try {
						// If the dialog cannot be sent, the exception is swallowed and updates are
						// not started.
						status.startResolutionForResult(backupRootNewCliente.this, REQUEST_CHECK_SETTINGS);
					} catch (IntentSender.SendIntentException e) {
					}
					break;
				case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
					break;
			}
		}
	};



	/**
	 * Request code that links the settings dialog to its result; any other request code is ignored
	 * in onActivityResult.
	 */
	final int REQUEST_CHECK_SETTINGS = 1000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CHECK_SETTINGS:
				switch (resultCode) {
					case Activity.RESULT_OK:
						startRequestGPS();
						break;
					case Activity.RESULT_CANCELED:
						startRequestGPS();
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * Null locations are ignored, so MyLocation always holds the last non-null fix.
	 */
	LocationListener LL = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				MyLocation = location;
				if (IML != null)
					IML.onGetLocation(MyLocation);
				Log.v("----", "Lat : " + MyLocation.getLatitude() + " | Lon : " + MyLocation.getLongitude());
			}
		}
	};

}
