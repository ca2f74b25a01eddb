/*
 * Shows one of two groups of checkboxes, chosen by Tipo. On Aceptar it joins the labels of the
 * checked boxes into the public requisitos string and closes. setTipo must be called before the
 * view is created. Tipo 1 shows the preferential group of seven options, Tipo 2 the special group
 * of three. Any other value shows neither group and leaves requisitos unchanged when the button is
 * pressed. Callers read requisitos after the dialog is dismissed.
 */
package com.renrirex.transportateperu.cliente.body;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;

public class DialogInfoTipoVehiculo extends DialogFragment implements View.OnClickListener {

    View RootView;

    CheckBox cbPrefOp1;
    CheckBox cbPrefOp2;
    CheckBox cbPrefOp3;
    CheckBox cbPrefOp4;
    CheckBox cbPrefOp5;
    CheckBox cbPrefOp6;
    CheckBox cbPrefOp7;

    CheckBox cbEspOp1;
    CheckBox cbEspOp2;
    CheckBox cbEspOp3;

    TextView Info;

    /**
     * Chooses the group; it defaults to 0, which shows no group.
     */
    int Tipo;

    /**
     * Empty until Aceptar is pressed; rebuilt from scratch on each press when Tipo is 1 or 2.
     */
    public String requisitos = "";

    Button btnAceptar;

    public DialogInfoTipoVehiculo() {
        // Required empty public constructor
    }

    /**
     * Attaches the bundle as arguments; this class never reads them.
     */
    public static DialogInfoTipoVehiculo onNewInstance(Bundle params){
        DialogInfoTipoVehiculo Dialog = new DialogInfoTipoVehiculo();
        Dialog.setArguments(params);
        return Dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    public void setTipo(int Tipo){
        this.Tipo = Tipo;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RootView = inflater.inflate(R.layout.tc_dialog_infotipovehiculos,null);

        RootView.findViewById(R.id.btnAceptar).setOnClickListener(this);

        // Only the visible group's checkboxes are looked up and the other group's fields stay
        // null, so onClick must see the same Tipo that was set when the view was created.
        if (Tipo == 1){
            RootView.findViewById(R.id.svPreferencial).setVisibility(View.VISIBLE);

                cbPrefOp1 = (CheckBox) RootView.findViewById(R.id.cbPrefOp1);
                cbPrefOp2 = (CheckBox) RootView.findViewById(R.id.cbPrefOp2);
                cbPrefOp3 = (CheckBox) RootView.findViewById(R.id.cbPrefOp3);
                cbPrefOp4 = (CheckBox) RootView.findViewById(R.id.cbPrefOp4);
                cbPrefOp5 = (CheckBox) RootView.findViewById(R.id.cbPrefOp5);
                cbPrefOp6 = (CheckBox) RootView.findViewById(R.id.cbPrefOp6);
                cbPrefOp7 = (CheckBox) RootView.findViewById(R.id.cbPrefOp7);

        }else if (Tipo == 2){
            RootView.findViewById(R.id.svEspecial).setVisibility(View.VISIBLE);

                cbEspOp1 = (CheckBox) RootView.findViewById(R.id.cbEspOp1);
                cbEspOp2 = (CheckBox) RootView.findViewById(R.id.cbEspOp2);
                cbEspOp3 = (CheckBox) RootView.findViewById(R.id.cbEspOp3);
        }
        return RootView;
    }

    @Override
    public void onClick(View v) {
        if (Tipo == 1){
            // Reset so repeated presses do not append to an earlier result.
            requisitos = "";
            if (cbPrefOp1.isChecked()){
                // A comma goes in only when something is already collected, and each label carries
                // its own surrounding spaces. Checking options 3 and 4 gives " Transporte de
                // mujeres embarazadas , Transporte de bebes menores de 1 año de edad ".
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de personas con discapacidad temporal ";
            }
            if (cbPrefOp2.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de personas adultas mayores (60 años de edad a más) ";
            }
            if (cbPrefOp3.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de mujeres embarazadas ";
            }
            if (cbPrefOp4.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de bebes menores de 1 año de edad ";
            }
            if (cbPrefOp5.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de menores de 1 a 3 años de edad ";
            }
            if (cbPrefOp6.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de niños y niñas de 3 a 12 años de edad ";
            }
            if (cbPrefOp7.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de adolescentes ";
            }
        }else if (Tipo == 2){
            // Same joining rule as the preferential group; with nothing checked the result stays
            // "".
            requisitos = "";
            if (cbEspOp1.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de Mascotas ";
            }
            if (cbEspOp2.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de Bicicletas ";
            }
            if (cbEspOp3.isChecked()){
                if (requisitos.length() > 0){
                    requisitos = requisitos + ",";
                }
                requisitos = requisitos + " Transporte de Cargo o Mensajería ";
            }
        }
        // Closes whichever branch ran; the result is passed on only through the requisitos field,
        // with no callback.
        dismiss();
    }


}
