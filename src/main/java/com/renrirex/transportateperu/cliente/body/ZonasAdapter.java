/*
 * Lists zones from a database cursor and filters them by typed text. The adapter registers itself
 * as its own FilterQueryProvider, so filtering calls runQuery, which asks the app database for
 * zones matching the text. getItem rebuilds a Zona from a cursor row.
 */
package com.renrirex.transportateperu.cliente.body;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.renrirex.transportateperu.cliente.MyApplication;
import com.renrirex.transportateperu.cliente.R;
import com.renrirex.transportateperu.cliente.db.Zona;

public class ZonasAdapter extends CursorAdapter implements FilterQueryProvider {

    LayoutInflater inflater;

    public ZonasAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setFilterQueryProvider(this);
    }

    /**
     * Moves the adapter's cursor to the position and copies its idLugar, lugar, latCentro and
     * lonCentro columns into a new Zona. It returns null when the position is outside the cursor;
     * the cursor is left at that position.
     */
    public Zona getItem(int position) {
        Zona z = null;
        if (getCursor().moveToPosition(position)) {
            z = new Zona();
            z.setIdLugar(getCursor().getString(getCursor().getColumnIndex("idLugar")));
            z.setLugar(getCursor().getString(getCursor().getColumnIndex("lugar")));
            z.setLatCentro(getCursor().getFloat(getCursor().getColumnIndex("latCentro")));
            z.setLonCentro(getCursor().getFloat(getCursor().getColumnIndex("lonCentro")));
        }
        return z;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View V = inflater.inflate(R.layout.tc_dialog_zonas_item, null);
        ViewHolder VH = new ViewHolder();
        VH.TV_TEXTO = (TextView) V.findViewById(R.id.textView2);
        // The "lugar" column index is looked up once when the row view is created and reused by
        // bindView. This only holds while every cursor keeps "lugar" at the same index.
        VH.TEXTO = cursor.getColumnIndex("lugar");
        V.setTag(VH);

        return V;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder VH = (ViewHolder) view.getTag();
        VH.TV_TEXTO.setText(cursor.getString(VH.TEXTO));
    }

    @Override
    public Cursor runQuery(CharSequence charSequence) {
        // Runs on the filter's worker thread; mContext must be an Activity for the cast to reach
        // the application's database.
        return ((MyApplication) ((Activity) mContext).getApplication()).getMyDb().getZonasFiltro(charSequence.toString());
    }

    static class ViewHolder {
        TextView TV_TEXTO;
        int TEXTO;
    }
}
