/*
 * Shows the fare and driver of a finished trip and lets the client pay with the card stored by
 * FragBilletera. With no card stored, the pay button opens FragBilletera instead. With a card, it
 * POSTs the client id, driver id, amount and card fields through a single reused MyHttpRequest and
 * disables the button until an outcome arrives. A failed request calls pagoError, and the HTTP
 * success body is ignored. After payment, the rate button clears the driver held by NJS and
 * replaces this screen with FragCalificar.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.util.MyHttpRequest;
import com.renrirex.transportateperu.cliente.util.SPCliente;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.squareup.picasso.Picasso;

/**
 * Pays the fare with the stored card. The request goes by HTTP; the answer comes back over the
 * socket ("successStripe"), which RootNewCliente hands to pagoSatisfactorio or pagoError. The
 * socket stays connected.
 */
public class FragPagoConTarjeta extends Fragment implements View.OnClickListener {

    View ViewRoot;
    Taxista TAXISTA;
    /**
     * The fare read from the arguments; it is both shown and sent.
     */
    float MONTO;
    ImageView ivTaxista;
    TextView tvMonto, tvNombre, tvMensaje;
    Button btnPagar, btnCalificar;
    MyHttpRequest MHR_PAGO;

    /**
     * The bundle must hold "taxista" (a Taxista) and "monto" (a float).
     */
    public static FragPagoConTarjeta onNewInstancer(Bundle b) {
        FragPagoConTarjeta F = new FragPagoConTarjeta();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_pagocontarjeta, null);
        ivTaxista = (ImageView) ViewRoot.findViewById(R.id.ivTaxista);
        tvMonto = (TextView) ViewRoot.findViewById(R.id.tvMonto);
        tvNombre = (TextView) ViewRoot.findViewById(R.id.tvNombre);
        tvMensaje = (TextView) ViewRoot.findViewById(R.id.tvMensaje);
        btnPagar = (Button) ViewRoot.findViewById(R.id.btnPagar);
        btnPagar.setOnClickListener(this);
        btnCalificar = (Button) ViewRoot.findViewById(R.id.btnCalificar);
        btnCalificar.setOnClickListener(this);

        TAXISTA = (Taxista) getArguments().getSerializable("taxista");
        // Stored as a boxed Float with putSerializable.
        MONTO = getArguments().getFloat("monto");
        // This uses Float.toString, so 12.5f shows "S/. 12.5" and 10f shows "S/. 10.0".
        tvMonto.setText("S/. " + MONTO);
        tvNombre.setText(TAXISTA.name + " " + TAXISTA.lastName);
        Picasso.with(getActivity()).load(Urls.imagenestaxistas + TAXISTA.photo).error(R.drawable.conductor).into(ivTaxista);
        return ViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on coming back from the wallet, so a card stored there shows at once.
        SPCliente SP = new SPCliente(getActivity());
        // The card counts as present when its first group is stored. The button label puts the
        // last group into pago_boton_pagar; for example, stored "4242" becomes that string's
        // argument.
        if (SP.getNumTarjeta1() != null) {
            btnPagar.setText(getString(R.string.pago_boton_pagar, SP.getNumTarjeta4()));
        } else {
            btnPagar.setText(R.string.pago_boton_sintarjeta);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPagar:
                SPCliente SP = new SPCliente(getActivity());
                // This is the same presence test as in onResume, repeated because the card may
                // have changed since then.
                if (SP.getNumTarjeta1() == null) {
                    Toast.makeText(getActivity(), getString(R.string.pago_toast_sintarjeta), Toast.LENGTH_SHORT).show();
                    // Replace, so that this screen gets onResume again when the wallet closes.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .replace(R.id.content_fragments, FragBilletera.onNewInstancer(new Bundle()), FragBilletera.class.getSimpleName())
                            .addToBackStack(FragBilletera.class.getSimpleName())
                            .commit();
                    return;
                }
                // Created once and reused on each retry; only the params change between sends.
                if (MHR_PAGO == null) {
                    MHR_PAGO = new MyHttpRequest(Urls.pagotarjetastripe, MyHttpRequest.HttpRequestType.POST) {
                        @Override
                        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
                            // The result arrives over the socket.
                        }

                        @Override
                        public void onResponseFailed(ResponseWork responsework) {
                            // Re-enables the button, so a network failure leaves the user able to
                            // resend.
                            pagoError();
                        }
                    };
                }
                Bundle B = new Bundle();
                B.putString("idCliente", SP.getIdcliente());
                B.putString("idConductor", TAXISTA.idConductor);
                // Sent as the same text that is shown, for example "12.5".
                B.putString("monto", String.valueOf(MONTO));
                // The four groups are joined with no separator, so "4242" four times gives a
                // 16-digit string.
                B.putString("numero", SP.getNumTarjeta1() + SP.getNumTarjeta2() + SP.getNumTarjeta3() + SP.getNumTarjeta4());
                B.putString("mes", SP.getMes());
                B.putString("anio", SP.getAnio());
                B.putString("cvc", SP.getCvc());
                B.putString("nombre", SP.getNomTar());
                MHR_PAGO.setParams(B);
                MHR_PAGO.sendRequest();

                // Disabling the button stops a second tap from sending another charge while one is
                // pending. Only pagoError turns it back on.
                btnPagar.setEnabled(false);
                tvMensaje.setText(R.string.pago_mensaje_procesando);
                break;

            case R.id.btnCalificar:
                // The trip is over: the stored driver is cleared, as FragEsperandoConfirmacion does.
                if (((RootNewCliente) getActivity()).NJS != null)
                    ((RootNewCliente) getActivity()).NJS.storeTaxista(null);
                Bundle BC = new Bundle();
                BC.putSerializable("taxista", TAXISTA);
                // Not added to the back stack, so back from FragCalificar does not bring this
                // payment screen back.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.content_fragments, FragCalificar.onNewInstance(BC), FragCalificar.class.getSimpleName())
                        .commit();
                break;
        }
    }

    /**
     * Puts the transaction id into the message, removes the pay button and reveals the rate
     * button.
     */
    public void pagoSatisfactorio(String idtx) {
        tvMensaje.setText(getString(R.string.pago_mensaje_ok, idtx));
        btnPagar.setVisibility(View.GONE);
        btnCalificar.setVisibility(View.VISIBLE);
    }

    /**
     * The user may try again.
     */
    public void pagoError() {
        // The stored card is left as it is, so the next tap resends the same data through
        // MHR_PAGO.
        tvMensaje.setText(R.string.pago_mensaje_error);
        btnPagar.setEnabled(true);
    }
}
