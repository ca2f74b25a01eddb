/*
 * Splash screen fragment that hides the host activity's menu while it is shown, reads the stored
 * client id, and prepares a one-second timer that then calls checkEstado on the host. onConected
 * starts the sync service. If a client id exists and the host's NJS is set, it posts the id to ask
 * for the client's state, stores the first driver in the reply, and starts the timer whether the
 * request succeeds or fails. Without a client id it opens login and finishes the activity. It
 * casts its activity to RootNewCliente throughout, so it has to be hosted by one.
 */
package com.renrirex.apptaxi.cliente.body;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.apptaxi.cliente.db.Taxista;
import com.renrirex.apptaxi.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;
import com.renrirex.apptaxi.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class backupFragSplash extends Fragment {

    /**
     * A null or empty value here sends the user to login in onConected.
     */
    String IDCLIENTE;
    View ViewRoot;

    CountDownTimer CDT;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_splash,null);
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((RootNewCliente)getActivity()).rlMenu.setVisibility(View.GONE);
        IDCLIENTE = new SPCliente(getActivity()).getIdcliente();

        // The interval equals the total, so onFinish runs about one second after start(); only the
        // request callbacks start it.
        CDT=  new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ((RootNewCliente)getActivity()).checkEstado();
            }
        };
    }

    /**
     * Needs onViewCreated to have run first, because it reads IDCLIENTE and the request callbacks
     * start CDT.
     */
    public void onConected(){
        Log.v("FragSplash", "onResume");

        //arrancas servicio syncronizacion
        getActivity().startService(new Intent(getActivity(), ServicioSyncronizacion.class));

            if (IDCLIENTE != null && IDCLIENTE.length() > 0) {
                Log.v("FragSplash", "IDCLIENTE OK");
                // If NJS is null, no request is sent, so CDT is not started from here and
                // checkEstado is not reached through this path.
                if (((RootNewCliente)getActivity()).NJS!= null) {
                    Log.v("FragSplash", "Servicio node  OK");

                    Bundle B = new Bundle();
                    B.putString("idCliente", IDCLIENTE);
                    MHR_ESTADOCLIENTE.setParams(B);
                    MHR_ESTADOCLIENTE.sendRequest();
                } else {
                    Log.v("FragSplash", "Servicio node  NULL");

                }

            } else {
                Log.v("FragSplash", "IDCLIENTE NULL");
                startActivity(new Intent(getActivity(), RootLoginRegistro.class));
                getActivity().finish();
            }

    }

    MyHttpRequest MHR_ESTADOCLIENTE =new MyHttpRequest("https://api.rides.example:8081/estadoCliente", MyHttpRequest.HttpRequestType.POST){
        @Override
        public void onResponseSuccess(String body, ResponseWork responsework) {
            // A reply that comes after the fragment left its activity is dropped.
            if (!isAdded()) return;

            // The body is read as a JSON array of Taxista and only its first element is stored; an
            // empty array stores nothing.
            ArrayList<Taxista> Taxistas =new Gson().fromJson(body,new TypeToken<ArrayList<Taxista>>(){}.getType());
           if( Taxistas.size()>0)
               ((RootNewCliente)getActivity()).NJS.storeTaxista(Taxistas.get(0));

                // Started whatever the reply held, so the splash moves on after one second in
                // every successful case.
                CDT.start();

        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(),"Fallo en la conexion.",Toast.LENGTH_SHORT).show();
            // On failure a toast is shown, then the same one-second delay leads to checkEstado.
            CDT.start();
        }
    };

    @Override
    public void onDetach() {
        ((RootNewCliente)getActivity()).rlMenu.setVisibility(View.VISIBLE);
        // The delay must not reach checkEstado once the fragment has left its activity.
        if (CDT != null) CDT.cancel();

        super.onDetach();
    }

}
