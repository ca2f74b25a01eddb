/*
 * Each onResume starts ServicioSyncronizacion and registers BR for the "SYNC" action. The first
 * SYNC delivery unregisters BR and starts CDT. When CDT finishes, it routes on the stored client
 * type and finishes the splash. onPause unregisters BR if it is still set and cancels CDT, so
 * leaving before the timer ends stops the navigation.
 */
package com.renrirex.transportateperu.cliente;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.transportateperu.cliente.util.SPCliente;

/**
 * Actividad de inicio: lanza el servicio de sincronizacion y, al recibir "SYNC",
 * abre la pantalla que corresponde al tipo de cliente.
 */
public class Splash extends Activity
{

    SPCliente SP;

    /**
     * One-second countdown with 500 ms ticks; only onFinish acts.
     */
    CountDownTimer CDT = new CountDownTimer(1000, 500)
    {
        public void onTick(long millisUntilFinished) {}

        public void onFinish()
        {
            // A positive type means a stored login: the particular login saves 1 and the business
            // login saves 2. Zero or less sends the user to the login screen.
            if (SP.getTipoCliente() > 0)
            {
                startActivity(new Intent(getApplicationContext(), RootNewCliente.class));

            } else
            {
                startActivity(new Intent(getApplicationContext(), RootLoginRegistro.class));
            }
            finish();
        }
    };

    BroadcastReceiver BR = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            // abortBroadcast and setResultCode take effect only for ordered broadcasts.
            abortBroadcast();
            setResultCode(100);
            unregisterReceiver(BR);
            // BR is nulled so onPause skips a second unregisterReceiver call, which would throw
            // IllegalArgumentException.
            BR = null;
            CDT.start();
        }
    };

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_splash);

        SP = new SPCliente(this);
    }


    protected void onResume()
    {
        super.onResume();
        startService(new Intent(getApplicationContext(), ServicioSyncronizacion.class));
        registerReceiver(BR, new IntentFilter("SYNC"));
    }

    protected void onPause()
    {
        if (BR != null)
        {
            unregisterReceiver(BR);
        }
        if (CDT != null)
        {
            CDT.cancel();
        }
        super.onPause();
    }

}
