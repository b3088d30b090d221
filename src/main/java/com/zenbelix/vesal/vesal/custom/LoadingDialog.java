/*
 * Builds its layout in code: a horizontal row holding a ProgressBar followed by the message
 * TextView, padded by 16 dp, inside a dialog with no title bar.
 */
package com.zenbelix.vesal.vesal.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal spinner with a message; setMessage also updates a dialog that is already showing.
 */
public class LoadingDialog extends Dialog {
    private TextView mTvMessage;

    public LoadingDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, or the dialog throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mTvMessage = new TextView(context);
        mTvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(mTvMessage);
        setContentView(layout);
        // A touch outside does not close the dialog. The back key still can, since setCancelable
        // is left at its default.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        mTvMessage.setText(message);
    }
}
