/*
 * Lets a taxi client pick a pickup point on a map and start a service request from it. The map
 * center, set by camera moves or by one GPS fix, becomes CurrentLocation. Each new center triggers
 * a reverse-geocode request that fills the address box and a background polygon test that finds
 * the client's zone. The request button then takes one of two paths. With a known zone, it opens
 * DialogZonas, and onActivityResult adds the chosen destination and fare. Without one, a
 * confirmation dialog lets the client continue anyway. Both paths push FragListaTaxistas with the
 * filled SolicitudServicio.
 */
package com.renrirex.apptaxi.cliente.body;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.db.GALugares;
import com.renrirex.apptaxi.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Tarifa;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.apptaxi.cliente.util.IMyAdapter;
import com.renrirex.apptaxi.cliente.util.IMyLocation;
import com.renrirex.apptaxi.cliente.util.MapContainer;
import com.renrirex.apptaxi.cliente.util.MyAdapter;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Tools;
import com.renrirex.transportateperu.cliente.body.DialogZonas;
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
 * Extends SupportMapFragment so the Google map view can be placed inside this fragment's own
 * layout, and acts as the click, list-item and location callback for itself.
 */
public class FragServicioBackup extends SupportMapFragment implements View.OnClickListener, IMyLocation, AdapterView.OnItemClickListener {

    /**
     * Both request objects are built on first use and then reused with new parameters for later
     * calls.
     */
    MyHttpRequest MHR_GETDIRECION, MHR_LUGARES;

    View ViewRoot;

    Button btnLugaresCercanos, btnSolicitarServicio;
    EditText etDireccion;
    ListView lvLugaresCercanos;
    ImageView ivLugaresCercanos;
    ProgressBar pbLugaresCercanos;
    Gson mGson;
    TextView tvZona, tvTitulo;

    /**
     * Stays null until a zone lookup succeeds; the request button branches on it.
     */
    Zona ZonaDelCliente = null;
    /**
     * The most recently started zone lookup, kept so a newer lookup can cancel it.
     */
    AsyncTask LoclizarZona;
    MapContainer MC;
    /**
     * Holds either the map camera's center or the last GPS fix, whichever came last.
     */
    LatLng CurrentLocation;
    /**
     * lockUp and lockMove are set by the camera listener and read by the drag-stop listener. A
     * lookup runs on drag stop only if the camera moved after the drag began.
     */
    boolean lockUp, lockMove;

    // MANEJAR UTILIZADO PARA MOSTRAR LA LISTA DE TAXISTAS DISPONIBLES, Y DATOS DEL SERVICIO
    SolicitudServicio DS;

    /**
     * Filled by the last nearby-places search; row positions in lvLugaresCercanos index into this
     * list.
     */
    ArrayList<GALugares> GALUGARES;
    DialogZonas Dzonas;
    /**
     * Built once, on the first request made without a known zone, and reused after that.
     */
    AlertDialog DialogZonaDesconocida;
    boolean flag_showdialog = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v("---->", ">onCreateView FragServicio " + System.currentTimeMillis());

        // The map view from SupportMapFragment is not returned directly; it is nested inside this
        // layout below.
        ViewRoot = inflater.inflate(R.layout.tc_frag_servicio, null);
        tvZona = (TextView) ViewRoot.findViewById(R.id.tvZona);

        MC = (MapContainer) ViewRoot.findViewById(R.id.ll_mapcontainer);
        // Inserting at index 0 puts the map first among MapContainer's children, so it is drawn
        // beneath any views declared in the layout.
        MC.addView(super.onCreateView(inflater, container, savedInstanceState), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        tvTitulo = (TextView) ViewRoot.findViewById(R.id.tvTitulo);

        ivLugaresCercanos = (ImageView) ViewRoot.findViewById(R.id.ivLugaresCercanos);
        pbLugaresCercanos = (ProgressBar) ViewRoot.findViewById(R.id.pbLugaresCercanos);

        lvLugaresCercanos = (ListView) ViewRoot.findViewById(R.id.lvLugaresCercanos);
        lvLugaresCercanos.setOnItemClickListener(this);

        btnLugaresCercanos = (Button) ViewRoot.findViewById(R.id.btnLugaresCercanos);
        btnLugaresCercanos.setOnClickListener(this);
        etDireccion = (EditText) ViewRoot.findViewById(R.id.etDireccion);

        btnSolicitarServicio = (Button) ViewRoot.findViewById(R.id.btnSolicitarServicio);
        btnSolicitarServicio.setOnClickListener(this);
        ViewRoot.findViewById(R.id.btnPosicion).setOnClickListener(this);

        mGson = new Gson();

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.v("FragServicio", "onViewCreated");

        // Map setup waits for the map to load; only then is this fragment registered for GPS
        // updates, so onGetLocation never runs before the map exists.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mymap) {
                // Built-in location, compass and zoom controls are turned off; positioning is
                // handled by the btnPosicion button and the draggable center instead.
                getMap().getUiSettings().setMyLocationButtonEnabled(false);
                getMap().setMyLocationEnabled(false);
                getMap().getUiSettings().setCompassEnabled(false);
                getMap().getUiSettings().setZoomControlsEnabled(false);

                ((RootNewCliente) getActivity()).setIMyLocation(FragServicioBackup.this);
                ((RootNewCliente) getActivity()).turnOnGPS();

                // Each camera change updates CurrentLocation and the activity's MyLatlon. Address
                // and zone lookups run only for moves not caused by touch, and only after a quiet
                // gap.
                mymap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    // Starting at Long.MIN_VALUE makes MIN_VALUE + 500 fall far below any real
                    // time, so the first camera change always passes the gap check.
                    private long lastCallMs = Long.MIN_VALUE;
                    private int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Both flags are raised on every change, so after onDragStart clears
                        // lockMove, any movement during the drag re-arms the drag-stop lookup.
                        lockUp = true;
                        lockMove = true;
                        long snap = System.currentTimeMillis();

                        // SI NO HA PASADO AL MENOS 500 MILISEGUNDOS NO SE HACE NADA

                        CurrentLocation = cameraPosition.target;
                        ((RootNewCliente) getActivity()).MyLatlon = CurrentLocation;

                        if (!MC.ismMapIsTouched()) {
                            // Example: a change at 10000 ms proceeds and records 10000. A change
                            // at 10200 ms finds 10500 > 10200 and returns after recording 10200. A
                            // steady stream of changes less than 500 ms apart is therefore skipped
                            // until a pause.
                            if (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS > snap) {
                                lastCallMs = snap;
                                lockMove = false;
                                return;
                            }

                            lockMove = true;

                            // A latitude or longitude of exactly zero is treated as no position
                            // yet, and no lookups are sent.
                            if (CurrentLocation != null && CurrentLocation.latitude != 0 && CurrentLocation.longitude != 0) {

                                FragServicioBackup.this.getDirecciocFromGoogle(CurrentLocation);

                                FragServicioBackup.this.localizarZonaActualDelCliente();

                            }
                        }
                        lastCallMs = snap;
                    }
                });

                // While the user is dragging, the camera listener skips lookups because the map is
                // touched. This listener runs them once when the drag ends.
                FragServicioBackup.this.MC.setOnMapDragListener(new MapContainer.onMapDragLister() {
                    @Override
                    public void onDragStart() {
                        lockMove = false;
                    }

                    @Override
                    public void onDragStop() {
                        if (CurrentLocation != null) {
                            // Clearing both flags here means a second drag stop with no camera
                            // movement in between sends no duplicate requests.
                            if (lockUp && lockMove && CurrentLocation.latitude != 0 && CurrentLocation.longitude != 0) {
                                lockUp = false;
                                lockMove = false;
                                getDirecciocFromGoogle(CurrentLocation);
                                localizarZonaActualDelCliente();
                            }
                        }
                    }
                });
            }
        });


        // One SolicitudServicio is made per view creation and filled in step by step by the
        // request button, the dialog handlers and onActivityResult before it is handed on.
        DS = new SolicitudServicio();
        DS.setIdCliente(new SPCliente(getActivity()).getIdcliente());
    }

    /**
     * Sends a reverse-geocode request for ll and writes the first comma-separated part of the best
     * match's formatted address into etDireccion, or shows an unavailable hint.
     */
    private void getDirecciocFromGoogle(LatLng ll) {
        Bundle B = new Bundle();
        // get address from Location
        if (ll == null)
            Log.v("---->getDirFromGoogle", "LL NULL");
        else
            Log.v("---->getDirFromGoogle", "Lat : " + ll.latitude + " | Lon : " + ll.longitude);
        // The point is sent as "lat,lng", for example "-12.05,-77.04".
        B.putString("latlng", ll.latitude + "," + ll.longitude);
        B.putString("sensor", "false");
        if (MHR_GETDIRECION == null) {
            MHR_GETDIRECION = new MyHttpRequest("https://maps.googleapis.com/maps/api/geocode/json", MyHttpRequest.HttpRequestType.GET, getActivity()) {

                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                    String direccion = null;
                    try {
                        // Example: "Av. Arequipa 100, Lima, Peru" splits on commas to "Av.
                        // Arequipa 100". An empty results array makes getJSONObject(0) throw
                        // JSONException, which leaves direccion null.
                        direccion = new JSONObject(responsebody).getJSONArray("results").getJSONObject(0).getString("formatted_address").split(",")[0];
                    } catch (JSONException e) {
                        Log.e("JE", "" + e.getMessage());
                    }
                    if (direccion != null) {
                        FragServicioBackup.this.etDireccion.setText(direccion);
                        FragServicioBackup.this.etDireccion.setHint("");
                    } else {
                        FragServicioBackup.this.etDireccion.setHint("Direccion no disponible.");
                        FragServicioBackup.this.etDireccion.setText("");
                    }
                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {
                    FragServicioBackup.this.etDireccion.setText("");
                    FragServicioBackup.this.etDireccion.setHint("Direccion no disponible.");
                }
            };
            MHR_GETDIRECION.showResponseinlog(false);
        } else {
            // The existing request object is reused for later points; cancelRequest is called on
            // it before the new parameters are set and it is sent again.
            MHR_GETDIRECION.cancelRequest();
        }
        MHR_GETDIRECION.setParams(B);
        MHR_GETDIRECION.sendRequest();
    }

    /**
     * Handles a single fix. GPS is turned off and this listener is removed at once. The camera is
     * centered on the fix at zoom 14, and the zone lookup starts.
     */
    @Override
    public void onGetLocation(Location location) {

        Log.v("---->onGetLocation", "Lat : " + location.getLatitude() + " | Lon : " + location.getLongitude());

        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        LatLng NewLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // MOVE MAP TO LOCATION
        CameraPosition cameraPosition = new CameraPosition.Builder().target(NewLocation).zoom(14).build();
        // moveCamera also triggers the camera-change listener, which may send the address request
        // for the new center.
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        CurrentLocation = NewLocation;

        // Called directly because the camera listener may skip its own lookup under the 500 ms gap
        // check.
        localizarZonaActualDelCliente();

    }

    /**
     * Clears the current zone, then tests CurrentLocation against each stored zone polygon on a
     * background thread. The label shows the result when it finishes.
     */
    private void localizarZonaActualDelCliente() {
        Log.v("--->localizarZonaActual", "called");
        // Reset first, so the request button treats the zone as unknown until this lookup
        // finishes.
        ZonaDelCliente = null;
        tvZona.setText("Localizando...");
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older, slower
        // lookup cannot overwrite the label for the newer point.
        if (LoclizarZona != null && (LoclizarZona.getStatus() == AsyncTask.Status.RUNNING || LoclizarZona.getStatus() == AsyncTask.Status.PENDING))
            LoclizarZona.cancel(true);
        if (CurrentLocation != null) {
            Log.v("->localizarZonaActual", "Lat : " + CurrentLocation.latitude + " | Lon : " + CurrentLocation.longitude);

            LoclizarZona = new AsyncTask<LatLng, Integer, Zona>() {

                @Override
                protected Zona doInBackground(LatLng... ll) {

                    Zona zona = null;
                    ArrayList<LatLng> coordenadas = null;
                    if (FragServicioBackup.this.getActivity() != null) {
                        // Zones are tried in MyZonas order, and the first polygon containing the
                        // point wins, so overlapping zones resolve to the earlier entry.
                        for (Zona Z : ((MyApplication) getActivity().getApplication()).MyZonas) {
                            if (Z != null) {
                                if (FragServicioBackup.this.getActivity() != null)
                                    coordenadas = ((MyApplication) FragServicioBackup.this.getActivity().getApplication()).getMyDb().getCoordenadas(Z.getIdLugar());
                                // With geodesic false, PolyUtil treats polygon edges as rhumb
                                // lines rather than great-circle arcs.
                                if (coordenadas != null && PolyUtil.containsLocation(ll[0], coordenadas, false)) {
                                    zona = Z;
                                    break;
                                }
                            }
                        }
                    }
                    return zona;
                }

                @Override
                protected void onPostExecute(Zona zona) {
                    if (zona != null) {
                        ZonaDelCliente = zona;
                        tvZona.setText(ZonaDelCliente.getLugar());
                    } else {
                        // ZonaDelCliente stays null here, so the request button will open the
                        // unknown-zone dialog.
                        tvZona.setText("Zona no localizada");
                    }
                }
            }.execute(CurrentLocation);
        } else {
            Log.v("--->localizarZonaActual", "current location null");
        }
    }

    /**
     * Stops GPS and removes this fragment as the location listener, so the activity does not call
     * into a detached fragment.
     */
    @Override
    public void onDetach() {
        ((RootNewCliente) getActivity()).turnOffGPS();
        ((RootNewCliente) getActivity()).setIMyLocation(null);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPosicion: {
                ((RootNewCliente) getActivity()).setIMyLocation(this);
                ((RootNewCliente) getActivity()).turnOnGPS();
                break;
            }
            // The button toggles the nearby-places list: a hidden list starts a search, and a
            // visible list is hidden.
            case R.id.btnLugaresCercanos: {
                // No position is known before the first camera change or GPS fix.
                if (CurrentLocation == null) return;
                if (lvLugaresCercanos.getVisibility() == View.GONE) {
                    if (MHR_LUGARES == null) {


                        MHR_LUGARES = new MyHttpRequest("https://maps.googleapis.com/maps/api/place/nearbysearch/json", MyHttpRequest.HttpRequestType.GET) {
                            @Override
                            public void onResponseSuccess(String responsebody, ResponseWork responsework) {

                                try {
                                    JsonElement jsonElement = new JsonParser().parse(responsebody).getAsJsonObject().get("results").getAsJsonArray();
                                    String lista = jsonElement.toString();
                                    GALUGARES = new Gson().fromJson(lista, new TypeToken<List<GALugares>>() {
                                    }.getType());

                                    lvLugaresCercanos.setAdapter(new MyAdapter(new IMyAdapter() {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            if (convertView == null)
                                                convertView = getActivity().getLayoutInflater().inflate(R.layout.item, null);

                                            ((TextView) convertView).setText(GALUGARES.get(position).getName());
                                            return convertView;
                                        }
                                    }, GALUGARES));
                                    lvLugaresCercanos.setVisibility(View.VISIBLE);

                                } catch (JsonParseException e) {
                                    Toast.makeText(FragServicioBackup.this.getActivity(), "Ex " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                // Success and failure both restore the button and icon that were
                                // swapped for the progress bar before sending.
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                            }

                            @Override
                            public void onResponseFailed(ResponseWork responsework) {
                                btnLugaresCercanos.setEnabled(true);
                                ivLugaresCercanos.setVisibility(View.VISIBLE);
                                pbLugaresCercanos.setVisibility(View.GONE);
                                Toast.makeText(FragServicioBackup.this.getActivity(), "Error al obtener los lugares. " + responsework.getResponseExceptionMessage(), Toast.LENGTH_SHORT).show();
                            }
                        };
                    }
                    // The button stays disabled while the search is in flight, so repeated taps
                    // cannot start overlapping requests.
                    btnLugaresCercanos.setEnabled(false);
                    ivLugaresCercanos.setVisibility(View.GONE);
                    pbLugaresCercanos.setVisibility(View.VISIBLE);
                    Bundle B = new Bundle();
                    B.putString("location", CurrentLocation.latitude + "," + CurrentLocation.longitude);
                    // The Places nearby search radius is in meters, so this searches within 300 m
                    // of the map center.
                    B.putString("radius", "300");
                    B.putString("key", "YOUR_PLACES_API_KEY");
                    MHR_LUGARES.setParams(B);
                    MHR_LUGARES.sendRequest();

                } else {
                    lvLugaresCercanos.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.btnSolicitarServicio: {
                // With a known zone, origin fields are filled and DialogZonas opens with the zone.
                // Request code 1111 routes its result back to onActivityResult.
                if (ZonaDelCliente != null) {
                    if (flag_showdialog) {
                        flag_showdialog = false;
                        DS.setRefOrigin(etDireccion.getText().toString());
                        DS.setOrigin(ZonaDelCliente.getIdLugar());
                        DS.setTypeService("0");
                        DS.setReserve("0");
                        Bundle B = new Bundle();
                        B.putSerializable("zona", ZonaDelCliente);
                        DialogZonas DZ = DialogZonas.newIntent(B);
                        DZ.setTargetFragment(this, 1111);
                        DZ.show(getFragmentManager(), "dialog_zonas");
                        flag_showdialog = true;
                    }
                } else {
                    // In this dialog, CONTINUAR is the negative button and CANCELAR the positive
                    // one. Only the negative case is handled in DOCL, so CANCELAR just dismisses
                    // the dialog.
                    if (DialogZonaDesconocida == null) {
                        DialogZonaDesconocida = new AlertDialog.Builder(getActivity().getWindow().getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage("")
                                .setTitle("Zona no localizada")
                                .setMessage("Selecione continuar para solicitar un taxi, o cancelar para ubicarce en una zona conocida.")
                                .setNegativeButton("CONTINUAR", DOCL)
                                .setPositiveButton("CANCELAR", DOCL)
                                .create();
                    }
                    DialogZonaDesconocida.show();


                }
                break;
            }
        }
    }

    // DialogInterface.OnClickListener de DialogZonaDesconocida
    DialogInterface.OnClickListener DOCL = new DialogInterface.OnClickListener() {
        // Fills the request with fixed "Zona no localizada" origin and destination, the map center
        // from the activity and a cost of "0.00". It then pushes the taxi list onto the back
        // stack.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE: { // CONTINUAR
                    DS.setRefOrigin(etDireccion.getText().toString());
                    DS.setOrigin("Zona no localizada");
                    DS.setTypeService("0");
                    DS.setReserve("0");
                    DS.setDestine("Zona no localizada");
                    DS.setRefDestine("-");
                    // MyLatlon is the camera center written by the camera-change listener, not
                    // necessarily the GPS fix.
                    DS.setLatitud("" + ((RootNewCliente) getActivity()).MyLatlon.latitude);
                    DS.setLongitud("" + ((RootNewCliente) getActivity()).MyLatlon.longitude);
                    DS.setCosto("0.00");

                    Bundle B = new Bundle();
                    B.putSerializable("detalle", DS);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.content_fragments, FragListaTaxistas.onNewInstance(B), FragListaTaxistas.class.getSimpleName())
                            .addToBackStack(FragServicioBackup.class.getSimpleName() + "_back")
                            .commit();
                    break;
                }
            }
        }
    };

    /**
     * Completes the request after DialogZonas returns: the chosen zone becomes the destination,
     * and the fare amount sets the cost before the taxi list opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1111: {
                // 200 is the success code this screen expects from DialogZonas; any other code
                // leaves the request unchanged and opens nothing.
                if (resultCode == 200) {
                    Tarifa T = (Tarifa) data.getSerializableExtra("tarifa");
                    Zona Z = (Zona) data.getSerializableExtra("zona");
                    DS.setDestine(Z.getIdLugar());
                    DS.setRefDestine("-");
                    DS.setLatitud("" + ((RootNewCliente) getActivity()).MyLatlon.latitude);
                    DS.setLongitud("" + ((RootNewCliente) getActivity()).MyLatlon.longitude);
                    DS.setCosto(Tools.getMontoTarifa(getActivity(), T.getMonto(), new SPCliente(getActivity())));

                    Bundle B = new Bundle();
                    B.putSerializable("detalle", DS);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.content_fragments, FragListaTaxistas.onNewInstance(B), FragListaTaxistas.class.getSimpleName())
                            .addToBackStack(FragServicioBackup.class.getSimpleName() + "_back")
                            .commit();
                }
                break;
            }
        }
    }

    /**
     * Copies the tapped place's name into the address box and hides the list. The position maps
     * straight into GALUGARES because the adapter was built from that list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        etDireccion.setText(GALUGARES.get(position).getName());
        lvLugaresCercanos.setVisibility(View.GONE);
    }
}
