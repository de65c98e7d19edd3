/*
 * Stand-in for the QR scanner screen: the camera is a device not had here, so the screen
 * finishes at once with RESULT_CANCELED. A scanner's result carries the text in "qrcode_result".
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
