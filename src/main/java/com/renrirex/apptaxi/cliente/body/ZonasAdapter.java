/*
 * Lists zones from a cursor over the app database, showing the lugar column in each row. getItem
 * rebuilds a Zona from the cursor row at a position. The adapter is also its own
 * FilterQueryProvider, so typed text is turned into a new cursor by the database's getZonasFiltro.
 * runQuery reaches that database through the adapter's context, which must be an Activity.
 */
package com.renrirex.apptaxi.cliente.body;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.renrirex.apptaxi.cliente.MyApplication;
import com.renrirex.apptaxi.cliente.R;
import com.renrirex.transportateperu.cliente.db.Zona;

public class ZonasAdapter extends CursorAdapter implements FilterQueryProvider{
    LayoutInflater inflater;

    public ZonasAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setFilterQueryProvider(this);
    }

    @Override
    public Zona getItem(int i) {
        Zona zona = null;
        // Returns null when moveToPosition fails, as for a position past the end. Columns are
        // looked up by name on each call, and the centre coordinates are read as floats.
        if (getCursor().moveToPosition(i)) {
            zona = new Zona();
            zona.setIdLugar(getCursor().getString(getCursor().getColumnIndex("idLugar")));
            zona.setLugar(getCursor().getString(getCursor().getColumnIndex("lugar")));
            zona.setLatCentro(getCursor().getFloat(getCursor().getColumnIndex("latCentro")));
            zona.setLonCentro(getCursor().getFloat(getCursor().getColumnIndex("lonCentro")));
        }
        return zona;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.tc_dialog_zonas_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.TV_TEXTO = (TextView) v.findViewById(R.id.textView2);
        // The lugar column index is resolved once per inflated row and cached in the holder, so
        // bindView relies on every later cursor, including filtered ones, keeping lugar at that
        // index.
        viewHolder.TEXTO = cursor.getColumnIndex("lugar");
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.TV_TEXTO.setText(cursor.getString(holder.TEXTO));
    }

    @Override
    public Cursor runQuery(CharSequence charSequence) {
        // The context must be an Activity whose Application is MyApplication, or a cast throws
        // ClassCastException. The filter text is passed unchanged, and a null constraint throws on
        // toString.
        return ((MyApplication) ((Activity) mContext).getApplication()).getMyDb().getZonasFiltro(charSequence.toString());
    }

    static class ViewHolder {
        TextView TV_TEXTO;
        int TEXTO;
    }
}
