/*
 * Shows a fixed layout with no logic beyond inflating it.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenbelix.vesal.vesal.R;

public class OtherStudentInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_student_info);
    }
}
