/*
 * A fragment whose layout offers five tappable labels, each of which stores a phone number and
 * marks its own indicator image. A call button dials the stored number. onCreateView wires every
 * click to onClick and caches the indicator images there. onClick reads the selTel field for the
 * call button and rewrites it for the labels.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.R;

public class FragEmergencia extends Fragment implements View.OnClickListener{
    View ViewRoot;
    /**
     * Holds the number the call button dials. It starts equal to the tvPolicia case, so tapping
     * btnLlamar before choosing a label dials "105".
     */
    String selTel="105";
    /**
     * These are assigned in onCreateView, which is also where the listeners are registered, so
     * they are never null when onClick runs.
     */
    ImageView ivPolicia,ivDefensa,ivCruz,ivBomberos,ivSamu;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_emergencia,null);

        // Every listener is this fragment, so onClick tells the sources apart by view id.
        ViewRoot.findViewById(R.id.btnLlamar).setOnClickListener(this);
        ViewRoot.findViewById(R.id.tvPolicia).setOnClickListener(this);
        ViewRoot.findViewById(R.id.tvDefensaCivil).setOnClickListener(this);
        ViewRoot.findViewById(R.id.tvCruzroja).setOnClickListener(this);
        ViewRoot.findViewById(R.id.tvBomberos).setOnClickListener(this);
        ViewRoot.findViewById(R.id.tvSamu).setOnClickListener(this);

        ivPolicia=(ImageView)ViewRoot.findViewById(R.id.ivPolicia);
        ivDefensa=(ImageView)ViewRoot.findViewById(R.id.ivDefensa);
        ivCruz=(ImageView)ViewRoot.findViewById(R.id.ivCruz);
        ivBomberos=(ImageView)ViewRoot.findViewById(R.id.ivBomberos);
        ivSamu=(ImageView)ViewRoot.findViewById(R.id.ivSamu);

        return ViewRoot;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnLlamar:
                try {
                    // ACTION_CALL starts the call directly rather than opening a dialer. After
                    // tvDefensaCivil is tapped, for example, the URI is "tel:110".
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+selTel)));
                }catch (android.content.ActivityNotFoundException e){
                    // Only ActivityNotFoundException is handled, for when no app accepts the
                    // intent; the user gets a short toast and selTel is left unchanged.
                    Toast.makeText(getActivity(),getString(R.string.contacto_toast_nollamada),Toast.LENGTH_SHORT).show();
                }
                break;
            // Each label case sets the other four indicators to select_off and then its own to
            // select_on, so exactly one indicator shows as selected. Repeating a tap leaves both
            // selTel and the images unchanged.
            case R.id.tvPolicia:
                selTel="105";
                ivDefensa.setImageResource(R.drawable.select_off);
                ivCruz.setImageResource(R.drawable.select_off);
                ivBomberos.setImageResource(R.drawable.select_off);
                ivSamu.setImageResource(R.drawable.select_off);
                ivPolicia.setImageResource(R.drawable.select_on);
                break;
            case R.id.tvDefensaCivil:
                // The pattern is the same as in the tvPolicia case, with ivDefensa turned on.
                selTel="110";
                ivPolicia.setImageResource(R.drawable.select_off);
                ivCruz.setImageResource(R.drawable.select_off);
                ivBomberos.setImageResource(R.drawable.select_off);
                ivSamu.setImageResource(R.drawable.select_off);
                ivDefensa.setImageResource(R.drawable.select_on);
                break;
            case R.id.tvCruzroja:
                selTel="115";
                ivDefensa.setImageResource(R.drawable.select_off);
                ivBomberos.setImageResource(R.drawable.select_off);
                ivSamu.setImageResource(R.drawable.select_off);
                ivPolicia.setImageResource(R.drawable.select_off);
                ivCruz.setImageResource(R.drawable.select_on);
                break;
            case R.id.tvBomberos:
                selTel="116";
                ivDefensa.setImageResource(R.drawable.select_off);
                ivCruz.setImageResource(R.drawable.select_off);
                ivSamu.setImageResource(R.drawable.select_off);
                ivPolicia.setImageResource(R.drawable.select_off);
                ivBomberos.setImageResource(R.drawable.select_on);
                break;
            case R.id.tvSamu:
                // This is the last label case; a click from any unlisted view id does nothing.
                selTel="117";
                ivDefensa.setImageResource(R.drawable.select_off);
                ivCruz.setImageResource(R.drawable.select_off);
                ivBomberos.setImageResource(R.drawable.select_off);
                ivPolicia.setImageResource(R.drawable.select_off);
                ivSamu.setImageResource(R.drawable.select_on);
                break;

        }
    }
}
