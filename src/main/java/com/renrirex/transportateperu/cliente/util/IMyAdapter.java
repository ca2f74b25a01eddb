/*
 * Callback that builds each row view for MyAdapter's getView.
 */
package com.renrirex.transportateperu.cliente.util;

import android.view.View;
import android.view.ViewGroup;

public interface IMyAdapter {
    public View getView(int position, View convertView, ViewGroup parent);
}
