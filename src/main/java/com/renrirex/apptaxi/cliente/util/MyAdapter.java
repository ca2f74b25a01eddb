/*
 * A BaseAdapter over an ArrayList that keeps the data itself but hands row creation to an
 * IMyAdapter. When an IMyMultipleAdapter is given, view-type reporting goes to it; otherwise
 * BaseAdapter's single-type defaults apply.
 */
package com.renrirex.apptaxi.cliente.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MyAdapter<T> extends BaseAdapter {

	/**
	 * Held by reference, so changes to the caller's list show up after notifyDataSetChanged.
	 */
	ArrayList<T> ITEMS;

	public MyAdapter(IMyAdapter interfaceadapter, ArrayList<T> items) {
		IMA = interfaceadapter;
		ITEMS = items;
	}

	public MyAdapter(IMyAdapter interfaceadapter, IMyMultipleAdapter imma, ArrayList<T> items) {
		IMA = interfaceadapter;
		IMMA = imma;
		ITEMS = items;
	}

	IMyAdapter IMA;
	IMyMultipleAdapter IMMA;

	@Override
	public int getCount() {
		return ITEMS.size();
	}

	@Override
	public T getItem(int arg0) {
		return ITEMS.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return IMMA != null ? IMMA.getItemType(position) : super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return IMMA != null ? IMMA.getTypeCount() : super.getViewTypeCount();
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return IMA.getView(arg0, arg1, arg2);
	}

}
