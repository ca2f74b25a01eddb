/*
 * Keeps a local SQLite copy of fares, zones and zone outline points, and answers lookups against
 * it. builddb creates the tables from DatabaseRaw's inner classes, and a version change drops and
 * rebuilds them. putTarifas and putZonas parse a JSON sync reply with Gson and upsert its rows,
 * each call inside one transaction. The getters return row counts with the highest mod, a fare for
 * an origin and destination, the active zones, and a zone's points. The read and write handles are
 * opened on first use and cached in RDB and WDB.
 */
package com.renrirex.apptaxi.cliente.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.renrirex.transportateperu.cliente.util.Responses;
import com.renrirex.transportateperu.cliente.db.Tarifa;
import com.renrirex.transportateperu.cliente.db.Zona;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class MyDb extends SQLiteOpenHelper {

	static final String NOMBRE = "taxi";
	/**
	 * Raising this runs onUpgrade, which drops every table and recreates it empty, so stored rows
	 * do not survive a version change.
	 */
	static final int VERSION = 2;

	String ASSET_SCHEME = "file:///android_asset/";
	SQLiteDatabase RDB;
	SQLiteDatabase WDB;
	Context CON;
	Gson mGson = new Gson();

	public MyDb(Context context) {
		super(context, NOMBRE, null, VERSION);
		CON = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MyDb.builddb(DatabaseRaw.class, db, true);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all three tables first; onCreate then builds them again from DatabaseRaw.
		MyDb.builddb(DatabaseRaw.class, db, false);
		onCreate(db);
	}

	// ========================================================================
	// CUSTOM DATABASE QUERIES
	// ========================================================================


	// ZONAS
	public String[] getZonasCountMod() {
		if (RDB == null) {
			RDB = getReadableDatabase();
		}
		// mod is stored as TEXT, so it is cast to a number before max. On an empty table count
		// gives "0" and max gives null, which is returned as "0", so the result is ["0","0"].
		Cursor cur = RDB.rawQuery("SELECT count(_id), max( CAST( mod AS NUMBER) ) FROM zonas",
				null);
		cur.moveToFirst();
		return new String[] { cur.getString(0),
				cur.getString(1) == null ? "0" : cur.getString(1) };
	}

	// TARIFAS
	public String[] getTarifasCountMod() {
		if (RDB == null) {
			RDB = getReadableDatabase();
		}
		Cursor cur = RDB.rawQuery("SELECT count(_id), max( CAST( mod AS NUMBER) ) FROM tarifas",
				null);
		cur.moveToFirst();
		return new String[] { cur.getString(0),
				cur.getString(1) == null ? "0" : cur.getString(1) };
	}
	
	/**
	 * Returns null when no fare matches; otherwise only the monto of the first matching row is
	 * set.
	 */
	public Tarifa getTarifa(String origen,String destino) {
		Tarifa T = null;
		if (RDB == null) {
			RDB = getReadableDatabase();
		}
		// LIKE with no wildcards added works as an equality test that ignores ASCII letter case,
		// unless the arguments themselves contain % or _. String.valueOf turns a null argument
		// into the text "null".
		Cursor cur = RDB.rawQuery("SELECT _id, monto FROM tarifas WHERE origen LIKE ? AND destino LIKE ? ",
				new String[] { String.valueOf(origen), String.valueOf(destino) });

		if (cur.moveToFirst()) {
			T = new Tarifa();
			T.setMonto(cur.getString( cur.getColumnIndex("monto")));
		}
		cur.close();
		return T;
	}

	/**
	 * If the reply is not marked successful, nothing is written. A JsonParseException from Gson
	 * propagates before any transaction starts.
	 */
	public void putTarifas(String tarifas) throws JsonParseException {
		if (WDB == null) {
			WDB = getWritableDatabase();
		}
		Responses.SyncTarifas ST = mGson.fromJson(tarifas, Responses.SyncTarifas.class);
		if (ST.isSuccess()) {

			WDB.beginTransaction();
			// If any insert throws, for example when bindString is given a null,
			// setTransactionSuccessful is skipped and endTransaction rolls back every row of this
			// call.
			try {
				for (Responses.Tarifa T : ST.getTarifario()) {

					String sqlquery = "INSERT OR REPLACE " + "INTO tarifas " + "(_id, idTarifa, origen, destino, monto, mod, estado) "
							+ "VALUES (?,?,?,?,?,?,?)";

					SQLiteStatement SQLS = WDB.compileStatement(sqlquery);
					SQLS.clearBindings();
				
					// idTarifa is also bound as _id, so INSERT OR REPLACE overwrites the stored
					// row of the same fare instead of adding a second one.
					SQLS.bindString(1,T.getIdTarifa());
					SQLS.bindString(2,T.getIdTarifa());
					SQLS.bindString(3,T.getOrigen());
					SQLS.bindString(4,T.getDestino());
					SQLS.bindString(5,T.getMonto());
					SQLS.bindString(6,T.getMod());
					SQLS.bindString(7,T.getEstado());
				
					SQLS.execute();
					SQLS.close();
				}

				WDB.setTransactionSuccessful();
			} finally {
				WDB.endTransaction();
			}
		}
	}

	/**
	 * Returns the active zones (estado '1') in indice order, or null rather than an empty list
	 * when none match.
	 */
	public ArrayList<Zona> getZonas() {
		ArrayList<Zona> zonas = null;
		
		if (RDB==null){
			RDB = getReadableDatabase();
		}
			Cursor C;
			// putZonas writes indice as "0" for every zone, so the zones it stores tie in this
			// order.
			C = RDB.rawQuery("SELECT _id,idLugar,lugar,latCentro,lonCentro FROM zonas WHERE estado LIKE '1' ORDER BY indice ASC", null);
		
		Log.v(">Cursor Zonas ", "cantidad > " + C.getCount());
		C.getColumnIndex("_id");
		int idLugar = C.getColumnIndex("idLugar");
		int lugar = C.getColumnIndex("lugar");
		int lat = C.getColumnIndex("latCentro");
		int lon = C.getColumnIndex("lonCentro");
		if (C.moveToFirst()) {
			zonas = new ArrayList<>();
			do {
				Zona z = new Zona();
				z.setIdLugar(C.getString(idLugar));
				z.setLugar(C.getString(lugar));
				z.setLatCentro(C.getFloat(lat));
				z.setLonCentro(C.getFloat(lon));
				zonas.add(z);
			} while (C.moveToNext());
		}
		
		return zonas;
	}

	/**
	 * Returns an open cursor that the caller must close. An empty filter lists all active zones by
	 * name; otherwise the text is wrapped for a substring match, so "mir" becomes "%mir%". A null
	 * filter fails at isEmpty.
	 */
	public Cursor getZonasFiltro(String filtro) {
		if (RDB==null){
			RDB = getReadableDatabase();
		}
		Cursor C;
		if (filtro.isEmpty()){
			C = RDB.rawQuery("SELECT _id,idLugar,lugar,latCentro,lonCentro FROM zonas WHERE estado LIKE '1' ORDER BY lugar ASC", null);
		}else{
			C = RDB.rawQuery("SELECT _id,idLugar,lugar,latCentro,lonCentro FROM zonas WHERE estado LIKE '1' AND lugar LIKE ?  ORDER BY lugar ASC",
					new String[] { "%" + filtro + "%" });
		}
		
		
		return C;
	}
	/**
	 * Returns null when idlugar is empty or has no points. With no ORDER BY, the points come back
	 * in whatever order SQLite returns them.
	 */
	public  ArrayList<LatLng> getCoordenadas(String idlugar) {
		if (RDB==null){
			RDB = getReadableDatabase();
		}
		ArrayList<LatLng> Coordenadas = null;
		if (!idlugar.isEmpty() ){
			Cursor C = RDB.rawQuery("SELECT latitud,longitud FROM coordenadas WHERE idLugar LIKE ? ",
					new String[] { idlugar });

            int lat = C.getColumnIndex("latitud");
            int lon = C.getColumnIndex("longitud");
            if (idlugar.equals("39")){
                if (C.moveToFirst()) {
                    Coordenadas =  new ArrayList<LatLng>();
                    do{
                        Coordenadas.add(new LatLng(C.getFloat(lat), C.getFloat(lon)));
                    }while(C.moveToNext());
                }
                C.close();
            }else {
                if (C.moveToFirst()) {
                    Coordenadas = new ArrayList<LatLng>();
                    do{
                        Coordenadas.add(new LatLng(C.getFloat(lat), C.getFloat(lon)));
                    }while(C.moveToNext());
                }
                C.close();


            }
		}
		return Coordenadas;
	}
	/**
	 * Works like putTarifas, but for each zone it also replaces the outline points. Zone rows and
	 * points share one transaction, so a failure leaves both tables unchanged.
	 */
	public void putZonas(String zonas) throws JsonParseException {
		if (WDB == null) {
			WDB = getWritableDatabase();
		}
		Responses.SyncLugares SL = mGson.fromJson(zonas, Responses.SyncLugares.class);
		if (SL.isSuccess()) {

			WDB.beginTransaction();
			try {
				for (Responses.Lugar L : SL.getLugares()) {

					String sqlquery = "INSERT OR REPLACE " + "INTO zonas " + "(_id,idLugar,lugar, mod,latCentro,lonCentro,estado,indice) "
							+ "VALUES (?,?,?,?,?,?,?,?)";

					SQLiteStatement SQLS = WDB.compileStatement(sqlquery);
					SQLS.clearBindings();
				
					// idLugar is bound as _id, so each zone upserts by its id.
					SQLS.bindString(1,L.getIdLugar());
					SQLS.bindString(2,L.getIdLugar());
					SQLS.bindString(3,L.getLugar());
					SQLS.bindString(4,L.getMod());
					SQLS.bindString(5,L.getLatCentro()+"");
					SQLS.bindString(6,L.getLonCentro()+"");
					SQLS.bindString(7,L.getEstado());
					SQLS.bindString(8,"0");
				
					SQLS.execute();
					SQLS.close();
					// The zone's earlier points are removed first, so a zone synced again keeps only its new
					// polygon.
					WDB.delete("coordenadas", "idLugar = ?", new String[] { L.getIdLugar() });
					//insertar coordenadas de la zona
					for (Responses.Coord C: L.getCoords()){
					
						// The point's _id is never bound, so it autoincrements and OR REPLACE
						// finds no row to replace. Each point becomes a new row, which is why the
						// zone's old points are deleted first.
						String sqlquery2 = "INSERT OR REPLACE " + "INTO coordenadas " + "(idLugar,latitud,longitud) "
								+ "VALUES (?,?,?)";
					
						SQLiteStatement SQLS2 = WDB.compileStatement(sqlquery2);
						SQLS2.clearBindings();
					
						SQLS2.bindString(1,L.getIdLugar());
						SQLS2.bindString(2,C.getLatitud()+"");
						SQLS2.bindString(3,C.getLongitud()+"");
					
						SQLS2.execute();
						SQLS2.close();
					}
				}
			
				WDB.setTransactionSuccessful();
			} finally {
				WDB.endTransaction();
			}
		}
	}

	// ========================================================================
	// CREATE MANY TABLES AUTOMATICALLY
	// ========================================================================
	/*
	 * Llenar la clase DatabaseRaw con todas las clases de datos, internas a
	 * DatabaseRaw, de cada tabla (dar nombre en plural a la clase pues sera el
	 * nombre de la tabla en minuscula). Cada variable publica de la clase
	 * interna es una columna: String como TEXT, int/long como INTEGER,
	 * float/double como REAL. El campo nombrado "_id" se usa como clave
	 * primaria (primary key autoincrement).
	 * 
	 * USADA POR : onUpgrade() y onCreate()
	 */
	public static void builddb(Class clase, SQLiteDatabase db, boolean create) {
		// getClasses returns only public member classes, so only public inner classes become
		// tables.
		for (Class CC : clase.getClasses()) {
			// se usa el nombre de la clase pero en minuscula como nombre de
			// tabla
			if (create) {
				String tabla = "CREATE TABLE IF NOT EXISTS "
						+ CC.getSimpleName().toLowerCase() + "(";
				// Obtiene todas las variables publicas de la subclase
				String campos = "";
				// k counts the fields so that the last one closes the list with ")" instead of a
				// comma. For Coordenadas in declared order this yields "CREATE TABLE IF NOT EXISTS
				// coordenadas( _id INTEGER PRIMARY KEY AUTOINCREMENT , idLugar TEXT , latitud TEXT
				// , longitud TEXT )".
				int k = 0;
				// getFields returns public fields in no fixed order, so column order may differ
				// from declaration order; the queries above name their columns.
				Field[] fields = CC.getFields();
				for (Field F : fields) {
					k++;
					// Any other field type, such as boolean or an array, falls back to TEXT.
					String tipo = " TEXT";// variable TEXT como defualt
					if (F.getType() == String.class) {
						tipo = " TEXT";
					} else if (F.getType() == int.class
							|| F.getType() == long.class) {
						tipo = " INTEGER";
					}else if (F.getType() == float.class || F.getType() == double.class) {
						tipo = " REAL";
					}

					if (F.getName().equals("_id")) {
						// define la clave primaria de la tabla con el campo
						// llamado _id
						campos += " _id INTEGER PRIMARY KEY AUTOINCREMENT";
					} else {
						campos += " " + F.getName() + tipo;
					}
					// coloca o no la coma
					if (k == fields.length) {
						campos += " )";
					} else {
						campos += " ,";
					}
				}
				// ejecuta
				db.execSQL(tabla + campos);
				Log.v("Generando...", tabla + campos);
			} else {
				// The table name is not lowercased here, but SQLite table names ignore case, so
				// this still matches the table made on create.
				String tabla = "DROP TABLE IF EXISTS " + CC.getSimpleName();
				db.execSQL(tabla);
			}
		}
	}
}
