/*
 * Wraps AlertDialog in two forms whose OK and Cancel buttons forward to OnBottomClickListener. The
 * input form keeps the chosen number in this instance's num field. Read getNum on the same
 * instance; its value is updated just before positive() runs.
 */
package com.zenbelix.vesal.vesal.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

/**
 * Confirm dialog, or a number-input dialog whose value getNum returns inside positive().
 */
public class ShowDialog {
    private int num;

    public interface OnBottomClickListener {
        void positive();

        void negtive();
    }

    /**
     * A plain confirm dialog. Dismissing it with back or an outside touch calls neither listener
     * method.
     */
    public void show(Context context, String title, String message, final OnBottomClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positive();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negtive();
                    }
                })
                .show();
    }

    /**
     * An empty or unparsable entry keeps the initial number.
     */
    public void show(String number, Context context, String title, final OnBottomClickListener listener) {
        // number must parse as an int, because parseInt throws otherwise. num holds that value
        // until OK is pressed.
        num = Integer.parseInt(number);
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(number);
        // Places the cursor after the prefilled digits; for example, "12" puts it at position 2.
        editText.setSelection(number.length());
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An entry of " 25 " trims to 25. An empty box, or a value beyond int
                            // range, throws here and leaves num unchanged, yet positive() still
                            // runs.
                            num = Integer.parseInt(editText.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        listener.positive();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negtive();
                    }
                })
                .show();
    }

    public int getNum() {
        return num;
    }
}
