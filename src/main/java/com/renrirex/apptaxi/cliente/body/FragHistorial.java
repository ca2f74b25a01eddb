/*
 * Shows the client's past trips. Each time the fragment resumes, it posts the client id stored in
 * SPCliente to the history endpoint. Gson parses the JSON reply into a list of Historial records,
 * and the list is handed to a MyAdapter, which calls back into getView to draw each row. The
 * request object is built on the first resume and reused afterwards; only its parameters are
 * replaced before each send. Tapping a row does nothing.
 */
package com.renrirex.apptaxi.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.db.Historial;
import com.renrirex.apptaxi.cliente.util.IMyAdapter;
import com.renrirex.apptaxi.cliente.util.MyAdapter;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragHistorial extends Fragment implements IMyAdapter, AdapterView.OnItemClickListener {

    View ViewRoot;

    public FragHistorial() {
        // Required empty public constructor
    }
    /**
     * Factory that attaches the given bundle as the fragment arguments, so the framework can
     * rebuild the fragment with the same arguments.
     */
    public static FragHistorial onNewFragHistorial(Bundle args){
        FragHistorial FHL=new FragHistorial();
        FHL.setArguments(args);
        return FHL;
    }

    ListView LV;




    MyHttpRequest MHR;
    MyAdapter<Historial> AdapHistorial;
    /**
     * Null until the first successful response arrives. getView indexes into it by position, which
     * is why the adapter is only attached after the list has been filled.
     */
    ArrayList<Historial> HISTORIAL;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewRoot=inflater.inflate(R.layout.tc_frag_historial_lista,null);
        LV=(ListView)ViewRoot.findViewById(R.id.listView1);
        LV.setOnItemClickListener(this);

        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The anonymous request and its callbacks are created once. Later resumes reuse the same
        // object and only swap its parameters.
        if(MHR==null){
            MHR=new MyHttpRequest("https://api.example:8081/historyClient", MyHttpRequest.HttpRequestType.POST) {
                @Override
                public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {
                    // Each response replaces the whole list, and a new adapter is bound instead of
                    // notifying the old one, so rows always match the latest reply.
                    HISTORIAL = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Historial>>() {
                    }.getType());
                    AdapHistorial=new MyAdapter<>(FragHistorial.this,HISTORIAL);
                    LV.setAdapter(AdapHistorial);
                }

                @Override
                public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {

                }
            };
        }
        Bundle params=new Bundle();
        // The client id is read again on every resume, so a changed id in SPCliente is used by the
        // next request.
        params.putString("idCliente",new SPCliente(getActivity()).getIdcliente());
        MHR.setParams(params);
        MHR.sendRequest();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder VH;
        // A recycled row carries its ViewHolder as its tag, so the five findViewById lookups only
        // run when a row is inflated for the first time.
        if (convertView==null){
            convertView=getLayoutInflater(null).inflate(R.layout.tc_frag_historial_item,null);
            VH=new ViewHolder();

            VH.tvDireccion = (TextView) convertView.findViewById(R.id.tvDireccion);
            VH.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
            VH.tvHora = (TextView) convertView.findViewById(R.id.tvHora);
            VH.tvOrigenDestino = (TextView) convertView.findViewById(R.id.tvOrigenDestino);
            VH.tvTarifa = (TextView) convertView.findViewById(R.id.tvTarifa);

            convertView.setTag(VH);
        }else {
            VH=(ViewHolder)convertView.getTag();
        }

        VH.tvDireccion.setText(HISTORIAL.get(position).dserv_refdestino);
        VH.tvFecha.setText(HISTORIAL.get(position).dserv_dia);
        VH.tvHora.setText(HISTORIAL.get(position).dserv_hora);
        // Joins origin and destination with a dash, so origin "Lima" and destination "Callao" show
        // as "Lima - Callao".
        VH.tvOrigenDestino.setText(HISTORIAL.get(position).dserv_origen+" - "+HISTORIAL.get(position).dserv_destino);
        // Puts the "S/. " prefix before the raw cost string, so a cost of "12.50" shows as "S/.
        // 12.50".
        VH.tvTarifa.setText("S/. "+HISTORIAL.get(position).dserv_costo);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }




    static class ViewHolder{
        TextView tvFecha;
        TextView tvHora;
        TextView tvDireccion;
        TextView tvOrigenDestino;
        TextView tvTarifa;

    }

}
