/*
 * Lets the client choose a nearby driver for a service request. When its view is created, it reads
 * the request from its arguments, sends a START intent to the activity's ServicioNodeJs with the
 * coordinates and vehicle type, and starts a ten-second countdown. Drivers then arrive one by one
 * through addNewTaxista, which appends to the list shared with MyAdapter; getView draws each row.
 * Tapping a driver stores that driver in the service and sends SELECIONADO, and the answer comes
 * back through onTaxistaDisponible. An HTTP reload through loadTaxistas runs when the message text
 * is tapped or a type is chosen in DialogTipoVehiculo, and onDetach sends STOP.
 */
package com.renrirex.apptaxi.cliente.body;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.db.SolicitudServicio;
import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.apptaxi.cliente.servicio.ServicioNodeJs;
import com.renrirex.apptaxi.cliente.util.IMyAdapter;
import com.renrirex.apptaxi.cliente.util.MyAdapter;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.apptaxi.cliente.util.Urls;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragListaTaxistas extends Fragment implements IMyAdapter ,AdapterView.OnItemClickListener,View.OnClickListener{

    View ViewRoot;

    MyAdapter<Taxista> AdapTaxistas;
    /**
     * The list shared with AdapTaxistas. addNewTaxista appends to it, loadTaxistas replaces both
     * the list and the adapter, and selecionado is an index into it.
     */
    ArrayList<Taxista> Taxistas;
    ListView LV;

    TextView tvMensaje;
    Button btnTipos;

    Picasso PIC;

    LatLng Origen;
    SolicitudServicio DS;

    LinearLayout llCargando;
    DialogTipoVehiculo DZ;

    /**
     * Runs for ten seconds and ticks every second, but onTick is empty. When it finishes it sets
     * the no-vehicles text whatever the list holds at that moment; onDetach cancels it.
     */
    CountDownTimer CDT=new CountDownTimer(10*1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            tvMensaje.setText("No hay vehiculos cercanos.");
        }
    };


    public FragListaTaxistas() {
        // Required empty public constructor
    }

    /**
     * The arguments must hold a serializable SolicitudServicio under "detalle" and a type string
     * under "tipo"; onViewCreated and onClick read both.
     */
    public static FragListaTaxistas onNewInstance(Bundle args) {
        FragListaTaxistas FLT = new FragListaTaxistas();
        FLT.setArguments(args);
        return FLT;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewRoot=inflater.inflate(R.layout.tc_frag_taxistas_lista,null);

        LV=(ListView)ViewRoot.findViewById(R.id.listView1);
        LV.setOnItemClickListener(this);

        llCargando=(LinearLayout)ViewRoot.findViewById(R.id.llCargando);

        tvMensaje=(TextView)ViewRoot.findViewById(R.id.tvMensaje);
        btnTipos=(Button)ViewRoot.findViewById(R.id.btnTipos);
        btnTipos.setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PIC=Picasso.with(getActivity());

        DS=(SolicitudServicio) getArguments().getSerializable("detalle");
        double lat=0;
        double lon=0;
        // Parse failures fall back to 0 one coordinate at a time. If the latitude parses and the
        // longitude does not, Origen keeps the real latitude and gets 0 for the longitude.
        try{
            lat=Double.parseDouble(DS.getLatitud());
            lon=Double.parseDouble(DS.getLongitud());
        }catch (NumberFormatException NFE){

        }
        Origen=new LatLng(lat,lon);
        Taxistas=new ArrayList<>();
        // The adapter starts bound to an empty list, so drivers pushed later through addNewTaxista
        // can be appended and shown with a notify.
        AdapTaxistas=new MyAdapter<Taxista>(FragListaTaxistas.this,Taxistas);
        LV.setAdapter(AdapTaxistas);

        Intent I=new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction("START");
        // The request carries the coordinate strings unparsed, along with the "tipo" argument.
        Responses.solicitarconductores rs=new Responses.solicitarconductores(DS.getLatitud(),DS.getLongitud(),getArguments().getString("tipo"));
        I.putExtra("solicitud",rs);
        // Assumes the hosting activity is a RootNewCliente. If its NJS service is null, no START
        // is sent, but the countdown still starts.
        if(((RootNewCliente)getActivity()).NJS!=null){
            ((RootNewCliente)getActivity()).NJS.doAction(I);
        }

        CDT.start();
    }

    MyHttpRequest MHR;
    /**
     * Posts the request coordinates and the given vehicle type. The request object is built on the
     * first call and reused afterwards.
     */
    private void loadTaxistas(String tipo){
        if(MHR==null){
            MHR=new MyHttpRequest("https://api.example:8081/getListConductorGeo", MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {
                    // Set to null first so a parse failure lands in the error branch below, not in
                    // the empty-list branch.
                    Taxistas=null;
                    try{
                        Taxistas = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Taxista>>() {}.getType());
                    }catch (JsonParseException JPE){

                    }
                    if(Taxistas!=null){
                        // An empty reply leaves the loading panel visible and shows the no-drivers
                        // text. The text is made clickable so onClick can retry.
                        if(Taxistas.size()>0){
                            AdapTaxistas = new MyAdapter<>(FragListaTaxistas.this, Taxistas);
                            LV.setAdapter(AdapTaxistas);
                            llCargando.setVisibility(View.GONE);
                        }else{
                            tvMensaje.setOnClickListener(FragListaTaxistas.this);
                            tvMensaje.setText(getString(R.string.taxistas_mensaje_nohay));
                        }
                    }else{
                        tvMensaje.setOnClickListener(FragListaTaxistas.this);
                        tvMensaje.setText(getString(R.string.taxistas_mensaje_error));
                    }
                }

                @Override
                public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
                    tvMensaje.setOnClickListener(FragListaTaxistas.this);
                    tvMensaje.setText(getString(R.string.taxistas_mensaje_error));
                }
            };
        }
        Bundle params=new Bundle();
        params.putString("latitud",DS.getLatitud());
        params.putString("longitud",DS.getLongitud());
        // The type comes either from the "tipo" argument or from the dialog's integer turned into
        // a string, for example 2 becomes "2".
        params.putString("typeMobile", tipo);
        MHR.setParams(params);
        MHR.sendRequest();
    }



    @Override
    public void onDetach() {
        // STOP and the timer cancel run before super.onDetach, while getActivity still returns the
        // hosting activity.
        Intent I=new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction("STOP");
        if(((RootNewCliente)getActivity()).NJS!=null){
            ((RootNewCliente)getActivity()).NJS.doAction(I);
        }
        if(CDT!=null){
            CDT.cancel();
        }
        super.onDetach();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH;
        if(convertView==null){
            convertView=getLayoutInflater(null).inflate(R.layout.tc_frag_taxistas_lista_item,null);
            VH=new ViewHolder();

            VH.TV_NOMBRE=(TextView)convertView.findViewById(R.id.tvNombre);
            VH.TV_PLACA=(TextView)convertView.findViewById(R.id.tvPlaca);
            VH.TV_COLOR=(TextView)convertView.findViewById(R.id.tvColor);
            VH.TV_AUTO=(TextView)convertView.findViewById(R.id.tvAuto);
            VH.TV_DISTANCIA=(TextView)convertView.findViewById(R.id.tvDistancia);
            VH.TV_TIPO=(TextView)convertView.findViewById(R.id.tvTipo);

            VH.IV_TAXISTA=(ImageView)convertView.findViewById(R.id.ivTaxista);
            VH.RB=(RatingBar)convertView.findViewById(R.id.rbCalif);
            VH.ivAire=(ImageView)convertView.findViewById(R.id.ivAire);
            VH.ivRopa=(ImageView)convertView.findViewById(R.id.ivRopa);
            VH.ivBebe=(ImageView)convertView.findViewById(R.id.ivBebe);
            VH.ivBici=(ImageView)convertView.findViewById(R.id.ivBici);
            VH.ivBateria=(ImageView)convertView.findViewById(R.id.ivBateria);
            VH.ivMascota=(ImageView)convertView.findViewById(R.id.ivMascota);
            VH.ivIdioma=(ImageView)convertView.findViewById(R.id.ivIdioma);
            convertView.setTag(VH);
        }else{
            VH=(ViewHolder)convertView.getTag();
        }

        // The photo URL is the Urls.imagenestaxistas prefix followed by the driver's photo value.
        // If loading fails, Picasso shows the conductor drawable.
        PIC.load(Urls.imagenestaxistas+Taxistas.get(position).photo).error(R.drawable.conductor).into(VH.IV_TAXISTA);
        double lat=0;
        double lon=0;
        try{
            // Index 0 of coordinates is read as latitude and index 1 as longitude. A value that
            // fails to parse stays at 0.
            lat=Double.parseDouble(Taxistas.get(position).coordinates[0]);
            lon=Double.parseDouble(Taxistas.get(position).coordinates[1]);
        }catch (NumberFormatException NFE){

        }

        // The distance text is set only when both values are non-zero. Otherwise the row keeps the
        // text it already had.
        if(lat!=0 && lon!=0){
            VH.TV_DISTANCIA.setText(getDistance(lat, lon));
        }
        VH.TV_NOMBRE.setText(Taxistas.get(position).name+" "+Taxistas.get(position).lastName);


        // Type codes "1", "2" and "3" map to the three labels. Any other code leaves the label
        // unchanged.
        if (Taxistas.get(position).tipo.equals("1")) {
            VH.TV_TIPO.setText("Económico");
        } else if (Taxistas.get(position).tipo.equals("2")) {
            VH.TV_TIPO.setText("Ejecutivo");
        } else if (Taxistas.get(position).tipo.equals("3")) {
            VH.TV_TIPO.setText("Van");
        }

        VH.TV_PLACA.setText(Taxistas.get(position).nroPlaca);
        VH.TV_COLOR.setText(Taxistas.get(position).color);
        VH.TV_AUTO.setText(Taxistas.get(position).marca+" "+Taxistas.get(position).modelo);
        VH.RB.setRating(Taxistas.get(position).calification);

        // accesorio holds dash-separated flags. For example "1-0-0-1" gives air on, clothing off,
        // baby off and bike on.
        asignarCaracteristicas(Taxistas.get(position).accesorio.split("-"),VH);



        return convertView;
    }

    /**
     * Measures from Origen, the request point, to the driver. If the activity's MyLatlon is null,
     * result stays zero and the text reads "0 m". For example, 742.6 m shows as "742 m", and 1534
     * m shows as "1.53 Km" using the default locale's decimal separator.
     */
    private String getDistance(double lat,double lon){

        float[] result=new float[4];

        if(((RootNewCliente)getActivity()).MyLatlon!=null){
            Location.distanceBetween(Origen.latitude, Origen.longitude, lat, lon, result);
        }

        String distancia;
        if(result[0]<1000){
            distancia=(int)result[0]+" m";
        }else{
            distancia=String.format("%.2f",(result[0]/1000))+" Km";
        }

        return  distancia;
    }



    /**
     * Called for each driver pushed from outside. It hides the loading panel the first time, then
     * appends and notifies while the list is disabled.
     */
    public void addNewTaxista(Taxista T){
        if(llCargando.getVisibility()==View.VISIBLE){
            llCargando.setVisibility(View.GONE);
        }
        LV.setEnabled(false);
        Taxistas.add(T);
        AdapTaxistas.notifyDataSetChanged();
        LV.setEnabled(true);
    }


    /**
     * "1" opens FragEsperandoConfirmacion with the chosen driver and the request. "0" removes the
     * driver, clears the stored driver and restores taps. Any other value changes nothing, and
     * taps stay disabled.
     */
    public void onTaxistaDisponible(String respuesta){
        Bundle BND;
        if(respuesta.equals("1")){//TAXISTA DISPONIBLE
            BND=new Bundle();
            // selecionado must still point at the tapped driver. New drivers are added at the end,
            // so the indexes of earlier entries stay the same.
            BND.putSerializable("taxista",Taxistas.get(selecionado));
            BND.putSerializable("solicitud",DS);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(BND), FragEsperandoConfirmacion.class.getSimpleName())
                    .addToBackStack(FragEsperandoConfirmacion.class.getSimpleName()+"_back")
                    .commit();
        }else if(respuesta.equals("0")){//TAXISTA NO DISPONIBLE
            Toast.makeText(getActivity(),"Taxista no disponible. Selecionar otro por favor.",Toast.LENGTH_SHORT).show();
            Taxistas.remove(selecionado);
            AdapTaxistas.notifyDataSetChanged();
            ((RootNewCliente)getActivity()).NJS.storeTaxista(null);
            LV.setOnItemClickListener(FragListaTaxistas.this);
        }
    }




    /**
     * Stays -1 until the first tap.
     */
    int selecionado=-1;
    int TipoSel=0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are turned off so only one selection is pending at a time; the "0" branch of
        // onTaxistaDisponible turns them back on.
        LV.setOnItemClickListener(null);
        selecionado=position;
        Taxista myt=Taxistas.get(selecionado);
        // The request's origin is copied onto the driver before it is stored in the service.
        myt.latOrigen=DS.getLatitud();
        myt.lonOrigen=DS.getLongitud();
        if(((RootNewCliente)getActivity()).NJS!=null){
            ((RootNewCliente)getActivity()).NJS.storeTaxista(myt);
        }
        if(((RootNewCliente)getActivity()).NJS!=null){
            Intent I=new Intent(getActivity(), ServicioNodeJs.class);
            I.setAction("SELECIONADO");
            // The chosen driver's id is written into the request before the request is sent with
            // SELECIONADO.
            DS.setIdConductor(Taxistas.get(position).idConductor);
            I.putExtra("solicitud",DS);
            ((RootNewCliente)getActivity()).NJS.doAction(I);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The listener is removed first, so repeated taps cannot start overlapping reloads.
            case R.id.tvMensaje:
                tvMensaje.setOnClickListener(null);
                tvMensaje.setText("Cargando lista ...");
                loadTaxistas(getArguments().getString("tipo"));
                break;
            // The dialog is created once, with this fragment as its target and request code 1111,
            // so its result comes back to onActivityResult. The list is emptied before the dialog
            // shows.
            case R.id.btnTipos:
                if(DZ==null){
                    DZ=DialogTipoVehiculo.onNewInstance(new Bundle());
                    DZ.setTargetFragment(FragListaTaxistas.this, 1111);
                }
                Taxistas.clear();
                AdapTaxistas.notifyDataSetChanged();
                DZ.show(getFragmentManager(),"dialog_tipos");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1111:
                // Only result code 200 with data triggers a reload. A missing "value" extra gives
                // type 0.
                if(resultCode==200){
                    if(data!=null){
                        TipoSel=data.getIntExtra("value",0);
                        loadTaxistas(String.valueOf(TipoSel));
                    }
                }
                break;
        }
    }

    /**
     * Each loop index selects one flag by position. "0" picks the off icon and any other value
     * picks the on icon. The split array needs at least four entries.
     */
    private void asignarCaracteristicas(String[] caracteristicas,ViewHolder VH){
        for(int i=0;i<=3;i++){
            switch (i){
                case 0:
                    if(caracteristicas[0].equals("0")){
                        VH.ivAire.setImageResource(R.drawable.op_off_aire);
                    }else{
                        VH.ivAire.setImageResource(R.drawable.op_on_aire);
                    }
                    break;
                case 1:
                    if(caracteristicas[1].equals("0")){
                        VH.ivRopa.setImageResource(R.drawable.op_off_ropa);
                    }else{
                        VH.ivRopa.setImageResource(R.drawable.op_on_ropa);
                    }
                    break;
                case 2:
                    if(caracteristicas[2].equals("0")){
                        VH.ivBebe.setImageResource(R.drawable.op_off_bebe);
                    }else{
                        VH.ivBebe.setImageResource(R.drawable.op_on_bebe);
                    }
                    break;
                case 3:
                    if(caracteristicas[3].equals("0")){
                        VH.ivBici.setImageResource(R.drawable.op_off_bici);
                    }else{
                        VH.ivBici.setImageResource(R.drawable.op_on_bici);
                    }
                    break;
                case 4:
                    if(caracteristicas[4].equals("0")){
                        VH.ivBici.setImageResource(R.drawable.op_off_bateria);
                    }else{
                        VH.ivBici.setImageResource(R.drawable.op_on_bateria);
                    }
                    break;
                case 5:
                    if(caracteristicas[5].equals("0")){
                        VH.ivMascota.setImageResource(R.drawable.op_off_mascota);
                    }else{
                        VH.ivMascota.setImageResource(R.drawable.op_on_mascota);
                    }
                    break;
                case 6:
                    if(caracteristicas[4].equals("0")){
                        VH.ivIdioma.setImageResource(R.drawable.op_off_idioma);
                    }else{
                        VH.ivIdioma.setImageResource(R.drawable.op_on_idioma);
                    }
                    break;
            }
        }
    }

    static class ViewHolder{
        ImageView IV_TAXISTA;
        TextView TV_NOMBRE, TV_PLACA,TV_COLOR,TV_AUTO,TV_DISTANCIA,TV_TIPO;
        RatingBar RB;
        ImageView ivAire,ivRopa,ivBebe,ivBici,ivBateria,ivMascota,ivIdioma;
    }

}
