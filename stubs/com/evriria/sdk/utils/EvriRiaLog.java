// Stand-in for the EvriRia ad SDK's logger: hands each line to android.util.Log.
package com.evriria.sdk.utils;

import android.util.Log;

public class EvriRiaLog {
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
