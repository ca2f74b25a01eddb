/*
 * Offers nine service-type tiles whose labels come from a JSON list fetched over HTTP, and keeps
 * the user's choice in the public fields Sel and Texto. Once the view exists, descargartipos sends
 * a GET request. On success Gson parses the body into TiposServicios, tiles 0 to 8 take the names
 * of entries 0 to 8 in order, and Sel defaults to the first entry's id. Tapping a tile calls
 * limpiarcolores, highlights that tile and copies its entry's id and name. The accept button
 * returns an Intent with no extras to the target fragment with code 200 and then closes the
 * dialog.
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
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.Responses;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DialogoServicios extends DialogFragment implements View.OnClickListener {

    View RootView;

    /**
     * Null until the download succeeds. Position n backs the nth tile in the order tvEco, tvVip,
     * tvEje, tvSiete, tvHasta20, tvMas20, tvChica, tvMediana, tvGrande.
     */
    ArrayList<Responses.TipoServicio> TiposServicios;

    TextView tvEco;
    TextView tvVip;
    TextView tvEje;
    TextView tvSiete;
    TextView tvHasta20;
    TextView tvMas20;
    TextView tvChica;
    TextView tvMediana;
    TextView tvGrande;


    /**
     * These two fields carry the chosen service id and label, since the result Intent has no
     * extras. Sel is overwritten with the first entry's id when the list arrives, but Texto keeps
     * this default until a tile is tapped.
     */
    public int Sel = 1;
    public String Texto = "Taxi Economico";

    MyHttpRequest MHR_tipos;

    public static DialogoServicios onNewInstance(Bundle bundle){
        DialogoServicios DVF = new DialogoServicios();
        DVF.setArguments(bundle);
        return DVF;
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

        RootView = inflater.inflate(R.layout.tc_dialog_tiposervicio , null);

        tvEco = (TextView) RootView.findViewById(R.id.tvEco);
        tvEco.setOnClickListener(this);
        tvVip = (TextView) RootView.findViewById(R.id.tvVip);
        tvVip.setOnClickListener(this);
        tvEje = (TextView) RootView.findViewById(R.id.tvEje);
        tvEje.setOnClickListener(this);
        tvSiete = (TextView) RootView.findViewById(R.id.tvSiete);
        tvSiete.setOnClickListener(this);
        tvHasta20 = (TextView) RootView.findViewById(R.id.tvHasta20);
        tvHasta20.setOnClickListener(this);
        tvMas20 = (TextView) RootView.findViewById(R.id.tvMas20);
        tvMas20.setOnClickListener(this);
        tvChica = (TextView) RootView.findViewById(R.id.tvChica);
        tvChica.setOnClickListener(this);
        tvMediana = (TextView) RootView.findViewById(R.id.tvMediana);
        tvMediana.setOnClickListener(this);
        tvGrande = (TextView) RootView.findViewById(R.id.tvGrande);
        tvGrande.setOnClickListener(this);

        RootView.findViewById(R.id.btnAceptar).setOnClickListener(this);

        return RootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request starts only after onCreateView has bound the tiles, because the success
        // callback writes their text.
        descargartipos();
    }

    private void descargartipos() {

        // The request object is built once and reused; each call resets its params to an empty
        // Bundle and sends the request again.
        if (MHR_tipos==null){
            MHR_tipos = new MyHttpRequest( "https://backend.example/ws/ws_tiposervicio.php", MyHttpRequest.HttpRequestType.GET) {
                @Override
                public void onResponseSuccess(String responsebody, MyHttpRequest.ResponseWork responsework) {
                    // TypeToken keeps the generic type, so Gson builds Responses.TipoServicio
                    // elements rather than generic maps.
                    Type typeTiposServicios = new TypeToken< ArrayList<Responses.TipoServicio> >() {}.getType();
                    TiposServicios = new Gson().fromJson(responsebody , typeTiposServicios);

                    // Preselects the first entry's id, so accepting without a tap returns that id,
                    // though no tile is highlighted yet.
                    Sel = TiposServicios.get(0).id;

                    // Tiles are filled by fixed position, so the response must hold at least nine
                    // entries, in the tiles' order.
                    tvEco.setText(TiposServicios.get(0).nombre);
                    tvVip.setText(TiposServicios.get(1).nombre);
                    tvEje.setText(TiposServicios.get(2).nombre);
                    tvSiete.setText(TiposServicios.get(3).nombre);
                    tvHasta20.setText(TiposServicios.get(4).nombre);
                    tvMas20.setText(TiposServicios.get(5).nombre);
                    tvChica.setText(TiposServicios.get(6).nombre);
                    tvMediana.setText(TiposServicios.get(7).nombre);
                    tvGrande.setText(TiposServicios.get(8).nombre);
                }

                // On failure TiposServicios stays null, so tile taps are ignored and Sel and Texto
                // keep their defaults.
                @Override
                public void onResponseFailed(MyHttpRequest.ResponseWork responsework) {
                }
            };
        }


        MHR_tipos.setParams(new Bundle());
        MHR_tipos.sendRequest();
    }

    @Override
    public void onClick(View view) {

        // Each tile clears every highlight, marks itself and copies its entry's id and name into
        // Sel and Texto, so exactly one tile stays highlighted. Until the list has arrived a tile
        // has no entry to copy, so its tap is ignored.
        if (TiposServicios == null && view.getId() != R.id.btnAceptar) return;
        switch (view.getId()){
            case R.id.tvEco:
                limpiarcolores();
                tvEco.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(0).id;
                Texto = TiposServicios.get(0).nombre;
                break;

            case R.id.tvVip:
                // Example: tapping tvVip after tvEco clears tvEco's highlight, paints tvVip, and
                // sets Sel and Texto from entry 1.
                limpiarcolores();
                tvVip.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(1).id;
                Texto = TiposServicios.get(1).nombre;
                break;

            case R.id.tvEje:
                limpiarcolores();
                tvEje.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(2).id;
                Texto = TiposServicios.get(2).nombre;
                break;
            case R.id.tvSiete:
                limpiarcolores();
                tvSiete.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(3).id;
                Texto = TiposServicios.get(3).nombre;
                break;
            case R.id.tvHasta20:
                limpiarcolores();
                tvHasta20.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(4).id;
                Texto = TiposServicios.get(4).nombre;
                break;
            case R.id.tvMas20:
                limpiarcolores();
                tvMas20.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(5).id;
                Texto = TiposServicios.get(5).nombre;
                break;
            case R.id.tvChica:
                limpiarcolores();
                tvChica.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(6).id;
                Texto = TiposServicios.get(6).nombre;
                break;
            case R.id.tvMediana:
                limpiarcolores();
                tvMediana.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(7).id;
                Texto = TiposServicios.get(7).nombre;
                break;
            case R.id.tvGrande:
                limpiarcolores();
                tvGrande.setBackground(new ColorDrawable(-2434342));
                Sel = TiposServicios.get(8).id;
                Texto = TiposServicios.get(8).nombre;
                break;


            case R.id.btnAceptar:

                // The Intent carries no extras; the choice remains only in Sel and Texto on this
                // fragment.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 200, new Intent());
                dismiss();
                break;
        }

    }

    /**
     * Resets all nine tiles to transparent; onClick calls this before painting the tapped tile, so
     * the previous highlight disappears.
     */
    public void limpiarcolores() {
        tvEco.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvVip.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvEje.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvSiete.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvHasta20.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvMas20.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvChica.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvMediana.setBackground(new ColorDrawable(Color.TRANSPARENT));
        tvGrande.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }
}
