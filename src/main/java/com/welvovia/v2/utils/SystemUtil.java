package com.welvovia.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.welvovia.v2.Config;

import java.security.MessageDigest;
import java.util.Arrays;

public class SystemUtil {

    public interface checkCopyrightCallback {
        void onSucceed();

        void onFailed();
    }

    /**
     * 获取手机CPU架构（主ABI），如 arm64-v8a
     */
    public static String getProductCpuAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    public static boolean isApkInDebug(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 版权校验：APP签名证书的SHA-256与给定的64位十六进制值一致时通过，否则（包括没有签名）失败
     */
    public static void checkCopyright(Activity activity, String signature, checkCopyrightCallback callback) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
                if (Arrays.equals(digest, Config.hexToByteArray(signature))) {
                    callback.onSucceed();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onFailed();
    }
}
