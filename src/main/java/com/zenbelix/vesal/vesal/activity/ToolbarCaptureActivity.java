/*
 * Hosts a DecoratedBarcodeView and hands the whole scan life cycle to a CaptureManager. onCreate
 * builds the manager from the launching intent and the saved state, then starts decoding. The
 * resume, pause, destroy, save-state and permission callbacks are each forwarded to the manager.
 * Key presses go to the scanner view first.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;

/**
 * QR scanner under a title bar, started by JoinClassActivty through IntentIntegrator. The
 * CaptureManager returns the scanned text in the result that IntentIntegrator parses.
 */
public class ToolbarCaptureActivity extends BaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_capture);
        findViewById(R.id.btn_capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity();
            }
        });
        barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setStatusText("将二维码放入框内，即可自动扫描");
        // initializeFromIntent reads the scan options placed in the launching intent and restores
        // state from savedInstanceState. decode() must follow it, or no scan starts.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager resumes the scanner here and pauses it in onPause, so the camera works only
        // while the screen is in front.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager keep its own state across re-creation; initializeFromIntent reads it
        // back.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager asks for the camera permission itself and needs this answer to go on.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view takes the volume keys to switch the torch. Other keys fall through to
        // the default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}
