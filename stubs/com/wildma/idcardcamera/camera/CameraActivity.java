/*
 * Stand-in for the card camera screen: the camera is a device not had here, so the screen
 * finishes at once with RESULT_CANCELED.
 */
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
