/*
 * Shows the client's past services in a list. On every resume it posts the stored client id to a
 * history endpoint, parses the JSON array reply into Historial records with Gson, and binds them
 * to the ListView through a MyAdapter that calls back into this fragment's getView for each row.
 * The request object is built once and reused on later resumes. onCreateView must have run before
 * a reply arrives, because the reply handler writes into the ListView it sets up.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Historial;
import com.renrirex.transportateperu.cliente.util.IMyAdapter;
import com.renrirex.transportateperu.cliente.util.MyAdapter;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragHistorial extends Fragment implements
 IMyAdapter ,AdapterView.OnItemClickListener{
/**
 * List view from the inflated layout; it shows HISTORIAL through AdapHistorial.
 */
ListView LV;
/**
 * Replaced as a whole with each successful reply; getView reads rows from it by position.
 */
ArrayList<Historial> HISTORIAL;
MyAdapter<Historial> AdapHistorial;
View ViewRoot;
MyHttpRequest MHR;

public FragHistorial() {
}

/**
 * Factory that attaches the given bundle as the new fragment's arguments.
 */
public static FragHistorial onNewFragHistorial(Bundle B)
{
   FragHistorial F = new FragHistorial();
   F.setArguments(B);
   return F;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewRoot = inflater.inflate(R.layout.tc_frag_historial_lista,null);
    LV = (ListView)ViewRoot.findViewById(R.id.listView1);
    LV.setOnItemClickListener(this);
    return ViewRoot;
}

@Override
public void onResume() {
    super.onResume();
    String url = "";
    // The request is created only on the first resume; later resumes keep the same object and only
    // refresh its parameters before sending again.
    if(MHR==null)
    {
        url = "https://taxi-api.example:3000/historyClient";
        MHR = new MyHttpRequest(url, MyHttpRequest.HttpRequestType.POST)
        {
            @Override
            public void onResponseSuccess(String responsebody,
            MyHttpRequest.ResponseWork responsework)
        {
            Gson gson = new Gson();
            // Each reply builds a new list and a fresh adapter bound to it, so the rows always
            // match the latest reply rather than being appended to the old ones.
            FragHistorial.this.HISTORIAL = gson.fromJson(responsebody, new TypeToken<ArrayList<Historial>>(){} .getType());
            FragHistorial.this.AdapHistorial = new MyAdapter<Historial>(FragHistorial.this,HISTORIAL);
            FragHistorial.this.LV.setAdapter(FragHistorial.this.AdapHistorial);
        }
            @Override
            public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
        }
    };
}
    Bundle B = new Bundle();
    // The client id is read from SPCliente on every resume, just before the request is sent.
    B.putString("idCliente",new SPCliente(getActivity()).getIdcliente());
    MHR.setParams(B);
    MHR.sendRequest();

}

/**
 * Tapping a history row has no effect.
 */
@Override
public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
 }

/**
 * Called by MyAdapter for row ID. A recycled row V is reused with its TextViews kept in a
 * ViewHolder tag, so findViewById runs only when a row is first inflated.
 */
@Override
public View getView(int ID, View V, ViewGroup VG) {
          ViewHolder VH;
          if (V == null)
          {
              V = this.getLayoutInflater(null).inflate(R.layout.tc_frag_historial_item, null);
              VH = new ViewHolder();
              VH.tvDireccion = (TextView)V.findViewById(R.id.tvDireccion);
              VH.tvFecha = (TextView)V.findViewById(R.id.tvFecha);
              VH.tvHora = (TextView)V.findViewById(R.id.tvHora);
              VH.tvOrigenDestino = (TextView)V.findViewById(R.id.tvOrigenDestino);
              VH.tvTarifa = (TextView)V.findViewById(R.id.tvTarifa);
              V.setTag(VH);
          }
          else
          {
              VH = (ViewHolder)V.getTag();
          }
            VH.tvDireccion.setText(this.HISTORIAL.get(ID).dserv_refdestino);
            VH.tvFecha.setText(this.HISTORIAL.get(ID).dserv_dia);
            VH.tvHora.setText(this.HISTORIAL.get(ID).dserv_hora);
            // Origin and destination are joined with a dash; for example, "A" and "B" show as "A -
            // B".
            VH.tvOrigenDestino.setText(this.HISTORIAL.get(ID).dserv_origen+" - "+this.HISTORIAL.get(ID).dserv_destino);
            // The cost is shown after the "S/. " label; for example, a cost of 12 shows as "S/.
            // 12".
            VH.tvTarifa.setText("S/. "+this.HISTORIAL.get(ID).dserv_costo);
     return V;
    }

/**
 * Holds the row's TextViews so a recycled row skips the lookups.
 */
static class ViewHolder{
    TextView tvOrigenDestino,tvFecha,tvHora,tvDireccion,tvTarifa;
}
}
