/*
 * Runs the customer's map screen for requesting a taxi: the point under the map's center is the
 * pickup or drop-off spot, and every settled camera position is turned into a street address and
 * matched against stored zone polygons. estado_zonas drives the flow. In state 1 the zone found
 * becomes the origin. After a destination is picked, the state becomes 2 and the zone found
 * becomes the destination, which triggers a fare request to the server. Dialogs report back
 * through onActivityResult by request code. The SolicitudServicio in DS collects origin,
 * destination and cost step by step and is finally handed, with TIPOSERVICIO, to
 * FragListaTaxistas.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.GALugares;
import com.renrirex.transportateperu.cliente.db.ResponseJson;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Tarifa;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.IMyLocation;
import com.renrirex.transportateperu.cliente.util.MapContainer;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A SupportMapFragment whose own map view is placed inside a custom layout. It is the click
 * listener for every button, receives device locations from RootNewCliente through IMyLocation,
 * and handles taps on the nearby-places list.
 */
public class FragServicio extends SupportMapFragment implements View.OnClickListener, IMyLocation, AdapterView.OnItemClickListener {


    /**
     * Root of the inflated layout; the map view itself sits inside MC within it.
     */
    View ViewRoot;

    TextView tvTitulo, tvZona, tvTarifa;

    ImageView ivTipoSel, ivLugaresCercanos;
    TextView tvTipSel;

    Button btnMostrarTipos, btnTipoEco, btnTipoEje, btnTipoVan, btnTipoRem, btnLugaresCercanos , btnSolicitarServicio;
    Button etDireccion;

    FrameLayout flTipoEco, flTipoEje, flTipoVan, flTipoRem;
    /**
     * Wraps the map view: reports whether a finger is on the map, signals drag start and stop, and
     * is used to post the delayed camera lookup.
     */
    MapContainer MC;

    /**
     * Latest camera target, or the device location just received; its coordinates become the
     * origin or destination coordinates when the request button is pressed.
     */
    LatLng CurrentLocation;
    /**
     * Built across both stages: client id in onCreate, origin fields in stage 1, destination in
     * stage 2 and cost from calcularTarifa. It is created once per fragment instance, so it
     * survives the view being rebuilt when the user comes back from the back stack.
     */
    SolicitudServicio DS;

    DialogoServicios DSER;
    DialogDirecciones DiaDirecs;
    DialogIrReservas DiaReservas;
    AlertDialog DialogZonaDesconocida;
    /**
     * Current zone lookup. A new lookup cancels a pending or running one, and AsyncTask never runs
     * onPostExecute for a cancelled task, so an older, slower result cannot overwrite a newer one.
     */
    AsyncTask<LatLng, Integer, Zona> LoclizarZona;
    LinearLayout llTiposTaxi;

    /**
     * Each request object is created lazily on first use and then reused with new parameters.
     */
    MyHttpRequest MHR_GETDIRECION, MHR_LUGARES, MHR_ConsutltarTarifa;

    ListView lvLugaresCercanos;

    DialogZonas Dzonas;
    Toast TOAST;
    SPCliente spCliente;
    Gson mGson;

    /**
     * Results of the last nearby search; both the list adapter and onItemClick index into it by
     * position.
     */
    ArrayList<GALugares> GALUGARES;

    ProgressBar pbLugaresCercanos;

    /**
     * Loaded in onViewCreated; their listeners set llTiposTaxi's visibility only when the
     * animation ends.
     */
    Animation hide, show;

    /**
     * Vehicle type "1" to "4"; recalcular maps it to a factor, an icon and a label.
     */
    String TIPOTAXI = "1";
    float factorTipoTaxi = 0;
    /**
     * 1 while the origin is being chosen and 2 while the destination is; any other value is only
     * logged.
     */
    int estado_zonas = 1;
    /**
     * Only loockAnimtipo starts true; lockUp and lockMove start false. loockAnimtipo is false
     * while a panel animation runs. lockUp and lockMove must both be true at drag stop for a
     * lookup to run.
     */
    boolean lockUp, lockMove, loockAnimtipo = true;

    /**
     * Zones found for the origin and the destination; each is cleared to null while a new lookup
     * for its stage runs.
     */
    Zona ZonaSelOrigen = null;
    Zona ZonaSelDestino = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up in onCreate rather than in onCreateView, so the request keeps its data across
        // view recreation while the fragment instance lives.
        DS = new SolicitudServicio();
        DS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
        DS.setTypeService("0");
        DS.setReserve("0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_servicionew, null);

        tvZona = ((TextView) ViewRoot.findViewById(R.id.tvZona));
        tvTarifa = ((TextView) ViewRoot.findViewById(R.id.tvTarifa));

        MC = ((MapContainer) ViewRoot.findViewById(R.id.ll_mapcontainer));
        // super.onCreateView builds the map's own view. Inserting it at index 0 makes it the first
        // child drawn, so MC's other children draw on top of the map.
        MC.addView(super.onCreateView(inflater, container, savedInstanceState), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvTitulo = (TextView) ViewRoot.findViewById(R.id.tvTitulo);
        ivLugaresCercanos = ((ImageView) ViewRoot.findViewById(R.id.ivLugaresCercanos));
        pbLugaresCercanos = ((ProgressBar) ViewRoot.findViewById(R.id.pbLugaresCercanos));
        lvLugaresCercanos = (ListView) ViewRoot.findViewById(R.id.lvLugaresCercanos);
        lvLugaresCercanos.setOnItemClickListener(this);

        btnLugaresCercanos = (Button) ViewRoot.findViewById(R.id.btnLugaresCercanos);
        btnLugaresCercanos.setOnClickListener(this);
        etDireccion = (Button) ViewRoot.findViewById(R.id.etDireccion);
        etDireccion.setOnClickListener(this);
        btnSolicitarServicio = (Button) ViewRoot.findViewById(R.id.btnSolicitarServicio);
        btnSolicitarServicio.setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnPosicion).setOnClickListener(this);

        flTipoEco = ((FrameLayout) ViewRoot.findViewById(R.id.flTipoEco));
        flTipoEje = ((FrameLayout) ViewRoot.findViewById(R.id.flTipoEje));
        flTipoVan = ((FrameLayout) ViewRoot.findViewById(R.id.flTipoVan));
        flTipoRem = ((FrameLayout) ViewRoot.findViewById(R.id.flTipoRem));
        ivTipoSel = ((ImageView) ViewRoot.findViewById(R.id.ivTipoSel));
        tvTipSel = ((TextView) ViewRoot.findViewById(R.id.tvTipoSel));
        llTiposTaxi = (LinearLayout) ViewRoot.findViewById(R.id.ll_tipostaxi);
        btnMostrarTipos = (Button) ViewRoot.findViewById(R.id.btnMostrarTipos);
        btnTipoEco = ((Button) ViewRoot.findViewById(R.id.btnTipoEco));
        btnTipoEje = ((Button) ViewRoot.findViewById(R.id.btnTipoEje));
        btnTipoVan = ((Button) ViewRoot.findViewById(R.id.btnTipoVan));
        btnTipoRem = ((Button) ViewRoot.findViewById(R.id.btnTipoRem));
        btnTipoEco.setOnClickListener(this);
        btnTipoEje.setOnClickListener(this);
        btnTipoVan.setOnClickListener(this);
        btnTipoRem.setOnClickListener(this);
        btnMostrarTipos.setOnClickListener(this);
        // The type buttons stay unclickable while the panel is hidden; btnMostrarTipos makes them
        // clickable when it toggles the panel.
        btnTipoEco.setClickable(false);
        btnTipoEje.setClickable(false);
        btnTipoVan.setClickable(false);
        btnTipoRem.setClickable(false);

        // Uses the same type-to-factor mapping as recalcular, for example "2" gives 1.5. On a
        // rebuilt view TIPOTAXI still holds the last selection.
        if (TIPOTAXI.equals("1")) {
            factorTipoTaxi = 1.0f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_1);
            tvTipSel.setText(getString(R.string.servicio_economico));
        } else if (TIPOTAXI.equals("2")) {
            factorTipoTaxi = 1.5f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_2);
            tvTipSel.setText(getString(R.string.servicio_ejecutivo));
        } else if (TIPOTAXI.equals("3")) {
            factorTipoTaxi = 2.0f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_2);
            tvTipSel.setText(getString(R.string.servicio_van));
        } else if (TIPOTAXI.equals("4")) {
            factorTipoTaxi = 2.0f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_2);
            tvTipSel.setText("Remisse");
        }

        if (estado_zonas == 2) {

        }
        mGson = new Gson();
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spCliente = new SPCliente(getActivity());
        // The show and hide animations lock btnMostrarTipos while they run and set the panel's
        // real visibility when they end.
        show = AnimationUtils.loadAnimation(getActivity(), R.anim.show);
        show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loockAnimtipo = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only here, so during an animation the panel keeps its old
                // visibility, and btnMostrarTipos reads that visibility to choose between show and
                // hide.
                llTiposTaxi.setVisibility(View.VISIBLE);
                loockAnimtipo = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hide = AnimationUtils.loadAnimation(getActivity(), R.anim.hide);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loockAnimtipo = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llTiposTaxi.setVisibility(View.INVISIBLE);
                loockAnimtipo = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Log.v("FragServicio", "onViewCreated");
        // Once the map is ready: in state 1 this fragment registers for location updates and turns
        // GPS on, so the first location centers the map in onGetLocation. In state 2, which
        // happens when the view is rebuilt after a destination was chosen, the map is recentered
        // on the destination zone.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mymap) {
                getMap().getUiSettings().setMyLocationButtonEnabled(false);
                getMap().setMyLocationEnabled(false);
                getMap().getUiSettings().setCompassEnabled(false);
                getMap().getUiSettings().setZoomControlsEnabled(false);
                if (estado_zonas == 1) {
                    ((RootNewCliente) getActivity()).setIMyLocation(FragServicio.this);
                    ((RootNewCliente) getActivity()).turnOnGPS();
                } else if (estado_zonas == 2) {
                    if (ZonaSelDestino != null) {
                        moverMapaA(ZonaSelDestino);
                    }
                }

                mymap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    // Starting at Long.MIN_VALUE makes lastCallMs + 500 far below any real time,
                    // so the first camera change is never treated as too close to the previous
                    // one.
                    private long lastCallMs = Long.MIN_VALUE;
                    private int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
                    // A skipped change is looked up once the camera has kept still for the
                    // threshold, as at the end of a fling, unless the last lookup was there.
                    private LatLng buscado;
                    private final Runnable ultimo = new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because this runs 500 ms later, by which time the
                            // fragment may be detached, a finger may be back on the map, or the
                            // point may already have been looked up.
                            if (isAdded() && !MC.ismMapIsTouched() && CurrentLocation != null && !CurrentLocation.equals(buscado)
                                    && CurrentLocation.latitude != 0 && CurrentLocation.longitude != 0) {
                                buscado = CurrentLocation;
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente(CurrentLocation);
                            }
                        }
                    };

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Marks that the camera moved, so onDragStop knows there is something to
                        // look up.
                        lockUp = true;
                        lockMove = true;
                        long snap = System.currentTimeMillis();
                        CurrentLocation = cameraPosition.target;
                        if (getActivity() != null) {
                            ((RootNewCliente) getActivity()).MyLatlon = CurrentLocation;
                        }
                        // While a finger is on the map, a change only updates CurrentLocation and
                        // lastCallMs; the lookup is left to onDragStop.
                        if (!MC.ismMapIsTouched()) {
                            // ignore camera changes that arrive too close together
                            if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > snap) {
                                // Worked example: changes arrive at 1000 and 1300 ms. Since 1000 +
                                // 500 > 1300, the second one is deferred, lastCallMs becomes 1300
                                // and the runnable is reposted, so a burst of changes gets one
                                // lookup, 500 ms after its last change.
                                lastCallMs = snap;
                                // Cleared so that a drag stop arriving during the burst does not
                                // start a second lookup.
                                lockMove = false;
                                MC.removeCallbacks(ultimo);
                                MC.postDelayed(ultimo, CAMERA_MOVE_REACT_THRESHOLD_MS);
                                return;
                            }
                            lockMove = true;
                            // The first change after a quiet period is looked up at once. buscado
                            // records that point so the trailing runnable skips it. A target with
                            // a latitude or longitude of exactly 0 is never looked up.
                            if (CurrentLocation != null && CurrentLocation.latitude != 0 && CurrentLocation.longitude != 0) {
                                buscado = CurrentLocation;
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente(CurrentLocation);
                            }
                        }
                        // Updated on both the touched and untouched paths, so the throttle
                        // measures the time since any change.
                        lastCallMs = snap;
                    }

                });
                // onDragStart clears lockMove, and each camera change during the drag sets it
                // again. onDragStop therefore looks up only after the camera really moved, then
                // clears both flags so a later stop with no movement does nothing.
                MC.setOnMapDragListener(new MapContainer.onMapDragLister() {
                    @Override
                    public void onDragStart() {
                        lockMove = false;
                    }

                    @Override
                    public void onDragStop() {
                        if (CurrentLocation != null && lockUp && lockMove) {
                            if (CurrentLocation.latitude != 0 && CurrentLocation.longitude != 0) {

                                lockUp = false;
                                lockMove = false;
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente(CurrentLocation);
                            }
                        }
                    }
                });
            }
        });
        //########## DIALOGO DE SERVICIOS
        if (DSER == null) {
            // Shown once per fragment instance. Its choice returns in onActivityResult with
            // request 9797 and sets TIPOSERVICIO. Because DSER survives view recreation, it is not
            // shown again when the user comes back.
            DSER = new DialogoServicios();
            DSER.setTargetFragment(FragServicio.this, 9797);
            if (!DSER.isAdded()) {
                Log.d("tiposservicio", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                DSER.show(getActivity().getSupportFragmentManager(), ":D");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reverse-geocodes a point with the Google Geocoding API, sending "latlng" as "lat,lng". The
     * single request object is reused, and the previous request is cancelled before the new
     * parameters are sent.
     */
    private void getDirecciocFromGoogle(LatLng ll) {
        Bundle B = new Bundle();
        B.putString("latlng", ll.latitude + "," + ll.longitude);
        B.putString("sensor", "false");

        if (MHR_GETDIRECION == null) {
            MHR_GETDIRECION = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json", MyHttpRequest.HttpRequestType.GET, getActivity()) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    String direccion = null;
                    try {
                        JSONObject JO = new JSONObject(responsebody);
                        JSONArray JA = JO.getJSONArray("results");
                        // Takes the first result and keeps the text before its first comma; for
                        // example "Av. Arequipa 123, Lima, Peru" becomes "Av. Arequipa 123". An
                        // empty results array makes getJSONObject(0) throw, which leads to the
                        // no-address hint.
                        direccion = JA.getJSONObject(0).getString("formatted_address").split(",")[0];
                    } catch (JSONException JE) {
                        Log.e("JE", "" + JE.getMessage());
                    }

                    // The text and the hint are always swapped together, so the button shows
                    // either an address or the no-address hint, never both.
                    if (direccion != null) {
                        etDireccion.setText(direccion);
                        etDireccion.setHint("");
                    } else {

                        etDireccion.setHint(getString(R.string.servicio_sindireccion));
                        etDireccion.setText("");
                    }

                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    etDireccion.setText("");
                    etDireccion.setHint(getString(R.string.servicio_sindireccion));

                }
            };
            MHR_GETDIRECION.showResponseinlog(false);
        } else {
            MHR_GETDIRECION.cancelRequest();
        }

        MHR_GETDIRECION.setParams(B);
        MHR_GETDIRECION.sendRequest();
    }

    @Override
    public void onGetLocation(Location location) {
        if (isAdded()) {
            Log.v("---->onGetLocation", "Lat : " + location.getLatitude() + " | Lon : " + location.getLongitude());
            ((RootNewCliente) getActivity()).turnOffGPS();
            ((RootNewCliente) getActivity()).setIMyLocation(null);
            LatLng NewLocation = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder().target(NewLocation).zoom(14).build();
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            getDirecciocFromGoogle(NewLocation);
            CurrentLocation = NewLocation;
            localizarZonaActualDelCliente(NewLocation);
        }
    }


    /**
     * Clears the zone for the current stage before searching, so until the lookup finishes the
     * request button treats the zone as unknown. The labels show "locating" and "calculating"
     * meanwhile.
     */
    private void localizarZonaActualDelCliente(LatLng currentzona) {
        Log.v("--->localizarZonaActual", "called");
        if (isAdded()) {
            if (estado_zonas == 1) {
                ZonaSelOrigen = null;
            } else if (estado_zonas == 2) {
                ZonaSelDestino = null;
            }
            tvZona.setText(getString(R.string.servicio_localizando));
            tvTarifa.setText("S/. " + getString(R.string.servicio_calculando));


            // Only a task still pending or running needs cancelling; a finished one is simply
            // replaced.
            if (LoclizarZona != null && (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING || LoclizarZona.getStatus() == AsyncTask.Status.PENDING)) {
                LoclizarZona.cancel(true);
            }
            if (currentzona != null) {
                Log.v("->localizarZonaActual", "Lat : " + currentzona.latitude + " | Lon : " + currentzona.longitude);
                LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {
                    @Override
                    protected Zona doInBackground(LatLng... ll) {
                        Zona zona = null;
                        ArrayList<LatLng> coordenadas = null;
                        if (getActivity() != null) {
                            // first zone whose polygon contains the point
                            for (Zona Z : ((MyApplication) getActivity().getApplication()).MyZonas) {
                                if (Z != null) {
                                    if (getActivity() != null) {
                                        coordenadas = ((MyApplication) getActivity().getApplication()).getMyDb().getCoordenadas(Z.getIdLugar());
                                    }
                                    if (coordenadas != null) {
                                        if (PolyUtil.containsLocation(ll[0], coordenadas, false)) {
                                            zona = Z;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        return zona;
                    }

                    @Override
                    protected void onPostExecute(Zona zona) {
                        if (isAdded()) {
                            if (tvZona != null) {
                                tvZona.setText(getString(R.string.servicio_sinzona));

                                if (estado_zonas == 1) {
                                    Log.d("FragServicio", "1>" + estado_zonas);
                                    ZonaSelOrigen = zona;
                                    if (ZonaSelOrigen != null) {
                                        tvZona.setText(ZonaSelOrigen.getLugar());
                                    }
                                    tvTarifa.setText("S/. 0.00");
                                } else if (estado_zonas == 2) {
                                    Log.d("FragServicio", "2>" + estado_zonas);
                                    ZonaSelDestino = zona;
                                    if (ZonaSelOrigen != null && ZonaSelDestino != null) {
                                        tvZona.setText(ZonaSelDestino.getLugar());
                                        // The fare depends on the service type chosen in DSER and
                                        // the company stored in SPCliente, not on TIPOTAXI.
                                        calcularTarifa(ZonaSelOrigen.getIdLugar(), ZonaSelDestino.getIdLugar(), TIPOSERVICIO, spCliente.getEmpresa());
                                    } else {
                                        Log.e("FragServicio", "sin zonas selecionadas");
                                    }
                                } else {
                                    Log.d("FragServicio", "otro>" + estado_zonas);
                                }
                            }
                        } else {
                            Log.e("Erro fragmen", "No existe");
                        }
                    }
                };
                LoclizarZona.execute(currentzona);
            } else {
                Log.v("--->localizarZonaActual", "current location null");
            }
        }
    }

    /**
     * GETs Urls.obtener_tarifa with origen, destino, ideservicio and idempresa. The result becomes
     * DS's cost and the fare label. The request object is built on the first call and reused with
     * new parameters afterwards.
     */
    public void calcularTarifa(String idOrigen, String idDestino, String idSerivico, String idEmpresa) {
        if (MHR_ConsutltarTarifa == null) {
            MHR_ConsutltarTarifa = new MyHttpRequest(Urls.obtener_tarifa, MyHttpRequest.HttpRequestType.GET) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    TarifaMonto tm;
                    try {
                        // Expects a body such as {"monto":"12.50"}. A parse error, an empty body
                        // or a missing monto falls back to 0.00.
                        tm = new Gson().fromJson(responsebody, TarifaMonto.class);
                        if (tm == null || tm.monto == null) throw new JsonParseException("sin monto");
                    } catch (JsonParseException JE) {
                        tm = new TarifaMonto();
                        tm.monto = "0.00";
                    }
                    // A plain "0" is shown as "S/. 0.00". Other amounts are stored and shown
                    // exactly as received, so "12.5" stays "12.5".
                    if (tm.monto.equals("0")) {
                        tm.monto = "0.00";
                    }
                    DS.setCosto(tm.monto);
                    tvTarifa.setText("S/. " + tm.monto);
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    // As a parse error: no fare is known, so none older is kept or sent.
                    DS.setCosto("0.00");
                    tvTarifa.setText("S/. 0.00");
                }
            };
        }
        Bundle b = new Bundle();
        b.putString("origen", idOrigen);
        b.putString("destino", idDestino);
        b.putString("ideservicio", idSerivico);
        b.putSerializable("idempresa", idEmpresa);
        MHR_ConsutltarTarifa.setParams(b);
        MHR_ConsutltarTarifa.sendRequest();
    }


    @Override
    public void onDetach() {
        // Dismisses the service dialog and unregisters from location updates so no callback
        // reaches a detached fragment. When the whole activity is destroyed the dialog goes with
        // it, and its fragment manager takes no more transactions.
        if (DSER != null && isRemoving()) {
            DSER.dismiss();
        }
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etDireccion:
                // One DialogDirecciones serves both address search (request 9999) and destination
                // entry (request 1010). The target request code decides how onActivityResult
                // treats the pick, and the isAdded check keeps a double tap from showing it twice.
                if (DiaDirecs == null) {
                    DiaDirecs = new DialogDirecciones();
                }
                if (!DiaDirecs.isAdded()) {
                    DiaDirecs.setHint("Escrbia su dirección");
                    DiaDirecs.setTargetFragment(FragServicio.this, 9999);
                    DiaDirecs.show(getFragmentManager(), "direciones");
                }
                break;
            // Registers again for location updates and turns GPS on; the next location recenters
            // the map through onGetLocation, which turns GPS off again.
            case R.id.btnPosicion:
                ((RootNewCliente) getActivity()).setIMyLocation(this);
                ((RootNewCliente) getActivity()).turnOnGPS();
                break;

            case R.id.btnLugaresCercanos:
                // Acts as a toggle: a hidden list starts a new search, a visible list is just
                // hidden.
                if (lvLugaresCercanos.getVisibility() == View.GONE) {
                    if (MHR_LUGARES == null) {
                        // Google Places Nearby Search around CurrentLocation. The "results" array
                        // is mapped to GALugares through a Gson TypeToken, and each row inflates
                        // R.layout.item and casts it to a TextView to show the place name.
                        MHR_LUGARES = new MyHttpRequest("https://maps.googleapis.com/maps/api/place/nearbysearch/json", MyHttpRequest.HttpRequestType.GET) {
                            @Override
                            public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                                JsonElement JE = null;
                                try {
                                    // Only JsonParseException is caught; a parse failure shows its
                                    // message in a toast and leaves the list hidden. On every
                                    // outcome the button is enabled again and the spinner swapped
                                    // back for the icon.
                                    JE = new JsonParser().parse(responsebody).getAsJsonObject().get("results").getAsJsonArray();
                                    final String lista = JE.toString();
                                    GALUGARES = new Gson().fromJson(lista, (new TypeToken<List<GALugares>>() {
                                    }).getType());
                                    lvLugaresCercanos.setAdapter(new MyAdapter(

                                            new IMyAdapter() {
                                                @Override
                                                public View getView(int ID, View V, ViewGroup VG) {
                                                    if (V == null) {
                                                        V = getActivity().getLayoutInflater().inflate(R.layout.item, null);
                                                    }
                                                    ((TextView) V).setText(GALUGARES.get(ID).getName());
                                                    return V;
                                                }
                                            },

                                            GALUGARES));
                                    lvLugaresCercanos.setVisibility(View.VISIBLE);
                                } catch (JsonParseException JE1) {
                                    Toast.makeText(getActivity(), "Ex " + JE1.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResponseFailed(ResponseWork responsework) {
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.servicio_errorlugares) + responsework.getResponseExceptionMessage(), Toast.LENGTH_SHORT).show();
                            }
                        };
                    }
                    // The button is disabled while the request is in flight so it cannot be sent
                    // twice; both callbacks enable it again.
                    btnLugaresCercanos.setEnabled(false);
                    ivLugaresCercanos.setVisibility(View.GONE);
                    pbLugaresCercanos.setVisibility(View.VISIBLE);

                    Bundle B = new Bundle();
                    B.putString("location", CurrentLocation.latitude + "," + CurrentLocation.longitude);
                    // Search radius in metres around the current map center.
                    B.putString("radius", "300");
                    B.putString("key", "YOUR_GOOGLE_API_KEY");
                    MHR_LUGARES.setParams(B);
                    MHR_LUGARES.sendRequest();
                } else {
                    lvLugaresCercanos.setVisibility(View.GONE);
                }

                break;
            case R.id.btnSolicitarServicio:
                if (flag_showdialog) {
                    // Stage 1 needs a known origin zone. It copies the address text, the zone name
                    // and CurrentLocation into DS's origin, then opens DiaDirecs with request 1010
                    // so the destination can be chosen; stage 2 is entered in onActivityResult.
                    if (estado_zonas == 1) {
                        flag_showdialog = false;
                        if (ZonaSelOrigen != null) {

                            DS.setRefOrigin(etDireccion.getText().toString());
                            DS.setOrigin(ZonaSelOrigen.getLugar());
                            DS.setLatitud(CurrentLocation.latitude + "");
                            DS.setLongitud(CurrentLocation.longitude + "");

                            if (DiaDirecs == null) {
                                DiaDirecs = new DialogDirecciones();
                            }
                            if (!DiaDirecs.isAdded()) {
                                DiaDirecs.setHint("Introduce aquí tu destino");
                                DiaDirecs.setTargetFragment(FragServicio.this, 1010);
                                DiaDirecs.show(getFragmentManager(), "direciones");
                            }

                        } else {
                            Toast.makeText(getActivity(), "Zona de orgien invalida", Toast.LENGTH_SHORT).show();
                        }
                        flag_showdialog = true;
                    } else if (estado_zonas == 2) {

                        // Stage 2 records the destination and replaces this fragment with
                        // FragListaTaxistas, giving it DS and TIPOSERVICIO. The back stack entry
                        // keeps this fragment instance, so DS and estado_zonas are still there
                        // when the user returns. Any pending hint toast is cancelled so it does
                        // not linger over the next screen.
                        if (ZonaSelDestino != null) {
                            DS.setRefDestine(etDireccion.getText().toString());
                            DS.setDestine(ZonaSelDestino.getLugar());
                            DS.Destlatitud = CurrentLocation.latitude + "";
                            DS.Destlongitud = CurrentLocation.longitude + "";

                            Bundle B = new Bundle();
                            B.putSerializable("detalle",DS);
                            B.putString("tipo",TIPOSERVICIO);

                            if (TOAST != null) {
                                TOAST.cancel();
                            }

                            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_fragments, FragListaTaxistas.onNewInstance(B), FragListaTaxistas.class.getSimpleName()).addToBackStack(FragServicio.class.getSimpleName() + "_back").commit();
                        } else {
                            Toast.makeText(getActivity(), "Zona de destino invalida", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // Built once and reused. Both buttons share DOCL, which acts only on the
                    // negative one.
                    if (DialogZonaDesconocida == null) {
                        DialogZonaDesconocida = new AlertDialog.Builder(getActivity().getWindow().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage("").setTitle(getString(R.string.servicio_dialog_title))
                                .setMessage(getString(R.string.servicio_dialog_content))
                                .setNegativeButton(getString(R.string.servicio_dialog_neg), DOCL)
                                .setPositiveButton(getString(R.string.servicio_dialog_pos), DOCL).create();
                    }
                    DialogZonaDesconocida.show();
                }

                break;

            // The van and executive buttons do not change TIPOTAXI; both open the reservations
            // dialog with request 8888 and hide the panel.
            case R.id.btnTipoVan:
                if (DiaReservas == null) {
                    DiaReservas = new DialogIrReservas();
                    DiaReservas.setTargetFragment(FragServicio.this, 8888);
                }
                DiaReservas.show(getFragmentManager(), DialogIrReservas.class.getSimpleName());
                llTiposTaxi.startAnimation(hide);
                break;
            case R.id.btnTipoEje: //RESERVAS
                if (DiaReservas == null) {
                    DiaReservas = new DialogIrReservas();
                    DiaReservas.setTargetFragment(FragServicio.this, 8888);
                }
                DiaReservas.show(getFragmentManager(), DialogIrReservas.class.getSimpleName());
                llTiposTaxi.startAnimation(hide);

                break;
            case R.id.btnTipoRem:

                // The chosen type's frame is hidden and the others are shown, so the panel lists
                // only types not selected. All type buttons end unclickable until btnMostrarTipos
                // opens the panel again.
                TIPOTAXI = "4";
                btnTipoEco.setClickable(false);
                btnTipoEje.setClickable(false);
                btnTipoVan.setClickable(false);
                btnTipoRem.setClickable(false);
                recalcular();
                llTiposTaxi.startAnimation(hide);
                flTipoRem.setVisibility(View.GONE);
                flTipoEco.setVisibility(View.VISIBLE);
                flTipoEje.setVisibility(View.VISIBLE);
                flTipoVan.setVisibility(View.VISIBLE);
                btnTipoEco.setClickable(false);
                btnTipoEje.setClickable(false);
                btnTipoVan.setClickable(false);
                btnTipoRem.setClickable(false);
                break;
            case R.id.btnTipoEco:
                TIPOTAXI = "1";
                btnTipoEco.setClickable(false);
                btnTipoEje.setClickable(false);
                btnTipoVan.setClickable(false);
                btnTipoRem.setClickable(false);
                recalcular();
                llTiposTaxi.startAnimation(hide);
                flTipoEco.setVisibility(View.GONE);
                flTipoRem.setVisibility(View.VISIBLE);
                flTipoEje.setVisibility(View.VISIBLE);
                flTipoVan.setVisibility(View.VISIBLE);
                btnTipoEco.setClickable(false);
                btnTipoEje.setClickable(false);
                btnTipoVan.setClickable(false);
                btnTipoRem.setClickable(false);
                break;

            case R.id.btnMostrarTipos:
                // Taps are ignored while an animation runs; otherwise the current visibility
                // decides whether to show or hide.
                if (loockAnimtipo) {
                    btnTipoEco.setClickable(true);
                    btnTipoEje.setClickable(true);
                    btnTipoVan.setClickable(true);
                    btnTipoRem.setClickable(true);
                    if (llTiposTaxi.getVisibility() == View.INVISIBLE) {
                        llTiposTaxi.startAnimation(show);
                    } else if (llTiposTaxi.getVisibility() == View.VISIBLE) {
                        llTiposTaxi.startAnimation(hide);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Maps TIPOTAXI to factor, icon and label: "1" gives 1.0, "2" gives 1.5, "3" and "4" give 2.0.
     * In stage 2 only the fare label is reset to 0.00; DS keeps its cost.
     */
    private void recalcular() {
        if (TIPOTAXI.equals("1")) {
            factorTipoTaxi = 1.0f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_1);
            tvTipSel.setText(getString(R.string.servicio_economico));
        } else if (TIPOTAXI.equals("2")) {
            factorTipoTaxi = 1.5f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_2);
            tvTipSel.setText(getString(R.string.servicio_ejecutivo));
        } else if (TIPOTAXI.equals("3")) {
            factorTipoTaxi = 2.0f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_3);
            tvTipSel.setText(getString(R.string.servicio_van));
        } else if (TIPOTAXI.equals("4")) {
            factorTipoTaxi = 2.0f;
            ivTipoSel.setImageResource(R.drawable.ic_carro_blanco_2);
            tvTipSel.setText("Remisse");
        }

        if (estado_zonas == 2) {
            tvTarifa.setText("S/. 0.00");
        }
    }

   /**
    * Service type sent as ideservicio when fetching the fare and as "tipo" to FragListaTaxistas;
    * it is replaced by DSER.Sel when the service dialog returns 200.
    */
   String TIPOSERVICIO = "1";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityRes", "!!!!!!!!!!!!!!!!!!!!!>" +requestCode);
        switch (requestCode) {
            // Moves the camera to the picked place, then zooms to 17 over 2000 ms; the resulting
            // camera changes go through the camera listener like any other move.
            case 9999: //MUTAR CAMARA HASTA DIRECCION SELECCIONADA
                if (resultCode == 200) {
                    ResponseJson.GoogleDirection GD = (ResponseJson.GoogleDirection) data.getSerializableExtra("googledir");
                    etDireccion.setText(GD.description);
                    getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(GD.geometry.location.lat, GD.geometry.location.lng)));
                    getMap().animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
                }
                break;

            // Same camera move as 9999. If an origin zone is set, the screen enters stage 2, so
            // the next zone lookup fills ZonaSelDestino and requests a fare. The toast is kept in
            // TOAST so leaving the screen can cancel it.
            case 1010:
                if (resultCode == 200) {
                    ResponseJson.GoogleDirection GD = (ResponseJson.GoogleDirection) data.getSerializableExtra("googledir");
                    etDireccion.setText(GD.description);
                    getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(GD.geometry.location.lat, GD.geometry.location.lng)));
                    getMap().animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
                    if (ZonaSelOrigen != null) {
                        estado_zonas = 2;
                        TOAST = Toast.makeText(getActivity(), "Si desea puede ubicar su calle excacta.", Toast.LENGTH_LONG);
                    } else {
                        TOAST = Toast.makeText(getActivity(), "Zona Destino no ubicada", Toast.LENGTH_LONG);
                    }
                }
                break;
            // A destination chosen as a whole zone: DS gets the zone name with "-" as its
            // reference, the map centers on the zone and stage 2 begins.
            case 1111:
                if (resultCode == 200) {
                    Tarifa t = (Tarifa) data.getSerializableExtra("costo");
                    Zona Z = (Zona) data.getSerializableExtra("zona");
                    DS.setDestine(Z.getLugar());
                    DS.setRefDestine("-");
                    moverMapaA(Z);
                    estado_zonas = 2;
                    TOAST = Toast.makeText(getActivity(), "Si desea puede ubicar su calle excacta.", Toast.LENGTH_LONG);
                }

                break;
            // Pops the top back stack entry, then adds FragReservas over the content area with its
            // own back stack entry.
            case 8888: //RESPUESTA DE RESERVAS
                if (resultCode == 200) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.content_fragments, new FragReservas(), FragReservas.class.getSimpleName())
                            .addToBackStack(FragReservas.class.getSimpleName()).commit();
                }
                break;
            case 9797://RECIBE TIPOS DE SERVICIOS
                if (resultCode == 200) {
                    // DSER is the same instance shown in onViewCreated, and its Sel field holds
                    // the selection.
                    TIPOSERVICIO = DSER.Sel + "";
                } else {
                    Toast.makeText(getActivity(), "Sin tipo", Toast.LENGTH_SHORT).show();
                }
                break;
            default:

                break;
        }

    }

    /**
     * Centers on the zone's stored center at zoom 14, the same zoom used for a device location.
     */
    private void moverMapaA(Zona Z) {
        LatLng centrodes = new LatLng(Z.getLatCentro(), Z.getLonCentro());
        CameraPosition cameraPosition = new CameraPosition.Builder().target(centrodes).zoom(14).build();
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    /**
     * The negative button continues without a known zone. In stage 1 it fills the origin with the
     * "no zone" text, the current point and cost 0.00. In either stage it sets the destination to
     * "no zone" with 0.00 coordinates and adds FragListaTaxistas on top, using add rather than
     * replace, so this fragment's view stays underneath. The positive button only closes the
     * dialog.
     */
    DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_NEGATIVE:
                    if (estado_zonas == 1) {
                        DS.setOrigin(getString(R.string.servicio_sinzona));
                        DS.setRefOrigin(etDireccion.getText().toString());
                        DS.setLatitud(CurrentLocation.latitude + "");
                        DS.setLongitud(CurrentLocation.longitude + "");
                        DS.setCosto("0.00");
                    } else if (estado_zonas == 2) {

                    }

                    DS.setDestine(getString(R.string.servicio_sinzona));
                    DS.setRefDestine("-");
                    DS.Destlatitud = "0.00";
                    DS.Destlongitud = "0.00";

                    Bundle B = new Bundle();
                    B.putSerializable("detalle",DS);
                    B.putString("tipo",TIPOSERVICIO);

                    if (TOAST != null) {
                        TOAST.cancel();
                    }

                    getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.content_fragments, FragListaTaxistas.onNewInstance(B), FragListaTaxistas.class.getSimpleName()).addToBackStack(FragServicio.class.getSimpleName() + "_back").commit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read by the request button: when true the stage logic runs, otherwise the unknown-zone
     * dialog opens. The stage 1 branch sets it false and back to true before it returns.
     */
    boolean flag_showdialog = true;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        etDireccion.setText(GALUGARES.get(position).getName());
        lvLugaresCercanos.setVisibility(View.GONE);
    }


    /**
     * Gson target for the fare response; monto is kept as a string and shown as received.
     */
    public static class TarifaMonto {
        public String monto;
    }

}
