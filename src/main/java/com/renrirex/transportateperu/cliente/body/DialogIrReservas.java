/*
 * Confirmation dialog with two buttons. The reservations button reports code 200 with an empty
 * Intent to the target fragment's onActivityResult and then closes. The cancel button just closes
 * without notifying the target. A target fragment must be set before the dialog is shown.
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

import com.renrirex.transportateperu.cliente.R;

public class DialogIrReservas extends DialogFragment implements View.OnClickListener{

    View RootView;

    /**
     * Attaches the bundle as arguments; the dialog never reads them.
     */
    public static DialogIrReservas onNewInstance(Bundle params){
        DialogIrReservas Dialog = new DialogIrReservas();
        Dialog.setArguments(params);
        return Dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RootView = inflater.inflate(R.layout.tc_dialog_irreservas,null);

        RootView.findViewById(R.id.btnIrReservas).setOnClickListener(this);
        RootView.findViewById(R.id.btnCancelar).setOnClickListener(this);

        return RootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case (R.id.btnIrReservas):
                // Code 200 is the accept signal, the same value DialogDirecciones sends; the
                // Intent carries no extras.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 200, new Intent());
                dismiss();
                break;
            case (R.id.btnCancelar):
                dismiss();
                break;
        }
    }
}
