/*
 * Shows a 20-second waiting countdown in a foreground notification with a custom layout. The first
 * start command starts CDT. Each tick stores the remaining millis in tiempo, counts the tick in
 * current and reposts notification 1, whose text and button come from buildNotification2. Later
 * start commands, such as ones from the notification, only log their action. When the countdown
 * ends the service leaves the foreground and stops itself, and onDestroy cancels the countdown.
 */
package com.renrirex.transportateperu.cliente.trash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.auth.RootLoginRegistro;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Date;

public class ServicioEspera extends Service {

    NotificationManager mNotifyMgr;

    public ServicioEspera() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * current counts ticks, and 0 means the countdown has not ticked yet.
     */
    int current=0;
    long tiempo = 0;

    SimpleDateFormat formatter;

    /**
     * Created with the service instance, so its callbacks run on the main thread. mNotifyMgr and
     * formatter are set in onCreate, before the countdown can start.
     */
    CountDownTimer CDT = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long l) {
            current++;
            tiempo = l;
            // Id 1 matches startForeground, so the foreground notification is updated in place;
            // for example, l=15000 shows 00:15.
            mNotifyMgr.notify(1, buildNotification2());
            Log.v("-----------------", "contando : " + current);
        }

        @Override
        public void onFinish() {
            Log.v("-----------------", "contando : " + current);
            stopForeground(true);
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        formatter = new SimpleDateFormat("mm:ss");
        // The remaining time is shown as mm:ss, so it is formatted in UTC.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The service goes to the foreground at once, showing 00:00 since tiempo is still 0.
        startForeground(1, buildNotification2());
    }

    @Override
    public void onDestroy() {
        Log.v("-------------------------------", "onDestroy ServicioEspera");
        // Stopping the countdown keeps ticks from posting notifications after the service is
        // destroyed.
        CDT.cancel();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("-------------------------------", "onStartCommand ServicioEspera");

        // Only a start before the first tick starts the countdown, and once it has ticked a new
        // start does not restart it. A new instance after stopSelf begins again at 0.
        if (current == 0) {
            CDT.start();
        }
        else {
            if (intent != null && intent.getAction() != null) {
                Log.v("---------", "ACTION DE NOTIFICACION " + intent.getAction());
            }

        }



        return Service.START_NOT_STICKY;
    }




    private Notification buildNotification(){

        String message = "Esperando Confirmacion del taxista \n" + formatter.format(new Date (tiempo));



        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Taxi Al")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);


        Intent resultIntent = new Intent(getApplicationContext(), RootLoginRegistro.class);
        resultIntent.setAction("principal");
        resultIntent.putExtra("fragment", 1);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setContentIntent(resultPendingIntent);

        Intent iBoton1 = new Intent(getApplicationContext(), RootLoginRegistro.class);
        iBoton1.setAction("PrimerBoton");
        PendingIntent piboton1 = PendingIntent.getActivity(getApplicationContext(), 0, iBoton1, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.com_facebook_button_icon, "B1", piboton1);


        return mBuilder.build();
    }

    /**
     * Builds the notification from the mynotification layout: textView gets the message, and
     * button3 opens RootLoginRegistro with action PrimerBoton. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds.
     */
    private Notification buildNotification2(){

        Intent iBoton1 = new Intent(getApplicationContext(), RootLoginRegistro.class);
        iBoton1.setAction("PrimerBoton");
        PendingIntent piboton1 = PendingIntent.getActivity(getApplicationContext(), 0, iBoton1, PendingIntent.FLAG_UPDATE_CURRENT);


        String message = "Esperando Confirmacion del taxista \n" + formatter.format(new Date (tiempo));


        RemoteViews rViews = new RemoteViews(getPackageName(), R.layout.mynotification);
        rViews.setTextViewText(R.id.textView, message);
        rViews.setOnClickPendingIntent(R.id.button3, piboton1);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContent(rViews);
        return mBuilder.build();
    }
}
