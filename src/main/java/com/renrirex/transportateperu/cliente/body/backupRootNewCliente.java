/*
 * Hosts the client's main screen: a side drawer menu over one fragment container, a bound
 * ServicioNodeJs whose events are passed to the visible fragment, and a fused-location chain that
 * fragments can switch on and listen to. The launch intent shows either the
 * waiting-for-confirmation screen or the splash, and once the service binds, the splash or
 * checkEstado picks the real screen from the driver's state. The service is started and bound in
 * onResume and unbound in onPause, so NJS is only set while the activity is in the foreground. GPS
 * runs turnOnGPS, then connect, then a settings check, then startRequestGPS, and every fix lands
 * in MyLocation and goes on to the registered IMyLocation.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.Activity;
import android.app.Service;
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
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.servicio.IServicio;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.util.IMyLocation;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

/**
 * Also acts as the service's IServicio callback, so service events arrive through onEvent.
 */
public class backupRootNewCliente extends FragmentActivity implements View.OnClickListener, IServicio {

    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    public View rlMenu;

    /**
     * Latest known fix, written by startRequestGPS and gpsLocationListener; null until the first
     * fix arrives.
     */
    public Location MyLocation;

    /**
     * Set on bind and cleared on disconnect; checkEstado assumes it is non-null.
     */
    public ServicioNodeJs NJS;
    /**
     * Only one listener is kept; setIMyLocation replaces the previous one, and null stops the
     * forwarding.
     */
    IMyLocation myLocationListener;

    /**
     * Asks for high-accuracy updates every 10000 ms, but accepts them as often as every 6000 ms.
     */
    private LocationRequest REQUEST;
    private GoogleApiClient mGAClient;
    /**
     * Built once from REQUEST in onCreate and reused by every checkLocationSettings call.
     */
    LocationSettingsRequest mLocationSettingsRequest;

    /**
     * On every bind this activity registers itself as the service's IService. If the splash is
     * still showing, routing is left to the splash through onConected; otherwise, unless a screen
     * was opened on top of the base one (the back stack is not empty), checkEstado picks the
     * screen from the service state.
     */
    private ServiceConnection nodeJsConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServicioNodeJs.MyBinder b = (ServicioNodeJs.MyBinder) binder;
            NJS = b.getService();
            // Re-registered on every bind, because onPause unbinds and onResume binds again.
            NJS.setIService(backupRootNewCliente.this);
            // The splash decides for itself when to move on, so checkEstado is only used when the
            // splash is gone.
            if(getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragSplash) {
                FragSplash F = (FragSplash)getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                F.onConected();
            }else if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                checkEstado();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            NJS = null;
        }
    };

    // Cancels and stops any ordered broadcast it receives
    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setResultCode(0);
            abortBroadcast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_root_cliente2);

        rlMenu = findViewById(R.id.rlMenu);
        findViewById(R.id.btnMenu).setOnClickListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        };
        // Same intervals the settings check is made against, since the builder below adds this
        // same request.
        REQUEST = LocationRequest.create().setInterval(10000).setFastestInterval(6000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); // Request de 10 a 6
        // Not connected here; turnOnGPS connects on demand and onConnected continues the chain.
        mGAClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(GAPOCFL).build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(REQUEST);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();

        drawerLayout.setDrawerListener(drawerToggle);

        findViewById(R.id.btnSolicitar).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
        findViewById(R.id.btnMiSeguridad).setOnClickListener(this);
        findViewById(R.id.btnHistorial).setOnClickListener(this);
        findViewById(R.id.btnRutas).setOnClickListener(this);
        findViewById(R.id.btnContacto).setOnClickListener(this);
        findViewById(R.id.btnReservas).setOnClickListener(this);
        findViewById(R.id.btnBilletera).setOnClickListener(this);
        findViewById(R.id.btnTarifario).setOnClickListener(this);

        // Runs on every fresh create, which puts the first screen into the container before the
        // service binds.
        onIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch of the running activity routes through the same screen choice as onCreate.
        onIntent(intent);
    }

    /**
     * Uses replace without the back stack, so the chosen screen becomes the base that menu screens
     * are added on top of. An intent with action "SERVICIO" opens FragEsperandoConfirmacion with
     * no arguments; a null intent, a null action or any other action opens FragSplash.
     */
    private void onIntent(Intent intent) {
        boolean b = false;
        if(intent!=null){
            if(intent.getAction()!=null){
                if(intent.getAction().equals("SERVICIO")){
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, new FragEsperandoConfirmacion(), FragEsperandoConfirmacion.class.getSimpleName()).commit();
                }else{
                    b = true;
                }
            }else{
                b = true;
            }
        }else {
            b = true;
        }
        if(b) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, new FragSplash(), FragSplash.class.getSimpleName()).commit();
        }
    }

    /**
     * Maps the service's driver state to the base screen; must only run after NJS is bound. Each
     * of the three known states opens FragEsperandoConfirmacion with the driver serialized under
     * "taxista", plus a flag string telling it which phase to resume. With no driver, or with any
     * other state, it falls back to FragServicio.
     */
    public void checkEstado(){
        if (this.NJS.getTaxista() != null) { // Hay servicio
            if (this.NJS.getTaxista().stateConductor == ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE) { // Esperando Confimación desde Cliente
                Bundle B = new Bundle();
                B.putSerializable("taxista",this.NJS.getTaxista());
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
            }else if(this.NJS.getTaxista().stateConductor == ServicioNodeJs.ESTADO_EN_CAMINO) {  // Esperando Confirmación Respuesta del Conductor
                Bundle B = new Bundle();
                B.putSerializable("taxista",this.NJS.getTaxista());
                // Marks the en-route phase, where the driver's answer is awaited.
                B.putString("updaterespuesta","1");
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
            }else if(this.NJS.getTaxista().stateConductor == ServicioNodeJs.ESTADO_EN_SERVICIO) { // Enviar FrgEsperandoConfirmacion para Incializar Servicio - Esperando Finalización Servicio
                Bundle B = new Bundle();
                B.putSerializable("taxista",this.NJS.getTaxista());
                // Marks the in-service phase, where the start and end of the trip are awaited.
                B.putString("updateinicializarfinalizar","1");
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
            }else{
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName()).commit();

            }
        }else{

            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, new FragServicio(),FragServicio.class.getSimpleName()).commit();

        }
    }

    /**
     * Moves the event onto the UI thread: doInBackground hands the intent back unchanged and
     * onPostExecute, which AsyncTask runs on the main thread, works on the fragment. Each action
     * is handled only when FragEsperandoConfirmacion is the fragment in the container; otherwise
     * the event is dropped, and unknown actions are ignored.
     */
    @Override
    public void onEvent(Intent i) {

        AsyncTask<Intent,Integer,Intent> task = new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... intents) {

                return intents[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {

                if(intent.getAction().equals("UPDATE_CONTADOR")){
                    if(getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion){
                        FragEsperandoConfirmacion F = (FragEsperandoConfirmacion)getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                        F.updateContador(intent.getStringExtra("tiempo"));
                    }
                }else if(intent.getAction().equals("RESPONSE_SOLICITUD")){
                    if(getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion){
                        FragEsperandoConfirmacion F = (FragEsperandoConfirmacion)getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                        F.updateRespuesta(intent.getStringExtra("respuesta"));
                    }
                }else if(intent.getAction().equals("GEO_TAXISTA")){
                    if(getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion){
                        final FragEsperandoConfirmacion F = (FragEsperandoConfirmacion)getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                        // Coordinates start at 0 so that a parse failure leaves a value. Each one
                        // keeps whatever was parsed before the failure: with latitud "-12.05" and
                        // longitud "x", the fragment gets (-12.05, 0).
                        double lat = 0, lon = 0;
                        try {
                            lat = Double.parseDouble(intent.getStringExtra("latitud"));
                            lon = Double.parseDouble(intent.getStringExtra("longitud"));
                        }catch (NumberFormatException nfe){
                            Log.e("NFE>",">"+nfe.getMessage());
                        }
                        LatLng geo = new LatLng(lat,lon);
                        F.updateTaxistaLocalizacion(geo);
                    }
                }else if(intent.getAction().equals("RESPONSE_INICIARFINALIZAR_SERVICIO")){
                    if(getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion){
                        FragEsperandoConfirmacion F = (FragEsperandoConfirmacion)getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                        F.updateInicializarFinalizarServicio(intent.getStringExtra("respuesta"));
                    }
                }

            }
        };
        task.execute(i);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("rootnewcliente","onresume");
        // Starting the service as well as binding it keeps it running after onPause unbinds.
        startService(new Intent(this,ServicioNodeJs.class));
        // BIND_AUTO_CREATE creates the service if it is not already up; nodeJsConnection then
        // picks the screen.
        bindService(new Intent(this,ServicioNodeJs.class),nodeJsConnection, Service.BIND_AUTO_CREATE);

        MyApplication aplication = (MyApplication) getApplication();
        aplication.cargarZonas();
    }

    @Override
    protected void onPause() {
        // Paired with the bind in onResume; after this NJS may still hold the old reference until
        // a rebind replaces it.
        unbindService(nodeJsConnection);
        Log.v("rootnewcliente","onpause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.v(">>>RootNewCliente","onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Updates are removed while the client is still connected, because stopRequestGPS checks
        // isConnected and would do nothing after disconnect.
        stopRequestGPS();
        mGAClient.disconnect();
        super.onDestroy();
    }


    /**
     * Each menu screen first pops the top back-stack entry and then adds the new screen with
     * addToBackStack. That keeps at most one menu screen over the base screen, and Back returns to
     * the base. btnSolicitar only pops, which shows the base screen again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSolicitar:
                // popBackStack is queued rather than immediate, so the pop and the add that
                // follows run in that order when the fragment manager executes pending work.
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                break;
            case R.id.btnReservas:
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, new FragReservas(), FragReservas.class.getSimpleName()).addToBackStack(FragReservas.class.getSimpleName()).commit();
                break;
            case R.id.btnTarifario:
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, new FragTarifario(), FragTarifario.class.getSimpleName()).addToBackStack(FragTarifario.class.getSimpleName()).commit();
                break;
            case R.id.btnBilletera:
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, FragBilletera.onNewInstancer(new Bundle()), FragBilletera.class.getSimpleName()).addToBackStack(FragBilletera.class.getSimpleName()).commit();
                break;
            case R.id.btnHistorial:
                drawerLayout.closeDrawers();
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, FragHistorial.onNewFragHistorial(new Bundle()), FragHistorial.class.getSimpleName()).addToBackStack(FragHistorial.class.getSimpleName()).commit();
                break;
            case R.id.btnRutas:
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, FragRutasFrecuentes.onNewFragRutasFrecuentes(new Bundle()), FragRutasFrecuentes.class.getSimpleName()).addToBackStack(FragHistorial.class.getSimpleName()).commit();
                break;
            case R.id.btnMiSeguridad:
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, new FragMiSeguridad(), FragMiSeguridad.class.getSimpleName()).addToBackStack(FragMiSeguridad.class.getSimpleName()).commit();
                break;
            case R.id.btnContacto:
                getSupportFragmentManager().popBackStack();
                drawerLayout.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, new FragContacto(), FragContacto.class.getSimpleName()).addToBackStack(FragContacto.class.getSimpleName()).commit();
                break;
            // Clears the stored session, opens the login screen and finishes this activity, so
            // Back cannot return here.
            case R.id.btnLogout:
                drawerLayout.closeDrawers();
                SPCliente.logout(getApplicationContext());
                startActivity(new Intent(getApplicationContext(), RootLoginRegistro.class));
                finish();
                break;
            // The menu button toggles the start-side drawer.
            case R.id.btnMenu:
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawers();
                else
                    drawerLayout.openDrawer(Gravity.START);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, Back does nothing rather than closing it or leaving the
        // screen.
        if (!drawerLayout.isDrawerOpen(Gravity.START)) super.onBackPressed();
    }

    /**
     * Fragments register here to get every fix that startRequestGPS and gpsLocationListener
     * deliver.
     */
    public void setIMyLocation(IMyLocation iml){
        this.myLocationListener = iml;
    }

    /**
     * Entry to the GPS chain. If the client is not connected, it connects and onConnected runs the
     * settings check; if it is already connected, the check runs at once.
     */
    public void turnOnGPS(){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!mGAClient.isConnected()){
                            mGAClient.connect();
                        }else{
                            checkLocationSettings();
                        }
                    }
                });
            }
        };
        // The Runnable is run on the calling thread and only posts the real work through
        // runOnUiThread, which runs it at once when the caller is already on the UI thread.
        r.run();
    }

    public void turnOffGPS(){
        stopRequestGPS();
    }

    /**
     * Removing updates needs a connected client, so an unconnected client is skipped.
     */
    private void stopRequestGPS(){
        if(mGAClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGAClient,gpsLocationListener);
        }
    }

    /**
     * Only reached after the settings check succeeds or its dialog returns, so the client is
     * connected. Updates go to gpsLocationListener, and the last cached fix, if any, is delivered
     * at once so the listener does not wait a full interval.
     */
    private void startRequestGPS(){
        LocationServices.FusedLocationApi.requestLocationUpdates(mGAClient,REQUEST,gpsLocationListener);
        Location mLoc = LocationServices.FusedLocationApi.getLastLocation(mGAClient);
        if(mLoc!=null){
            MyLocation = mLoc;
            if(myLocationListener!=null)
                myLocationListener.onGetLocation(MyLocation);
            Log.v("----","Lat : "+MyLocation.getLatitude()+" | Lon : "+MyLocation.getLongitude());
        }else{
            Log.v("----","Lat Lon Null ");
        }
    }

    private void checkLocationSettings(){
        PendingResult<LocationSettingsResult> result= LocationServices.SettingsApi.checkLocationSettings(mGAClient,mLocationSettingsRequest);
        result.setResultCallback(mResultCallBack);
    }

    /**
     * Called for each fused fix; null fixes are skipped so MyLocation is never overwritten with
     * null.
     */
    LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location!=null){
                MyLocation = location;
                if(myLocationListener!=null){
                    myLocationListener.onGetLocation(MyLocation);
                }
                Log.v("----","Lat : "+MyLocation.getLatitude()+" | Lon : "+MyLocation.getLongitude());
            }
        }
    };

    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Every successful connect goes straight into the settings check.
            checkLocationSettings();
        }

        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        }
    };

    /**
     * Request code tying the settings dialog started in mResultCallBack to the branch in
     * onActivityResult.
     */
    final int REQUEST_CHECK_SETTINGS = 1000; // any unique number for identifying the request

    /**
     * SUCCESS starts updates at once. RESOLUTION_REQUIRED shows the system dialog, whose outcome
     * comes back through onActivityResult; any other status code ends the chain without updates.
     */
    ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
            com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
            LocationSettingsStates lstates = locationSettingsResult.getLocationSettingsStates();
            switch (status.getStatusCode()){
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(backupRootNewCliente.this,REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
                case LocationSettingsStatusCodes.SUCCESS:
                    startRequestGPS();
                    break;
            }
        }
    };

    /**
     * Both outcomes of the settings dialog start location updates, so a declined dialog still
     * registers the request. Results with other request codes or other result codes are ignored.
     */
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
                }
                break;
        }
    }
}
