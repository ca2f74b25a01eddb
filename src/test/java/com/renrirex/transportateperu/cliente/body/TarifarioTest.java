/*
 * Quotes fares on FragTarifarioNuevo, which each test opens from the side menu. Origin and
 * destination are picked through DialogDirecciones tagged dia1 and dia2, then the test waits for
 * the located zones and the tariff text. Choosing VIP in DiaSer moves the same route from S/. 9.40
 * to S/. 14.10.
 */
package com.renrirex.transportateperu.cliente.body;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.renrirex.transportateperu.cliente.Pruebas;
import com.renrirex.transportateperu.cliente.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** El tarifario: zonas de las direcciones buscadas, tipo de servicio y la tarifa entre las zonas. */
@RunWith(RobolectricTestRunner.class)
public class TarifarioTest {

    @Test
    public void cotizaEntreLasZonasDeLasDireccionesYElTipoDeServicio() {
        RootNewCliente a = Principal.abrir("7");
        FragTarifarioNuevo f = (FragTarifarioNuevo) Principal.menu(a, R.id.btnTarifario);
        f.tvOrigen.performClick();
        Principal.elegirDireccion(a, "dia1", "Kennedy");
        // Kennedy resolves to the Miraflores zone. The tariff appears only after Olivar resolves
        // to San Isidro.
        Pruebas.esperar(() -> Principal.texto(f.tvOrigen).equals("Miraflores"));
        f.tvDestino.performClick();
        Principal.elegirDireccion(a, "dia2", "Olivar");
        Pruebas.esperar(() -> Principal.texto(f.tvTarifa).equals("S/. 9.40"));
        assertEquals("San Isidro", Principal.texto(f.tvDestino));
        f.tvTipoServicio.performClick();
        Principal.elegirServicio(f.DiaSer, R.id.tvVip);
        assertEquals("Taxi VIP", Principal.texto(f.tvTipoServicio));
        Pruebas.esperar(() -> Principal.texto(f.tvTarifa).equals("S/. 14.10"));
    }

    @Test
    public void segundoToqueConLaDireccionAbiertaNoLaAbreOtraVez() {
        RootNewCliente a = Principal.abrir("7");
        FragTarifarioNuevo f = (FragTarifarioNuevo) Principal.menu(a, R.id.btnTarifario);
        f.tvOrigen.performClick();
        Principal.dialogo(a, "dia1");
        // A second tap while dia1 is showing must not add another dialog under the same tag;
        // elegirDireccion relies on that tag to find the dialog and wait for it to close.
        f.tvOrigen.performClick();
        Principal.elegirDireccion(a, "dia1", "Kennedy");
        Pruebas.esperar(() -> Principal.texto(f.tvOrigen).equals("Miraflores"));
    }

    @Test
    public void origenFueraDeLasZonasNoCotiza() {
        RootNewCliente a = Principal.abrir("7");
        FragTarifarioNuevo f = (FragTarifarioNuevo) Principal.menu(a, R.id.btnTarifario);
        f.tvOrigen.performClick();
        Principal.elegirDireccion(a, "dia1", "Plaza Mayor");
        // With no zone found the labels stay empty, so the test waits for the LoclizarZona task to
        // finish rather than for any text.
        Pruebas.esperar(() -> f.LoclizarZona.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("", Principal.texto(f.tvOrigen));
        assertEquals("S/. 0.00", Principal.texto(f.tvTarifa));
        f.tvDestino.performClick();
        Principal.elegirDireccion(a, "dia2", "Olivar");
        Pruebas.esperar(() -> f.LoclizarZona.getStatus() == AsyncTask.Status.FINISHED);
        // Olivar, located as San Isidro in the other test, leaves the destination label empty
        // here.
        assertEquals("", Principal.texto(f.tvDestino));
    }
}
