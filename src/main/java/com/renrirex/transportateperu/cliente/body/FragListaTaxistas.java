/*
 * Lists nearby drivers for one service request and lets the client pick one. When the view is
 * created it reads the request from the arguments, sends a START intent with the request to the
 * activity's NJS service, and starts a ten-second timer that changes the message to say no
 * vehicles are near. Drivers arrive one at a time through addNewTaxista, or all at once from an
 * HTTP request that runs when the message is tapped after a failure or when a vehicle type is
 * picked in the dialog. Tapping a row disables further taps, stores that driver and sends
 * SELECIONADO. onTaxistaDisponible then either opens the confirmation-wait screen or drops the
 * driver and re-enables taps. onDetach sends STOP and cancels the timer.
 */
package com.renrirex.transportateperu.cliente.body;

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

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.SolicitudServicio;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragListaTaxistas extends Fragment implements IMyAdapter,AdapterView.OnItemClickListener,View.OnClickListener
{
ListView LV;
 /**
  * Request origin, parsed from the request's string coordinates; getDistance measures from here.
  */
 LatLng Origen;
 View ViewRoot;
 Picasso PIC;
 SolicitudServicio DS;
 ArrayList<Taxista> Taxistas;
 MyAdapter<Taxista> AdapTaxistas;
 LinearLayout llCargando;
 TextView tvMensaje;
 MyHttpRequest MHR;
 DialogTipoVehiculo DZ;
 /**
  * One-shot ten-second countdown with one-second ticks that do nothing. When it finishes it only
  * changes the message text and leaves the loading layout as it is. Only onDetach cancels it.
  */
 CountDownTimer CDT = new CountDownTimer(10000,1000)
 {
  @Override
  public void onTick(long l) {}
   @Override
   public void onFinish() {
    tvMensaje.setText("No hay vehiculos cercanos.");
  }
 };
 /**
  * Position of the row the client tapped, -1 before the first tap. onTaxistaDisponible uses it to
  * find the driver.
  */
 int selecionado = -1;
 Button btnTipos;
 /**
  * Vehicle type last returned by the dialog, 0 until a result arrives.
  */
 int TipoSel = 0;
/**
 * Factory that attaches the bundle as arguments; it must hold a SolicitudServicio under "detalle"
 * and a "tipo" string.
 */
public static FragListaTaxistas onNewInstance (Bundle B){
 FragListaTaxistas FLT = new FragListaTaxistas();
 FLT.setArguments(B);
 return FLT;
 }
@Nullable
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewRoot = inflater.inflate(R.layout.tc_frag_taxistas_lista,null);
    LV = (ListView)ViewRoot.findViewById(R.id.listView1);
    LV.setOnItemClickListener(this);
    llCargando = (LinearLayout)ViewRoot.findViewById(R.id.llCargando);
    tvMensaje = (TextView)ViewRoot.findViewById(R.id.tvMensaje);
    btnTipos = (Button)ViewRoot.findViewById(R.id.btnTipos);
    btnTipos.setOnClickListener(this);
    return ViewRoot;
}

@Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    PIC = Picasso.with(getActivity());
    DS =(SolicitudServicio) getArguments().getSerializable("detalle");

    // A coordinate that fails to parse stays 0. If the latitude parses but the longitude does not,
    // Origen keeps the real latitude with longitude 0.
    double lat=0,lon=0;
    try{
        lat = Double.parseDouble(DS.getLatitud());
        lon = Double.parseDouble(DS.getLongitud());
    }catch (NumberFormatException e){}
    Origen = new LatLng(lat,lon);


    // Starts with an empty list already bound to an adapter, so addNewTaxista can append drivers
    // before any HTTP load.
    Taxistas = new ArrayList<>();

    AdapTaxistas = new MyAdapter<Taxista>(this,Taxistas);
    LV.setAdapter(AdapTaxistas);

    Intent I = new Intent(getActivity(), ServicioNodeJs.class);
    I.setAction("START");
    // The payload carries the coordinates as strings, the "tipo" argument, and the request's
    // origin, destination, cost and client id.
    Responses.solicitarconductores rs = new Responses.solicitarconductores(DS.getLatitud(),DS.getLongitud(),getArguments().getString("tipo"));
        rs.origen=DS.origin;
        rs.destino=DS.destine;
        rs.costo=DS.costo;
        rs.idCliente=DS.idCliente;
        I.putExtra("solicitud",rs);

        // If the activity has no service connection yet, nothing is sent, but the timer still
        // starts.
        if(((RootNewCliente)getActivity()).NJS!=null)
            ((RootNewCliente)getActivity()).NJS.doAction(I);

        CDT.start();
}

/**
 * Builds the request once and then reuses it, changing only the parameters: latitude, longitude
 * and typeMobile from the given type.
 */
private void loadTaxistas(String tipo)
{
 if(MHR==null)
 {
  MHR = new MyHttpRequest("https://taxi-api.example:3000/getListConductorGeo",
  MyHttpRequest.HttpRequestType.POST) {
   @Override
   public void onResponseSuccess(String responsebody,
   MyHttpRequest.ResponseWork Work) {

    // Set to null first so that a JSON parse error leaves null and takes the error branch below.
    Taxistas = null;
    try {
        Gson gson = new Gson();
        Taxistas = gson.fromJson(responsebody,
            new TypeToken<ArrayList<Taxista>>() {}.getType());
        } catch (JsonParseException e) {}

        if(Taxistas!=null)
        {
         // A non-empty list gets a new adapter and hides the loading layout. An empty list makes
         // the message tappable, so onClick can retry.
         if(Taxistas.size()>0)
         {
          AdapTaxistas = new MyAdapter<Taxista>(FragListaTaxistas.this,Taxistas);
          LV.setAdapter(AdapTaxistas);
          llCargando.setVisibility(View.GONE);
         }else{
          tvMensaje.setOnClickListener(FragListaTaxistas.this);
          tvMensaje.setText(getString(R.string.taxistas_mensaje_nohay));
         }
        }
        else
        {
         // After a parse error an empty list is bound, so getView and addNewTaxista still have a
         // list to work with, and the message offers a retry.
         Taxistas = new ArrayList<>();
         AdapTaxistas = new MyAdapter<Taxista>(FragListaTaxistas.this,Taxistas);
         LV.setAdapter(AdapTaxistas);
         tvMensaje.setOnClickListener(FragListaTaxistas.this);
         tvMensaje.setText(getString(R.string.taxistas_mensaje_error));
        }
   }

   @Override
   public void onResponseFailed(MyHttpRequest.ResponseWork responsework)
   {
    // A failed request also makes the message tappable for a retry.
    tvMensaje.setOnClickListener(FragListaTaxistas.this);
    tvMensaje.setText(getString(R.string.taxistas_mensaje_error));
   }
  };
 }
  Bundle B = new Bundle();
   B.putString("latitud",DS.getLatitud());
   B.putString("longitud",DS.getLongitud());
   B.putString("typeMobile",tipo);
  MHR.setParams(B);
  MHR.sendRequest();
 }

@Override
public void onDetach() {
 // Tells the service to stop sending drivers before the fragment detaches; this is skipped if the
 // activity has no service connection.
 Intent I = new Intent(getActivity(), ServicioNodeJs.class);
    I.setAction("STOP");

    if(((RootNewCliente)getActivity()).NJS!=null)
        ((RootNewCliente)getActivity()).NJS.doAction(I);

    if(CDT!=null)
        CDT.cancel();

    super.onDetach();
}

/**
 * Called by MyAdapter for row ID. It reuses a recycled row when given and keeps the row's views in
 * a ViewHolder tag.
 */
@Override
public View getView(int ID, View V, ViewGroup VG) {
    ViewHolder VH;

    if(V==null)
    {
     V = this.getLayoutInflater(null).inflate(R.layout.tc_frag_taxistas_lista_item,null);

     VH = new ViewHolder();
     VH.TV_NOMBRE = (TextView)V.findViewById(R.id.tvNombre);
     VH.TV_PLACA = (TextView)V.findViewById(R.id.tvPlaca);
     VH.TV_COLOR = (TextView)V.findViewById(R.id.tvColor);
     VH.TV_AUTO = (TextView)V.findViewById(R.id.tvAuto);
     VH.TV_DISTANCIA = (TextView)V.findViewById(R.id.tvDistancia);
     VH.TV_TIPO = (TextView)V.findViewById(R.id.tvTipo);
     VH.IV_TAXISTA = (ImageView)V.findViewById(R.id.ivTaxista);
     VH.TV_CARAC= (TextView)V.findViewById(R.id.tvCaracteristicas);
     VH.RB = (RatingBar)V.findViewById(R.id.rbCalif);
     VH.ivAire=(ImageView) V.findViewById(R.id.ivAire);
     VH.ivRopa=(ImageView) V.findViewById(R.id.ivRopa);
     VH.ivBebe=(ImageView) V.findViewById(R.id.ivBebe);
     VH.ivBici=(ImageView) V.findViewById(R.id.ivBici);
     VH.ivBateria=(ImageView) V.findViewById(R.id.ivBateria);
     VH.ivMascota=(ImageView) V.findViewById(R.id.ivMascota);
     VH.ivIdioma=(ImageView) V.findViewById(R.id.ivIdioma );
     V.setTag(VH);
    }
    else
    {
     VH = (ViewHolder)V.getTag();
    }

    // The photo URL is Urls.imagenestaxistas followed by the driver's photo name. If loading
    // fails, the conductor drawable is shown.
    PIC.load(Urls.imagenestaxistas + Taxistas.get(ID).photo)
    .error(R.drawable.conductor).into(VH.IV_TAXISTA);

    // When either coordinate is 0 or fails to parse, the distance text is not set for this row.
    double lat=0,lon=0;
    try{
        lat = Double.parseDouble(Taxistas.get(ID).coordinates[0]);
        lon = Double.parseDouble(Taxistas.get(ID).coordinates[1]);
    }catch (NumberFormatException e){}

    if(lat!=0 && lon!=0)
        VH.TV_DISTANCIA.setText(this.getDistance(lat,lon));

    VH.TV_NOMBRE.setText(Taxistas.get(ID).name +" "+Taxistas.get(ID).lastName);
    // Type codes "1", "2" and "3" map to the three labels. Any other code leaves the text
    // unchanged.
    if(Taxistas.get(ID).tipo.equals("1"))
        VH.TV_TIPO.setText("Económico");
    else if(Taxistas.get(ID).tipo.equals("2"))
        VH.TV_TIPO.setText("Ejecutivo");
    else if(Taxistas.get(ID).tipo.equals("3"))
        VH.TV_TIPO.setText("Van");
    VH.TV_PLACA.setText(Taxistas.get(ID).nroPlaca);
    VH.TV_COLOR.setText(Taxistas.get(ID).color);

    VH.TV_AUTO.setText(Taxistas.get(ID).marca +" "+Taxistas.get(ID).modelo);
    // Concatenating with "" turns caracteristicas into its string form.
    VH.TV_CARAC.setText(""+Taxistas.get(ID).caracteristicas);
    VH.RB.setRating(Taxistas.get(ID).calification);
    return V;
 }

/**
 * Location.distanceBetween writes metres into result[0], measured from Origen. It runs only when
 * the activity's MyLatlon is set; otherwise result[0] stays 0 and the text is "0 m". For example,
 * 850.7 m shows "850 m", and 2345 m shows "2.35 Km" (formatted with the default locale).
 */
private String getDistance(double lat,double lon)
{
    String distancia="";
    float[] result = new float[4];

    if(((RootNewCliente)getActivity()).MyLatlon != null)
        Location.distanceBetween(this.Origen.latitude,this.Origen.longitude,lat ,lon, result);
    if(result[0] < 1000)
        distancia = ((int) result[0])+" m";
    else
        distancia = String.format("%.2f", (result[0]/1000))+" Km";

    return distancia;
}

/**
 * Hides the loading layout when the first driver arrives. A driver whose idConductor matches one
 * already listed is not added again. The adapter is then refreshed while the list is briefly
 * disabled.
 */
public void addNewTaxista(Taxista t)
{
 boolean esNuevo = true;
 if(this.llCargando.getVisibility()==View.VISIBLE)
    llCargando.setVisibility(View.GONE);

 this.LV.setEnabled(false);

 for(Taxista tt: this.Taxistas)
 {
    if(t.idConductor.equals(tt.idConductor))
        esNuevo = false;
 }

 if(esNuevo)
  this.Taxistas.add(t);

 this.AdapTaxistas.notifyDataSetChanged();
 this.LV.setEnabled(true);
 }


/**
 * Reply to a selection. "1" opens FragEsperandoConfirmacion with the selected driver and the
 * request, on the back stack. "0" shows a toast, removes the driver at selecionado, clears the
 * stored driver and re-enables taps. Any other value does nothing, so taps stay disabled.
 */
public void onTaxistaDisponible(String respuesta)
{
    if(respuesta.equals("1"))
    {
        /* SOLICITAR CONFIRMACION */
        Bundle B = new Bundle();
        B.putSerializable("taxista",this.Taxistas.get(this.selecionado));
        B.putSerializable("solicitud",this.DS);
        this.getActivity().getSupportFragmentManager().beginTransaction()
        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        .replace(R.id.content_fragments, FragEsperandoConfirmacion.onNewInstance(B), FragEsperandoConfirmacion.class.getSimpleName())
        .addToBackStack(FragEsperandoConfirmacion.class.getSimpleName()+"_back")
        .commit();

    }else if(respuesta.equals("0"))
    {
        Toast.makeText(this.getActivity(),"Taxista no disponible. Selecionar otro por favor.",Toast.LENGTH_SHORT).show();
        this.Taxistas.remove(this.selecionado);
        this.AdapTaxistas.notifyDataSetChanged();
        ((RootNewCliente)getActivity()).NJS.storeTaxista(null);
        LV.setOnItemClickListener(this);
     }
}

@Override
public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    // Taps stay disabled until onTaxistaDisponible answers, so only one selection is pending at a
    // time.
    LV.setOnItemClickListener(null);
    this.selecionado = i;

    Taxista myt = this.Taxistas.get(selecionado);
    // The request origin is copied onto the driver before it is stored in the service.
    myt.latOrigen=DS.getLatitud();
    myt.lonOrigen=DS.getLongitud();
    // Without a service connection nothing is sent, and taps stay disabled.
    if(((RootNewCliente)getActivity()).NJS!=null)
    {
        ((RootNewCliente)getActivity()).NJS.storeTaxista(myt);
        Intent I = new Intent(getActivity(), ServicioNodeJs.class);
        I.setAction("SELECIONADO");
        DS.setIdConductor(this.Taxistas.get(i).idConductor);

        I.putExtra("solicitud",DS);
        ((RootNewCliente)getActivity()).NJS.doAction(I);
     }
}

@Override
public void onClick(View view) {
    switch (view.getId())
    {
     // A retry from the message reloads with the original "tipo" argument, not the type chosen in
     // the dialog.
     case R.id.tvMensaje:
        this.tvMensaje.setOnClickListener(null);
        this.tvMensaje.setText("Cargando lista ...");
        this.loadTaxistas(getArguments().getString("tipo"));
     break;
     case R.id.btnTipos:
        if(DZ==null)
        {
            // The dialog is created once. Its target is this fragment with code 1111, so the
            // chosen type comes back through onActivityResult.
            DZ = DialogTipoVehiculo.onNewInstance(new Bundle());
            DZ.setTargetFragment(this,1111);
         }
         // The current list is emptied before the dialog opens, so only drivers of the chosen type
         // fill it afterwards.
         this.Taxistas.clear();
         AdapTaxistas.notifyDataSetChanged();
        DZ.show(getFragmentManager(),"dialog_tipos");
     break;
    }
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
 switch (requestCode)
 {
  case 1111:
  // Only result code 200 with data triggers a reload. A missing "value" extra defaults to 0.
  if(resultCode == 200 && data!= null)
  {
    this.TipoSel = data.getIntExtra("value",0);
    loadTaxistas(String.valueOf(TipoSel));
  }
  break;
  }
}

// 1 = AIRE , 2 = ROPA , 3 = BEBE, 4 = BICICLETA, 5 = BATERIA PARA CELULARES, 6 = MASCOTAS, 7 = IDIOMA
private void asignarCaracteristicas(String[] carc, ViewHolder vh)
{
    for(int i = 0; i<=3;i++)
    {
           switch (i)
           {
            case 0: // aire
            // For each feature, a "0" entry shows the off icon and any other value shows the on
            // icon.
            if(carc[0].equals("0"))
                vh.ivAire.setImageResource(R.drawable.op_off_aire);
             else
                vh.ivAire.setImageResource(R.drawable.op_on_aire);
             break;
             case 1:
             if(carc[1].equals("0"))
                vh.ivRopa.setImageResource(R.drawable.op_off_ropa);
             else
                vh.ivRopa.setImageResource(R.drawable.op_on_ropa);
             break;
             case 2:
             if(carc[2].equals("0"))
                vh.ivBebe.setImageResource(R.drawable.op_off_bebe);
             else
                vh.ivBebe.setImageResource(R.drawable.op_on_bebe );
             break;
             case 3:
             if(carc[3].equals("0"))
                vh.ivBici.setImageResource(R.drawable.op_off_bici);
             else
                vh.ivBici.setImageResource(R.drawable.op_on_bici);
             break;
             case 4:
             if(carc[4].equals("0"))
                 vh.ivBici.setImageResource(R.drawable.op_off_bateria);
              else
                vh.ivBici.setImageResource(R.drawable.op_on_bateria);
             break;
             case 5:
             if(carc[5].equals("0"))
                vh.ivMascota.setImageResource(R.drawable.op_off_mascota);
              else
                vh.ivMascota.setImageResource(R.drawable.op_on_mascota);
             break;
             case 6:
             if(carc[4].equals("0"))
                vh.ivIdioma.setImageResource(R.drawable.op_off_idioma );
             else
                vh.ivIdioma.setImageResource(R.drawable.op_on_idioma);
             break;
           }
    }
}

/**
 * Caches a driver row's views so a recycled row skips findViewById.
 */
static class ViewHolder
{
 TextView TV_NOMBRE,TV_PLACA,TV_COLOR,TV_AUTO,TV_DISTANCIA,TV_TIPO;
 TextView TV_CARAC;
 ImageView IV_TAXISTA,ivAire,ivRopa,ivBebe,ivBici,ivBateria,ivMascota,ivIdioma;
 RatingBar RB;

 }

}
