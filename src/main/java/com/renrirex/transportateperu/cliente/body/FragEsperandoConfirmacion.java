/*
 * Shows the client's screen while a taxi driver answers a ride request and then drives to the
 * pickup point: a map with the driver's details, a countdown, popups and a live distance and
 * arrival estimate. onCreateView reads the driver and an optional request from the arguments and
 * parses their coordinates into LLTAxista and LLOrigen. onViewCreated asks the activity's NJS
 * service to start the countdown, and once the map is ready it replays any state passed in the
 * arguments. The public update methods then receive answers, start or finish signals, driver
 * positions and countdown ticks. The flags BServicioEnCamino and BServicioIniciado decide what the
 * map draws, and each final outcome replaces content_fragments with FragServicio, FragCalificar or
 * FragPagoConTarjeta.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.util.MapContainer;
import com.renrirex.transportateperu.cliente.util.Urls;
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
 * Fragment con MAPA
 */
public class FragEsperandoConfirmacion extends SupportMapFragment implements View.OnClickListener {

    TextView tvEsperandoRespuesta;
    MapContainer MC;
    View ViewRoot;

    /**
     * Becomes true when the start signal "1" arrives in updateInicializarFinalizarServicio. From
     * then on the map shows only the taxi, and the distance and time estimate stops.
     */
    boolean BServicioIniciado=false;
    ImageView ivTaxista;
    Picasso PIC;
    RatingBar rbCal;
    Taxista TAXISTA;
    SolicitudServicio SS;
    TextView tvNombre,tvPlaca,tvColor,tvAuto,tvCaracteristicas;
    TextView tvDistancia , tvTiempo;
    FrameLayout flEnCamino;
    Button btnCancelar, btnLlamarTaxista;
    TextView tvContador;
    LinearLayout llEnCamino,llEsperando,llPopHaLlegado;
    LinearLayout llPopCercano,llPopEnCamino,llPopServicioInciado;

    /**
     * Holds the client's pickup marker so it can be removed when the service starts. It is
     * reassigned on each redraw that still shows the client.
     */
    Marker MCli;

    /**
     * Driver position from the "taxista" coordinates, replaced by each non-null location passed to
     * updateTaxistaLocalizacion. It stays null if the coordinates were missing or did not parse.
     */
    LatLng LLTAxista;
    /**
     * Pickup point, taken from the "solicitud" request when present, otherwise from the driver's
     * latOrigen/lonOrigen. It is null if neither parses.
     */
    LatLng LLOrigen;

    TextView barEnServicio;

    TextView tvTituloServicio;
    MediaPlayer player;

    /**
     * Previous distance in metres and time in epoch seconds. The arrival estimate derives a speed
     * from them, and zero means no earlier sample yet.
     */
    float last_distance=0 ;
    long last_time=0;

    /**
     * Factory that attaches the caller's bundle. onCreateView requires the key "taxista";
     * "solicitud", "updaterespuesta" and "updateinicializarfinalizar" are optional.
     */
    public static FragEsperandoConfirmacion onNewInstance(Bundle b){
        FragEsperandoConfirmacion F=new FragEsperandoConfirmacion();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the overlay layout and places the SupportMapFragment's own map view inside its
        // MapContainer.
        ViewRoot=inflater.inflate(R.layout.tc_frag_esperandoconfirmacion,null);

        MC=(MapContainer)ViewRoot.findViewById(R.id.ll_mapcontainer);
        // Inserted at index 0, so the map precedes the layout's own children in the container,
        // with the driver panels and popups coming after it.
        MC.addView(super.onCreateView(inflater, container, savedInstanceState),0,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));


        barEnServicio=(TextView)ViewRoot.findViewById(R.id.tvBarraEnServicio);
        ivTaxista=(ImageView)ViewRoot.findViewById(R.id.ivTaxista);
        rbCal=(RatingBar)ViewRoot.findViewById(R.id.rbCalif);
        flEnCamino=(FrameLayout)ViewRoot.findViewById(R.id.flEnCamino);
        llEsperando=(LinearLayout)ViewRoot.findViewById(R.id.llEsperando);
        llEnCamino=(LinearLayout)ViewRoot.findViewById(R.id.llEnCamino);
        llPopHaLlegado=(LinearLayout)ViewRoot.findViewById(R.id.ll_pop_llego);
        llPopCercano=(LinearLayout)ViewRoot.findViewById(R.id.ll_pop_cerca);
        llPopEnCamino=(LinearLayout)ViewRoot.findViewById(R.id.ll_pop_encamino);
        llPopServicioInciado=(LinearLayout)ViewRoot.findViewById(R.id.ll_pop_iniciado);

        tvCaracteristicas=(TextView)ViewRoot.findViewById(R.id.tvCaracteristicas);
        tvEsperandoRespuesta=(TextView)ViewRoot.findViewById(R.id.tvEsperandoRespuesta);
        tvDistancia=(TextView)ViewRoot.findViewById(R.id.tvDistancia);
        tvTiempo=(TextView)ViewRoot.findViewById(R.id.tvTiempo);


        tvTituloServicio=(TextView)ViewRoot.findViewById(R.id.tvTituloServicio);
        tvContador=(TextView)ViewRoot.findViewById(R.id.tvContador);


        btnCancelar=(Button)ViewRoot.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(this);

        btnLlamarTaxista=(Button)ViewRoot.findViewById(R.id.btnLlamarTaxita);
        btnLlamarTaxista.setOnClickListener(this);

        ViewRoot.findViewById(R.id.btnLlamarTaxita2).setOnClickListener(this);

        tvNombre=(TextView)ViewRoot.findViewById(R.id.tvNombre);
        tvPlaca=(TextView)ViewRoot.findViewById(R.id.tvPlaca);
        tvColor=(TextView)ViewRoot.findViewById(R.id.tvColor);
        tvAuto=(TextView)ViewRoot.findViewById(R.id.tvAuto);


        // The "taxista" argument must be present: every field read below and several later methods
        // dereference TAXISTA without a null check.
        TAXISTA=(Taxista)getArguments().getSerializable("taxista");
        tvNombre.setText(TAXISTA.name+" "+TAXISTA.lastName);
        tvPlaca.setText(TAXISTA.nroPlaca);
        tvColor.setText(TAXISTA.color);
        tvAuto.setText(TAXISTA.marca+" - "+TAXISTA.modelo);
        tvCaracteristicas.setText(TAXISTA.caracteristicas);
        rbCal.setRating(TAXISTA.calification);


        // Coordinates arrive as two strings, latitude then longitude. A wrong length or a parse
        // failure leaves LLTAxista null, and the map then falls back to showing only the pickup
        // point.
        if(TAXISTA.coordinates!=null && TAXISTA.coordinates.length==2){
            try{
                double lat=Double.parseDouble(TAXISTA.coordinates[0]);
                double lon=Double.parseDouble(TAXISTA.coordinates[1]);
                Log.v("Lat lon taxita",">"+lat+" , "+lon);
                LLTAxista=new LatLng(lat,lon);
            }catch(NumberFormatException nfe){
                Log.e("Lat lon taxita",">"+nfe.getMessage());
            }
        }

        // A request in the arguments takes priority over the driver's stored origin for the pickup
        // point. A parse error only logs and leaves LLOrigen null.
        if(getArguments().containsKey("solicitud")){
            SS=(SolicitudServicio)getArguments().getSerializable("solicitud");
            try{
                double lat=Double.parseDouble(SS.latitud);
                double lon=Double.parseDouble(SS.longitud);
                Log.v("Lat lon Recoger sol",">"+lat+" , "+lon);
                LLOrigen=new LatLng(lat,lon);
            }catch(NumberFormatException nfe){
                Log.e("Lat lon Recoger",">"+nfe.getMessage());
            }
        }else{
            if(TAXISTA.latOrigen!=null && TAXISTA.lonOrigen!=null) {
                try{
                    double lat=Double.parseDouble(TAXISTA.latOrigen);
                    double lon=Double.parseDouble(TAXISTA.lonOrigen);
                    Log.v("Lat lon Recoger tax",">"+lat+" , "+lon);
                    LLOrigen=new LatLng(lat,lon);
                }catch(NumberFormatException nfe){
                    Log.e("Lat lon Recoger",">"+nfe.getMessage());
                }
            }
        }

        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the driver photo from the base image URL plus the photo name, and shows the
        // conductor drawable if loading fails.
        PIC=Picasso.with(getActivity());
        PIC.load(Urls.imagenestaxistas+TAXISTA.photo).error(R.drawable.conductor).into(ivTaxista);
        // One alert sound is shared by the "nearby" and "arrived" popups. Their dismiss handlers
        // rewind it so it can be played again.
        player = MediaPlayer.create(getActivity(), Uri.parse("android.resource://"+ getActivity().getPackageName() +"/"+ R.raw.alerta));

        // Starts the countdown in the activity's NJS service. The cast requires the host activity
        // to be RootNewCliente, and the call is skipped when NJS is null.
        Intent I=new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction("START_CONTADOR");
        if(((RootNewCliente) getActivity()).NJS!=null)
            ((RootNewCliente) getActivity()).NJS.doAction(I);

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // This replays the state passed in the arguments. A start/finish value means the
                // driver had already accepted, so the accepted state ("1") is applied first. That
                // sets BServicioEnCamino before the start or finish is handled.
                if(getArguments().containsKey("updaterespuesta")){
                    updateRespuesta(getArguments().getString("updaterespuesta"));
                }else{
                    if(getArguments().containsKey("updateinicializarfinalizar")){
                        updateRespuesta("1");
                        updateInicializarFinalizarServicio(
                                getArguments().getString("updateinicializarfinalizar")
                        );
                    }
                }

                // With a known driver position, passing null redraws from the stored LLTAxista.
                // Otherwise only the client's marker is shown at zoom 14.
                if(LLTAxista!=null){
                    updateTaxistaLocalizacion(null);
                }else{
                    if(LLOrigen!=null){
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(LLOrigen).zoom(14).build();
                        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        getMap().addMarker(
                                new MarkerOptions().position(LLOrigen)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cliente))
                                        .title("Usted esta aqui.")
                        );
                    }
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
        Log.v("esperconfimracion", "onpause");
        super.onPause();
    }

    /**
     * Redraws the map for a new driver position, or for the stored one when null is passed. While
     * the driver is en route it also updates the distance, the arrival time and the one-time
     * "nearby" popup. It does nothing until both a driver position and the map exist.
     */
    public void updateTaxistaLocalizacion(LatLng ubicacion){
        if(ubicacion!=null)
            LLTAxista=ubicacion;

        if(LLTAxista!=null && getMap()!=null) {
            // Clears the map so each update draws its markers from scratch instead of piling up
            // old ones.
            getMap().clear();

            // After the service has started, only the taxi is drawn, with the shared-ride icon,
            // and the camera centres on it.
            if(BServicioIniciado){
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(LLTAxista).zoom(14).build();
                getMap().addMarker(new MarkerOptions().position(LLTAxista)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_compartido))
                        .title("Taxi en camino"));
                getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }else {
                // Before the start, both markers are framed together with a 100 px margin. This
                // needs LLOrigen, so nothing is drawn when the pickup point is unknown.
                if(LLOrigen!=null){
                    MCli=getMap().addMarker(new MarkerOptions().position(LLOrigen)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cliente))
                            .title("Usted esta aqui"));
                    getMap().addMarker(new MarkerOptions().position(LLTAxista)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_conductor))
                            .title("Taxi en camino"));
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(LLOrigen);
                    builder.include(LLTAxista);
                    LatLngBounds bounds = builder.build();
                    int padding = 100; // offset from edges of the map in pixels
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    getMap().moveCamera(cu);

                    // The distance and time are computed only after the driver has accepted with
                    // "1".
                    if(!BServicioIniciado && BServicioEnCamino){

                    //tiempo y distancia
                    float resu[]=new float[4];
                       // Only resu[0], the distance in metres, is used. Example: 450 m shows "450
                       // m", and 1500 m shows "1.50 Km" (decimal separator per default locale).
                       Location.distanceBetween(LLOrigen.latitude,LLOrigen.longitude,LLTAxista.latitude, LLTAxista.longitude,resu);

                        if(resu!=null && resu.length>0){
                            if(resu[0]<1000){
                                tvDistancia.setText((int)resu[0]+" m");
                            }else{
                                tvDistancia.setText( String.format("%.2f",resu[0]/1000 ) +" Km");
                            }
                            //tiempo
                            long current_time=System.currentTimeMillis()/1000;

                            // The first sample only records a baseline. From then on, speed is the
                            // change in distance over the seconds between two updates.
                            if(last_time>0 && last_distance>0){
                                float delta_distance =  Math.abs( last_distance-resu[0] );
                                Log.v("Tiempo de llegada","distancia >"+delta_distance);

                                // An unchanged distance would give zero speed and an infinite
                                // time, so the previous time text is kept.
                                if(delta_distance==0){
                                    Log.v("Tiempo de lleagada","misma poscicon");
                                }else {
                                    long delta_time =  current_time - last_time;
                                    Log.v("Tiempo de llegada","D t >"+delta_time );

                                    // Example: the distance drops from 900 m to 600 m over 60 s,
                                    // which gives 5 m/s, so 600 / 5 = 120 s and the text reads "2
                                    // min".
                                    float speed = delta_distance / delta_time ;
                                    Log.v("Tiempo de llegada","m/s >"+speed);

                                    float come_time=resu[0]/speed;
                                    Log.v("Tiempo de llegada","t >"+come_time);
                                    // The cast binds before the division, so the hours are
                                    // truncated: 5400 s shows "1 hor", 45 s shows "45 seg".
                                    if(come_time>3600){
                                        tvTiempo.setText((int)come_time/3600+" hor");
                                    }else{
                                        if(come_time>60){
                                            tvTiempo.setText((int)come_time/60 + " min");
                                        }else {
                                            if(come_time<=60){
                                                tvTiempo.setText((int)come_time+" seg");
                                            }
                                        }
                                    }
                                }
                            }
                            // The baseline moves to this sample even when the distance did not
                            // change.
                            last_time=current_time;
                            last_distance=resu[0];
                            // Under 80 m the "nearby" popup and sound fire only once, because
                            // flag_cercano is cleared and nothing in this class sets it again.
                            if(flag_cercano && resu[0]<80){
                                flag_cercano=false;
                                showPopCercano();
                            }
                        }
                    }
                }

            }
        }
    }
    /**
     * Guards the single "nearby" alert. It starts true and only updateTaxistaLocalizacion clears
     * it.
     */
    boolean flag_cercano=true;

    /**
     * Shows the "driver on the way" popup. Tapping it hides it and removes its listener.
     */
    public void showPopEnCamino(){
        llPopEnCamino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopEnCamino.setOnClickListener(null);
                llPopEnCamino.setVisibility(View.GONE);
            }
        });
        llPopEnCamino.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the en-route popup with the "driver nearby" popup and plays the alert from its
     * current position.
     */
    public void  showPopCercano(){
        llPopEnCamino.setOnClickListener(null);
        llPopEnCamino.setVisibility(View.GONE);

        llPopCercano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopCercano.setOnClickListener(null);
                llPopCercano.setVisibility(View.GONE);
                if(player!=null){
                    // Paused, not stopped, so the next popup can start it again.
                    player.pause();
                    player.seekTo(0);
                }
            }
        });
        llPopCercano.setVisibility(View.VISIBLE);
        if(player!=null){
            player.start();
        }

    }

    /**
     * Hides the "nearby" popup, if still shown, and shows the "service started" popup, which
     * closes on tap.
     */
    public void showPopServicioIniciado(){
        llPopCercano.setOnClickListener(null);
        llPopCercano.setVisibility(View.GONE);

        llPopServicioInciado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopServicioInciado.setOnClickListener(null);
                llPopServicioInciado.setVisibility(View.GONE);
            }
        });
        llPopServicioInciado.setVisibility(View.VISIBLE);
    }



    /**
     * Shows the "driver has arrived" popup with the alert sound. Dismissing it pauses and rewinds
     * the sound like the nearby popup.
     */
    public void showPopupTaxistaLlego() {
        llPopHaLlegado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopHaLlegado.setOnClickListener(null);
                llPopHaLlegado.setVisibility(View.GONE);
                if(player!=null){
                    // Paused, not stopped, so the next popup can start it again.
                    player.pause();
                    player.seekTo(0);
                }
            }
        });
        llPopHaLlegado.setVisibility(View.VISIBLE);
        if(player!=null){
            player.start();
        }
    }

    /**
     * "1" means the trip has started: it hides cancel and the en-route panel, sets
     * BServicioIniciado and removes the client marker, so later redraws show only the taxi.
     */
    public void updateInicializarFinalizarServicio(String respuesta){
        if(respuesta.equals("1")){
            btnCancelar.setVisibility(View.GONE);
            barEnServicio.setVisibility(View.VISIBLE);
            tvTituloServicio.setText("Servicio Iniciado");
            flEnCamino.setVisibility(View.GONE);
            BServicioIniciado=true;

            if(MCli!=null) {
                MCli.remove();
            }

            showPopServicioIniciado();

        }else{
            // "2" means the trip has finished: it clears the service's stored driver and opens the
            // rating screen with the same driver. Other values are ignored.
            if(respuesta.equals("2")){
                if(((RootNewCliente) getActivity()).NJS!=null)
                    ((RootNewCliente) getActivity()).NJS.storeTaxista(null);
                Bundle B=new Bundle();
                B.putSerializable("taxista",TAXISTA);
                getActivity().getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragCalificar.onNewInstance(B), FragCalificar.class.getSimpleName())
                            .commit();
            }
        }
    }

    /**
     * Opens the card payment screen with the driver and amount. The float is boxed and stored as a
     * Serializable under "monto".
     */
    public void pagarconTarjeta(float monto){
        Bundle B=new Bundle();
        B.putSerializable("taxista",TAXISTA);
        B.putSerializable("monto",monto);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_fragments, FragPagoConTarjeta.onNewInstancer(B), FragPagoConTarjeta.class.getSimpleName())
                .commit();
    }

    /**
     * Set only by the acceptance answer "1". It enables the distance and time calculation in
     * updateTaxistaLocalizacion and is never reset in this class.
     */
    boolean BServicioEnCamino=false;

    /**
     * Handles the driver's answer to the request. The countdown is stopped in the service for
     * every value; "1" switches to the en-route view, "0" leaves this screen, and any other value
     * only stops the countdown.
     */
    public void updateRespuesta(String respuesta){

        // The answer travels with STOP_CONTADOR so the service receives it along with the stop.
        Intent I=new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction("STOP_CONTADOR");
        I.putExtra("respuesta",respuesta);
        if(((RootNewCliente) getActivity()).NJS!=null)
            ((RootNewCliente) getActivity()).NJS.doAction(I);

        if(respuesta.equals("1")){

            BServicioEnCamino=true;
            tvTituloServicio.setText("Taxista en camino");

            tvEsperandoRespuesta.setVisibility(View.GONE);
            llEsperando.setVisibility(View.GONE);
            llEnCamino.setVisibility(View.VISIBLE);

            showPopEnCamino();

        }else if(respuesta.equals("0")){
            // On rejection the client is returned to choose again: to a new FragServicio if the
            // back stack is empty, otherwise to the previous screen by an immediate pop.
            Toast.makeText(getActivity(),"El conductor no pudo aceptar su solicitud.",Toast.LENGTH_SHORT).show();
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount()==0) {
                getActivity().getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
                            .commit();
            }else{
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }

        }
    }

    /**
     * Receives countdown ticks from the service. Any value other than "fin" is shown as is.
     */
    public void updateContador(String tiempo){
        // "fin" means the driver never answered in time. The request is aborted with tipo "1" (a
        // user cancel sends "2"), and the client leaves this screen the same way as on a
        // rejection.
        if(tiempo.equals("fin")){
            Toast.makeText(getActivity(),"El tiempo se agoto selecione un nuevo conductor.",Toast.LENGTH_SHORT).show();
            Intent I=new Intent(getActivity(), ServicioNodeJs.class);
            I.setAction("ABORTAR_SOLICITUD");
            I.putExtra("idConductor",TAXISTA.idConductor);
            I.putExtra("tipo","1");
            if(((RootNewCliente) getActivity()).NJS!=null)
                ((RootNewCliente) getActivity()).NJS.doAction(I);

            if(getActivity().getSupportFragmentManager().getBackStackEntryCount()==0) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
                        .commit();
            }else{
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }

        }else{
            tvContador.setText(tiempo);
        }

    }

    /**
     * Both call buttons run the same code. Cancel aborts the request and resets navigation to the
     * service screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLlamarTaxita:
                // A non-null number must match Android's phone pattern. ACTION_CALL places the
                // call directly rather than opening the dialer, otherwise a toast reports an
                // invalid number.
                if(TAXISTA.celPhone!=null && Patterns.PHONE.matcher(TAXISTA.celPhone).matches()){
                    String uriphone = "tel:" + TAXISTA.celPhone;
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(uriphone));
                    startActivity(callIntent);
                }else{
                    Toast.makeText(getActivity(),"Numero de celular no valido", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnLlamarTaxita2:
                if(TAXISTA.celPhone!=null && Patterns.PHONE.matcher(TAXISTA.celPhone).matches()){
                    String uriphone = "tel:" + TAXISTA.celPhone;
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(uriphone));
                    startActivity(callIntent);
                }else{
                    Toast.makeText(getActivity(),"Numero de celular no valido", Toast.LENGTH_SHORT).show();
                }
                break;
            // Tells the service to abort with tipo "2" for this driver before leaving the screen.
            case R.id.btnCancelar:
                Intent I=new Intent(getActivity(), ServicioNodeJs.class);
                I.setAction("ABORTAR_SOLICITUD");
                I.putExtra("idConductor",TAXISTA.idConductor);
                I.putExtra("tipo","2");
                if(((RootNewCliente) getActivity()).NJS!=null)
                    ((RootNewCliente) getActivity()).NJS.doAction(I);
                Log.v("backstack count", ">" + getActivity().getSupportFragmentManager().getBackStackEntryCount());
                // Pops every back stack entry, then replaces the content with a fresh
                // FragServicio, so pressing back cannot return to this request.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
                        .commit();
                break;
        }
    }

    /**
     * Reports whether the activity's fragment back stack has no entries, logging the count first.
     */
    public boolean isBackStackEmpty(){
        Log.v("cantidad de frags", ">" + getActivity().getSupportFragmentManager().getBackStackEntryCount());

        if(getActivity().getSupportFragmentManager().getBackStackEntryCount()==0) {
            return true;
        }else

            return false;

    }
}
