/*
 * Splash screen shown while the client's state is checked against the dispatch server; it hides
 * the host activity's menu while attached and shows it again on detach. Creating the view starts
 * the sync service. When onConected runs with a stored client id, it POSTs that id, and the
 * response decides whether the host's node service is started with a driver record before the
 * host's checkEstado is called. With no id, it opens the login/registration screen instead. A
 * failed request shows a message and turns the image into a retry button, which sends the same
 * request again.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.servicio.ServicioNodeJs;
import com.renrirex.transportateperu.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class FragSplash extends Fragment implements View.OnClickListener{

    String IDCLIENTE;

    TextView tvMensaje;
    ProgressBar pbLoading;
    ImageView ivConectarse;
    View ViewRoot;

    /**
     * POST to the client-state endpoint; it is reused by onConected and by the retry click, each
     * call setting idCliente before sending.
     */
    MyHttpRequest MHR_ESTADOCLIENTE = new MyHttpRequest("https://dispatch-server.example:3000/estadoCliente", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody,ResponseWork responsework) {
            // The reply can arrive after the fragment is detached, when getActivity would no
            // longer give the host, so it is ignored then.
            if (!isAdded()) return;
            ArrayList<Taxista> Taxistas = new Gson().fromJson(responsebody, new TypeToken<ArrayList<Taxista>>() {}.getType());
            // The body is read as a JSON array of drivers; only the first one is stored before the
            // node service gets the START action, and checkEstado runs whether or not the list is
            // empty.
            if(Taxistas.size()>0)
            {
                ((RootNewCliente)getActivity()).NJS.storeTaxista(Taxistas.get(0));
                ((RootNewCliente)getActivity()).NJS.doAction(new Intent(getActivity(), ServicioNodeJs.class).setAction("START"));
                ((RootNewCliente)getActivity()).checkEstado();
            }else
            {
                ((RootNewCliente)getActivity()).checkEstado();
            }
        }
        @Override
        public void onResponseFailed(ResponseWork responsework) {
            // Swaps the spinner for the message and arms the image as the retry button handled by
            // onClick.
            pbLoading.setVisibility(View.GONE);
            tvMensaje.setVisibility(View.VISIBLE);
            ivConectarse.setOnClickListener(FragSplash.this);
        }


    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_splash,null);
        ivConectarse = (ImageView) ViewRoot.findViewById(R.id.ivConectarse);
        tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
        pbLoading = (ProgressBar) ViewRoot.findViewById(R.id.pbloading);
        // The sync service is started as soon as the view is built, before any request is sent.
        getActivity().startService(new Intent(getActivity(), ServicioSyncronizacion.class));
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((RootNewCliente)getActivity()).rlMenu.setVisibility(View.GONE);
        IDCLIENTE = new SPCliente(getActivity()).getIdcliente();
        // Countdown of one second with a single interval; when it finishes it starts the sync
        // service.
        CDT = new CountDownTimer(1000,1000) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                getActivity().startService(new Intent(getActivity(), ServicioSyncronizacion.class));
            }
        };



        // Logs the app's signing certificate SHA-1 fingerprint and package name, joined by a
        // semicolon.
        Log.v("FINGER_POINT_",Tools.getCertificateSHA1Fingerprint(getActivity().getApplicationContext())+";"+getActivity().getPackageName());
    }


    public void onConected() {
        Log.v("FragSplash", "onResume");
        // The client id was read from SPCliente in onViewCreated; null or empty means no stored
        // client.
        if (IDCLIENTE != null && IDCLIENTE.length() > 0) {
            Log.v("FragSplash", "IDCLIENTE OK");

            // Both branches send the same request; they differ only in the log line.
            if (((RootNewCliente) getActivity()).NJS != null) {
                Log.v("FragSplash", "Servicio node  OK");
                Bundle B = new Bundle();
                B.putString("idCliente", IDCLIENTE);
                MHR_ESTADOCLIENTE.setParams(B);
                MHR_ESTADOCLIENTE.sendRequest();
            } else {
                Bundle B = new Bundle();
                B.putString("idCliente", IDCLIENTE);
                MHR_ESTADOCLIENTE.setParams(B);
                MHR_ESTADOCLIENTE.sendRequest();
                Log.d("FragSplash", "Servicio node  NULL");
            }
        } else {
            Log.v("FragSplash", "IDCLIENTE NULL");
            startActivity(new Intent(getActivity(), RootLoginRegistro.class));
            // Finishing the host keeps the back button from returning to this splash.
            getActivity().finish();
        }
    }
    @Override
    public void onDetach() {
        ((RootNewCliente)getActivity()).rlMenu.setVisibility(View.VISIBLE);
        super.onDetach();
    }
    CountDownTimer CDT;

    @Override
    public void onClick(View view) {
        pbLoading.setVisibility(View.VISIBLE);
        tvMensaje.setVisibility(View.GONE);
        // The listener is cleared so repeated taps can't send parallel requests; onResponseFailed
        // arms it again.
        ivConectarse.setOnClickListener(null);
        Bundle B = new Bundle();
        B.putString("idCliente", IDCLIENTE);
        MHR_ESTADOCLIENTE.setParams(B);
        MHR_ESTADOCLIENTE.sendRequest();
    }


}
