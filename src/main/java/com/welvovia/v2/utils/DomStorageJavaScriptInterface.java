package com.welvovia.v2.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 网页中的 BCAPDomStorage：把键值存入APP的SharedPreferences
 */
public class DomStorageJavaScriptInterface {
    private Context context;

    public DomStorageJavaScriptInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        SharedPreferencesUtil.put(context, key, value);
    }

    @JavascriptInterface
    public String getItem(String key) {
        return (String) SharedPreferencesUtil.get(context, key, "");
    }

    @JavascriptInterface
    public void removeItem(String key) {
        SharedPreferencesUtil.remove(context, key);
    }
}
