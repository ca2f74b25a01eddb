/*
 * Lets the client pick a pickup point by moving a map. Each settled camera position is turned into
 * a street address for the address field and matched against stored zone polygons to set the
 * client's zone. The services dialog (request 3333) sets the service type, and the zones dialog
 * (request 1111) sets a destination zone. Once the client zone and the destination are both known,
 * calcularTarifa asks the fare endpoint and prints the amount. GPS fixes arrive through
 * onGetLocation, which recentres the camera, and a nearby-places list built around the camera
 * target can copy a place name into the address field.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.GALugares;
import com.renrirex.transportateperu.cliente.db.Tarifa;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.IMyLocation;
import com.renrirex.transportateperu.cliente.util.MapContainer;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.ui.PlacePicker;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map fragment that is also the click listener for its buttons, the item listener for the places
 * list, and the IMyLocation receiver that it registers with the host RootNewCliente.
 */
public class FragTarifario extends SupportMapFragment implements View.OnClickListener, IMyLocation, AdapterView.OnItemClickListener {

    View ViewRoot;
    MapContainer MC;
    TextView tvZona, tvTarifario;
    EditText etDireccion;
    ListView lvLugaresCercanos;
    Gson mGson;
    AlertDialog ADGPS;
    /**
     * Last camera target seen by onCameraChange. It stays null until the first camera change, and
     * the nearby search and the drag-stop lookup both require it.
     */
    LatLng CurrentLocation;
    /**
     * Places from the last successful nearby search; the list adapter and onItemClick both index
     * into it by position.
     */
    ArrayList<GALugares> GALUGARES;
    /**
     * Each request object is created on first use and then reused with new params for every later
     * call.
     */
    MyHttpRequest MHR_GETDIRECION, MHR_LUGARES, MHR_ConsutltarTarifa;
    boolean lockMove, lockUp; // Permite la actualizacion de la direccion con
    // el drag
    Button btnLugaresCercanos, btnSolicitarServicio;
    ProgressBar pbLugaresCercanos;
    ImageView ivLugaresCercanos;
    DialogZonas Dzonas;
    boolean flag_showdialog = true;
    GoogleApiClient mLocationClient;
    /**
     * Destination zone returned by the zones dialog; no fare is requested until this and
     * ZonaDelCliente are both set.
     */
    Zona ZonaDetino;
    /**
     * Sent as the "ideservicio" param and replaced by the "tiposer" extra from the services
     * dialog.
     */
    String TIPOSERVICIO = "1"; // 1BASICO
    DialogoServicios DSER;
    /**
     * Reset to null at the start of every zone lookup, so while a lookup runs the request button
     * does nothing and no fare is computed.
     */
    Zona ZonaDelCliente = null;
    /**
     * Zone lookup in flight, kept so that a newer lookup can cancel it.
     */
    AsyncTask LoclizarZona;
    SPCliente spCliente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v("---->", ">onCreateView FragServicio "
                + System.currentTimeMillis());
        // Inflated without a parent, so it is not attached to container here.
        ViewRoot = inflater.inflate(R.layout.tc_frag_tarifario, null);
        // Inicializar controles principales en el RootMap:
        tvZona = (TextView) ViewRoot.findViewById(R.id.tvZona);
        MC = (MapContainer) ViewRoot.findViewById(R.id.ll_mapcontainer);
        // The map view is inserted at index 0 so it sits beneath the other children of
        // MapContainer and fills it. MapContainer also reports the touch and drag state that the
        // camera listener relies on.
        MC.addView(super.onCreateView(inflater, container, savedInstanceState),
                0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        ivLugaresCercanos = (ImageView) ViewRoot
                .findViewById(R.id.ivLugaresCercanos);
        pbLugaresCercanos = (ProgressBar) ViewRoot
                .findViewById(R.id.pbLugaresCercanos);
        lvLugaresCercanos = (ListView) ViewRoot
                .findViewById(R.id.lvLugaresCercanos);
        lvLugaresCercanos.setOnItemClickListener(this);
        btnLugaresCercanos = (Button) ViewRoot
                .findViewById(R.id.btnLugaresCercanos);
        btnLugaresCercanos.setOnClickListener(this);
        tvTarifario = (TextView) ViewRoot
                .findViewById(R.id.tvTarifario);
        etDireccion = (EditText) ViewRoot
                .findViewById(R.id.etDireccion);
        btnSolicitarServicio = (Button) ViewRoot
                .findViewById(R.id.btnSolicitarServicio);
        btnSolicitarServicio.setOnClickListener(this);

        ViewRoot.findViewById(R.id.btnPosicion).setOnClickListener(this);

        // The built-in location layer and button are turned off; the position comes from the
        // host's GPS through onGetLocation and the btnPosicion button.
        getMap().getUiSettings().setMyLocationButtonEnabled(false);
        getMap().setMyLocationEnabled(false);
        getMap().getUiSettings().setCompassEnabled(false);
        getMap().getUiSettings().setZoomControlsEnabled(false);

        mGson = new Gson();

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spCliente = new SPCliente(getActivity());
        // Listeners are installed only once the map is ready. The fragment registers for GPS at
        // that point so that the first fix recentres the map.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mymap) {
                // Captar nuevo punto en el mapa y localizar la zona
                ((RootNewCliente) getActivity()).setIMyLocation(FragTarifario.this);
                ((RootNewCliente) getActivity()).turnOnGPS();
                mymap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    // Camera changes closer together than this, with the map untouched, count as
                    // one movement still in progress.
                    private static final int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
                    // Starting at Long.MIN_VALUE makes lastCallMs + 500 lower than any real clock
                    // value, so the first untouched change is handled at once.
                    private long lastCallMs = Long.MIN_VALUE;
                    // Looks up the last skipped position once the camera has been still for the
                    // threshold, so the end of a fling or animation is not lost.
                    private final Runnable trailingLookup = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable can fire after the fragment has left its activity, so
                            // it checks isAdded first.
                            if (isAdded() && CurrentLocation != null) {
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente(CurrentLocation);
                            }
                        }
                    };

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Any new change cancels the pending trailing lookup, so at most one is
                        // queued and it fires only 500 ms after the last change.
                        MC.removeCallbacks(trailingLookup);
                        // Setting both flags lets onDragStop know that the camera really moved
                        // during the current drag.
                        lockUp = true;
                        lockMove = true;
                        final long snap = System.currentTimeMillis();
                        CurrentLocation = cameraPosition.target;
                        // While a finger is on the map, only the position is recorded; the lookup
                        // waits for onDragStop.
                        if (MC.ismMapIsTouched()) {
                            Log.i("onCameraChange", "mapa es tocado");
                        } else {
                            // Example with untouched changes at t=0, 200 and 400 ms: t=0 is looked
                            // up and lastCallMs becomes 0; at t=200, 0+500>200, so it is skipped
                            // and the trailing lookup is queued; at t=400 it is skipped again and
                            // requeued; at t=900 the trailing lookup runs for the t=400 position.
                            if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > snap) {
                                Log.i("onCameraChange",
                                        "Mapa no es tocado, AUN SE MUEVE");
                                // Each skipped event still moves the window forward, so a steady
                                // stream of changes keeps being skipped; the last one is looked up
                                // by trailingLookup once the stream stops.
                                lastCallMs = snap;
                                // Clearing lockMove stops a later drag stop from repeating the
                                // lookup that trailingLookup will do.
                                lockMove = false;
                                MC.postDelayed(trailingLookup, CAMERA_MOVE_REACT_THRESHOLD_MS);
                                return;
                            }
                            lockMove = true;
                            Log.i("onCameraChange",
                                    "Mapa no es tocado, termino de moverse");

                            if (CurrentLocation != null) {
                                Log.v("Servicio", "captar direccion y localizar");
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente(CurrentLocation);
                            }
                        }
                        // Touched changes also advance lastCallMs, so an untouched change within
                        // 500 ms of a touched one is deferred to the trailing lookup.
                        lastCallMs = snap;
                    }
                });
                MC.setOnMapDragListener(new MapContainer.onMapDragLister() {
                    @Override
                    public void onDragStart() {
                        // lockMove goes back to true only if a camera change arrives during this
                        // drag, so a tap or a drag with no movement does no lookup.
                        lockMove = false;
                    }

                    @Override
                    public void onDragStop() {
                        // Both flags are cleared after the lookup, so a second drag stop with no
                        // new camera change does nothing.
                        if (CurrentLocation != null && lockUp && lockMove) {
                            lockUp = false;
                            lockMove = false;
                            Log.v("Servicio", "captar direccion y localizar");
                            getDirecciocFromGoogle(CurrentLocation);
                            localizarZonaActualDelCliente(CurrentLocation);
                        }
                    }
                });
            }
        });
        // The services dialog is created once per fragment instance but shown each time the view
        // is created. Its result comes back to onActivityResult under request code 3333.
        if (DSER == null) {
            DSER = new DialogoServicios();
            DSER.setTargetFragment(this, 3333);
        }
        DSER.show(getActivity().getSupportFragmentManager(), ":D");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        super.onDetach();
    }

    private void getDirecciocFromGoogle(LatLng ll) {

        Bundle B = new Bundle();
        if (ll == null) {
            Log.v("LAtLng ", "----->null");
        }
        // Sent as "lat,lng" in decimal degrees, the form the geocoding endpoint reads from the
        // latlng param.
        B.putString("latlng", ll.latitude + "," + ll.longitude);
        B.putString("sensor", "false");

        // The geocode request is bound to the activity on first use. On later calls the request
        // still in flight for an older position is cancelled before the new one is sent.
        if (MHR_GETDIRECION == null) {
            MHR_GETDIRECION = new MyHttpRequest(
                    "https://maps.googleapis.com/maps/api/geocode/json",
                    MyHttpRequest.HttpRequestType.GET, getActivity()) {

                @Override
                public void onResponseSuccess(String responsebody,
                        MyHttpRequest.ResponseWork responsework) {
                    String direccion = null;
                    try {
                        // Keeps only the text before the first comma of the first result's
                        // formatted_address, e.g. "A 12, B, C" becomes "A 12". A body without
                        // results, or with an empty results array, throws JSONException and leaves
                        // direccion null.
                        direccion = new JSONObject(responsebody)
                                .getJSONArray("results").getJSONObject(0)
                                .getString("formatted_address").split(",")[0];
                    } catch (JSONException JE) {
                        Log.e("JE", "" + JE.getMessage());
                    }
                    if (direccion != null) {
                        etDireccion.setText(direccion);
                        etDireccion.setHint("");
                    } else {
                        // The text is cleared so that the hint is visible in place of a stale
                        // address.
                        etDireccion.setHint("Direccion no disponible.");
                        etDireccion.setText("");
                    }
                }

                @Override
                public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
                    etDireccion.setText("");
                    etDireccion.setHint("Direccion no disponible.");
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Registers again and turns on GPS. onGetLocation unregisters after one fix, so each
            // press recentres the map once.
            case R.id.btnPosicion:
                ((RootNewCliente) getActivity()).setIMyLocation(FragTarifario.this);
                ((RootNewCliente) getActivity()).turnOnGPS();
                break;
            case R.id.btnLugaresCercanos:
                // The button toggles the list. It fetches places when the list is hidden and the
                // camera has reported a position, and hides the list otherwise.
                if (lvLugaresCercanos.getVisibility() == View.GONE && CurrentLocation != null) {
                    // Unlike the geocode request, this one is built without the activity.
                    if (MHR_LUGARES == null) {
                        MHR_LUGARES = new MyHttpRequest(
                                "https://maps.googleapis.com/maps/api/place/nearbysearch/json",
                                MyHttpRequest.HttpRequestType.GET) {
                            @Override
                            public void onResponseSuccess(String responsebody,
                                    MyHttpRequest.ResponseWork responsework) {
                                try {
                                    // Filtrar la respuesta en caso de error y
                                    // captar solo array results
                                    final JsonElement JE = new JsonParser()
                                            .parse(responsebody)
                                            .getAsJsonObject().get("results")
                                            .getAsJsonArray();
                                    String lista = JE.toString();
                                    GALUGARES = new Gson()
                                            .fromJson(
                                                    lista,
                                                    new TypeToken<List<GALugares>>() {
                                                    }.getType());
                                    lvLugaresCercanos
                                            .setAdapter(new MyAdapter(
                                                    new IMyAdapter() {
                                                        @Override
                                                        public View getView(
                                                                int ID, View V,
                                                                ViewGroup VG) {
                                                            // Reuses the recycled row when there is one. The
                                                            // root of R.layout.item is cast straight to
                                                            // TextView.
                                                            if (V == null) {
                                                                V = FragTarifario.this.getActivity()
                                                                        .getLayoutInflater()
                                                                        .inflate(
                                                                                R.layout.item,
                                                                                null);
                                                            }
                                                            ((TextView) V)
                                                                    .setText(GALUGARES
                                                                            .get(ID)
                                                                            .getName());
                                                            return V;
                                                        }

                                                    }, GALUGARES));
                                    lvLugaresCercanos
                                            .setVisibility(View.VISIBLE);
                                } catch (JsonParseException e) {
                                    Toast.makeText(FragTarifario.this.getActivity(),
                                            "Ex " + e.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // The button, icon and spinner are restored on both the parsed and
                                // the parse-error paths, and again in onResponseFailed.
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);

                            }

                            @Override
                            public void onResponseFailed(
                                    MyHttpRequest.ResponseWork responsework) {
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                                Toast.makeText(
                                        FragTarifario.this.getActivity(),
                                        "ResFail "
                                                + responsework
                                                        .getResponseExceptionMessage(),
                                        Toast.LENGTH_SHORT).show();

                            }
                        };
                    }

                    // Disabling the button while the spinner shows keeps a second search from
                    // starting before this one answers.
                    btnLugaresCercanos.setEnabled(false);
                    ivLugaresCercanos.setVisibility(View.GONE);
                    pbLugaresCercanos.setVisibility(View.VISIBLE);

                    Bundle B = new Bundle();
                    B.putString("location", CurrentLocation.latitude + ","
                            + CurrentLocation.longitude);
                    // Radius in metres around the camera target, as the nearby search endpoint
                    // reads it.
                    B.putString("radius", "300");
                    B.putString("key",
                            "YOUR_API_KEY");

                    MHR_LUGARES.setParams(B);
                    MHR_LUGARES.sendRequest();
                } else {
                    // Also reached when no camera position is known yet; a hidden list then simply
                    // stays hidden.
                    lvLugaresCercanos.setVisibility(View.GONE);
                }
                break;

            case R.id.btnSolicitarServicio:
                // Does nothing until a zone lookup has succeeded. The client zone travels to the
                // zones dialog under "zona", and its result returns under request code 1111.
                if (ZonaDelCliente != null && flag_showdialog) {
                    flag_showdialog = false;
                    Bundle B = new Bundle();
                    B.putSerializable("zona", ZonaDelCliente);
                    DialogZonas DZ = DialogZonas.newIntent(B);
                    DZ.setTargetFragment(this, 1111);
                    DZ.show(getFragmentManager(), "dialog_zonas");
                    flag_showdialog = true;
                }
                break;
        }
    }

    /**
     * Shows the fare as "S/. " + monto. If parsing fails or gives no amount, 0.00 is shown. If the
     * request fails, the label keeps whatever text it had before the call.
     */
    public void calcularTarifa(String idOrigen, String idDestino, String idSerivico,String idEmpresa){

            // Built on first use; each later call only replaces the params and sends again.
            if (MHR_ConsutltarTarifa == null){
                MHR_ConsutltarTarifa = new MyHttpRequest(Urls.obtener_tarifa, MyHttpRequest.HttpRequestType.GET) {
                    @Override
                    public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {
                        TarifaMonto tm;
                        try{
                            tm = new Gson().fromJson(responsebody, TarifaMonto.class);
                            // An empty body or a reply without monto is shown as 0.00 too.
                            if (tm == null || tm.monto == null) throw new JsonParseException("sin monto");
                        }catch (JsonParseException e){
                            tm = new TarifaMonto();
                            tm.monto = "0.00";
                        }

                        // A bare "0" is widened so that a zero fare shows with two decimals, as in
                        // the fallback.
                        if(tm.monto.equals("0"))
                            tm.monto = "0.00";

                        tvTarifario.setText("S/. "+ tm.monto);

                    }

                    @Override
                    public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {

                    }
                };
            }
            Bundle b  = new Bundle();

            // Origin and destination are zone ids taken from getIdLugar of the client and
            // destination zones.
            b.putString("origen", idOrigen);//idZonaOrigen
            b.putString("destino", idDestino);//idZonaDestino
            b.putString("ideservicio", idSerivico);//idServicio
            b.putSerializable("idempresa", idEmpresa);//idEmpresa

            MHR_ConsutltarTarifa.setParams(b);
            MHR_ConsutltarTarifa.sendRequest();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111:
                // 200 is the result code that both dialogs use for a confirmed choice; any other
                // code leaves the current state alone.
                if (resultCode == 200) {
                    Tarifa serializableExtra = (Tarifa) data.getSerializableExtra("costo");

                    // Replaced on every confirmed choice, so the fare always refers to the latest
                    // destination.
                    ZonaDetino = (Zona) data.getSerializableExtra("zona");
                    if(ZonaDelCliente != null) {
                        if(ZonaDetino != null) {
                            tvTarifario.setText("Calculando...");
                            calcularTarifa(ZonaDelCliente.getIdLugar(), ZonaDetino.getIdLugar(), TIPOSERVICIO,spCliente.getEmpresa());
                        }
                    }
                }
                break;
            case 3333:
                if (resultCode == 200) {
                    // The service type arrives as an int (1 when absent) and is stored as text,
                    // e.g. 2 becomes "2". The fare is recomputed, so changing the service updates
                    // the price shown.
                    TIPOSERVICIO = "" + data.getIntExtra("tiposer", 1);
                    if(ZonaDelCliente != null) {
                        if(ZonaDetino != null) {
                            tvTarifario.setText("Calculando...");
                            calcularTarifa(ZonaDelCliente.getIdLugar(), ZonaDetino.getIdLugar(), TIPOSERVICIO,spCliente.getEmpresa());
                        }
                    }
                }
                break;
        }
    }

    /**
     * One-shot handler: it unregisters and turns GPS off before using the fix, so later fixes are
     * ignored until btnPosicion is pressed again.
     */
    @Override
    public void onGetLocation(Location L) {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        // OBTENER NUEVA POSICION
        LatLng NewLocation = new LatLng(L.getLatitude(),
                L.getLongitude());
        // Mover camara
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(NewLocation) // Sets the center of the map
                // location
                .zoom(14) // Sets the zoom
                .build(); // Creates a CameraPosition from the
        // builder
        getMap().moveCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Only the zone is looked up here; the address field is filled by the camera-change path.
        localizarZonaActualDelCliente(NewLocation);
    }

    private void localizarZonaActualDelCliente(LatLng clientelatlon) {
        // Clearing the zone first keeps a fare or a service request from using the previous zone
        // while the new lookup runs.
        ZonaDelCliente = null;
        tvZona.setText("Localizando...");
        // A cancelled AsyncTask does not reach onPostExecute, so a slower, older lookup cannot
        // overwrite the newer zone.
        if(LoclizarZona !=null && (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING || LoclizarZona.getStatus() == AsyncTask.Status.PENDING)){
            LoclizarZona.cancel(true);
        }

        // The polygon test runs on a background thread because it loads each zone's coordinates
        // from the local database.
        LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {

            @Override
            protected Zona doInBackground(LatLng... params) {
                Zona zona = null;
                ArrayList<LatLng> coordenadas = null;
                // getActivity is checked because the task may still be running after the fragment
                // is detached.
                if(getActivity()!=null)
                for (Zona Z : ((MyApplication) getActivity().getApplication()).MyZonas) {
                    if(Z != null) {
                        if(getActivity()!=null)
                            coordenadas = (((MyApplication) getActivity().getApplication()).getMyDb().getCoordenadas(Z.getIdLugar()));
                        // Zones are tried in the order of MyZonas and the first whose polygon
                        // contains the point wins, so with overlapping zones the earlier one is
                        // chosen. With geodesic set to false, the polygon edges are treated as
                        // rhumb lines.
                        if ((coordenadas != null) && (PolyUtil.containsLocation(params[0], coordenadas, false))) {
                            zona = Z;
                            break;
                        }
                    }
                }
                return zona;
            }

            @Override
            protected void onPostExecute(Zona result) {
                // A null result means no stored polygon contains the point; ZonaDelCliente then
                // stays null from the reset above.
                if (result != null) {

                    ZonaDelCliente = result;
                    tvZona.setText(ZonaDelCliente.getLugar());

                } else {
                    tvZona.setText("Zona no localizada");
                }

            }
        }.execute(clientelatlon);
    }

    /**
     * The dialog is built on first call and reused; setCancelable(false) keeps back presses from
     * dismissing it.
     */
    public void showDialogGps() {
        if (ADGPS == null) {
            ADGPS = new AlertDialog.Builder(getActivity().getWindow()
                    .getContext(), AlertDialog.THEME_HOLO_DARK)
                    .setMessage("").setTitle("Ayudame Doctor")
                    .setCancelable(false).setMessage("Debe activar su GPS.")
                    .setPositiveButton("Cancelar", null)
                    .setNegativeButton("Activar", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).create();
        }
        ADGPS.show();
    }

    public void onPickButtonClick() {
        try {
            PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
            Intent intent = intentBuilder.build(getActivity());
            // Started through the activity with request code 100, so the result reaches the
            // activity's onActivityResult, not this fragment's, which handles only 1111 and 3333.
            getActivity().startActivityForResult(intent, 100);
        } catch (GooglePlayServicesRepairableException e) {
            Toast.makeText(getActivity(), ">" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            Toast.makeText(getActivity(), ">" + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes GALUGARES, which fed the adapter the list is showing.
        etDireccion.setText(GALUGARES.get(position).getName());
        lvLugaresCercanos.setVisibility(View.GONE);
    }

    /**
     * Gson target for the fare reply; only monto is read, kept as text so it is shown exactly as
     * the server sent it.
     */
    public static class TarifaMonto   {
        public String monto;
    }
}
