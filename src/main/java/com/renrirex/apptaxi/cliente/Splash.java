/*
 * Shows the splash layout, starts the sync service and waits for a "SYNC" broadcast, then after a
 * one-second countdown opens either the main client screen or the login screen. The receiver and
 * the countdown follow onResume and onPause: leaving the screen unregisters the receiver and
 * cancels the countdown, and coming back starts the service again. Once it has fired, the receiver
 * sets its own field to null, and both onPause and onResume read that as "sync done".
 */
package com.renrirex.apptaxi.cliente;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;
import com.renrirex.apptaxi.cliente.body.RootNewCliente;
import com.renrirex.apptaxi.cliente.servicio.ServicioSyncronizacion;
import com.renrirex.apptaxi.cliente.util.SPCliente;

public class Splash extends Activity {

    SPCliente SP;
    /**
     * Runs 1000 ms with ticks every 500 ms that do nothing; only onFinish matters.
     */
    CountDownTimer CDT = new CountDownTimer(1000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Any type above zero counts as logged in; the login fragments store 1 or 2.
            if (SP.getTipoCliente() > 0) {
                startActivity(new Intent(getApplicationContext(), RootNewCliente.class));
            } else {
                startActivity(new Intent(getApplicationContext(), RootLoginRegistro.class));
            }
            Splash.this.finish();
        }
    };


    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops an ordered broadcast from going further and sets result code 100 before the
            // delay starts.
            this.abortBroadcast();
            this.setResultCode(100);
            unregisterReceiver(BR);
            BR = null;
            CDT.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_splash);
        SP = new SPCliente(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startService(new Intent(getApplicationContext(), ServicioSyncronizacion.class));
        registerReceiver(BR, new IntentFilter("SYNC"));
        // After "SYNC" has arrived BR is null, so the delay that onPause cancelled starts again.
        if (BR == null) {
            CDT.start();
        }
    }

    @Override
    protected void onPause() {
        if (BR != null) {
            unregisterReceiver(BR);
        }
        if (CDT != null) {
            CDT.cancel();
        }
        super.onPause();
    }
}
