/*
 * Shows centered toasts through one shared Toast, so a new message replaces the text and duration
 * of the current one instead of queuing another.
 */
package com.zenbelix.vesal.vesal.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class T {
    /**
     * Built by the first call with that call's context, then reused for all later calls.
     */
    private static Toast mToast = null;

    public static void longToast(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void shortToast(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
