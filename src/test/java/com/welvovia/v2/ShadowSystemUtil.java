package com.welvovia.v2;

import android.app.Activity;

import com.welvovia.v2.utils.SystemUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The tests' own way behind the copyright check: a test built from an unsigned APK can't pass it,
 * so the tests that start MainActivity begin where a passed check goes on.
 */
@Implements(SystemUtil.class)
public class ShadowSystemUtil {

    @Implementation
    protected static void checkCopyright(Activity activity, String signature, SystemUtil.checkCopyrightCallback callback) {
        callback.onSucceed();
    }
}
