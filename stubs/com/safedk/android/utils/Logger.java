// Stand-in for SafeDK (not the real SDK): logs what it is given.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
