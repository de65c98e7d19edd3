/*
 * Stand-in for OpenCV's Android loader, which has no JVM package: it loads the JVM natives of
 * org.openpnp:opencv instead of the Android library.
 */
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
