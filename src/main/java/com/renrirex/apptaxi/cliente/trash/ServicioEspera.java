/*
 * Shows a foreground notification that counts down 20 seconds. The first start command starts the
 * CountDownTimer. Each tick stores the remaining millis in tiempo, increments current and reposts
 * notification id 1, built from a custom RemoteViews layout. onFinish removes the foreground state
 * and stops the service, and later start commands only log the action of the incoming intent.
 * buildNotification offers a standard layout with an action button, while the foreground path uses
 * buildNotification2.
 */
package com.renrirex.apptaxi.cliente.trash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ServicioEspera extends Service{
    NotificationManager mNotifyMgr;
    /**
     * Counts the ticks so far. While it is 0, a start command starts the countdown.
     */
    int current=0;
    long tiempo=0;
    SimpleDateFormat formatter;


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        formatter = new SimpleDateFormat("mm:ss");
        // The remaining time is shown as mm:ss, so it is formatted in UTC.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Uses the same id 1 as the updates in onTick, so each tick replaces this notification in
        // place.
        startForeground(1, buildNotification2());
    }

    @Override
    public void onDestroy()
    {
        Log.v("-------------------------------", "onDestroy ServicioEspera");
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v("-------------------------------", "onStartCommand ServicioEspera");


        // After the first tick, start commands leave the countdown alone and only log the intent's
        // action.
        if(current==0) {
            CDT.start();
        }else
        {
            if (intent != null)
            {
                if (intent.getAction() != null)
                {

                    Log.v("---------", "ACTION DE NOTIFICACION "+intent.getAction());

                }
            }
        }

         return START_NOT_STICKY;
    }
    private Notification buildNotification()
    {
        String Message = "Esperando Confirmacion del taxista \n" + formatter.format(new Date(tiempo));
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Taxi Al")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(Message))
                .setContentText(Message);
        Intent resultIntent = new Intent(getApplicationContext(), RootLoginRegistro.class);
        // This action differs from the button's, so the two PendingIntents with request code 0
        // stay distinct instead of one overwriting the other.
        resultIntent.setAction("principal");
        resultIntent.putExtra("fragment", 1);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Intent iBoton1 = new Intent(getApplicationContext(),RootLoginRegistro.class);
        iBoton1.setAction("PrimerBoton");
        PendingIntent piboton1 = PendingIntent.getActivity(getApplicationContext(), 0, iBoton1, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.com_facebook_button_icon,"B1",piboton1);




        return mBuilder.build();
    }

    private Notification buildNotification2()
    {


        Intent iBoton1 = new Intent(getApplicationContext(),RootLoginRegistro.class);
        iBoton1.setAction("PrimerBoton");
        PendingIntent piboton1 = PendingIntent.getActivity(getApplicationContext(), 0, iBoton1, PendingIntent.FLAG_UPDATE_CURRENT);



        // tiempo is 0 before the first tick, which gives 00:00. With 15000 ms left the text reads
        // 00:15.
        String mensaje = "Esperando Confirmacion del taxista \n" + formatter.format(new Date(tiempo));

        // The custom layout holds the text in textView and a button3 whose click opens
        // RootLoginRegistro with action PrimerBoton.
        RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.mynotification);
        rViews.setTextViewText(R.id.textView,mensaje);
        rViews.setOnClickPendingIntent(R.id.button3, piboton1);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContent(rViews);

        return mBuilder.build();
    }

    /**
     * 20000 ms in steps of 1000 ms gives about 20 ticks, so current ends near 20 while tiempo
     * falls toward 0.
     */
    CountDownTimer CDT = new CountDownTimer(20000,1000) {
        @Override
        public void onTick(long l) {
            current++;
            tiempo=l;
            mNotifyMgr.notify(1, buildNotification2());
            Log.v("-----------------","contando : "+current);
        }

        @Override
        public void onFinish() {
            Log.v("-----------------","contando : "+current);
            stopForeground(true);
            stopSelf();
        }
    };




}
