/*
 * Dialog where the user types an address and picks a suggestion from a GoogleDirectionAdapter.
 * Filtering runs only after typing pauses for 500 ms. Tapping a row asks the adapter to resolve
 * that entry's location. The adapter then calls onGetPlace, which hands the result to the target
 * fragment's onActivityResult with code 200 under "googledir" and closes the dialog. A target
 * fragment must be set before the dialog is shown.
 */
package com.renrirex.transportateperu.cliente.body;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.ResponseJson;

public class DialogDirecciones extends DialogFragment implements GoogleDirectionAdapter.IGoogleDirection, AdapterView.OnItemClickListener {
    View ViewRoot;
    ListView lvDirecciones;
    EditText etDireccion;
    GoogleDirectionAdapter GDA;
    String textohint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewRoot = inflater.inflate(R.layout.dialog_direcciones, null);
        etDireccion = (EditText) ViewRoot.findViewById(R.id.etDireccion);
        lvDirecciones = (ListView) ViewRoot.findViewById(R.id.listView);
        GDA = new GoogleDirectionAdapter(getActivity(), this);
        lvDirecciones.setAdapter(GDA);
        lvDirecciones.setOnItemClickListener(this);

        // debounce: filter only after typing pauses
        etDireccion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending trigger and posts a new one, so the 500 ms wait
                // restarts on every keystroke. Quickly typing "Av. L" runs the filter once, on the
                // full text.
                handler.removeMessages(TRIGGER_SERACH);
                handler.sendEmptyMessageDelayed(TRIGGER_SERACH, SEARCH_TRIGGER_DELAY_IN_MS);
            }
        });


        return ViewRoot;
    }

    public void setHint(String str) {
        this.textohint = str;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopening the dialog starts with an empty field, and the hint from setHint is applied on
        // every resume.
        if (etDireccion != null && etDireccion.getText().toString().length() > 0) {
            etDireccion.setText("");
        }
        etDireccion.setHint(textohint);
    }

    final int TRIGGER_SERACH = 1;
    final long SEARCH_TRIGGER_DELAY_IN_MS = 500;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the dialog, so the
     * filter call runs on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SERACH) {
                GDA.getFilter().filter(etDireccion.getText().toString());
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // Resolution is asynchronous through the adapter; the result arrives in onGetPlace or
        // onWrongPlace.
        GDA.getLocation(GDA.getItemat(i));
    }

    @Override
    public void onGetPlace(ResponseJson.GoogleDirection googleDirection) {
        Intent I = new Intent();
        I.putExtra("googledir", googleDirection);
        getTargetFragment().onActivityResult(getTargetRequestCode(), 200, I);
        dismiss();
    }

    /**
     * The dialog stays open and shows nothing, so the user can pick another entry.
     */
    @Override
    public void onWrongPlace() {

    }


}
