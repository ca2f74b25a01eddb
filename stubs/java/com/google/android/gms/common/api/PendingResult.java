// Stand-in for Google Play services: the answer to a call, handed to its callback on the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {

    private final R resultado;

    public PendingResult(R resultado) {
        this.resultado = resultado;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(resultado);
            }
        });
    }
}
