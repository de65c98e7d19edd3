/*
 * Starts web-core setup at launch only when the stored "readPolicy" value is "true", and allows
 * the core to download without Wi-Fi. Otherwise it writes the system-core label to Config.webCore
 * at once. In the X5 branch that field stays empty until onCoreInitFinished sets it.
 */
package com.welvovia.v2;

import android.app.Application;
import android.util.Log;

import com.welvovia.v2.utils.SharedPreferencesUtil;
import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The third argument is the fallback passed to the lookup; any result other than "true"
        // takes the else branch.
        if(SharedPreferencesUtil.get(getApplicationContext(), "readPolicy", "nullString").equals("true")) {
            QbSdk.setDownloadWithoutWifi(true);
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean result) {
                    // x5内核初始化完成的回调，为true表示x5内核加载成功，否则重置内核
                    Log.d("x5 core loaded result:", result + "");
                    if (!result) {
                        QbSdk.reset(getApplicationContext());
                    }
                }

                @Override
                public void onCoreInitFinished() {
                    // The label records which core actually loaded, not which was requested, so it
                    // can be the system label even on this path.
                    if (QbSdk.isX5Core()) {
                        Config.webCore = "腾讯x5内核";
                    } else {
                        Config.webCore = "系统内核";
                    }
                }
            };
            //x5内核初始化接口
            QbSdk.initX5Environment(getApplicationContext(), cb);
        }else{
            Config.webCore = "系统内核";
        }
    }
}
