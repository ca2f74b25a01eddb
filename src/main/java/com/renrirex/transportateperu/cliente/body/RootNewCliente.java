/*
 * Hosts the passenger's screens in one fragment container and drives them from three sources: the
 * launching intent, a bound ServicioNodeJs, and fused location updates. On launch, onIntent shows
 * a first fragment. When the service connects, the activity registers itself as the service's
 * listener and either notifies a showing FragSplash or routes by the driver state through
 * checkEstado. Service events reach onEvent and are handed, on the main thread, to whichever
 * fragment is currently in the container; an event is dropped if that fragment is of a different
 * type. Location runs in a fixed chain: turnOnGPS connects the client, the connection triggers a
 * settings check, the check may ask the user to change settings, and updates then go to the
 * IMyLocation listener a fragment registered. The service is bound only between onStart and
 * onStop, so NJS is meaningful only inside that window.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.IServicio;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.util.IMyLocation;
import com.renrirex.transportateperu.cliente.util.SPCliente;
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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

/**
 * Implements View.OnClickListener so one onClick handles the menu button and every drawer item,
 * and IServicio so ServicioNodeJs can push events into onEvent once NJSCon registers this
 * activity.
 */
public class RootNewCliente extends FragmentActivity implements View.OnClickListener,IServicio{

    public View rlMenu;
    ActionBarDrawerToggle ABDT;
    /**
     * The drawer layout that onClick opens and closes, and that onBackPressed checks before
     * handling Back.
     */
    DrawerLayout DL;

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected. checkEstado
     * dereferences it without a null check, so it may only run while the service is connected.
     */
    public ServicioNodeJs NJS;

    /**
     * Passed to bindService in onStart and to unbindService in onStop. Both callbacks arrive on
     * the main thread after the system finishes binding.
     */
    private ServiceConnection NJSCon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            ServicioNodeJs.MyBinder b = (ServicioNodeJs.MyBinder) binder;
            NJS = b.getService();
            // Registering here is what makes the service's later events arrive in onEvent.
            NJS.setIService(RootNewCliente.this);
            // A showing splash decides the next step itself after being told of the connection.
            // Any other screen, for example one restored after the app returns from the
            // background, is rerouted at once by the current driver state.
            if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragSplash) {
                FragSplash F = (FragSplash) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                F.onConected();
            } else {
                checkEstado();
            }



        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // NJS stays null until a later onServiceConnected assigns it again.
            NJS = null;
        }
    };

    public LatLng MyLatlon;
    public LatLng MyLatlonDest;
    /**
     * Updated by LL and by startRequestGPS. Each new fix overwrites the previous one, so this
     * holds only the latest location.
     */
    public Location MyLocation;

    /**
     * Holds a single location listener. A new setIMyLocation call replaces the previous one, and
     * while this is null fixes are only stored in MyLocation.
     */
    IMyLocation IML;
    private GoogleApiClient mGAClient;
    /**
     * Built once in onCreate. The settings check and the update subscription both use it, so they
     * ask for the same accuracy and rate.
     */
    private LocationRequest REQUEST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_root_cliente2);

        rlMenu = findViewById(R.id.rlMenu);

        findViewById(R.id.btnMenu).setOnClickListener(this);

        DL = (DrawerLayout) findViewById(R.id.drawer_layout);
        DL.setDrawerShadow(R.drawable.drawer_shadow,Gravity.START);
        // All three drawer callbacks are empty. The toggle is still installed as the drawer
        // listener further down.
        ABDT = new ActionBarDrawerToggle(this,DL,R.string.app_name,R.string.app_name){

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

        // Asks for a fix about every 10000 ms (10 s), accepts one as often as every 6000 ms (6 s),
        // and requests high accuracy, which normally needs GPS turned on.
        REQUEST = LocationRequest.
                create().
                setInterval(10000).
                setFastestInterval(6000).
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The client is only built here and is not connected. The first turnOnGPS call connects
        // it, and GAPCC and GAPOCFL receive the outcome.
        mGAClient = new GoogleApiClient.Builder(this).
                addApi(LocationServices.API).
                addConnectionCallbacks(GAPCC).
                addOnConnectionFailedListener(GAPOCFL).build();

        // The settings request wraps REQUEST, so the check tests whether the device can currently
        // meet high-accuracy updates. setAlwaysShow(true) asks Play services to offer the
        // enable-location dialog whenever resolution is needed.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(REQUEST);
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
        findViewById(R.id.btnEmergencias).setOnClickListener(this);
        findViewById(R.id.btnCompartir).setOnClickListener(this);
        findViewById(R.id.btnTarjetaCredito).setOnClickListener(this);

        // Chooses the first fragment from the launching intent. This happens before any service
        // connection exists.
        onIntent(getIntent());

    }

    /**
     * On a successful connect, control continues into checkLocationSettings, which is the second
     * step of the turnOnGPS chain. A suspended connection is ignored.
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

    /**
     * A failed connection is swallowed, so no settings check or location update follows and the
     * user sees no message.
     */
    GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult arg0) {

        }
    };
    /**
     * Skips null fixes. Each real fix is stored in MyLocation, forwarded to IML if one is set, and
     * logged.
     */
    LocationListener LL = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                MyLocation = location;

                if (IML != null){
                    IML.onGetLocation(MyLocation);
                }
                Log.v("----","Lat : "+MyLocation.getLatitude() +" | Lon : "+MyLocation.getLongitude());

            }

        }
    };

    /**
     * Called when an intent reaches the already running activity. Its action picks a replacement
     * fragment in the same way as at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntent(intent);
    }

    /**
     * This runs after onStart, where the bind has already created the service with
     * BIND_AUTO_CREATE. startService additionally marks the service as started, so it keeps
     * running after onStop unbinds.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((MyApplication)getApplication()).cargarZonas();
        startService(new Intent(this, ServicioNodeJs.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding completes asynchronously, and NJSCon.onServiceConnected is where NJS first
        // becomes usable.
        bindService(new Intent(this, ServicioNodeJs.class),NJSCon, Service.BIND_AUTO_CREATE);
    }

    /**
     * An intent whose action is exactly "SERVICIO" shows FragEsperandoConfirmacion with no
     * arguments. A null intent, a null action or any other action shows FragSplash. Either way
     * replace discards whatever the container held.
     */
    private void onIntent(Intent i){
        boolean flg = true;
        if (i != null){
            if (i.getAction() != null){
                if (i.getAction().equals("SERVICIO")) {
                    flg = false;
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, new FragEsperandoConfirmacion(), FragEsperandoConfirmacion.class.getSimpleName()).commit();
                }

            }
        }
        if (flg) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments, new FragSplash(), FragSplash.class.getSimpleName()).commit();
        }
    }

    /**
     * Maps the driver state to a screen. ESTADO_EN_SERVICIO passes the driver plus the flag
     * "updateinicializarfinalizar"="1", ESTADO_EN_CAMINO passes the driver plus
     * "updaterespuesta"="1", and ESTADO_SOLICTUD_ENTRANTE passes only the driver, all into
     * FragEsperandoConfirmacion. Any other state, or no driver, falls back to FragServicio.
     */
    public void checkEstado() {
        Fragment FragmentTemp;
        if (NJS.getTaxista() != null) {
            Log.v("ESTATE CONDUCTOR", ">" + NJS.getTaxista().stateConductor);
            Bundle B = new Bundle();

            // Every case builds a fresh FragEsperandoConfirmacion. If that screen is already
            // showing, it is recreated with the new arguments.
            switch (NJS.getTaxista().stateConductor) {
                case ServicioNodeJs.ESTADO_EN_SERVICIO:
                    B.putSerializable("taxista", NJS.getTaxista());
                    B.putString("updateinicializarfinalizar", "1");
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
                    break;
                case ServicioNodeJs.ESTADO_EN_CAMINO:
                    B.putSerializable("taxista", NJS.getTaxista());
                    B.putString("updaterespuesta", "1");
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
                    break;
                case ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE:
                    B.putSerializable("taxista", NJS.getTaxista());
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName()).commit();
                    break;
                default:
                    FragmentTemp = getCurrentFragment();
                    // FragServicio is swapped in only when the container already shows something
                    // other than FragServicio. An empty container stays empty, and a showing
                    // FragServicio is kept rather than recreated.
                    if (FragmentTemp != null) {
                        if (!(FragmentTemp instanceof FragServicio)) {
                            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName()).commit();
                        }
                    }
                    break;
            }


        } else {
            Log.v("ESTATE CONDUCTOR", ">NULL");
            FragmentTemp = getCurrentFragment();
            if (FragmentTemp != null) {
                if (!(FragmentTemp instanceof FragServicio)) {
                    getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName()).commit();
                }
            }
        }


    }

    /**
     * Drawer screens are added on top of the main screen, so this lookup by container id returns
     * the most recently added fragment, and every routing decision here checks that top screen.
     */
    private Fragment getCurrentFragment(){
        return  getSupportFragmentManager().findFragmentById(R.id.content_fragments);

    }

    /**
     * The service may call this off the main thread. doInBackground only passes the intent
     * through, so the AsyncTask's sole job is to move the dispatch onto the main thread in
     * onPostExecute, where fragments can be touched. Each action is delivered only if the top
     * fragment has the expected type, and the intent must carry a non-null action.
     */
    @Override
    public void onEvent(Intent i) {

        new AsyncTask<Intent, Integer, Intent>() {

            @Override
            protected Intent doInBackground(Intent... params) {
                return params[0];
            }

            protected void onPostExecute(Intent i) {

                if (i.getAction().equals("NEWTAXISTA")){
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragListaTaxistas) {
                        FragListaTaxistas F = ((FragListaTaxistas) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        F.addNewTaxista((Taxista) i.getSerializableExtra("taxista"));
                    }

                }else if (i.getAction().equals("TAXISTADISPONIBLE")){
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragListaTaxistas) {
                        FragListaTaxistas F = ((FragListaTaxistas) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        F.onTaxistaDisponible(i.getStringExtra("r"));
                    }
                }else if (i.getAction().equals("GEO_TAXISTA")){
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
                        FragEsperandoConfirmacion F = ((FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        // If either coordinate extra is absent it reads as 0.0, so a bare event
                        // moves the driver marker to (0, 0).
                        LatLng geo = new LatLng(i.getDoubleExtra("latitud", 0D),i.getDoubleExtra("longitud", 0D));
                        F.updateTaxistaLocalizacion(geo);
                    }
                }else if (i.getAction().equals("LLEGO_TAXISTA")){
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion){
                        ((FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments)).showPopupTaxistaLlego();
                    }
                }else if (i.getAction().equals("RESPONSE_INICIARFINALIZAR_SERVICIO")) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
                        FragEsperandoConfirmacion F = ((FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        // The presence of the "respuesta" extra picks the branch. With it, the
                        // start or finish response is applied. Without it, the event is treated as
                        // a card charge for "monto", which reads as 0f if that extra is also
                        // missing.
                        if (i.hasExtra("respuesta")){
                            F.updateInicializarFinalizarServicio(i.getStringExtra("respuesta"));
                        }else{
                            F.pagarconTarjeta(i.getFloatExtra("monto", 0f));
                        }


                    }
                }else if (i.getAction().equals("RESPONSE_SOLICITUD") || i.getAction().equals("UPDATE_CONTADOR")) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
                        FragEsperandoConfirmacion F = ((FragEsperandoConfirmacion) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        if (i.hasExtra("respuesta"))
                            F.updateRespuesta(i.getStringExtra("respuesta"));
                        else
                            F.updateContador(i.getStringExtra("tiempo"));
                    }
                }else if (i.getAction().equals("RESPONSE_PAY_OK")) {
                    // Payment outcomes go only to FragPagoConTarjeta. If the user has left that
                    // screen, the result is dropped.
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragPagoConTarjeta) {
                        FragPagoConTarjeta F = ((FragPagoConTarjeta) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        F.pagoSatisfactorio(i.getStringExtra("idtx"));
                    }
                }else if (i.getAction().equals("RESPONSE_PAY_ERROR")) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragPagoConTarjeta) {
                        FragPagoConTarjeta F = ((FragPagoConTarjeta) getSupportFragmentManager().findFragmentById(R.id.content_fragments));
                        F.pagoError();
                    }
                }
            }
        }.execute(i);
    }

    /**
     * Pairs with the bind in onStart. Unbinding does not trigger onServiceDisconnected, so NJS
     * keeps its last value until the next connection replaces it.
     */
    @Override
    protected void onStop() {
        unbindService(NJSCon);
        super.onStop();
    }

    /**
     * Location updates are removed before disconnecting, because stopRequestGPS removes them only
     * while the client is still connected.
     */
    @Override
    protected void onDestroy() {
        stopRequestGPS();
        mGAClient.disconnect();
        super.onDestroy();
    }

    /**
     * Most drawer items pop one back-stack entry, close the drawer and then add their screen on
     * top with addToBackStack. Because the pop and the commit run in order, a second drawer item
     * replaces the first instead of stacking. For example, main, then Reservas, then Tarifario
     * leaves main plus Tarifario.
     */
    @Override
    public void onClick(View v) {
        Bundle B;
        switch (v.getId()) {
            case R.id.btnSolicitar:
                // With nothing added afterwards, this pop simply returns to the base screen.
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                break;

            case R.id.btnReservas:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragReservas(),FragReservas.class.getSimpleName()).addToBackStack(FragReservas.class.getSimpleName()).commit();
                break;
            case R.id.btnTarifario:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragTarifarioNuevo(),FragTarifarioNuevo.class.getSimpleName()).addToBackStack(FragTarifarioNuevo.class.getSimpleName()).commit();
                break;

            case R.id.btnBilletera:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                B = new Bundle();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, FragBilletera.onNewInstancer(B),FragBilletera.class.getSimpleName()).addToBackStack(FragBilletera.class.getSimpleName()).commit();
                break;

            case R.id.btnHistorial:
                DL.closeDrawers();
                getSupportFragmentManager().popBackStack();
                B = new Bundle();
                getSupportFragmentManager().
                        beginTransaction().
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
                        add(R.id.content_fragments, FragHistorial.onNewFragHistorial(B),
                                FragHistorial.class.getSimpleName()).
                        addToBackStack(FragHistorial.class.getSimpleName()).commit();
                break;
            case R.id.btnRutas:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                B = new Bundle();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, FragRutasFrecuentes.onNewFragRutasFrecuentes(B),FragRutasFrecuentes.class.getSimpleName()).addToBackStack(FragHistorial.class.getSimpleName()).commit();
                break;
            case R.id.btnEmergencias:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragEmergencia(),FragEmergencia.class.getSimpleName()).addToBackStack(FragEmergencia.class.getSimpleName()).commit();
                break;
            case R.id.btnMiSeguridad:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragMiSeguridad(),FragMiSeguridad.class.getSimpleName()).addToBackStack(FragMiSeguridad.class.getSimpleName()).commit();
                break;
            case R.id.btnTarjetaCredito:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragTarjetaCredito(),FragTarjetaCredito.class.getSimpleName()).addToBackStack(FragTarjetaCredito.class.getSimpleName()).commit();
                break;
            case R.id.btnContacto:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragContacto(),FragContacto.class.getSimpleName()).addToBackStack(FragContacto.class.getSimpleName()).commit();
                break;
            // The session is cleared before the login screen opens. finish removes this activity
            // so Back cannot return to it.
            case R.id.btnLogout:
                DL.closeDrawers();
                SPCliente.logout(getApplicationContext());
                startActivity(new Intent(getApplicationContext(),RootLoginRegistro.class));
                finish();

                break;
            // Opens a share chooser with a plain-text subject and link. It also copies a fixed
            // promotional sentence to the clipboard and confirms that with a toast.
            case R.id.btnCompartir:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT,"http://www.ride-share.example");

                startActivity(Intent.createChooser(shareIntent, "Compartir"));

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Texto copiado" ,"Descarga Viajero para android.");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Descarga Viajero para android en tu portapapeles", Toast.LENGTH_SHORT).show();

                break;

            // The menu button toggles the start drawer according to its current state.
            case R.id.btnMenu:
                if (DL.isDrawerOpen(Gravity.START)) {
                    DL.closeDrawers();
                }else{
                    DL.openDrawer(Gravity.START);
                }

                break;

        }
    }

    /**
     * While the start drawer is open, Back does nothing at all, because the whole body sits inside
     * this check.
     */
    @Override
    public void onBackPressed() {
        if (! DL.isDrawerOpen(Gravity.START)){
            Fragment F = getCurrentFragment();
            if (F instanceof  FragEsperandoConfirmacion) {
                // On the waiting screen, isBackStackEmpty decides the outcome. True gives normal Back
                // handling, and false closes the activity.
                if (((FragEsperandoConfirmacion) F).isBackStackEmpty()) {
                    super.onBackPressed();
                }else{
                    finish();
                }
            }else {
                // Elsewhere, default handling pops the top added drawer screen, or leaves the
                // activity when the back stack is empty.
                super.onBackPressed();
            }
        }
    }

    /**
     * Only one listener is kept. Passing null stops forwarding while MyLocation continues to
     * update.
     */
    public void setIMyLocation(IMyLocation iml){
        IML =iml;
    }

    /**
     * The Runnable is run directly on the calling thread and only posts to the UI thread. Called
     * from the UI thread, the body runs immediately. If the client is not connected, connect leads
     * through GAPCC to the settings check, and otherwise the check starts at once. Both paths end
     * in mResultCallBack.
     */
    public void turnOnGPS(){
        Runnable r = new Runnable() {

            @Override
            public void run() {

                RootNewCliente.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!mGAClient.isConnected()) {
                            mGAClient.connect();
                        } else {
                            checkLocationSettings();
                        }
                    }
                });
            }
        };
        r.run();
    }

    public void turnOffGPS(){
        stopRequestGPS();
    }

    /**
     * Removal needs a connected client. When the client is not connected the call is skipped,
     * which also covers onDestroy running before GPS was ever turned on.
     */
    private void stopRequestGPS() {
        if (mGAClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGAClient, LL);
        }

    }

    /**
     * Subscribes LL first, then pushes the last known fix so the listener gets a location
     * immediately instead of waiting up to the 10 s interval. That fix is null when the device has
     * no cached location.
     */
    private void startRequestGPS() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGAClient, REQUEST, LL);
        Location mLoc = LocationServices.FusedLocationApi.getLastLocation(mGAClient);
        if (mLoc != null) {
            MyLocation = mLoc;
            if (IML != null){
                IML.onGetLocation(MyLocation);

            }
            Log.v("----","Lat : "+MyLocation.getLatitude() +" | Lon : "+MyLocation.getLongitude());


        } else {
            Log.v("----","Lat Lon Null ");

        }
    }


    /**
     * Built once in onCreate from REQUEST and reused for every settings check.
     */
    LocationSettingsRequest mLocationSettingsRequest;
    /**
     * The check is asynchronous, and its outcome arrives in mResultCallBack.
     */
    private void checkLocationSettings(){
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGAClient, mLocationSettingsRequest);
        result.setResultCallback(mResultCallBack);
    }

    /**
     * The request code sent with the settings resolution dialog. onActivityResult matches it to
     * recognise the reply.
     */
    final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * SUCCESS starts updates at once. RESOLUTION_REQUIRED shows the system dialog, whose answer
     * arrives in onActivityResult with REQUEST_CHECK_SETTINGS. Any other status code, or a
     * SendIntentException, leaves location off without notice.
     */
    ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {
            final Status status = result.getStatus();
            final LocationSettingsStates State = result.getLocationSettingsStates();

            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    startRequestGPS();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(
                                RootNewCliente.this,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
            }
        }
    };


    /**
     * Only the settings dialog's reply is handled. Acceptance starts updates, and a cancel shows a
     * toast asking the user to turn on GPS. Other request codes and result codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        startRequestGPS();
                        break;

                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Toast.makeText(this, getString(R.string.root_toast_encendergps), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
        }
    }
}
