/*
 * Shows the driver of the finished trip (name, plate and photo) from the "taxista" argument and
 * asks for a star rating. On send, it passes the rating to MyApplication.calificar and, if the box
 * is ticked, also calls MyApplication.addRutaFrecuente. It then empties the whole back stack and
 * installs a new FragServicio in R.id.content_fragments. The caller must put a Taxista under
 * "taxista", as FragPagoConTarjeta does.
 */
package com.renrirex.transportateperu.cliente.body;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Taxista;
import com.renrirex.transportateperu.cliente.util.Urls;
import com.squareup.picasso.Picasso;

/**
 * Rates the driver at the end of a trip, optionally keeps the trip as a frequent route, then goes
 * back to FragServicio with the back stack cleared.
 */
public class FragCalificar extends Fragment implements View.OnClickListener {

    View ViewRoot;
    /**
     * Set from the arguments in onCreateView; onClick reads its idConductor.
     */
    Taxista TAXISTA;
    ImageView ivTaxista;
    TextView tvNombre, tvPlaca;
    RatingBar rbCalificacion;
    CheckBox chkRutaFrecuente;

    /**
     * The bundle must hold a serializable Taxista under "taxista".
     */
    public static FragCalificar onNewInstance(Bundle b) {
        FragCalificar F = new FragCalificar();
        F.setArguments(b);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.tc_frag_calificar, null);
        ivTaxista = (ImageView) ViewRoot.findViewById(R.id.ivTaxista);
        tvNombre = (TextView) ViewRoot.findViewById(R.id.tvNombre);
        tvPlaca = (TextView) ViewRoot.findViewById(R.id.tvPlaca);
        rbCalificacion = (RatingBar) ViewRoot.findViewById(R.id.rbCalificacion);
        chkRutaFrecuente = (CheckBox) ViewRoot.findViewById(R.id.chkRutaFrecuente);
        ViewRoot.findViewById(R.id.btnEnviar).setOnClickListener(this);

        // If the "taxista" key is missing, TAXISTA is null and the next line throws.
        TAXISTA = (Taxista) getArguments().getSerializable("taxista");
        tvNombre.setText(TAXISTA.name + " " + TAXISTA.lastName);
        tvPlaca.setText(TAXISTA.nroPlaca);
        // The photo URL is Urls.imagenestaxistas followed by the stored file name. If the load
        // fails, R.drawable.conductor is shown instead.
        Picasso.with(getActivity()).load(Urls.imagenestaxistas + TAXISTA.photo).error(R.drawable.conductor).into(ivTaxista);
        return ViewRoot;
    }

    @Override
    public void onClick(View view) {
        // A rating of 0 means no star was picked, so sending is refused and nothing reaches
        // MyApplication.
        if (rbCalificacion.getRating() == 0) {
            Toast.makeText(getActivity(), getString(R.string.calificar_toast_seleccione), Toast.LENGTH_SHORT).show();
            return;
        }
        MyApplication MA = (MyApplication) getActivity().getApplication();
        // The rating goes on as the RatingBar's float value, unrounded.
        MA.calificar(TAXISTA.idConductor, rbCalificacion.getRating());
        // Independent of the rating: the route is added only when the box is ticked.
        if (chkRutaFrecuente.isChecked())
            MA.addRutaFrecuente();
        Toast.makeText(getActivity(), getString(R.string.calificar_toast_gracias), Toast.LENGTH_SHORT).show();

        // As FragEsperandoConfirmacion's cancel does: the whole back stack goes, then the service
        // screen becomes the root.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Fragment transactions run in the order they are queued, so this replace runs after the
        // inclusive pop of everything. It is not added to the back stack, so back from
        // FragServicio does not return to this screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_fragments, new FragServicio(), FragServicio.class.getSimpleName())
                .commit();
    }
}
