/*
 * Stand-in for the card camera library: builds the intent that opens its camera screen
 * (CameraActivity, itself a stand-in) for the given card type.
 */
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class IDCardCamera {
    private final Context context;

    private IDCardCamera(Context context) {
        this.context = context;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    public static IDCardCamera create(Fragment fragment) {
        return new IDCardCamera(fragment.getContext());
    }

    public Intent getOpenCameraIntent(int type) {
        return new Intent(context, CameraActivity.class).putExtra("take_type", type);
    }
}
