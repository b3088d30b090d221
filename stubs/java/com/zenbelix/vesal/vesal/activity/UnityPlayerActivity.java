// Stand-in for the Unity player activity (Unity export, not rebuilt here): shows the "Parms" it was started with.
package com.zenbelix.vesal.vesal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setText("Stand-in for the Unity 3-D viewer, which is not part of this build.\nParms: "
                + getIntent().getStringExtra("Parms"));
        setContentView(textView);
    }
}
