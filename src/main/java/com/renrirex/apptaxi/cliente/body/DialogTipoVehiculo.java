package com.renrirex.apptaxi.cliente.body;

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

import com.renrirex.apptaxi.cliente.R;

public class DialogTipoVehiculo extends DialogFragment implements View.OnClickListener {
    View RootView;
    TextView tvPreferente, tvRegular, tvEspecial;
    ImageView ivSelPref,ivSelReg,ivSelEsp;
    Button btnAceptar;
    /**
     * One Intent holds the choice, and each selection overwrites "value", so only the last tap
     * counts. If Aceptar is pressed before any choice, "value" is absent.
     */
    Intent I = new Intent();
    /**
     * Created on first use and reused afterwards, so its requisitos and ticked boxes carry over
     * between openings. setTipo is called each time because onCreateView reads Tipo.
     */
    DialogInfoTipoVehiculo DITV;
    public DialogTipoVehiculo(){}
    public static DialogTipoVehiculo onNewInstance(Bundle b) {
        DialogTipoVehiculo DTV = new DialogTipoVehiculo();
        DTV.setArguments(b);
        return DTV;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.tc_dialog_tipovehiculos, null);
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
            switch (view.getId())
            {
                case R.id.ivEspecial:
                case R.id.tvEspecial:
                case R.id.ivEsp:
                    ivSelPref.setImageResource(R.drawable.select_off);
                    ivSelReg.setImageResource(R.drawable.select_off);
                    ivSelEsp.setImageResource(R.drawable.select_on);
                    I.putExtra("value",3);
                    // Only the picture opens the info dialog, while the text and the selector
                    // image select the type without it.
                    if(view.getId()==R.id.ivEspecial){
                    //muestro informacion
                        if (DITV==null)
                            DITV = DialogInfoTipoVehiculo.onNewInstance(new Bundle());
                        DITV.setTipo(2);
                        DITV.show(getFragmentManager(),"_");
                    }
                    break;
                case R.id.ivReg:
                case R.id.tvRegular:
                    ivSelEsp.setImageResource(R.drawable.select_off);
                    ivSelPref.setImageResource(R.drawable.select_off);
                    ivSelReg.setImageResource(R.drawable.select_on);
                    I.putExtra("value",2);
                    break;
                case R.id.ivPref:
                case R.id.ivPreferente:
                case R.id.tvPreferente:
                    ivSelReg.setImageResource(R.drawable.select_off);
                    ivSelEsp.setImageResource(R.drawable.select_off);
                    ivSelPref.setImageResource(R.drawable.select_on);
                    I.putExtra("value",1);
                    if (view.getId()==R.id.ivPreferente) {
                        if (DITV == null)
                            DITV = DialogInfoTipoVehiculo.onNewInstance(new Bundle());
                        DITV.setTipo(1);
                        DITV.show(getFragmentManager(), "_");
                    }
                    break;
                case R.id.btnAceptar:
                    // Takes whatever requisitos the info dialog built on its last Aceptar, or ""
                    // if the info dialog was never opened.
                    I.putExtra("req",  DITV!=null ? DITV.requisitos:"");
                    getTargetFragment().onActivityResult(getTargetRequestCode(),200,I);
                    dismiss();
                    break;
            }
    }
}
