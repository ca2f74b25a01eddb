/*
 * Generic list adapter that serves items from a list the caller passes in and hands row creation
 * to an IMyAdapter callback. An optional IMyMultipleAdapter supplies view types, so rows with
 * different layouts are recycled separately.
 */
package com.renrirex.transportateperu.cliente.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MyAdapter<T> extends BaseAdapter{

	IMyAdapter IMA;
	IMyMultipleAdapter IMMA;
	ArrayList<T> ITEMS;

	public MyAdapter (IMyAdapter interfaceadapter, ArrayList<T> items)
	{
		this.IMA=interfaceadapter;
		this.ITEMS=items;
	}
	
	public MyAdapter (IMyAdapter interfaceadapter, IMyMultipleAdapter imma, ArrayList<T> items)
	{
		this.IMA=interfaceadapter;
		this.IMMA=imma;
		this.ITEMS=items;
	}
	
	 @Override
	    public int getCount() {
	        return ITEMS.size();
	    }

	    @Override
	    public T getItem(int position) {
	        return ITEMS.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Every row reports id 0, so ids cannot tell items apart.
	        return 0;
	    }

	   @Override
	   public int getItemViewType(int position){
		   // Without IMMA the BaseAdapter defaults apply: there is one view type, and every
		   // position has type 0.
		   return IMMA!=null?IMMA.getItemType(position):super.getItemViewType(position);
	   }
	   
	   @Override
	   public int getViewTypeCount ()
	   {
		   return IMMA!=null?IMMA.getTypeCount():super.getViewTypeCount();
	   }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {		
		return IMA.getView(position, convertView, parent);
	    }
}
