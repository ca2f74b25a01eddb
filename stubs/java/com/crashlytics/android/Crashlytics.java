// Stand-in for Crashlytics (crash reporting): a Fabric kit; setString keeps each key's last value
// in memory, nothing is sent anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    static final Map<String, String> VALORES = new HashMap<String, String>();

    public static void setString(String key, String value) {
        synchronized (VALORES) {
            VALORES.put(key, value);
        }
    }
}
