// Stand-in for the Pangle SDK (not the real SDK): initialisation, answered on the main looper;
// initSucceeds is the control for tests and the example.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PAGSdk {
    public static volatile boolean initSucceeds = true;
    private static volatile boolean initSuccess;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        Log.d("PAGSdk", "init appId=" + config.getAppId());
        new Handler(Looper.getMainLooper()).post(() -> {
            initSuccess = initSucceeds;
            if (initSuccess) {
                callback.success();
            } else {
                callback.fail(4000, "init failed");
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }
}
