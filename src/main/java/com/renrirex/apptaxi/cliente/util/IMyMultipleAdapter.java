/*
 * Supplies the view-type count and per-position type that MyAdapter forwards to Android.
 */
package com.renrirex.apptaxi.cliente.util;

public interface IMyMultipleAdapter {
	public int getTypeCount();
	public int getItemType(int position);
}
