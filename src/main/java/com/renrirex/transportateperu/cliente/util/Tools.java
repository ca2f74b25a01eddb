package com.renrirex.transportateperu.cliente.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

public class Tools {

    /**
     * SHA-1 del certificado con que se firmo la app, en hexadecimal separado por ":"
     * (p. ej. "AB:12:..."). null si la app no tiene firma o si falla la lectura.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            PackageInfo PI = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] firmas = PI.signatures;
            if (firmas == null || firmas.length == 0) {
                return null;
            }
            // toByteArray es el certificado X.509 codificado (DER)
            byte[] sha1 = MessageDigest.getInstance("SHA1").digest(firmas[0].toByteArray());
            StringBuilder SB = new StringBuilder();
            for (byte b : sha1) {
                if (SB.length() > 0) SB.append(':');
                SB.append(String.format(Locale.US, "%02X", b));
            }
            return SB.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Monto de una tarifa con el factor de la empresa que guardo la version anterior
     * (tarifaOperacion "+", "-", "*" o "/" con tarifaValor), con dos decimales. Sin factor, o si
     * el monto no es un numero, devuelve el monto tal cual.
     */
    public static String getMontoTarifa(Context context, String monto, com.renrirex.apptaxi.cliente.util.SPCliente SPC) {
        float m;
        try {
            m = Float.parseFloat(monto);
        } catch (NumberFormatException | NullPointerException e) {
            return monto;
        }
        float valor = SPC.getTarifaValor();
        String operacion = SPC.getTarifaOperacion();
        if ("+".equals(operacion)) m += valor;
        else if ("-".equals(operacion)) m -= valor;
        else if ("*".equals(operacion)) m *= valor;
        else if ("/".equals(operacion) && valor != 0) m /= valor;
        return String.format(Locale.US, "%.2f", m);
    }
}
