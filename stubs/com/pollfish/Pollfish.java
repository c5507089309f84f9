// Stand-in for the Pollfish SDK (not the real SDK). initWith logs what it is given and, on the
// main looper, receives a survey when surveyAvailable (the control) is true and the activity is
// alive; show() opens the panel with the survey, which closes 3 s later.
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pollfish.builder.Params;

public class Pollfish {
    public static volatile boolean surveyAvailable = true;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean present;
    private static volatile boolean panelOpen;

    public static void initWith(Activity activity, Params params) {
        Log.d("Pollfish", "initWith " + params);
        MAIN.post(() -> present = surveyAvailable && activity != null && !activity.isDestroyed());
    }

    public static boolean isPollfishPresent() {
        return present;
    }

    public static boolean isPollfishPanelOpen() {
        return panelOpen;
    }

    public static void show() {
        if (!present) {
            return;
        }
        present = false;
        panelOpen = true;
        MAIN.postDelayed(() -> panelOpen = false, 3000);
    }
}
