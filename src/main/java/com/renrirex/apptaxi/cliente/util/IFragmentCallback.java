/*
 * Single-method callback that delivers one value of type T to its implementer.
 */
package com.renrirex.apptaxi.cliente.util;

public interface IFragmentCallback<T> {
	public void onFragmentCallBack(T response);
}
