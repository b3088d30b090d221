// Stand-in for ShareSDK: cn.sharesdk.framework.ShareSDK. No network: init only records the app key.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static String sAppKey;

    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK, app key " + sAppKey);
    }

    public static void initSDK(Context context, String appKey) {
        sAppKey = appKey;
        initSDK(context);
    }
}
