/*
 * Lets the user pick one of three vehicle types and hands the choice back to the fragment that
 * opened it. Every tap on a type's label or icon lights that type's selector, dims the other two
 * and records the type number in one shared result Intent. The first and third types' info icons
 * also open a details dialog that is created once and then reused. The accept button adds that
 * dialog's requirements text and delivers the Intent to the target fragment with result code 200.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;

public class DialogTipoVehiculo extends DialogFragment implements View.OnClickListener {
    View RootView;
    Button btnAceptar;
    TextView tvPreferente;
    TextView tvEspecial;
    TextView tvRegular;
    DialogInfoTipoVehiculo DITV;
    /**
     * Shared by every click, so only the last selection counts at accept time; if the user accepts
     * without tapping a type, the Intent has no "value" extra.
     */
    Intent I = new Intent();


    public static DialogTipoVehiculo onNewInstance(Bundle args){
        DialogTipoVehiculo VehicularFragment = new DialogTipoVehiculo();
        VehicularFragment.setArguments(args);
        return VehicularFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Selector icons: each selection switches exactly one of them to select_on and the other two
     * to select_off, so they behave like a radio group.
     */
    ImageView ivSelEsp;
    ImageView ivSelReg;
    ImageView ivSelPref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //REMOVE BACK FROM A FRAGMENT
        RootView = inflater.inflate(R.layout.tc_dialog_tipovehiculos , null);

        RootView.findViewById(R.id.btnAceptar).setOnClickListener(this);
        RootView.findViewById(R.id.tvPreferente).setOnClickListener(this);
        RootView.findViewById(R.id.tvRegular).setOnClickListener(this);
        RootView.findViewById(R.id.tvEspecial).setOnClickListener(this);
        RootView.findViewById(R.id.ivPreferente).setOnClickListener(this);
        RootView.findViewById(R.id.ivEspecial).setOnClickListener(this);


        ivSelEsp = (ImageView) RootView.findViewById(R.id.ivEsp);
        ivSelEsp.setOnClickListener(this);
        ivSelReg = (ImageView) RootView.findViewById(R.id.ivReg);
        ivSelReg.setOnClickListener(this);
        ivSelPref = (ImageView) RootView.findViewById(R.id.ivPref);
        ivSelPref.setOnClickListener(this);


        return RootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){


            // The preferred type's selector, label and info icon all select value 1; only the info
            // icon also opens the details dialog.
            case R.id.ivPref:
            case R.id.tvPreferente:
            case R.id.ivPreferente:
                ivSelReg.setImageResource(R.drawable.select_off);
                ivSelEsp.setImageResource(R.drawable.select_off);
                ivSelPref.setImageResource(R.drawable.select_on);
                I.putExtra("value", 1);

                if(view.getId()==R.id.ivPreferente){
                    // info icon: show the vehicle type details
                    if (DITV==null){ DITV = DialogInfoTipoVehiculo.onNewInstance(new Bundle());}
                    // The same dialog instance serves both info icons, and setTipo chooses what it
                    // shows: 1 here, 2 for the third type.
                    DITV.setTipo(1);
                    DITV.show(getFragmentManager(),"_");
                }

                break;

            // The regular type has no info-icon case, so choosing it never opens the details
            // dialog and leaves DITV as it was.
            case R.id.ivReg:
            case R.id.tvRegular:
                ivSelEsp.setImageResource(R.drawable.select_off);
                ivSelPref.setImageResource(R.drawable.select_off);
                ivSelReg.setImageResource(R.drawable.select_on);
                I.putExtra("value" , 2);
                break;

            case R.id.ivEsp:
            case R.id.tvEspecial:
            case R.id.ivEspecial:
                ivSelPref.setImageResource(R.drawable.select_off);
                ivSelReg.setImageResource(R.drawable.select_off);
                ivSelEsp.setImageResource(R.drawable.select_on);
                I.putExtra("value" , 3);

                if(view.getId()==R.id.ivEspecial){
                    // info icon: show the vehicle type details
                    if (DITV==null){ DITV = DialogInfoTipoVehiculo.onNewInstance(new Bundle());}
                    DITV.setTipo(2);

                    DITV.show(getFragmentManager(),"_");
                }
                break;


            case R.id.btnAceptar:
                // requisitos comes from whichever details dialog was last created, or an empty
                // string if none was ever opened. For example, opening the preferred info and then
                // choosing regular sends value 2 with that dialog's requisitos.
                I.putExtra("req", DITV!=null ? DITV.requisitos : "");
                // The result goes straight to the target fragment with code 200, so a target
                // fragment must be set before this dialog is shown; dismiss runs only after
                // delivery.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 200, I);
                dismiss();
                break;

        }
    }




}
