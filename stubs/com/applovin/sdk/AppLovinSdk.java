// Stand-in for the AppLovin MAX SDK (not the real SDK): initialisation, answered on the main
// looper; initSucceeds is the control for tests and the example.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public static volatile boolean initSucceeds = true;

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = initSucceeds;
            if (initialized) {
                listener.onSdkInitialized();
            }
        });
    }
}
