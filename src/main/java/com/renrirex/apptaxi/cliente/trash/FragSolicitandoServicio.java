/*
 * Shows the countdown of a pending taxi request. Creating the view starts ServicioClienteTaxista
 * with action REQUEST_SERVICE_TAXISTA. While the fragment is resumed, a receiver on
 * RESPONSE_SERVICE_TAXISTA turns each broadcast into mm:ss text or a finished label. The receiver
 * also marks every ordered broadcast as cancelled, which tells the service the screen is showing,
 * so the service drops its own notification.
 */
package com.renrirex.apptaxi.cliente.trash;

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

import com.renrirex.apptaxi.cliente.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FragSolicitandoServicio extends Fragment
{
	View ViewRoot;
	TextView tvContador;
	SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		ViewRoot = inflater.inflate(R.layout.tc_frag_solicitandoservicio, null);
		tvContador = (TextView) ViewRoot.findViewById(R.id.tvContador);
		// The remaining millis are shown as mm:ss, so they are formatted in UTC.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));


		Intent IS = new Intent(getActivity(), ServicioClienteTaxista.class);
		IS.setAction("REQUEST_SERVICE_TAXISTA");
		getActivity().startService(IS);

		return ViewRoot;
	}


	BroadcastReceiver BR = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			setResultExtras(intent.getExtras());
			// Setting RESULT_CANCELED and aborting keeps later receivers from getting the
			// broadcast. The sender's final receiver still runs and sees the cancelled code.
			setResultCode(Activity.RESULT_CANCELED);
			abortBroadcast();

			if (intent.getStringExtra("response").equals("json_wait"))
			{
				Log.v("----", "activity onTick");
				// For example, a tiempo of 65000 ms shows as 01:05.
				tvContador.setText(formatter.format(new Date(intent.getLongExtra("tiempo", 0))));
			}
			else
			{
				Log.v("-----", "activity onFinish");
				tvContador.setText("TERMINADO");
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().registerReceiver(BR, new IntentFilter("RESPONSE_SERVICE_TAXISTA"));
	}

	@Override public void onPause()
	{
		getActivity().unregisterReceiver(BR);
		super.onPause();
	}
}
