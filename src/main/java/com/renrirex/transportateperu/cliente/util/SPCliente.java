/*
 * Wraps the SharedPreferences file SPCLIENTE, which holds the client's id, type, company and card
 * fields. Each put writes one key and commits synchronously before returning this, so calls can be
 * chained, but each link is a separate write. Getters return null for absent strings and 0 for an
 * absent type. logout clears every key in the file.
 */
package com.renrirex.transportateperu.cliente.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPCliente {


    /**
     * Key names inside the preference file; renaming one makes values already stored under the old
     * name unreadable through this class.
     */
    private final String IDCLIENTE = "IDCLIENTE";
    private final String TIPOCLIENTE = "TIPOCLIENTE";
    private final String EMPRESA = "EMPRESA";
    private final String TARJETA = "TARJETA";
    private final String T1="T1";
    private final String T2="T2";
    private final String T3="T3";
    private final String T4="T4";
    private final String CVC = "CVC";
    private final String ANIO = "ANIO";
    private final String MES = "MES";
    private final String NOMTAR = "NOMTAR";

    SharedPreferences SP;

    public SPCliente(Context c) {
        // Uses the same file name and mode as logout, so logout clears exactly what this instance
        // reads and writes.
        SP = c.getSharedPreferences("SPCLIENTE", Context.MODE_MULTI_PROCESS);
    }

    public static void logout (Context c)
    {
        // Static, so it can run without an instance; commit blocks until the cleared file is
        // written.
        c.getSharedPreferences("SPCLIENTE", Context.MODE_MULTI_PROCESS).edit().clear().commit();
    }

    public String getEmpresa()
    {
        return this.SP.getString(EMPRESA,null);
    }

    public SPCliente putEmpresa (String empresa)
    {
        // commit writes synchronously on the calling thread, so the value is stored before the
        // next chained call.
        this.SP.edit().putString(EMPRESA,empresa).commit();
        return this;
    }

    public SPCliente putNombreTar (String nomtar)
    {
        this.SP.edit().putString(NOMTAR,nomtar).commit();
        return this;
    }

    public SPCliente putTarjeta (String tarjeta)
    {
        this.SP.edit().putString(TARJETA,tarjeta).commit();
        return this;
    }

    public SPCliente putNumeroTarjerta1 (String t1)
    {
        this.SP.edit().putString(T1,t1).commit();
        return this;
    }

    public SPCliente putNumeroTarjerta2 (String t2)
    {
        this.SP.edit().putString(T2,t2).commit();
        return this;
    }

    public SPCliente putNumeroTarjerta3 (String t3)
    {
        this.SP.edit().putString(T3,t3).commit();
        return this;
    }

    public SPCliente putNumeroTarjerta4 (String t4)
    {
        this.SP.edit().putString(T4,t4).commit();
        return this;
    }

    public String getNumTarjeta1()
    {
        return this.SP.getString(T1,null);
    }

    public String getNumTarjeta2()
    {
        return this.SP.getString(T2,null);
    }

    public String getNumTarjeta3()
    {
        return this.SP.getString(T3,null);
    }

    public String getNumTarjeta4()
    {
        return this.SP.getString(T4,null);
    }

    public SPCliente putCVC (String cvc)
    {
        this.SP.edit().putString(CVC,cvc).commit();
        return this;
    }

    public String getCvc()
    {
        return this.SP.getString(CVC,null);
    }

    public SPCliente putAnio (String anio)
    {
        this.SP.edit().putString(ANIO,anio).commit();
        return this;
    }

    public String getAnio()
    {
        return this.SP.getString(ANIO,null);
    }

    public SPCliente putMes (String mes)
    {
        this.SP.edit().putString(MES,mes).commit();
        return this;
    }

    public String getMes()
    {
        return this.SP.getString(MES,null);
    }

    public String getTarjeta()
    {
        return this.SP.getString(TARJETA,null);
    }

    public String getNomTar()
    {
        return this.SP.getString(NOMTAR,null);
    }

    public SPCliente putIdCliente (String idcliente)
    {
        this.SP.edit().putString(IDCLIENTE,idcliente).commit();
        return  this;
    }

    public SPCliente putTipoCliente(int tipocliente)
    {
        // The type is the only field stored as an int, so it must be read with getInt as
        // getTipoCliente does.
        this.SP.edit().putInt(TIPOCLIENTE,tipocliente).commit();
        return  this;
    }

    public String getIdcliente ()
    {
        return this.SP.getString(IDCLIENTE,null);
    }

    public int getTipoCliente()
    {
        // Returns 0 when no type was ever stored, and after logout.
        return this.SP.getInt(TIPOCLIENTE,0);
    }

}
