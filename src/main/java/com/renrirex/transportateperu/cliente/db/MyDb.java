/*
 * A SQLiteOpenHelper for the local "taxi" database. builddb takes the table schemas from
 * DatabaseRaw's nested classes. putZonas stores zones and their points from a JSON sync reply, and
 * the getters read them back as lists, cursors and map points. The read and write handles are
 * opened on first use and cached in RDB and WDB. An upgrade drops each of those tables and
 * recreates it empty, so stored zones are gone until the next sync.
 */
package com.renrirex.transportateperu.cliente.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.renrirex.transportateperu.cliente.util.Responses;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MyDb extends SQLiteOpenHelper {

    /**
     * Write handle, opened lazily by putZonas and then reused; RDB plays the same role for the
     * query methods.
     */
    SQLiteDatabase WDB;
    SQLiteDatabase RDB;
    Gson mGson = new Gson();

    Context CON;
    final static String NOMBRE = "taxi";
    /**
     * When this is raised above the version already installed, onUpgrade runs the next time the
     * database is opened.
     */
    final static int VERSION = 2;
    String ASSET_SCHEME = "file:///android_asset/";

    public MyDb(Context contexto) {
        super(contexto, NOMBRE, null, VERSION);
        CON = contexto;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        builddb(DatabaseRaw.class, db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        builddb(DatabaseRaw.class, db, false);
        // This recreates the tables that were just dropped; no rows are carried over.
        onCreate(db);
    }

    /**
     * Returns {row count, highest mod}. CAST makes max compare numbers, so mods "9" and "10" give
     * "10" rather than the text maximum "9". On an empty table max is NULL, so the result is
     * {"0","0"}.
     */
    public String[] getZonasCountMod() {
        if (RDB == null) RDB = getReadableDatabase();

        Cursor cur = RDB.rawQuery("SELECT count(_id), max( CAST( mod AS NUMBER) ) FROM zonas", null);
        cur.moveToFirst();
        return new String[]{cur.getString(0), cur.getString(1) == null ? "0" : cur.getString(1)};
    }

    /**
     * Returns active zones (estado '1') in indice order. It returns null rather than an empty list
     * when no row matches. The centre coordinates are stored as text and read with getFloat, which
     * SQLite converts.
     */
    public ArrayList<Zona> getZonas() {
        ArrayList<Zona> zonas = null;
        if (RDB == null) RDB = getReadableDatabase();
        Cursor C = RDB.rawQuery("SELECT _id,idLugar,lugar,latCentro,lonCentro FROM zonas WHERE estado LIKE '1' ORDER BY indice ASC", null);
        Log.v(">Cursor Zonas ", "cantidad > " + C.getCount());
        int id = C.getColumnIndex("_id");
        int idLugar = C.getColumnIndex("idLugar");
        int lugar = C.getColumnIndex("lugar");
        int lat = C.getColumnIndex("latCentro");
        int lon = C.getColumnIndex("lonCentro");
        if (C.moveToFirst()) {
            zonas = new ArrayList<Zona>();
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
     * name. Otherwise filtro "mir" becomes the pattern "%mir%" and matches any name containing it.
     */
    public Cursor getZonasFiltro(String filtro) {
        if (RDB == null) RDB = getReadableDatabase();
        Cursor C;
        if (filtro.isEmpty()) {
            C = RDB.rawQuery("SELECT _id,idLugar,lugar,latCentro,lonCentro FROM zonas " +
                    "WHERE estado LIKE '1' ORDER BY lugar ASC", null);
        } else {
            C = RDB.rawQuery("SELECT _id,idLugar,lugar,latCentro,lonCentro FROM zonas " +
                    "WHERE estado LIKE '1' AND lugar LIKE ?  ORDER BY lugar ASC", new String[]{"%" + filtro + "%"});
        }
        return C;
    }

    /**
     * Returns a zone's points in stored order, or null when idlugar is empty or the zone has no
     * points. LIKE without wildcards acts as an equality test here.
     */
    public ArrayList<LatLng> getCoordenadas(String idlugar) {
        if (RDB == null) RDB = getReadableDatabase();
        ArrayList<LatLng> Coordenadas = null;
        if (idlugar.isEmpty() == false) {
            Cursor C = RDB.rawQuery("SELECT latitud,longitud FROM coordenadas WHERE idLugar LIKE ? ", new String[]{idlugar});
            int lat = C.getColumnIndex("latitud");
            int lon = C.getColumnIndex("longitud");
            if (idlugar.equals("39")) {
                if (C.moveToFirst()) {
                    Coordenadas = new ArrayList<LatLng>();
                    do {
                        Coordenadas.add(new LatLng(C.getFloat(lat), C.getFloat(lon)));
                    } while (C.moveToNext());
                } C.close();
            } else {
                if (C.moveToFirst()) {
                    Coordenadas = new ArrayList<LatLng>();
                    do {
                        Coordenadas.add(new LatLng(C.getFloat(lat), C.getFloat(lon)));
                    } while (C.moveToNext());
                } C.close();
            }
        }
        return Coordenadas;
    }


    /**
     * Only runs if the reply reports success. Malformed JSON throws JsonParseException before
     * anything is written. All zones and points are written in one transaction, so an exception
     * midway rolls back every change from this call.
     */
    public void putZonas(String raw) throws JsonParseException {
        if (WDB == null) WDB = getWritableDatabase();

        Responses.SyncLugares SL = mGson.fromJson(raw, Responses.SyncLugares.class);
        if (SL.isSuccess()) {
            WDB.beginTransaction();
            try {
                for (Responses.Lugar L : SL.getLugares()) {
                    // idLugar is bound to _id as well, so a zone synced again replaces its old
                    // row. Because _id is INTEGER PRIMARY KEY, idLugar must be an integer string.
                    String sqlquery = "INSERT OR REPLACE INTO zonas (_id,idLugar,lugar, mod,latCentro,lonCentro,estado,indice) VALUES (?,?,?,?,?,?,?,?)";
                    SQLiteStatement SQLS = WDB.compileStatement(sqlquery);
                    SQLS.clearBindings();
                    SQLS.bindString(1, L.getIdLugar());
                    SQLS.bindString(2, L.getIdLugar());
                    SQLS.bindString(3, L.getLugar());
                    SQLS.bindString(4, L.getMod());
                    SQLS.bindString(5, "" + L.getLatCentro());
                    SQLS.bindString(6, "" + L.getLonCentro());
                    SQLS.bindString(7, L.getEstado());
                    // Every synced zone gets indice 0, which is the column getZonas sorts by.
                    SQLS.bindString(8, "0");
                    SQLS.execute();
                    SQLS.close();

                    // The zone's points are replaced, not added to those of an earlier sync.
                    WDB.delete("coordenadas", "idLugar = ?", new String[]{L.getIdLugar()});
                    for (Responses.Coord C : L.getCoords()) {
                        // coordenadas is keyed only by its autoincrement _id, so every point
                        // becomes a new row; the delete above is what keeps repeated syncs from
                        // piling up duplicates.
                        String sqlquery2 = "INSERT OR REPLACE INTO coordenadas (idLugar,latitud,longitud) VALUES (?,?,?)";
                        SQLiteStatement SQLS2 = WDB.compileStatement(sqlquery2);
                        SQLS2.clearBindings();
                        SQLS2.bindString(1, L.getIdLugar());
                        SQLS2.bindString(2, "" + C.getLatitud());
                        SQLS2.bindString(3, "" + C.getLongitud());
                        SQLS2.execute();
                        SQLS2.close();
                    }
                }
                // Only reached when every insert succeeded; if it is skipped, endTransaction rolls
                // the changes back.
                WDB.setTransactionSuccessful();
            } finally {
                WDB.endTransaction();
            }
        }
    }

    /**
     * With create true, runs CREATE TABLE IF NOT EXISTS for each public nested class. String maps
     * to TEXT, int and long to INTEGER, float and double to REAL, and any other type to TEXT; a
     * field named _id becomes the autoincrement key. For example, Coordenadas yields "coordenadas(
     * _id INTEGER PRIMARY KEY AUTOINCREMENT , idLugar TEXT , latitud TEXT , longitud TEXT )". With
     * create false, each table is dropped instead.
     */
    public static void builddb(Class clase, SQLiteDatabase db, boolean create) {
        for (Class CC : clase.getClasses()) {
            if (create) {
                String tabla = "CREATE TABLE IF NOT EXISTS " + CC.getSimpleName().toLowerCase() + "(";
                String campos = "";
                int k = 0;
                // Java does not fix the order of getFields, so column order may vary; this is
                // harmless because the inserts above name their columns.
                Field[] fields = CC.getFields();
                for (Field F : fields) {
                    k++;
                    String tipo = " TEXT";
                    if (F.getType() == String.class) tipo = " TEXT";
                    else if (F.getType() == int.class || F.getType() == long.class)
                        tipo = " INTEGER";
                    else if (F.getType() == float.class || F.getType() == double.class)
                        tipo = " REAL";
                    if (F.getName().equals("_id")) campos += " _id INTEGER PRIMARY KEY AUTOINCREMENT";
                    else campos += " " + F.getName() + tipo;
                    if (k == fields.length) campos += " )";
                    else campos += " ,";
                }
                db.execSQL(tabla + campos);
                Log.v("Generando...", tabla + campos);
            } else {
                String tabla = "DROP TABLE IF EXISTS " + CC.getSimpleName();
                db.execSQL(tabla);
            }
        }
    }




}
