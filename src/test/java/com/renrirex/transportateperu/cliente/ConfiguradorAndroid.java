package com.renrirex.transportateperu.cliente;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Configuracion de Robolectric para todas las pruebas (registrada en META-INF/services): android-all 35 trae unas
 * pocas clases org.apache.http viejas (SSLSocketFactory, ...) que, mezcladas con httpclient 4.5, rompen las
 * peticiones https de MyHttpRequest (IncompatibleClassChangeError); el paquete entero se toma de httpclient.
 */
public class ConfiguradorAndroid extends AndroidConfigurer {

    public ConfiguradorAndroid(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
