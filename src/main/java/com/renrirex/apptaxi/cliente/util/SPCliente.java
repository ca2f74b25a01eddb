/*
 * Stores the client's account data (id, fare value and operation, client type) and saved card
 * fields in the SharedPreferences file "SPCLIENTE". Each put writes one key and commits
 * synchronously before returning this, so puts can be chained, but each one is a separate disk
 * write. Getters return null, or 0 for the numeric ones, when a key was never stored or after
 * logout has cleared the file.
 */
package com.renrirex.apptaxi.cliente.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPCliente {

	SharedPreferences SP;

	/**
	 * Key names inside the file; T1 to T4 are four independent string slots written by
	 * putNumeroTarjerta1..4 and read by getNumTarjeta1..4.
	 */
	private final String IDCLIENTE = "IDCLIENTE";
	private final String TARIFAVALOR = "TARIFAVALOR";
	private final String TARIFAOPERACION = "TARIFAOPERACION";
	private final String TIPOCLIENTE = "TIPOCLIENTE";
	private final String TARJETA = "TARJETA";
	private final String T1 = "T1";
	private final String T2 = "T2";
	private final String T3 = "T3";
	private final String T4 = "T4";
	private final String CVC = "CVC";
	private final String ANIO = "ANIO";
	private final String MES = "MES";
	private final String NOMTAR = "NOMTAR";

	public SPCliente(Context c) {
		// logout opens the same file name, so clearing it there wipes everything these getters
		// read.
		SP = c.getSharedPreferences("SPCLIENTE", Context.MODE_MULTI_PROCESS);
	}

	// ESTATICO: borra todos los datos guardados del cliente
	public static void logout(Context c) {
		// commit() blocks until the write finishes, so the data is gone before logout returns.
		c.getSharedPreferences("SPCLIENTE", Context.MODE_MULTI_PROCESS).edit().clear().commit();
	}

	public SPCliente putNombreTar(String nomtar) {
		SP.edit().putString(NOMTAR, nomtar).commit(); return this;
	}

	public SPCliente putTarjeta(String tarjeta) {
		SP.edit().putString(TARJETA, tarjeta).commit(); return this;
	}

	public SPCliente putNumeroTarjerta1(String t1) {
		SP.edit().putString(T1, t1).commit(); return this;
	}

	public SPCliente putNumeroTarjerta2(String t2) {
		SP.edit().putString(T2, t2).commit(); return this;
	}

	public SPCliente putNumeroTarjerta3(String t3) {
		SP.edit().putString(T3, t3).commit(); return this;
	}

	public SPCliente putNumeroTarjerta4(String t4) {
		SP.edit().putString(T4, t4).commit(); return this;
	}

	public String getNumTarjeta1() {
		return SP.getString(T1, null);
	}

	public String getNumTarjeta2() {
		return SP.getString(T2, null);
	}

	public String getNumTarjeta3() {
		return SP.getString(T3, null);
	}

	public String getNumTarjeta4() {
		return SP.getString(T4, null);
	}

	public SPCliente putCVC(String cvc) {
		SP.edit().putString(CVC, cvc).commit(); return this;
	}

	public String getCvc() {
		return SP.getString(CVC, null);
	}

	public SPCliente putAnio(String anio) {
		SP.edit().putString(ANIO, anio).commit(); return this;
	}

	public String getAnio() {
		return SP.getString(ANIO, null);
	}

	public SPCliente putMes(String mes) {
		SP.edit().putString(MES, mes).commit(); return this;
	}

	public String getMes() {
		return SP.getString(MES, null);
	}

	public String getTarjeta() {
		return SP.getString(TARJETA, null);
	}

	public String getNomTar() {
		return SP.getString(NOMTAR, null);
	}

	public SPCliente putIdCliente(String idcliente) {
		SP.edit().putString(IDCLIENTE, idcliente).commit(); return this;
	}

	public SPCliente putTarifaValor(float tarifavalor) {
		SP.edit().putFloat(TARIFAVALOR, tarifavalor).commit(); return this;
	}

	public SPCliente putTarifaOperacion(String tarifaoperacion) {
		SP.edit().putString(TARIFAOPERACION, tarifaoperacion).commit(); return this;
	}

	public SPCliente putTipoCliente(int tipocliente) {
		SP.edit().putInt(TIPOCLIENTE, tipocliente).commit(); return this;
	}

	public String getIdcliente() {
		return SP.getString(IDCLIENTE, null);
	}

	public float getTarifaValor() {
		// With a default of 0, an unset fare cannot be told apart from a stored 0.0.
		return SP.getFloat(TARIFAVALOR, 0);
	}

	public String getTarifaOperacion() {
		return SP.getString(TARIFAOPERACION, null);
	}

	public int getTipoCliente() {
		// With a default of 0, an unset client type reads the same as a stored type 0.
		return SP.getInt(TIPOCLIENTE, 0);
	}

}
