/*
 * Reads the class name, description, join type and join code from the intent extras, and shows
 * them as text. A non-empty join code is also drawn as a 500 by 500 QR bitmap.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.utils.L;

/**
 * Shows a class and its join code, also as a QR code: JoinClassActivty scans it and puts the
 * contents straight into its invite-code field.
 */
public class CreateClassSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class_success);
        String className = getIntent().getStringExtra("className");
        String classContent = getIntent().getStringExtra("classContent");
        String type = getIntent().getStringExtra("type");
        String joinCode = getIntent().getStringExtra("joinCode");

        ((TextView) findViewById(R.id.txt_class_success_name)).setText(className);
        ((TextView) findViewById(R.id.txt_class_success_content)).setText(classContent);
        ((TextView) findViewById(R.id.txt_class_success_type)).setText("1".equals(type) ? "加入方式：需要口令" : "加入方式：不要口令");
        ((TextView) findViewById(R.id.txt_class_success_join_code)).setText("邀请码：" + joinCode);
        // A null or empty code skips encoding, so the image view keeps what the layout gives it.
        if (joinCode != null && joinCode.length() > 0) {
            try {
                ((ImageView) findViewById(R.id.image_class_success_qr)).setImageBitmap(new BarcodeEncoder().encodeBitmap(joinCode, BarcodeFormat.QR_CODE, 500, 500));
            } catch (WriterException e) {
                // On a WriterException only the image is missing; the text fields are already
                // filled.
                L.e("createClassSuccess", "QR code failed: " + e.getMessage());
            }
        }
        findViewById(R.id.btn_class_success_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and system back both leave through removeActivity, which also
                // takes this screen out of the application list.
                removeActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
