package com.welvovia.v2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.welvovia.v2.Config;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.net.URLConnection;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * 网页地址留在WebView中打开（返回false），其他协议（tel:、bcap:、应用链接）交给系统处理（返回true）
     */
    public static boolean shouldOverrideUrlLoading(Activity activity, WebView webView, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 请求的文件名在assets根目录中存在时，用本地文件作答，否则返回原响应
     */
    public static WebResourceResponse shouldInterceptRequest(WebResourceResponse response, Context context, WebView webView, String url) {
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName != null && Config.isAssetsFileExists(context, fileName)) {
            try {
                return new WebResourceResponse(URLConnection.guessContentTypeFromName(fileName), "UTF-8", context.getAssets().open(fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
