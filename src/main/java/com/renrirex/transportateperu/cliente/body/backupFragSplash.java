/*
 * Splash fragment for a RootNewCliente host: it hides the host menu and reads the stored client
 * id. When onConected is called, it starts ServicioSyncronizacion and then either opens login or
 * asks the backend for the client's state. The reply may store a driver on the host's NJS, and
 * then a one-second timer calls the host's checkEstado; onDetach cancels the timer and shows the
 * menu again.
 */
package com.renrirex.transportateperu.cliente.body;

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

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class backupFragSplash extends Fragment {
    String IDCLIENTE;
    View ViewRoot;
    CountDownTimer CDT;
    /**
     * The reply is a JSON array of Taxista, and only the first one is stored. The timer starts on
     * both success and failure, so checkEstado runs either way, unless the fragment is detached.
     */
    MyHttpRequest MHR_ESTADOCLIENTE = new MyHttpRequest(
            "https://backend.example:3000/estadoCliente",
            MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            if (!isAdded()) return;
            Gson gson = new Gson();
            ArrayList<Taxista> Taxistas = gson.fromJson(responsebody,new TypeToken<ArrayList<Taxista>>(){}.getType());
            // With an empty array nothing is stored, and the timer still starts.
            if(Taxistas.size()>0){
                ((RootNewCliente)getActivity()).NJS.storeTaxista(Taxistas.get(0));
            }
            CDT.start();
        }
        @Override
        public void onResponseFailed(ResponseWork responsework) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(),"Fallo en la conexion.",Toast.LENGTH_SHORT).show();
            CDT.start();
        }

    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means layout params on the layout's root are not applied.
        ViewRoot = inflater.inflate(R.layout.tc_splash,null);
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        ((RootNewCliente)getActivity()).rlMenu.setVisibility(View.GONE);
        IDCLIENTE = new SPCliente(getActivity()).getIdcliente();
        // One-second delay with no tick work. It is created here, so onConected must not run
        // before onViewCreated, because both response handlers and onDetach use CDT.
        CDT = new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                ((RootNewCliente)getActivity()).checkEstado();
            }
        };
    }

    public void onConected(){
        Log.v("FragSplash","onResume");
        getActivity().startService(new Intent(getActivity(), ServicioSyncronizacion.class));
        // A null or empty stored id means no signed-in client, so login opens and the host
        // activity finishes.
        if (IDCLIENTE != null && IDCLIENTE.length() > 0) {
            Log.v("FragSplash","IDCLIENTE OK");
            // Without the host's NJS no request is sent, so the timer never starts and checkEstado
            // is not reached from this fragment.
            if (((RootNewCliente) getActivity()).NJS != null) {
                Log.v("FragSplash","Servicio node  OK");
                Bundle B = new Bundle();
                // Sent as the request's only parameter, named idCliente.
                B.putString("idCliente", IDCLIENTE);
                MHR_ESTADOCLIENTE.setParams(B);
                MHR_ESTADOCLIENTE.sendRequest();
            } else {
                Log.v("FragSplash","Servicio node  NULL");
            }
        } else {
            Log.v("FragSplash","IDCLIENTE NULL");
            startActivity(new Intent(getActivity(), RootLoginRegistro.class));
            getActivity().finish();
        }
    }


    /**
     * Shows the menu again that onViewCreated hid, and stops the timer. This is done before
     * super.onDetach(), while getActivity() still returns the host.
     */
    @Override
    public void onDetach() {
        CDT.cancel();
        ((RootNewCliente)getActivity()).rlMenu.setVisibility(View.VISIBLE);
        super.onDetach();
    }
}
