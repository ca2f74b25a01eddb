/*
 * Reads an eight-field card form, checks it, and on success writes every field through one chained
 * SPCliente call, then leaves the screen with a back press. Validation runs only when the save
 * button is pressed, and the fields are read fresh on each click, so nothing is kept between
 * attempts. The back press returns to whichever screen opened the form. FragPagoConTarjeta is one
 * such screen, and its onResume then picks up the new card.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.util.SPCliente;

/**
 * Card form. It stores the one card SPCliente keeps (shown by FragTarjetaCredito and used by
 * FragPagoConTarjeta). An incomplete card is refused and nothing is stored.
 */
public class FragBilletera extends Fragment implements View.OnClickListener {

    /**
     * Kept so that onCreateView can find the fields inside the inflated layout.
     */
    View ViewRoot;
    EditText etT1, etT2, etT3, etT4;
    EditText etNombre, etMes, etAnio, etCVC;

    /**
     * The bundle is attached as arguments, but this class never reads them.
     */
    public static FragBilletera onNewInstancer(Bundle b) {
        FragBilletera F = new FragBilletera();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout's root are not
        // applied.
        ViewRoot = inflater.inflate(R.layout.tc_frag_billetera, null);
        etT1 = (EditText) ViewRoot.findViewById(R.id.etT1);
        etT2 = (EditText) ViewRoot.findViewById(R.id.etT2);
        etT3 = (EditText) ViewRoot.findViewById(R.id.etT3);
        etT4 = (EditText) ViewRoot.findViewById(R.id.etT4);
        etNombre = (EditText) ViewRoot.findViewById(R.id.etNombre);
        etMes = (EditText) ViewRoot.findViewById(R.id.etMes);
        etAnio = (EditText) ViewRoot.findViewById(R.id.etAnio);
        etCVC = (EditText) ViewRoot.findViewById(R.id.etCVC);
        ViewRoot.findViewById(R.id.btnGuardar).setOnClickListener(this);
        return ViewRoot;
    }

    @Override
    public void onClick(View view) {
        // Trimming comes before the checks, so " 1234 " passes the four-digit rule and a name of
        // only spaces counts as empty.
        String t1 = etT1.getText().toString().trim();
        String t2 = etT2.getText().toString().trim();
        String t3 = etT3.getText().toString().trim();
        String t4 = etT4.getText().toString().trim();
        String nombre = etNombre.getText().toString().trim();
        String mes = etMes.getText().toString().trim();
        String anio = etAnio.getText().toString().trim();
        String cvc = etCVC.getText().toString().trim();

        // Each part of the number has 4 digits; name, month, year and CVC are filled in.
        if (!t1.matches("\\d{4}") || !t2.matches("\\d{4}") || !t3.matches("\\d{4}") || !t4.matches("\\d{4}")
                || nombre.length() == 0 || mes.length() == 0 || anio.length() == 0 || cvc.length() == 0) {
            // For example, "1234", "123", "1234", "1234" fails because the second group has three
            // digits. Month, year and CVC are only checked for being non-empty, so a month of "13"
            // passes.
            Toast.makeText(getActivity(), getString(R.string.billetera_toast_incompleta), Toast.LENGTH_SHORT).show();
            return;
        }

        // Each put returns the SPCliente, which lets one object take all eight values in a single
        // chain.
        new SPCliente(getActivity()).putNumeroTarjerta1(t1).putNumeroTarjerta2(t2).putNumeroTarjerta3(t3).putNumeroTarjerta4(t4)
                .putNombreTar(nombre).putMes(mes).putAnio(anio).putCVC(cvc);
        Toast.makeText(getActivity(), getString(R.string.billetera_toast_guardada), Toast.LENGTH_SHORT).show();
        // Runs only after the values are stored, so the screen below sees the card when it
        // resumes.
        getActivity().onBackPressed();
    }
}
