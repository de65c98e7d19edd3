package com.welvovia.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.welvovia.v2.Config;

/**
 * 网页中的 bcap：内核检测与内核下载，都在UI线程执行
 */
public class CommonJavaScriptInterface {
    private Context context;
    private Activity activity;

    public CommonJavaScriptInterface(Context context, Activity activity, X5WebView webView) {
        this.context = context;
        this.activity = activity;
    }

    @JavascriptInterface
    public void checkX5Core() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Config.checkX5Core(context);
            }
        });
    }

    @JavascriptInterface
    public void downloadX5Core() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DownloadX5CoreUtil(activity, context).startDownloadX5Core();
            }
        });
    }
}
