/*
 * Shows a progress dialog while the Tencent X5 web core is downloaded and installed, driven by
 * callbacks from the TBS SDK. The constructor registers an SDK listener that reads the shared
 * dialog field and posts each change through the activity's runOnUiThread. startDownloadX5Core
 * creates that dialog. If the SDK reports that no download is needed, the dialog announces a
 * retry, QbSdk.reset is called, and two seconds later the dialog is dismissed and
 * Config.restartAPP runs. A successful install also dismisses the dialog and then calls
 * Config.restartAPP.
 */
package com.welvovia.v2.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.welvovia.v2.Config;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

public class DownloadX5CoreUtil {
    /**
     * Null until startDownloadX5Core runs. Each call there replaces it with a new dialog that is
     * already shown, and the listener callbacks act on whichever dialog is current when they run.
     */
    private ProgressDialogUtil progressDialogUtil_downloadX5Core;
    private Context context;
    /**
     * Kept only for runOnUiThread, because dialog text and progress are changed on the UI thread
     * rather than on the thread that delivers the callback.
     */
    private Activity activity;

    public DownloadX5CoreUtil(final Activity activity, final Context context) {
        this.context = context;
        this.activity = activity;
        // The listener is registered in the constructor, so callbacks can arrive before
        // startDownloadX5Core creates the dialog. That is why every branch checks the field for
        // null.
        QbSdk.setTbsListener(new TbsListener() {
            /**
             * 监听下载X5：进度、安装结果
             * @param stage
             */
            @Override
            public void onDownloadFinish(int stage) {
                Log.d("x5", "腾讯X5内核 下载结束," + stage);
                // The stage codes come from the SDK: DOWNLOAD_SUCCESS is completion, and -134 and
                // STARTDOWNLOAD_OUT_OF_MAXTIME are the failure reasons shown in the messages. Any
                // other code is only logged.
                switch (stage) {
                    case TbsListener.ErrorCode.DOWNLOAD_SUCCESS:
                        //下载成功
                        if(progressDialogUtil_downloadX5Core != null){
                            // The dialog change is posted to the activity's UI thread instead of
                            // being made directly inside the SDK callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialogUtil_downloadX5Core.setTitle("内核下载");
                                    progressDialogUtil_downloadX5Core.setContent("下载完成，正在安装……");
                                }
                            });
                        }
                        break;

                    case -134:
                        //下载失败
                        if(progressDialogUtil_downloadX5Core != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialogUtil_downloadX5Core.setTitle("内核下载");
                                    progressDialogUtil_downloadX5Core.setContent("下载失败:下载过于频繁");
                                }
                            });
                        }
                        break;
                    case TbsListener.ErrorCode.STARTDOWNLOAD_OUT_OF_MAXTIME:
                        if(progressDialogUtil_downloadX5Core != null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialogUtil_downloadX5Core.setTitle("内核下载");
                                    progressDialogUtil_downloadX5Core.setContent("下载失败:每个进程只能下载一次");
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onInstallFinish(int stage) {
                Log.d("x5", "腾讯X5内核 安装完成," + stage);
                switch (stage) {
                    // The dialog is dismissed before the restart so it does not outlive the activity.
                    case TbsListener.ErrorCode.DOWNLOAD_INSTALL_SUCCESS:
                        //重启APP
                        if (progressDialogUtil_downloadX5Core != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialogUtil_downloadX5Core.setTitle("内核安装");
                                    progressDialogUtil_downloadX5Core.setContent("安装完成，即将重启……");
                                    progressDialogUtil_downloadX5Core.dismiss();
                                    Config.restartAPP(context);
                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onDownloadProgress(final int progress) {
                //progress从0-100
                Log.d("x5", "腾讯X5内核 下载进度:%" + progress);
                if (progressDialogUtil_downloadX5Core != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This goes through ProgressDialogUtil.setProgress, which calls
                            // publishProgress and so reaches onProgressUpdate. The dialog max is
                            // 100, so a progress of 45 fills 45% of the bar.
                            progressDialogUtil_downloadX5Core.setProgress(progress);
                        }
                    });
                }
            }
        });

    }

    /**
     * 显示进度条，开始下载X5内核
     */
    public void startDownloadX5Core() {
        //开始下载X5内核
        progressDialogUtil_downloadX5Core = new ProgressDialogUtil(context, "内核下载", "正在下载内核……");
        //true：强制下载，false：非强制下载
        if (!TbsDownloader.needDownload(context, false)) {
            //不需要下载时，内核下载失败
            progressDialogUtil_downloadX5Core.setContent("内核下载失败，2秒后重试……");
            // This branch runs only when the SDK says no download is needed. When a download is
            // needed, the method ends with the dialog still showing its first text, and only the
            // listener callbacks update it after that.
            QbSdk.reset(context);
            // The no-argument Handler binds to the calling thread's Looper. startDownloadX5Core
            // must therefore run on a Looper thread, normally the UI thread, which the dialog
            // created above also needs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialogUtil_downloadX5Core.dismiss();
                    // The 2000 ms delay matches the two seconds promised in the message. As in the
                    // install branch, the dialog is dismissed before the restart.
                    Config.restartAPP(context);
                }
            }, 2000);
        }
    }
}
