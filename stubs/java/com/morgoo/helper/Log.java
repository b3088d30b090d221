// Stand-in for DroidPlugin: com.morgoo.helper.Log (forwards to android.util.Log).
package com.morgoo.helper;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
