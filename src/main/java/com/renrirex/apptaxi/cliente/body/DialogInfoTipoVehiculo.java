/*
 * Shows the optional requirements for one vehicle type and turns the ticked boxes into a text
 * list. Tipo selects which scroll section is shown and which checkboxes are bound: 1 is the
 * preferential list of seven and 2 the special list of three, and any other value shows neither.
 * On Aceptar, onClick rebuilds requisitos from the checked boxes and closes, and
 * DialogTipoVehiculo later reads that public field.
 */
package com.renrirex.apptaxi.cliente.body;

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

import com.renrirex.apptaxi.cliente.R;

public class DialogInfoTipoVehiculo extends DialogFragment implements View.OnClickListener {
    /**
     * Result read by the caller after the dialog closes. It is empty when nothing is ticked or
     * when Tipo is neither 1 nor 2.
     */
    public String requisitos = "";
    View RootView;
    TextView Info;
    Button btnAceptar;
    CheckBox cbEspOp1,cbEspOp2,cbEspOp3;
    CheckBox cbPrefOp1,cbPrefOp2,cbPrefOp3,cbPrefOp4,cbPrefOp5,cbPrefOp6,cbPrefOp7;
    int Tipo; // 1: preferente; 2: especial

    public DialogInfoTipoVehiculo(){}
    public static DialogInfoTipoVehiculo onNewInstance(Bundle b) {
        DialogInfoTipoVehiculo DTV = new DialogInfoTipoVehiculo();
        DTV.setArguments(b);
        return DTV;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
        // Restores the section from the arguments, and falling back to the field means a missing
        // key keeps whatever Tipo already holds, 0 on a new instance.
        Tipo = getArguments().getInt("tipo", Tipo);
    }

    /**
     * Must be called before show, because onCreateView reads Tipo to pick the section and bind its
     * checkboxes. It is also kept in the arguments, so a recreated dialog shows the same section.
     */
    public void setTipo(int tipo){this.Tipo = tipo; getArguments().putInt("tipo", tipo);}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.tc_dialog_infotipovehiculos,null);
        RootView.findViewById(R.id.btnAceptar).setOnClickListener(this);
        // Only the checkboxes of the visible section are looked up, so the other group's fields
        // stay null, and onClick reads only the group that matches the same Tipo.
        if(Tipo==1) {
            RootView.findViewById(R.id.svPreferencial).setVisibility(View.VISIBLE);
            cbPrefOp1 = (CheckBox) RootView.findViewById(R.id.cbPrefOp1);
            cbPrefOp2 = (CheckBox) RootView.findViewById(R.id.cbPrefOp2);
            cbPrefOp3 = (CheckBox) RootView.findViewById(R.id.cbPrefOp3);
            cbPrefOp4 = (CheckBox) RootView.findViewById(R.id.cbPrefOp4);
            cbPrefOp5 = (CheckBox) RootView.findViewById(R.id.cbPrefOp5);
            cbPrefOp6 = (CheckBox) RootView.findViewById(R.id.cbPrefOp6);
            cbPrefOp7 = (CheckBox) RootView.findViewById(R.id.cbPrefOp7);
        }
        else if(Tipo==2) {
            RootView.findViewById(R.id.svEspecial).setVisibility(View.VISIBLE);
            cbEspOp1 = (CheckBox) RootView.findViewById(R.id.cbEspOp1);
            cbEspOp2 = (CheckBox) RootView.findViewById(R.id.cbEspOp2);
            cbEspOp3 = (CheckBox) RootView.findViewById(R.id.cbEspOp3);
        }
        return RootView;
    }

    @Override
    public void onClick(View v) {
        if (Tipo==1) {
            // Reset on every press so that reopening the dialog builds the list afresh instead of
            // appending to the previous one.
            requisitos = "";
            if(cbPrefOp1.isChecked()) {
                // A comma is added only between items: ticking options 1 and 3 gives " Transporte
                // de personas con discapacidad temporal , Transporte de mujeres embarazadas ",
                // each label keeping its surrounding spaces.
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de personas con discapacidad temporal ";
            }
            if(cbPrefOp2.isChecked())    {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de personas adultas mayores (60 años de edad a más) ";
            }
            if(cbPrefOp3.isChecked())   {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de mujeres embarazadas ";
            }
            if(cbPrefOp4.isChecked())   {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de bebes menores de 1 año de edad ";
            }
            if(cbPrefOp5.isChecked())   {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de menores de 1 a 3 años de edad ";
            }
            if(cbPrefOp6.isChecked())   {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de niños y niñas de 3 a 12 años de edad ";
            }
            if(cbPrefOp7.isChecked())   {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de adolescentes ";
            }

        }
        else if (Tipo==2) {
            // Same reset-and-join pattern for the three special options: ticking 2 and 3 gives "
            // Transporte de Bicicletas , Transporte de Cargo o Mensajería ".
            requisitos = "";
            if (cbEspOp1.isChecked()) {
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " ransporte de Mascotas ";
            }
            if (cbEspOp2.isChecked()){
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de Bicicletas ";
            }
            if (cbEspOp3.isChecked()){
                if(requisitos.length()>0)
                    requisitos = requisitos + ",";
                requisitos = requisitos + " Transporte de Cargo o Mensajería ";
            }
        }

        // Closes in every case, including when no section is shown.
        dismiss();
    }
}
