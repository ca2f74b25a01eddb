// Stand-in for Fabric (crash reporting set-up): Fabric.with keeps the context and the kits it is
// given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class Fabric {

    static Fabric instancia;

    final Context contexto;
    final List<Kit> kits;

    private Fabric(Context contexto, List<Kit> kits) {
        this.contexto = contexto;
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        instancia = new Fabric(context.getApplicationContext(), Arrays.asList(kits));
        return instancia;
    }
}
