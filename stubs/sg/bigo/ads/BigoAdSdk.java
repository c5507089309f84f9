// Stand-in for the Bigo Ads SDK (not the real SDK): initialisation, answered on the main looper;
// initSucceeds is the control for tests and the example.
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BigoAdSdk {
    public static volatile boolean initSucceeds = true;
    private static volatile boolean initialized;

    public interface InitListener {
        void onInitialized();
    }

    public static void initialize(Context context, String appId, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = initSucceeds;
            if (initialized) {
                listener.onInitialized();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
