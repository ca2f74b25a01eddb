/*
 * Shows a searchable list of zones from the app database and returns the one the user taps to the
 * target fragment. Each resume reloads the full list into a ZonasAdapter, and every edit of the
 * search box reruns the adapter's filter. A tap stores the chosen zone in Z, and any change of
 * scroll state clears it again. The accept button sends Z under "zona" with result code 200, or
 * shows a toast when no zone is chosen.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.renrirex.transportateperu.cliente.util.SPCliente;

public class DialogZonas extends DialogFragment implements TextWatcher, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {


    View RootView;
    TextView TV_MONTO;

    LinearLayout LL_TARIFA;
    /**
     * Read from the optional "zona" argument; in this class it only decides whether onItemClick
     * logs the pick.
     */
    Zona ZonaOrigen;
    SPCliente SPCLIENTE;



    EditText ET;
    ListView LV;
    ZonasAdapter ZA;
    /**
     * Current pick: set by onItemClick, cleared by onScrollStateChanged and read by the accept
     * button.
     */
    Zona Z;

    InputMethodManager IMM;


    public static DialogZonas newIntent(Bundle args){
        DialogZonas DZ = new DialogZonas();
        DZ.setArguments(args);
        return DZ;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // REMOVE DIALOG BACK

        RootView = inflater.inflate(R.layout.tc_dialog_zonas , null);

        RootView.findViewById(R.id.btnAceptar).setOnClickListener(this);




        TV_MONTO = (TextView) RootView.findViewById(R.id.tvMonto);

        // getArguments() is used without a null check, so the dialog must be built through
        // newIntent or otherwise given a Bundle, even an empty one.
        if (getArguments().containsKey("zona")){
            ZonaOrigen = (Zona) getArguments().getSerializable("zona");
        }

        IMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        LL_TARIFA = (LinearLayout) RootView.findViewById(R.id.ll_tarifa);

        ET = (EditText) RootView.findViewById(R.id.editText);
        ET.addTextChangedListener(this);

        LV = (ListView) RootView.findViewById(R.id.listView);
        LV.setOnItemClickListener(this);
        LV.setOnScrollListener(this);
        LV.setFastScrollEnabled(true);




        SPCLIENTE = new SPCliente(getActivity());

        return RootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // The dialog is full width and only as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }




    @Override
    public void onResume() {
        super.onResume();

        // An empty filter string loads every zone, and the adapter is rebuilt on each resume, so
        // the list is reloaded whenever the dialog returns to the foreground.
        ZA = new ZonasAdapter(getActivity() , ((MyApplication)getActivity().getApplication()).getMyDb().getZonasFiltro("") , true );
        LV.setAdapter(ZA);
    }



    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.v("----------" , ">"+ET.getText().toString());
        // The whole search text is passed to the adapter's Filter after each edit; the adapter
        // exists because onResume runs before the user can type.
        ZA.getFilter().filter(ET.getText().toString());

    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (ZonaOrigen!=null){
            // Both branches take the same item; ZonaOrigen only adds a log line.
            Z = ZA.getItem(i);
            Log.v("Zona elegida" , Z.getString());
        }
        else {
            Z = ZA.getItem(i);

        }

        // Hides the keyboard opened by the search box once a zone is picked.
        IMM.hideSoftInputFromWindow(ET.getWindowToken() , 0);

    }




    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change, including the start of a scroll, drops the pick and hides the
        // tariff row, so a zone must be tapped again after scrolling.
        Z = null;
        LV.clearChoices();

        LL_TARIFA.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {

        // With no pick, the toast asks for a destination zone and the dialog stays open.
        if(Z!=null){
            Intent I = new Intent();
            I.putExtra("zona" , Z);
            getTargetFragment().onActivityResult(getTargetRequestCode(), 200, I);
            this.dismiss();
        }else{
            Toast.makeText(getActivity() , "Elija una zona destino" , Toast.LENGTH_SHORT).show();
        }

    }
}
