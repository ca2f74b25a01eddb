/*
 * Each nested class describes one SQLite table: MyDb.builddb reflects over the nested classes and
 * creates a table named after each class in lowercase, with one column per public field.
 */
package com.renrirex.transportateperu.cliente.db;

public class DatabaseRaw {
	public class Zonas{
		public int _id;
		public String idLugar;
		public String lugar;
		public String mod;
		public String latCentro;
		public String lonCentro;
		public String estado;
		public int indice;		
	}
	public class Coordenadas{
		public int _id;
		public String idLugar;
		public String latitud;
		public String longitud;		
	}
	public class Tarifas{
		public int _id;
		public String idTarifa;
		public String origen;
		public String destino;
		public String mod;
		public String monto;
		public String estado;		
	}
}
