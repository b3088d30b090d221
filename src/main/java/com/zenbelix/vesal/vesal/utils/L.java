/*
 * A thin front over android.util.Log. v(msg) uses the fixed tag "Vesal", and the other methods
 * take the caller's tag.
 */
package com.zenbelix.vesal.vesal.utils;

import android.util.Log;

public class L {
    private static final String TAG = "Vesal";

    private L() {
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
