/*
 * Runs a camera barcode scanner and asks for camera permission on create if it is not yet granted.
 * The camera runs between onResume and onPause. Each scan reaches handleResult. Anything other
 * than a run of at least four digits is ignored, and the preview resumes. Otherwise the text is
 * split into a barcode and a trailing 3-digit pin, and the betslip is registered through Manager.
 * On success the main screen's current fragment is refreshed, and the activity closes.
 */
package com.bellevik.mbc.Scan;

import africabet.zimbabwe.mbc.R;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.Manager;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    /**
     * The body is empty, so log calls do nothing.
     */
    private void log(String message) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.scanner_title);

        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so onCreate goes on at once with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera whenever the screen leaves the foreground.
        scannerView.stopCamera();
    }

    // The scanned text is the barcode followed by the 3-digit PIN
    @Override
    public void handleResult(Result result) {
        String text = result.getText();
        log("handleResult: " + text);

        if (text == null || !text.matches("\\d{4,}")) {
            // The scanner view stops its preview after delivering a result, so it must be resumed
            // to keep scanning after a rejected scan.
            scannerView.resumeCameraPreview(this);
            return;
        }

        // The regex guarantees at least four digits, so the barcode keeps one digit or more. For
        // example, "1000012" gives barcode "1000" and pin "012", which parses to 12.
        String barCode = text.substring(0, text.length() - 3);
        // Three digits parse to at most 999, so this can never overflow or throw.
        int pin = Integer.parseInt(text.substring(text.length() - 3));

        if (Manager.getInstance().registerBetslip(barCode, pin)) {
            MainActivity.getInstance().refreshCurrentFragment();
        }
        // Any all-digit scan closes the screen, whether or not registration succeeded.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
