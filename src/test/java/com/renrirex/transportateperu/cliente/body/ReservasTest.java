/*
 * Drives the customer's reservation screens with Robolectric, each test opening the main screen
 * for client 7 through Principal.abrir. The helper nueva goes from the side menu to the
 * reservations list and on to the new-reservation form. elegirEnMapa then fills the origin or
 * destination from FragMapaReserva, optionally searching an address first. Tests set the date and
 * time through the latest picker dialogs and check the zone, tariff and service type shown on the
 * form, then read the saved rows back from the list.
 */
package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Las reservas del cliente: la lista y el formulario de una nueva. */
@RunWith(RobolectricTestRunner.class)
public class ReservasTest {

    /**
     * Waits until the list is drawn with exactly one row before tapping add, so the form opens
     * from a loaded list; the saving test later expects that existing row to stay first.
     */
    private static FragAniadirReserva nueva(RootNewCliente a) {
        FragReservas r = (FragReservas) Principal.menu(a, R.id.btnReservas);
        Principal.fila(r.LV, 1, 0);
        r.ViewRoot.findViewById(R.id.btnAniadirReserva).performClick();
        Pruebas.correr(100);
        return (FragAniadirReserva) Principal.actual(a);
    }

    /** En el mapa de la reserva (abre en la ubicacion, Miraflores) elige el punto; con direccion, la busca antes. */
    private static void elegirEnMapa(RootNewCliente a, View boton, String direccion, String zona) {
        boton.performClick();
        // Selecting before the map has located its centre does nothing, so the zone must first
        // read Miraflores, the device point; elegirAntesDeQueElMapaSeUbiqueNoHaceNada checks that
        // case.
        Pruebas.esperar(() -> Principal.actual(a) instanceof FragMapaReserva);
        FragMapaReserva m = (FragMapaReserva) Principal.actual(a);
        Pruebas.esperar(() -> m.tvZona.getText().toString().equals("Miraflores"));
        if (direccion != null) {
            m.etReferencia.performClick();
            Principal.elegirDireccion(a, "direciones", direccion);
            // Waiting for the searched place's own zone, not Miraflores again, makes sure
            // btnSelZona takes the searched point.
            Pruebas.esperar(() -> m.tvZona.getText().toString().equals(zona));
        }
        m.RootView.findViewById(R.id.btnSelZona).performClick();
        Pruebas.correr(100);
    }

    @Test
    public void nuevaReservaSeGuardaYApareceEnLaLista() {
        RootNewCliente a = Principal.abrir("7");
        FragAniadirReserva f = nueva(a);
        f.btnFecha.performClick();
        Pruebas.correr(100);
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 11 is December and the form shows 24 / 12 /
        // 2026.
        fecha.updateDate(2026, 11, 24);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.btnHora.performClick();
        Pruebas.correr(100);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(10, 45);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("24 / 12 / 2026", f.btnFecha.getText().toString());
        assertEquals("10 : 45", f.btnHora.getText().toString());
        elegirEnMapa(a, f.btnMapaOrigen, null, null);
        assertEquals("Miraflores", f.btnDialogOrigen.getText().toString());
        elegirEnMapa(a, f.btnDialogDetino, "Olivar", "San Isidro");
        assertEquals("San Isidro", f.btnDialogDetino.getText().toString());
        // This is the economy tariff from Miraflores to San Isidro. After switching to VIP, the
        // same route must recalculate to S/. 14.10.
        Pruebas.esperar(() -> f.tvCosto.getText().toString().equals("S/. 9.40"));
        f.btnTipoTaxi.performClick();
        Principal.elegirServicio(f.DSER, R.id.tvVip);
        assertEquals("Taxi VIP", f.tvTipo.getText().toString());
        Pruebas.esperar(() -> f.tvCosto.getText().toString().equals("S/. 14.10"));
        f.btnSolictarReserva.performClick();
        Pruebas.esperar(() -> Principal.actual(a) instanceof FragReservas);
        assertEquals(a.getString(R.string.reservaadd_toast_resadd), ShadowToast.getTextOfLatestToast());
        FragReservas r = (FragReservas) Principal.actual(a);
        // The list now has two rows. The reservation already stored stays in row 0 and the new one
        // is row 1, read only after both rows are drawn.
        assertEquals("20/12/2026", Principal.texto(Principal.fila(r.LV, 2, 0), R.id.tvFecha));
        View v = r.LV.getChildAt(1);
        assertEquals("24/12/2026", Principal.texto(v, R.id.tvFecha));
        assertEquals("10:45", Principal.texto(v, R.id.tvHora));
        assertEquals("Miraflores - San Isidro", Principal.texto(v, R.id.tvOrigenDestino));
        assertEquals("S/. 14.10", Principal.texto(v, R.id.tvTarifa));
    }

    @Test
    public void horaEntreLasCeroYLaUnaSeGuarda() {
        RootNewCliente a = Principal.abrir("7");
        FragAniadirReserva f = nueva(a);
        f.btnFecha.performClick();
        Pruebas.correr(100);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.btnHora.performClick();
        Pruebas.correr(100);
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 0 is midnight, and the list shows it without padding as 0:15.
        hora.updateTime(0, 15);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        f.btnSolictarReserva.performClick();
        Pruebas.esperar(() -> Principal.actual(a) instanceof FragReservas);
        assertEquals("0:15", Principal.texto(Principal.fila(((FragReservas) Principal.actual(a)).LV, 2, 1), R.id.tvHora));
    }

    @Test
    public void elegirAntesDeQueElMapaSeUbiqueNoHaceNada() {
        RootNewCliente a = Principal.abrir("7");
        FragAniadirReserva f = nueva(a);
        f.btnMapaOrigen.performClick();
        // Runs the pending transaction at once, so btnSelZona is pressed before the map has
        // located its zone.
        a.getSupportFragmentManager().executePendingTransactions();
        FragMapaReserva m = (FragMapaReserva) Principal.actual(a);
        m.RootView.findViewById(R.id.btnSelZona).performClick();
        // The press was ignored: the same map fragment is still current, and it goes on to locate
        // Miraflores afterwards.
        assertSame(m, Principal.actual(a));
        Pruebas.esperar(() -> m.tvZona.getText().toString().equals("Miraflores"));
    }

    @Test
    public void origenFueraDeLasZonasQuedaComoNoLocalizado() {
        RootNewCliente a = Principal.abrir("7");
        FragAniadirReserva f = nueva(a);
        // Plaza Mayor falls outside the synced zones, so the map labels it as not located and that
        // label is carried back to the origin button.
        elegirEnMapa(a, f.btnMapaOrigen, "Plaza Mayor", "Zona no localizada");
        assertEquals("Zona no localizada", f.btnDialogOrigen.getText().toString());
    }

    @Test
    public void tarifaSinMontoMuestraCero() {
        RootNewCliente a = Principal.abrir("7");
        FragAniadirReserva f = nueva(a);
        elegirEnMapa(a, f.btnMapaOrigen, null, null);
        elegirEnMapa(a, f.btnDialogDetino, "Olivar", "San Isidro");
        Pruebas.esperar(() -> f.tvCosto.getText().toString().equals("S/. 9.40"));
        f.MHR_ConsutltarTarifa.onResponseSuccess("", null); // el servidor responde sin cuerpo
        assertEquals("S/. 0.00", f.tvCosto.getText().toString());
    }

    @Test
    public void sinFechaNiHoraNoSeGuarda() {
        RootNewCliente a = Principal.abrir("7");
        FragAniadirReserva f = nueva(a);
        f.btnSolictarReserva.performClick();
        assertEquals(a.getString(R.string.reservaadd_toast_seldiahora), ShadowToast.getTextOfLatestToast());
        Pruebas.correr(500);
        // The form must still be current after time passes, because the missing date and time stop
        // the save.
        assertEquals(f, Principal.actual(a));
    }
}
