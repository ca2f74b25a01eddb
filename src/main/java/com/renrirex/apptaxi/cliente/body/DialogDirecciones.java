/*
 * Address search dialog: typing in the box filters a GoogleDirectionAdapter after a pause, tapping
 * a suggestion asks the adapter to resolve its location, and the resolved place goes back to the
 * target fragment. The caller must set a target fragment before showing it, since onGetPlace calls
 * getTargetFragment() to deliver result code 200 with the extra "googledir".
 */
package com.renrirex.apptaxi.cliente.body;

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

import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.db.ResponseJson;

public class DialogDirecciones extends DialogFragment implements GoogleDirectionAdapter.IGoogleDirection,AdapterView.OnItemClickListener {
    View ViewRoot;
    EditText etDireccion;
    ListView lvDirecciones;
    GoogleDirectionAdapter GDA;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewRoot = inflater.inflate(R.layout.dialog_direcciones,null);
        etDireccion = (EditText)ViewRoot.findViewById(R.id.etDireccion);
        lvDirecciones = (ListView)ViewRoot.findViewById(R.id.listView);

        GDA = new GoogleDirectionAdapter(getActivity(),this);
        lvDirecciones.setAdapter(GDA);
        lvDirecciones.setOnItemClickListener(this);

        // This debounces the search: each edit cancels any pending search and schedules a new one,
        // so typing "lima" quickly runs one filter 500 ms after the last key instead of four.
        etDireccion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                handler.removeMessages(TRIGGER_SERACH);
                handler.sendEmptyMessageDelayed(TRIGGER_SERACH,SEARCH_TRIGGER_DELAY_IN_MS);
            }
        });
        return ViewRoot;
    }
    final int TRIGGER_SERACH  =1;
    final long SEARCH_TRIGGER_DELAY_IN_MS = 500;

    /**
     * Created on the fragment's thread, normally the main thread, so its messages run there and
     * can read etDireccion.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==TRIGGER_SERACH)
                GDA.getFilter().filter(etDireccion.getText().toString());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This only starts the lookup, and the result arrives later through onGetPlace.
        GDA.getLocation(GDA.getItemat(position));
    }

    @Override
    public void onGetPlace(ResponseJson.GoogleDirection GD) {
        Intent I = new Intent();
        I.putExtra("googledir",GD);
        getTargetFragment().onActivityResult(getTargetRequestCode(),200,I);
        dismiss();
    }

    /**
     * Left empty, so a place that cannot be resolved keeps the dialog open with no message.
     */
    @Override
    public void onWrongPlace() {

    }
}
