/*
 * Asks the user whether to go to reservations. Accepting reports result code 200 with an empty
 * Intent to the caller's target fragment and closes, while Cancelar only closes, so the caller
 * gets no callback on cancel.
 */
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

import com.renrirex.apptaxi.cliente.R;

public class DialogIrReservas extends DialogFragment implements View.OnClickListener{
    View RootView;
    public  DialogIrReservas(){}
    /**
     * The factory only attaches the bundle, and this dialog reads no argument from it.
     */
    public static DialogIrReservas onNewInstance(Bundle b) {
        DialogIrReservas DTV = new DialogIrReservas();
        DTV.setArguments(b);
        return DTV;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.tc_dialog_irreservas, null);
        RootView.findViewById(R.id.btnIrReservas).setOnClickListener(this);
        RootView.findViewById(R.id.btnCancelar).setOnClickListener(this);
        return RootView;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
            {
                case R.id.btnIrReservas:
                    // A target fragment must be set before the dialog is shown, and the request
                    // code passed back is the one given with it.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),200,new Intent());
                    dismiss();
                    break;
                case R.id.btnCancelar:
                    dismiss();
                    break;
            }
    }
}
