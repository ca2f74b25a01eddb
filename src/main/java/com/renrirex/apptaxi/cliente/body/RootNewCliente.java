/*
 * Hosts the client's main screen: a drawer menu over one fragment container, a bound background
 * service and a Google Play Services location pipeline. Creating the activity, or delivering a new
 * intent to it, places either a splash or a waiting-for-confirmation fragment. Once the service
 * binds, the splash is handed the connection through onConected; otherwise checkEstado picks the
 * fragment from the service's taxista state. Service events arrive through onEvent and are routed
 * on the UI thread to whichever fragment is showing, and are dropped if the expected type is not
 * on screen. Location runs from turnOnGPS to a client connection, a settings check, an optional
 * system dialog and then fused updates, and each fix is stored in MyLocation and forwarded to the
 * registered IMyLocation.
 */
package com.renrirex.apptaxi.cliente.body;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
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

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.apptaxi.cliente.servicio.IServicio;
import com.renrirex.apptaxi.cliente.servicio.ServicioNodeJs;
import com.renrirex.apptaxi.cliente.util.IMyLocation;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.body.FragEmergencia;
import com.renrirex.transportateperu.cliente.body.FragBilletera;
import com.renrirex.transportateperu.cliente.body.FragContacto;
import com.renrirex.transportateperu.cliente.body.FragPagoConTarjeta;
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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

/**
 * Implements IServicio so the bound service can push events back through onEvent; clicks from
 * every menu button land in the single onClick.
 */
public class RootNewCliente extends FragmentActivity implements View.OnClickListener, IServicio {

    /**
     * Bound service handle. It is null until onServiceConnected runs and again after
     * onServiceDisconnected, so code that dereferences it, such as checkEstado, must run only
     * while bound.
     */
    public ServicioNodeJs NJS;
    public View rlMenu;
    /**
     * Latest fix, written by startRequestGPS from the last known location and by LL on each
     * update; it stays null until the first non-null fix.
     */
    public Location MyLocation;
    DrawerLayout DL;
    ActionBarDrawerToggle ABDT;
    public LatLng MyLatlon, MyLatlonDest;
    LocationSettingsRequest mLocationSettingsRequest;
    IMyLocation IML;
    /**
     * Request code for the location-settings resolution dialog; onActivityResult matches on this
     * same value to resume.
     */
    final int REQUEST_CHECK_SETTINGS = 1000;
    /**
     * Handles the answer to checkLocationSettings. SUCCESS starts updates at once, and
     * RESOLUTION_REQUIRED shows the system dialog whose answer comes back in onActivityResult. Any
     * other status code does nothing, so no updates start.
     */
    ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {

            final Status status = result.getStatus();
            LocationSettingsStates states = result.getLocationSettingsStates();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // Todo Listo podemos Empezar
                    startRequestGPS();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // If the dialog cannot be launched, the exception is swallowed and location
                    // updates do not start for this attempt.
                    try {
                        // Solicitando para activar GPS
                        status.startResolutionForResult(RootNewCliente.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignora el error.
                    }
                    break;
            }
        }
    };

    private LocationRequest REQUEST;
    /**
     * Each time the service binds, which happens on every onStart, the activity registers itself
     * as the service's IServicio before deciding the screen.
     */
    private ServiceConnection NJSCon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ServicioNodeJs.MyBinder b = (ServicioNodeJs.MyBinder) binder;
            NJS = b.getService();// returns the service
            NJS.setIService(RootNewCliente.this);
            // While the splash is showing it is handed the connection via onConected; otherwise
            // checkEstado chooses the screen from the service's state.
            if (getSupportFragmentManager().findFragmentById(R.id.content_fragments) instanceof FragSplash) {
                FragSplash F = (FragSplash) getSupportFragmentManager().findFragmentById(R.id.content_fragments);
                F.onConected();
            } else {
                checkEstado();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the handle is cleared; the current fragment is left as it is.
            NJS = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_root_cliente2);
        rlMenu = findViewById(R.id.rlMenu);
        findViewById(R.id.btnMenu).setOnClickListener(this);
        DL = (DrawerLayout) findViewById(R.id.drawer_layout);
        DL.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Drawer toggle with empty callbacks; it is attached as the drawer listener further down.
        ABDT = new ActionBarDrawerToggle(this, DL, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        };

        // Asks for high-accuracy fixes about every 10000 ms, accepting them as often as every 6000
        // ms. The same request feeds both the settings check and requestLocationUpdates.
        REQUEST = LocationRequest.create().setInterval(10000).setFastestInterval(6000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The client is built but not connected here; turnOnGPS connects it, and the connection
        // callback then runs the settings check.
        mGAClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(GAPCC)
                .addOnConnectionFailedListener(GAPOCFL).build();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(REQUEST);
        // setAlwaysShow(true) marks location as required by the app for this settings check.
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

        // Runs after all listeners are set, so the first fragment is placed during creation; the
        // service-driven screen choice comes later, when binding completes.
        onIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to a running instance re-runs the same fragment choice and replaces
        // whatever is shown.
        onIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((MyApplication) getApplication()).cargarZonas();
        // onPostCreate runs after onStart, so bindService has already asked for the service by
        // now. startService additionally marks it as started, so it is not torn down just because
        // onStop unbinds.
        startService(new Intent(this, ServicioNodeJs.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unbindService in onStop. Each bind triggers NJSCon.onServiceConnected and
        // therefore a fresh screen decision.
        bindService(new Intent(this, ServicioNodeJs.class), NJSCon, BIND_AUTO_CREATE);
    }

    /**
     * Only the action SERVICIO shows the waiting screen, with no arguments. A null intent, a null
     * action or any other action falls through to the splash, and in both cases the container's
     * content is replaced.
     */
    private void onIntent(Intent intent) {
        boolean permitir = true;
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("SERVICIO")) {
                    permitir = false;
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, new FragEsperandoConfirmacion(),
                                    FragEsperandoConfirmacion.class.getSimpleName())
                            .commit();
                }
            }
        }
        if (permitir) {
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments, new FragSplash(), FragSplash.class.getSimpleName()).commit();
        }
    }

    /**
     * Must be called while NJS is bound. Three taxista states open the waiting screen with the
     * taxista serialized under "taxista" plus at most one flag: ESTADO_EN_SERVICIO adds
     * updateinicializarfinalizar=1, ESTADO_EN_CAMINO adds updaterespuesta=1, and
     * ESTADO_SOLICTUD_ENTRANTE adds none. A null taxista or any other state shows FragServicio,
     * but only if a fragment is already in the container and it is not a FragServicio. An empty
     * container therefore stays empty, and a repeated call does not recreate the screen.
     */
    public void checkEstado() {
        Fragment FragmentTemp;
        if (NJS.getTaxista() != null) {
            Log.v("ESTATE CONDUCTOR", ">" + NJS.getTaxista().stateConductor);
            Bundle B = new Bundle();
            switch (NJS.getTaxista().stateConductor) {
                case ServicioNodeJs.ESTADO_EN_SERVICIO:
                    B.putSerializable("taxista", NJS.getTaxista());
                    B.putString("updateinicializarfinalizar", "1");
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B),
                                    FragEsperandoConfirmacion.class.getSimpleName())
                            .commit();
                    break;
                case ServicioNodeJs.ESTADO_EN_CAMINO:

                    B.putSerializable("taxista", NJS.getTaxista());
                    B.putString("updaterespuesta", "1");
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B),
                                    FragEsperandoConfirmacion.class.getSimpleName())
                            .commit();
                    break;
                case ServicioNodeJs.ESTADO_SOLICTUD_ENTRANTE:
                    B.putSerializable("taxista", NJS.getTaxista());
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B),
                                    FragEsperandoConfirmacion.class.getSimpleName())
                            .commit();
                    break;

                default:
                    // Example: with FragSplash showing and a state outside the three above,
                    // FragSplash is replaced by FragServicio; with FragServicio already showing,
                    // nothing is committed.
                    FragmentTemp = getCurrentFragment();
                    if (FragmentTemp != null) {
                        if (!(FragmentTemp instanceof FragServicio)) {
                            getSupportFragmentManager().beginTransaction()
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                    .replace(R.id.content_fragments, new FragServicio(),
                                            FragServicio.class.getSimpleName())
                                    .commit();
                        }
                    }
                    break;
            }
        } else {
            Log.v("ESTATE CONDUCTOR", ">NULL");
            FragmentTemp = getCurrentFragment();
            if (FragmentTemp != null) {
                if (!(FragmentTemp instanceof FragServicio)) {
                    getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
                            .commit();
                }
            }
        }
    }

    /**
     * Returns the fragment occupying the container. After menu items are added on top, this is the
     * most recently added one; it is null if nothing was placed.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_fragments);
    }

    /**
     * Called by the service through IServicio. The AsyncTask only passes the intent through
     * doInBackground, so the routing in onPostExecute runs on the UI thread, where fragment calls
     * belong. Every intent passed here needs a non-null action, because equals is called on it.
     */
    @Override
    public void onEvent(Intent i) {
        AsyncTask<Intent, Integer, Intent> task = new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... intents) {
                return intents[0];
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // Each branch acts only if the matching fragment type is the current one;
                // otherwise the event is dropped and not queued. For example, a NEWTAXISTA event
                // arriving while FragServicio is shown is lost.
                if (intent.getAction().equals("NEWTAXISTA")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragListaTaxistas) {
                        FragListaTaxistas F = (FragListaTaxistas) getSupportFragmentManager().findFragmentById(
                                R.id.content_fragments);
                        F.addNewTaxista((Taxista) intent.getSerializableExtra("taxista"));
                    }
                } else if (intent.getAction().equals("TAXISTADISPONIBLE")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragListaTaxistas) {
                        FragListaTaxistas F = (FragListaTaxistas) getSupportFragmentManager().findFragmentById(
                                R.id.content_fragments);
                        F.onTaxistaDisponible(intent.getStringExtra("r"));
                    }
                } else if (intent.getAction().equals("GEO_TAXISTA")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
                        FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager()
                                .findFragmentById(R.id.content_fragments);
                        // Missing latitud or longitud extras default to 0, which can give
                        // LatLng(0, 0).
                        LatLng geo = new LatLng(intent.getDoubleExtra("latitud", 0),
                                intent.getDoubleExtra("longitud", 0));
                        F.updateTaxistaLocalizacion(geo);
                    }
                } else if (intent.getAction().equals("LLEGO_TAXISTA")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
                        FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager()
                                .findFragmentById(R.id.content_fragments);
                        F.showPopupTaxistaLlego();
                    }
                } else if (intent.getAction().equals("RESPONSE_INICIARFINALIZAR_SERVICIO")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragEsperandoConfirmacion) {
                        FragEsperandoConfirmacion F = (FragEsperandoConfirmacion) getSupportFragmentManager()
                                .findFragmentById(R.id.content_fragments);
                        // This action carries two outcomes. A respuesta string is forwarded as the
                        // service update; without it, the monto float (0 if absent) starts card
                        // payment.
                        if (intent.hasExtra("respuesta")) {
                            F.updateInicializarFinalizarServicio(intent.getStringExtra("respuesta"));
                        } else
                            F.pagarconTarjeta(intent.getFloatExtra("monto", 0));
                    }
                } else if (intent.getAction().equals("RESPONSE_PAY_OK")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragPagoConTarjeta) {
                        FragPagoConTarjeta F = (FragPagoConTarjeta) getSupportFragmentManager().findFragmentById(
                                R.id.content_fragments);
                        F.pagoSatisfactorio(intent.getStringExtra("idtx"));
                    }
                } else if (intent.getAction().equals("RESPONSE_PAY_ERROR")) {
                    if (getSupportFragmentManager().findFragmentById(
                            R.id.content_fragments) instanceof FragPagoConTarjeta) {
                        FragPagoConTarjeta F = (FragPagoConTarjeta) getSupportFragmentManager().findFragmentById(
                                R.id.content_fragments);
                        F.pagoError();
                    }
                }
            }
        };
        task.execute(i);
    }

    @Override
    protected void onStop() {
        // Unbinding before super.onStop matches the bind in onStart; the service keeps running
        // because it was also started.
        unbindService(NJSCon);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Updates are removed only if the client is still connected, and the listener is
        // unregistered before the client disconnects.
        stopRequestGPS();
        mGAClient.disconnect();
        super.onDestroy();
    }

    /**
     * Most menu items pop the top back-stack entry, close the drawer and then add, not replace,
     * their fragment on a new back-stack entry, so the root fragment stays underneath and Back
     * returns to it. popBackStack is asynchronous, so the pop and the add are queued and run in
     * that order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Solicitar only pops the top entry, which uncovers the root screen.
            case R.id.btnSolicitar:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                break;
            case R.id.btnReservas:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragReservas(), FragReservas.class.getSimpleName())
                        .addToBackStack(FragReservas.class.getSimpleName()).commit();
                break;
            case R.id.btnTarifario:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragTarifario(), FragTarifario.class.getSimpleName())
                        .addToBackStack(FragTarifario.class.getSimpleName()).commit();
                break;
            case R.id.btnBilletera:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, FragBilletera.onNewInstancer(new Bundle()),
                                FragBilletera.class.getSimpleName())
                        .addToBackStack(FragBilletera.class.getSimpleName()).commit();
                break;
            case R.id.btnHistorial:
                DL.closeDrawers();
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, FragHistorial.onNewFragHistorial(new Bundle()),
                                FragHistorial.class.getSimpleName())
                        .addToBackStack(FragHistorial.class.getSimpleName()).commit();
                break;
            case R.id.btnRutas:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, FragRutasFrecuentes.onNewFragRutasFrecuentes(new Bundle()),
                                FragRutasFrecuentes.class.getSimpleName())
                        .addToBackStack(FragHistorial.class.getSimpleName()).commit();
                break;
            case R.id.btnEmergencias:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragEmergencia(), FragEmergencia.class.getSimpleName())
                        .addToBackStack(FragEmergencia.class.getSimpleName()).commit();
                break;
            case R.id.btnMiSeguridad:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragMiSeguridad(), FragMiSeguridad.class.getSimpleName())
                        .addToBackStack(FragMiSeguridad.class.getSimpleName()).commit();
                break;
            case R.id.btnTarjetaCredito:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragTarjetaCredito(),
                                FragTarjetaCredito.class.getSimpleName())
                        .addToBackStack(FragTarjetaCredito.class.getSimpleName()).commit();
                break;
            case R.id.btnContacto:
                getSupportFragmentManager().popBackStack();
                DL.closeDrawers();
                getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.content_fragments, new FragContacto(), FragContacto.class.getSimpleName())
                        .addToBackStack(FragContacto.class.getSimpleName()).commit();
                break;
            // The login screen is started before this activity finishes, so Back does not return
            // here after logout.
            case R.id.btnLogout:
                DL.closeDrawers();
                SPCliente.logout(getApplicationContext());
                startActivity(new Intent(getApplicationContext(), RootLoginRegistro.class));
                finish();
                break;

            // Share opens a chooser with a text link and also copies a plain-text message to the
            // clipboard, confirmed by a toast.
            case R.id.btnCompartir:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.ridehail.example");
                startActivity(Intent.createChooser(shareIntent, "Compartir"));
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Texto copiado", "Descarga AppTaxi para android.");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Descarga AppTaxi para android en tu portapapeles",
                        Toast.LENGTH_SHORT).show();
                break;
            // The menu button toggles the start drawer open or closed.
            case R.id.btnMenu:
                if (DL.isDrawerOpen(Gravity.START)) {
                    DL.closeDrawers();
                } else {
                    DL.openDrawer(Gravity.START);
                }
                break;
        }
    }

    /**
     * While the drawer is open, Back is consumed and does nothing. On the waiting screen,
     * isBackStackEmpty() decides the outcome: true gives normal Back handling, false closes the whole
     * activity. Every other screen uses normal Back handling.
     */
    @Override
    public void onBackPressed() {
        if (DL.isDrawerOpen(Gravity.START)) {
        } else {
            Fragment F = getCurrentFragment();
            if (F instanceof FragEsperandoConfirmacion) {
                FragEsperandoConfirmacion FB = (FragEsperandoConfirmacion) F;
                if (FB.isBackStackEmpty()) {
                    super.onBackPressed();
                } else {
                    finish();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Single listener slot: each call replaces the previous listener, and passing null stops the
     * forwarding of fixes.
     */
    public void setIMyLocation(IMyLocation iml) {
        IML = iml;
    }

    // Google Play Services
    private GoogleApiClient mGAClient;
    /**
     * A successful connection continues to the settings check. Suspension and failure callbacks
     * are empty, so a failed connection leaves location off.
     */
    GoogleApiClient.ConnectionCallbacks GAPCC = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
        }
        @Override
        public void onConnected(Bundle bundle) {
            checkLocationSettings();
        }
    };
    GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }
    };
    /**
     * Receives the fused updates registered in startRequestGPS. Null fixes are ignored, so
     * MyLocation is never overwritten with null.
     */
    LocationListener LL = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                MyLocation = location;
                if (IML != null) {
                    IML.onGetLocation(MyLocation);
                }
                Log.v("----", "Lat : " + MyLocation.getLatitude() + " | Lon : " + MyLocation.getLongitude());
            }
        }
    };

    /**
     * Entry point for location. The Runnable runs directly on the caller's thread and posts the
     * work via runOnUiThread, which executes at once when already on the UI thread. If the client
     * is not connected, connect() is called and the settings check happens in GAPCC.onConnected;
     * if it is connected, the check runs straight away.
     */
    public void turnOnGPS() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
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

    /**
     * Stops updates only. The client stays connected, so a later turnOnGPS goes straight to the
     * settings check.
     */
    public void turnOffGPS() {
        stopRequestGPS();
    }

    private void stopRequestGPS() {
        if (mGAClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGAClient, LL);
        }
    }

    /**
     * Requires a connected client and satisfied settings; it is reached from the SUCCESS status or
     * from RESULT_OK in onActivityResult. The last known location is read after registering, so
     * the listener gets a value at once instead of waiting up to the 10000 ms interval. When that
     * location is null, only a log line is written and the first fix comes from LL.
     */
    private void startRequestGPS() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGAClient, REQUEST, LL);
        Location mLoc = LocationServices.FusedLocationApi.getLastLocation(mGAClient);
        if (mLoc != null) {
            MyLocation = mLoc;
            if (IML != null) {
                IML.onGetLocation(MyLocation);
            }
            Log.v("----", "Lat : " + MyLocation.getLatitude() + " | Lon : " + MyLocation.getLongitude());
        } else {
            Log.v("----", "Lat Lon Null ");
        }

    }

    /**
     * Asynchronous: the answer arrives later in mResultCallBack.
     */
    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGAClient,
                mLocationSettingsRequest);
        result.setResultCallback(mResultCallBack);
    }

    /**
     * Only REQUEST_CHECK_SETTINGS is handled. Accepting the dialog starts updates, and declining
     * shows a toast and leaves updates off; other request codes pass through without action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startRequestGPS();
                        break;
                    case Activity.RESULT_CANCELED:// Asegurarse de advertir al
                        // usuario que la aplicacion
                        // brindara
                        // informacion solo si activa dichos dispositivos.
                        Toast.makeText(this, getString(R.string.root_toast_encendergps), Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }
}
