/*
 * Shows the client's view of one taxi request, with a map plus the driver's details, from waiting
 * for the driver to accept, through the driver's approach, to the start and end of the ride.
 * onCreateView reads the driver and the pickup point from the arguments. onViewCreated starts the
 * countdown and, once the map is ready, replays any status already stored in the arguments. After
 * that, the public update methods advance the screen. The flags BServicioEnCamino and
 * BServicioIniciado record how far the ride has progressed, and updateTaxistaLocalizacion draws
 * the map according to them.
 */
package com.renrirex.apptaxi.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.db.SolicitudServicio;
import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.apptaxi.cliente.servicio.ServicioNodeJs;
import com.renrirex.apptaxi.cliente.util.MapContainer;
import com.renrirex.apptaxi.cliente.util.Urls;
import com.renrirex.transportateperu.cliente.body.FragCalificar;
import com.renrirex.transportateperu.cliente.body.FragPagoConTarjeta;
import com.renrirex.transportateperu.cliente.body.FragServicio;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

/**
 * Subclasses the support map fragment but returns its own layout: the map view created by the
 * superclass is inserted into the MapContainer from that layout, so getMap and getMapAsync still
 * work on the embedded map.
 */
public class FragEsperandoConfirmacion extends SupportMapFragment implements View.OnClickListener {

	View ViewRoot;

	MapContainer MC;
	TextView tvTituloServicio,tvContador,tvEsperandoRespuesta,tvDistancia,tvTiempo,barEnServicio;
	Button btnCancelar, btnLlamarTaxista;

	TextView tvNombre, tvPlaca, tvColor, tvAuto;
	ImageView ivTaxista;
	RatingBar rbCal;


	LinearLayout llPopEnCamino,llPopCercano,llPopHaLlegado,llPopServicioInciado,llEsperando,llEnCamino;

	LatLng LLTAxista;
	LatLng LLOrigen;
	Taxista TAXISTA;
	Marker MCli;
	SolicitudServicio SS;

	/**
	 * Distance in meters and time in epoch seconds from the previous location update with a known
	 * distance; 0 means no previous sample, so no arrival time is estimated yet.
	 */
	float last_distance = 0;
	long last_time = 0;
	/**
	 * One-shot guard so the "driver nearby" popup and its sound fire at most once per fragment
	 * instance.
	 */
	boolean flag_cercano = true;

	/**
	 * Set when the ride starts ("1" in updateInicializarFinalizarServicio); from then on the map
	 * follows only the taxi.
	 */
	boolean BServicioIniciado = false;
	/**
	 * Set when the driver accepts ("1" in updateRespuesta); distance and arrival time are computed
	 * only after this.
	 */
	boolean BServicioEnCamino = false;

	Picasso PIC;

	MediaPlayer player;

	FrameLayout flEnCamino;

    /**
     * The "taxista" argument is required; "solicitud", "updaterespuesta" and
     * "updateinicializarfinalizar" are optional and are read later in this class.
     */
    public static FragEsperandoConfirmacion onNewInstance(Bundle b){
		FragEsperandoConfirmacion F = new FragEsperandoConfirmacion();
		F.setArguments(b);
		return F;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the container passed in is used only to create the superclass
		// map view.
		ViewRoot = inflater.inflate(R.layout.tc_frag_esperandoconfirmacion, null);
		MC = (MapContainer) ViewRoot.findViewById(R.id.ll_mapcontainer);

		// Index 0 places the map first in the container, below any views the layout already puts
		// there.
		MC.addView(super.onCreateView(inflater, container, savedInstanceState), 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		barEnServicio = (TextView) ViewRoot.findViewById(R.id.tvBarraEnServicio);
		ivTaxista = (ImageView) ViewRoot.findViewById(R.id.ivTaxista);
		rbCal = (RatingBar)ViewRoot.findViewById(R.id.rbCalif);
		flEnCamino = (FrameLayout)ViewRoot.findViewById(R.id.flEnCamino);

		llEsperando = (LinearLayout)ViewRoot.findViewById(R.id.llEsperando);
		llEnCamino = (LinearLayout)ViewRoot.findViewById(R.id.llEnCamino);

		llPopHaLlegado = (LinearLayout)ViewRoot.findViewById(R.id.ll_pop_llego);
		llPopCercano = (LinearLayout)ViewRoot.findViewById(R.id.ll_pop_cerca);
		llPopEnCamino = (LinearLayout)ViewRoot.findViewById(R.id.ll_pop_encamino);
		llPopServicioInciado = (LinearLayout) ViewRoot.findViewById(R.id.ll_pop_iniciado);

		tvEsperandoRespuesta =(TextView) ViewRoot.findViewById(R.id.tvEsperandoRespuesta);

		tvDistancia = (TextView) ViewRoot.findViewById(R.id.tvDistancia);
		tvTiempo = (TextView) ViewRoot.findViewById(R.id.tvTiempo);

		tvTituloServicio = (TextView) ViewRoot.findViewById(R.id.tvTituloServicio);
		tvContador = (TextView) ViewRoot.findViewById(R.id.tvContador);

		btnCancelar = (Button) ViewRoot.findViewById(R.id.btnCancelar);
		btnCancelar.setOnClickListener(this);

		btnLlamarTaxista = (Button) ViewRoot.findViewById(R.id.btnLlamarTaxita);
		btnLlamarTaxista.setOnClickListener(this);

		ViewRoot.findViewById(R.id.btnLlamarTaxita2).setOnClickListener(this);

		tvNombre = (TextView) ViewRoot.findViewById(R.id.tvNombre);
		tvPlaca = (TextView) ViewRoot.findViewById(R.id.tvPlaca);
		tvColor = (TextView) ViewRoot.findViewById(R.id.tvColor);
		tvAuto = (TextView) ViewRoot.findViewById(R.id.tvAuto);

		// getSerializable returns null when "taxista" is absent, so the field reads below would
		// throw a NullPointerException; the caller must always supply it.
		TAXISTA= (Taxista) getArguments().getSerializable("taxista");
		tvNombre.setText(TAXISTA.name+" "+TAXISTA.lastName);
		tvPlaca.setText(TAXISTA.nroPlaca);
		tvColor.setText(TAXISTA.color);
		tvAuto.setText(TAXISTA.marca+" - "+TAXISTA.modelo);
		rbCal.setRating(TAXISTA.calification);

		// Coordinates arrive as two strings, latitude then longitude. If parsing fails, LLTAxista
		// stays null and the map falls back to showing only the pickup point.
		if(TAXISTA.coordinates != null && TAXISTA.coordinates.length == 2) {
			try {
				double lat = Double.parseDouble(TAXISTA.coordinates[0]);
				double lon = Double.parseDouble(TAXISTA.coordinates[1]);
				Log.v("Lat lon taxita", ">" + lat + " , " + lon);
				LLTAxista = new LatLng(lat, lon);
			} catch (NumberFormatException nfe) {
				Log.e("Lat lon taxita", ">" + nfe.getMessage());
			}
		}
		// The pickup point comes from the request when one is passed, otherwise from the driver's
		// origin fields; if neither parses, LLOrigen stays null and nothing is drawn on the map.
		if(getArguments().containsKey("solicitud")){
			SS = (SolicitudServicio)getArguments().getSerializable("solicitud");
			try {
				double lat = Double.parseDouble(SS.latitud);
				double lon = Double.parseDouble(SS.longitud);
				Log.v("Lat lon Recoger sol", ">" + lat + " , " + lon);
				LLOrigen = new LatLng(lat, lon);
			} catch (NumberFormatException nfe) {
				Log.e("Lat lon Recoger", ">" + nfe.getMessage());
			}
		}else if(TAXISTA.latOrigen != null && TAXISTA.lonOrigen != null) {
			try {
				double lat = Double.parseDouble(TAXISTA.latOrigen);
				double lon = Double.parseDouble(TAXISTA.lonOrigen);
				Log.v("Lat lon Recoger tax", ">" + lat + " , " + lon);
				LLOrigen = new LatLng(lat, lon);
			} catch (NumberFormatException nfe) {
				Log.e("Lat lon Recoger", ">" + nfe.getMessage());
			}
		}

		return ViewRoot;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		PIC = Picasso.with(getActivity());

		// If the photo URL fails to load, the bundled driver drawable is shown instead.
		PIC.load(Urls.imagenestaxistas+TAXISTA.photo)
				.error(R.drawable.conductor)
				.into(ivTaxista);

		// MediaPlayer.create returns null if the sound cannot be loaded, which is why every start
		// and pause call checks for null first.
		player = MediaPlayer.create(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName()+"/" + R.raw.alerta));

		// Starts the acceptance countdown; each tick comes back through updateContador. The cast
		// requires the host activity to be a RootNewCliente, and the request is skipped while its
		// NJS field is null.
		Intent I = new Intent(getActivity(),ServicioNodeJs.class);
		I.setAction("START_CONTADOR");

		if((((RootNewCliente)getActivity()).NJS != null))
			((RootNewCliente)getActivity()).NJS.doAction(I);

		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {

				// Saved status is replayed only after the map exists, because the update methods
				// change views and redraw markers. For a ride that has already started, acceptance
				// ("1") is applied first so the en-route layout is set before the ride-started
				// state.
				if(getArguments().containsKey("updaterespuesta")){
					updateRespuesta(getArguments().getString("updaterespuesta"));
				}else if(getArguments().containsKey("updateinicializarfinalizar")){
					updateRespuesta("1");
					updateInicializarFinalizarServicio(getArguments().getString("updateinicializarfinalizar"));
				}
				// Passing null redraws using the stored driver position; without one, only the
				// pickup marker is placed and centered at zoom 14.
				if( LLTAxista != null) {
					updateTaxistaLocalizacion(null);
				}
				else if(LLOrigen!= null){
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(LLOrigen)
							.zoom(14)
							.build();
					getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

					getMap().addMarker(new MarkerOptions()
							.position(LLOrigen)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cliente))
							.title("Usted esta aqui."));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("especonfimacion", "onresume");
	}

	@Override
	public void onPause() {
		Log.v("esperconfimracion","onpause");
		super.onPause();
	}

	/**
	 * A non-null argument replaces the stored driver position, and null redraws from the last
	 * known one. Each call clears every marker and draws again. After the ride starts, only the
	 * taxi is shown, centered. Before that, the client and the taxi are both shown, with the
	 * camera fitted to include both.
	 */
	public void updateTaxistaLocalizacion(LatLng ubicacion){
		if(ubicacion != null)
			LLTAxista = ubicacion;

		if( LLTAxista != null && getMap() != null) {
			getMap().clear();
			if(BServicioIniciado) {

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(LLTAxista)
						.zoom(14)
						.build();

				getMap().addMarker(new MarkerOptions()
						.position(LLTAxista)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_compartido))
						.title("Taxi en camino"));
				getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
			else if(LLOrigen != null){
				// Kept so updateInicializarFinalizarServicio can remove the client marker when the
				// ride starts.
				MCli = getMap().addMarker(new MarkerOptions()
						.position(LLOrigen)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cliente))
						.title("Usted esta aqui"));


				getMap().addMarker(new MarkerOptions()
						.position(LLTAxista)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_conductor))
						.title("Taxi en camino"));

				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				builder.include(LLOrigen);
				builder.include(LLTAxista);

				LatLngBounds bounds = builder.build();

				int padding = 100; // offset from edges of the map in pixels
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

				getMap().moveCamera(cu);
				if(!BServicioIniciado && BServicioEnCamino) {

					float[] result = new float[4];

					// The straight-line distance in meters goes into result[0]. For example, 850
					// gives "850 m", and 1234 gives "1.23 Km" in a locale that uses a dot, because
					// String.format follows the default locale.
					Location.distanceBetween(LLOrigen.latitude, LLOrigen.longitude, LLTAxista.latitude, LLTAxista.longitude, result);
					if (result != null && result.length > 0) {
						if (result[0] < 1000)
							tvDistancia.setText((int) result[0] + " m");
						else
							tvDistancia.setText(String.format("%.2f", result[0] / 1000f) + " Km");

						// Seconds, matching the unit of last_time.
						long current_time = System.currentTimeMillis() / 1000;

						// estimate arrival time from the speed between the last two positions
						if (last_time > 0 && last_distance > 0) {
							// Speed is the change in distance over elapsed time. Example: 1500 m,
							// then 1200 m after 30 s, gives 300/30 = 10 m/s, so 1200/10 = 120 s
							// and the label reads "2 min". The absolute value keeps the speed
							// positive even when the taxi moves away.
							float delta_distance = Math.abs(last_distance - result[0]);
							Log.v("Tiempo de llegada", "distancia >" + delta_distance);
							if (delta_distance != 0) {
								long delta_time = current_time - last_time;
								Log.v("Tiempo de llegada", "D t >" + delta_time);
								float speed = delta_distance / delta_time;
								Log.v("Tiempo de llegada", "m/s >" + speed);
								float come_time = result[0] / speed;
								Log.v("Tiempo de llegada", "t >" + come_time);

								if (come_time > 3600)
									tvTiempo.setText((int) come_time / 3600 + " hor");
								else if (come_time > 60)
									tvTiempo.setText((int) come_time / 60 + " min");
								else if (come_time <= 60)
									tvTiempo.setText((int) come_time + " seg");
							} else {

								Log.v("Tiempo de lleagada", "misma poscicon");
							}

						}
						// Stored on every update, including the first, so the next update has a
						// baseline to compare against.
						last_time = current_time;
						last_distance = result[0];
						// Below 80 meters, the nearby popup is shown once and the flag blocks any
						// repeat.
						if (flag_cercano && result[0] < 80) {
							flag_cercano = false;
							showPopCercano();
						}
					}
				}
			}
		}

	}

	/**
	 * A tap hides the popup and clears its listener, so it stays hidden until it is shown again.
	 */
	public void showPopEnCamino(){
		llPopEnCamino.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llPopEnCamino.setOnClickListener(null);
				llPopEnCamino.setVisibility(View.GONE);
			}
		});
		llPopEnCamino.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the en-route popup first, so the two never show together, then plays the alert sound
	 * until the user taps to dismiss.
	 */
	public void showPopCercano(){
		llPopEnCamino.setOnClickListener(null);
		llPopEnCamino.setVisibility(View.GONE);

		llPopCercano.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llPopCercano.setOnClickListener(null);
				llPopCercano.setVisibility(View.GONE);
				if(player != null) {
					// Paused and rewound, not stopped, so the next popup can start it again.
					player.pause();
					player.seekTo(0);
				}
			}
		});
		llPopCercano.setVisibility(View.VISIBLE);
		if(player != null)
			player.start();
	}

	/**
	 * Replaces the nearby popup, if still visible, with the ride-started notice. No sound is
	 * played here.
	 */
	public void showPopServicioIniciado(){

		llPopCercano.setOnClickListener(null);
		llPopCercano.setVisibility(View.GONE);
		llPopServicioInciado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llPopServicioInciado.setOnClickListener(null);
				llPopServicioInciado.setVisibility(View.GONE);
			}
		});
		llPopServicioInciado.setVisibility(View.VISIBLE);
	}

	/**
	 * Same pattern as the nearby popup: it shows the arrival notice and starts the alert, and a
	 * tap hides it and rewinds the sound.
	 */
	public void showPopupTaxistaLlego(){

		llPopHaLlegado.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				llPopHaLlegado.setOnClickListener(null);
				llPopHaLlegado.setVisibility(View.GONE);
				if(player != null) {
					// Paused and rewound, not stopped, so the next popup can start it again.
					player.pause();
					player.seekTo(0);
				}
			}
		});
		llPopHaLlegado.setVisibility(View.VISIBLE);
		if(player != null)
			player.start();
	}

	/**
	 * "1" marks the ride as started. "2" clears the driver stored through NJS and moves to the
	 * rating screen, passing the same driver along. Any other value does nothing.
	 */
	public void updateInicializarFinalizarServicio(String respuesta){

		if(respuesta.equals("1")) {
			btnCancelar.setVisibility(View.GONE);
            barEnServicio.setVisibility(View.VISIBLE);
			tvTituloServicio.setText("Servicio Iniciado");
			flEnCamino.setVisibility(View.GONE);
			BServicioIniciado = true;
			// Removing the client marker here takes effect right away; later redraws skip it
			// because BServicioIniciado is now true.
			if (MCli != null)
				MCli.remove();
			showPopServicioIniciado();
		}else if(respuesta.equals("2")){
			if((((RootNewCliente)getActivity()).NJS != null))
				((RootNewCliente)getActivity()).NJS.storeTaxista(null);

			Bundle B = new Bundle();
			B.putSerializable("taxista",TAXISTA);

			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.replace(R.id.content_fragments, FragCalificar.onNewInstance(B),FragCalificar.class.getSimpleName())
					.commit();
		}
	}

	/**
	 * Replaces this screen with card payment. The float is autoboxed to Float, which is
	 * Serializable, so it can go into the bundle.
	 */
	public void pagarconTarjeta(float monto){
		Bundle B = new Bundle();
		B.putSerializable("taxista",TAXISTA);
		B.putSerializable("monto",monto);

		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.replace(R.id.content_fragments, FragPagoConTarjeta.onNewInstancer(B), FragPagoConTarjeta.class.getSimpleName())
				.commit();
	}

	/**
	 * Every response stops the countdown and is forwarded with the request. "1" switches to the
	 * en-route layout and enables the distance estimate. "0" tells the user and leaves this
	 * screen. Other values only stop the countdown.
	 */
	public void updateRespuesta(String respuesta){
		Intent I = new Intent(getActivity(),ServicioNodeJs.class);
		I.setAction("STOP_CONTADOR");
		I.putExtra("respuesta",respuesta);
		if((((RootNewCliente)getActivity()).NJS != null))
			((RootNewCliente)getActivity()).NJS.doAction(I);

		if(respuesta.equals("1")){
			BServicioEnCamino = true;
			tvTituloServicio.setText("Taxista en camino");
			tvEsperandoRespuesta.setVisibility(View.GONE);
			llEsperando.setVisibility(View.GONE);
			llEnCamino.setVisibility(View.VISIBLE);
			showPopEnCamino();
		}
		else if(respuesta.equals("0")) {
			Toast.makeText(getActivity(), "El conductor no pudo aceptar su solicitud.", Toast.LENGTH_SHORT).show();
			// With an empty back stack there is nothing to return to, so the service-selection
			// screen replaces this one; otherwise the previous screen is restored at once.
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
						.commit();
			} else {
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}

	/**
	 * "fin" means the countdown ran out: the request is aborted with tipo "1", and the screen is
	 * left the same way as for a rejection. Any other value is shown as the remaining time,
	 * unchanged.
	 */
	public void updateContador(String tiempo){
		if(tiempo.equals("fin")){
			Toast.makeText(getActivity(),"El tiempo se agoto selecione un nuevo conductor.",Toast.LENGTH_SHORT).show();
			Intent I = new Intent(getActivity(),ServicioNodeJs.class);
			I.setAction("ABORTAR_SOLICITUD");
			I.putExtra("idConductor",TAXISTA.idConductor);
			I.putExtra("tipo","1");
			if((((RootNewCliente)getActivity()).NJS != null)){
				((RootNewCliente)getActivity()).NJS.doAction(I);
			}
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
						.commit();
			} else {
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		}else {
			tvContador.setText(tiempo);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnCancelar:
				// Cancelling sends the same abort as a timeout but with tipo "2", so the two cases
				// can be told apart, then leaves the screen by the same back-stack rule.
				Intent I = new Intent(getActivity(),ServicioNodeJs.class);
				I.setAction("ABORTAR_SOLICITUD");
				I.putExtra("idConductor",TAXISTA.idConductor);
				I.putExtra("tipo","2");
				if((((RootNewCliente)getActivity()).NJS != null)){
					((RootNewCliente)getActivity()).NJS.doAction(I);
				}

				Log.v("backstack count", ">" + getActivity().getSupportFragmentManager().getBackStackEntryCount());
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().getSupportFragmentManager().beginTransaction()
							.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
							.replace(R.id.content_fragments, new FragServicio(),FragServicio.class.getSimpleName())
							.commit();
				} else {
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
				break;
			// Both call buttons behave the same. The number must be non-null and match the
			// platform phone pattern. ACTION_CALL dials directly, which needs the CALL_PHONE
			// permission.
			case R.id.btnLlamarTaxita2:
				if (TAXISTA.celPhone != null && Patterns.PHONE.matcher(TAXISTA.celPhone).matches()) {

					String uri = "tel:" + TAXISTA.celPhone;
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}else
					Toast.makeText(getActivity(), "Numero de celular no valido", Toast.LENGTH_SHORT).show();
				break;
			case R.id.btnLlamarTaxita:
				if (TAXISTA.celPhone != null && Patterns.PHONE.matcher(TAXISTA.celPhone).matches()) {

					String uri = "tel:" + TAXISTA.celPhone;
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					startActivity(intent);
				}else
					Toast.makeText(getActivity(), "Numero de celular no valido", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * True when popping the back stack would leave this activity with no earlier fragment to show.
	 */
	public boolean isBackStackEmpty(){
		Log.v("cantidad de frags",">"+getActivity().getSupportFragmentManager().getBackStackEntryCount());
		return getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0;
	}
}
