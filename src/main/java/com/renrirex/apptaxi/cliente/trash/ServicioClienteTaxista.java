/*
 * Runs a 90-second foreground countdown for a taxi request, started by an intent with action
 * REQUEST_SERVICE_TAXISTA. Each second it sends an ordered RESPONSE_SERVICE_TAXISTA broadcast with
 * the remaining millis. Its own final receiver then reads the result code: a visible
 * FragSolicitandoServicio cancels the result and the notification is removed, and otherwise
 * RESULT_OK stays and the notification is reposted with the new time. When the countdown ends the
 * service sends json_ok and stops itself, and onDestroy cancels both timers.
 */
package com.renrirex.apptaxi.cliente.trash;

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

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.apptaxi.cliente.body.RootNewCliente;
import com.renrirex.apptaxi.cliente.util.MyHttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ServicioClienteTaxista extends Service
{
	CountDownTimer CDT_PollingRequestTaxista;
	Timer TIMER_PollingRequestTaxista;
	NotificationManager mNotifyMgr;
	/**
	 * One id serves startForeground, notify and cancel, so each update replaces the foreground
	 * notification instead of adding another.
	 */
	int mNotificationId = 1;
	SimpleDateFormat formatter;
	/**
	 * Holds the last remaining millis from onTick and is read by buildNotification. It is 0 until
	 * the first tick, so the first notification reads 00:00.
	 */
	Long Tiempo = 0L;

	@Override
	public void onCreate()
	{
		super.onCreate();
		formatter = new SimpleDateFormat("mm:ss");
		// Tiempo is a remaining time, not a date, so it is formatted in UTC.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		startForeground(mNotificationId, buildNotification());
	}

	@Override
	public void onDestroy()
	{
		stopForeground(true);
		if (CDT_PollingRequestTaxista != null) CDT_PollingRequestTaxista.cancel();
		if (TIMER_PollingRequestTaxista != null) TIMER_PollingRequestTaxista.cancel();
		Log.v("-------------------", "onFinish Service");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		if (intent != null)
		{
			if (intent.getAction() != null)
			{
				if (intent.getAction().equals("REQUEST_SERVICE_TAXISTA"))
				{
					Log.v("-------------------", "onStartComand ok "+intent.getAction());
					initPollingRequestTaxista(intent.getExtras());
				}
				else
				{
					Log.v("-------------------", "onStartComand "+intent.getAction());
				}
			}
			else
			{
				Log.v("-------------------", "onStartComand null action");
			}
		}
		else
		{
			Log.v("-------------------", "onStartComand null intent");
		}

			// With START_NOT_STICKY the system does not recreate the service after killing it
			// unless start intents are pending, so a lost countdown is not resumed.
			return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private Notification buildNotification()
	{
		String Message = "Esperando Confirmacion del taxista \n" + formatter.format(new Date(Tiempo));
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
				                                      .setAutoCancel(false)
				                                      .setSmallIcon(R.drawable.ic_launcher)
				                                      .setContentTitle("Taxi Al")
				                                      .setStyle(new NotificationCompat.BigTextStyle().bigText(Message))
				                                      .setContentText(Message);
		Intent resultIntent = new Intent(getApplicationContext(), RootNewCliente.class);
		resultIntent.putExtra("fragment", 1);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
		// each time the notification is rebuilt.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		return mBuilder.build();
	}



	/*Tareas*/
	MyHttpRequest HR_PollingRequestTaxista;
	BroadcastReceiver BR_PollingRequestTaxista = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.v("------------------------", "llega al br del servicio "+getResultCode());
			// The broadcast started as RESULT_OK, so only a receiver that changed it, such as the
			// one in FragSolicitandoServicio, leads to the cancel branch.
			if (getResultCode() == Activity.RESULT_CANCELED)
			{
				mNotifyMgr.cancel(mNotificationId);
			}
			else
			{
				mNotifyMgr.notify(mNotificationId, buildNotification());
			}
		}
	};

	private void initPollingRequestTaxista(Bundle b)
	{
		// A restart replaces the countdown and timer of the earlier request.
		if (CDT_PollingRequestTaxista != null) CDT_PollingRequestTaxista.cancel();
		if (TIMER_PollingRequestTaxista != null) TIMER_PollingRequestTaxista.cancel();
		TIMER_PollingRequestTaxista = new Timer();
		Bundle B = new Bundle();
		HR_PollingRequestTaxista = new MyHttpRequest(B, "url", MyHttpRequest.HttpRequestType.POST, new MyHttpRequest.OnResponse()
		{
			@Override public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responseswork)
			{
				sendPollingRequestTaxista();
				TIMER_PollingRequestTaxista.cancel();
				CDT_PollingRequestTaxista.cancel();
			}

			@Override public void onResponseFailed(MyHttpRequest.ResponseWork responsework)
			{
				// Cancelling the countdown also prevents onFinish, so no json_ok is sent and
				// stopSelf is not called from there.
				TIMER_PollingRequestTaxista.cancel();
				CDT_PollingRequestTaxista.cancel();
			}
		});

		// 90000 ms in steps of 1000 ms gives about 90 ticks. The first tick comes at once with
		// close to 90000 ms left, and the value falls toward 0.
		CDT_PollingRequestTaxista = new CountDownTimer(90000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				Intent i = new Intent("RESPONSE_SERVICE_TAXISTA");
				i.putExtra("response", "json_wait");
				i.putExtra("tiempo", millisUntilFinished);
				Tiempo = millisUntilFinished;
				Log.v("---------------------------","Servicio onTick");
				// Passing BR_PollingRequestTaxista as the result receiver makes it run last, after
				// any registered receiver, with whatever result code they left.
				sendOrderedBroadcast(i, null, BR_PollingRequestTaxista, null, Activity.RESULT_OK, null, null);
			}

			@Override
			public void onFinish()
			{
				Intent i = new Intent("RESPONSE_SERVICE_TAXISTA");
				i.putExtra("response", "json_ok");
				Log.v("---------------------------","SErvicio onFinish");
				sendOrderedBroadcast(i, null, BR_PollingRequestTaxista, null, Activity.RESULT_OK, null, null);
				// stopSelf leads to onDestroy, which removes the foreground notification.
				stopSelf();
			}
		}.start();
	}

	private void sendPollingRequestTaxista()
	{
		// Runs sendRequest once on the Timer's background thread 2000 ms later. The Timer must
		// already have been created by initPollingRequestTaxista.
		TIMER_PollingRequestTaxista.schedule(new TimerTask()
		{
			@Override public void run()
			{
				HR_PollingRequestTaxista.sendRequest();
			}
		}, 2000);
	}
}
