/*
 * Shows a mm:ss countdown while a taxi request is pending. Creating the view starts
 * ServicioClienteTaxista with the REQUEST_SERVICE_TAXISTA action. While the fragment is resumed,
 * BR receives the service's ordered RESPONSE_SERVICE_TAXISTA broadcasts, shows the remaining time
 * or TERMINADO, and marks each one as handled so the service leaves its notification off.
 */
package com.renrirex.transportateperu.cliente.trash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FragSolicitandoServicio extends Fragment {

    View ViewRoot;
    TextView tvContador;

    SimpleDateFormat formatter = new SimpleDateFormat (
            "mm:ss" );

    /**
     * Sets the result code to RESULT_CANCELED and aborts, so no later receiver sees the broadcast.
     * The service's final receiver still runs and, seeing RESULT_CANCELED, cancels its
     * notification.
     */
    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setResultExtras(intent.getExtras());
            setResultCode(Activity.RESULT_CANCELED);
            abortBroadcast();

            // json_wait ticks carry the remaining millis in tiempo, so 65000 is shown as 01:05.
            // Any other response ends the wait.
            if (intent.getStringExtra("response").equals("json_wait")) {
                Log.v("----", "activity onTick");
                tvContador.setText( formatter.format( new Date(intent.getLongExtra("tiempo",0) )));
            } else {
                Log.v("-----", "activity onFinish");
                tvContador.setText("TERMINADO");
            }
        }
    };

    public FragSolicitandoServicio() {
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_solicitandoservicio, null);

        tvContador = (TextView)ViewRoot.findViewById(R.id.tvContador);
        // The remaining millis are shown as mm:ss, so they are formatted in UTC.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        Intent IS  = new Intent( getActivity(), ServicioClienteTaxista.class);
        IS.setAction("REQUEST_SERVICE_TAXISTA");
        getActivity().startService(IS);


        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so broadcasts sent while paused reach only
        // the service, which then updates its notification instead.
        getActivity().registerReceiver(BR, new IntentFilter("RESPONSE_SERVICE_TAXISTA"));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(BR);
        super.onPause();
    }
}
