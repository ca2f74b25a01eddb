/*
 * Runs the wait for a taxi driver's answer as a foreground service. A REQUEST_SERVICE_TAXISTA
 * start resets the timers and starts a 90-second countdown. Once a second the countdown sends
 * RESPONSE_SERVICE_TAXISTA as an ordered broadcast with the remaining time, and it sends a final
 * one when it ends. BR_PollingRequestTaxista is the final receiver of each broadcast: if a visible
 * screen aborted it, the receiver cancels the notification, otherwise it reposts the notification
 * with the time saved in Tiempo. The last broadcast stops the service, and onDestroy cancels both
 * timers.
 */
package com.renrirex.transportateperu.cliente.trash;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.body.RootNewCliente;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServicioClienteTaxista extends Service {


    Timer TIMER_PollingRequestTaxista;
    MyHttpRequest HR_PollingRequestTaxista;

    CountDownTimer CDT_PollingRequestTaxista;

    NotificationManager mNotifyMgr;
    /**
     * The same id is used for startForeground and for notify, so each notify replaces the
     * foreground notification in place.
     */
    int mNotificationId = 1;

    SimpleDateFormat formatter;
    /**
     * Millis left on the countdown, read by buildNotification. It stays 0 until the first tick, so
     * the first notification shows 00:00.
     */
    Long Tiempo = 0l;

    public ServicioClienteTaxista() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        formatter = new SimpleDateFormat("mm:ss");
        // The remaining time is shown as mm:ss, so it is formatted in UTC.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        mNotifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        startForeground(mNotificationId, buildNotification());
    }

    @Override
    public void onDestroy() {
        // Both timers are stopped so no tick or request runs after the service is gone. Either may
        // be null if no request was started.
        if (TIMER_PollingRequestTaxista != null) TIMER_PollingRequestTaxista.cancel();
        if (CDT_PollingRequestTaxista != null) CDT_PollingRequestTaxista.cancel();
        stopForeground(true);
        Log.v("-------------------", "onFinish Service");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("REQUEST_SERVICE_TAXISTA")) {
                    Log.v("-------------------", "onStartComand ok " + intent.getAction());
                    initPollingRequestTaxista(intent.getExtras());
                }
                else {
                    Log.v("-------------------", "onStartComand " + intent.getAction());
                }
            }
            else {
                Log.v("-------------------", "onStartComand null action");
            }
        }
        else {
            Log.v("-------------------", "onStartComand null intent");
        }

        // The service is not recreated with a null intent after its process is killed. An unknown
        // or missing action only logs.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    /**
     * A tap on the notification opens RootNewCliente with fragment=1. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras on each rebuild.
     */
    private Notification buildNotification(){

        String message = "Esperando Confirmacion del taxista \n" + formatter.format(new Date (Tiempo));



        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Taxi Al")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);


        Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);
        resultIntent.putExtra("fragment", 1);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);


        return mBuilder.build();
    }


    BroadcastReceiver BR_PollingRequestTaxista = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("------------------------", "llega al br del servicio " + getResultCode());
            // The starting code is RESULT_OK, and FragSolicitandoServicio's receiver sets
            // RESULT_CANCELED. So the notification is updated only while that screen is not
            // receiving.
            if ( getResultCode() == Activity.RESULT_CANCELED) {
                //cancelar notificacion
                mNotifyMgr.cancel(mNotificationId);
            }
            else {
                //actualizar notificacion
                mNotifyMgr.notify(mNotificationId, buildNotification());
            }
            // The finish broadcast is the last one: the service stops and its notification goes.
            if (!"json_wait".equals(intent.getStringExtra("response")))
                stopSelf();
        }
    };


    private void initPollingRequestTaxista( Bundle b ) {
        // A fresh Timer each time. A cancelled java.util.Timer throws if it is scheduled again.
        // The countdown and Timer of an earlier request are stopped first.
        if (TIMER_PollingRequestTaxista != null) TIMER_PollingRequestTaxista.cancel();
        if (CDT_PollingRequestTaxista != null) CDT_PollingRequestTaxista.cancel();
        TIMER_PollingRequestTaxista = new Timer();

        Bundle B = new Bundle();

        HR_PollingRequestTaxista = new MyHttpRequest(
                B,
                "url",
                MyHttpRequest.HttpRequestType.POST,
                new MyHttpRequest.OnResponse() {
                    @Override
                    public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responseswork) {
                        sendPollingRequestTaxista();

                        TIMER_PollingRequestTaxista.cancel();
                        CDT_PollingRequestTaxista.cancel();
                    }

                    @Override
                    public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {

                        TIMER_PollingRequestTaxista.cancel();
                        CDT_PollingRequestTaxista.cancel();

                    }
                }
        );

        // Counts down 90000 ms in 1000 ms steps, so about 90 ticks. It is created in
        // onStartCommand, so its callbacks run on the main thread. A tick with 42000 left
        // broadcasts tiempo=42000 and stores it in Tiempo.
        CDT_PollingRequestTaxista = new CountDownTimer(90000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent i = new Intent("RESPONSE_SERVICE_TAXISTA");
                i.putExtra("response", "json_wait");
                i.putExtra("tiempo", millisUntilFinished);


                Tiempo = millisUntilFinished;

                Log.v("---------------------------", "Servicio onTick");

                // Sent as an ordered broadcast, with BR_PollingRequestTaxista as final receiver
                // and RESULT_OK as the starting code. The final receiver runs even when an earlier
                // receiver aborts.
                sendOrderedBroadcast(i, null, BR_PollingRequestTaxista, null, Activity.RESULT_OK, null, null);
            }

            @Override
            public void onFinish() {
                Intent i = new Intent("RESPONSE_SERVICE_TAXISTA");
                // Any response other than json_wait marks the end: the screen shows TERMINADO and
                // the final receiver stops the service.
                i.putExtra("response", "json_ok");

                Log.v("---------------------------", "SErvicio onFinish");
                sendOrderedBroadcast(i, null, BR_PollingRequestTaxista, null, Activity.RESULT_OK, null, null);
            }
        }.start();


    }

    private void sendPollingRequestTaxista() {
        // Sends one request 2000 ms later, on the Timer's own thread rather than the main thread.
        TIMER_PollingRequestTaxista.schedule(new TimerTask() {
            @Override
            public void run() {
                HR_PollingRequestTaxista.sendRequest();
            }
        }, 2000);
    }

}
