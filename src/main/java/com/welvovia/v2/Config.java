/*
 * Holds the app's service addresses, shared mutable state (webCore, titleID) and static helpers
 * for restarting, choosing a web core, and reading build and asset data. checkX5Core chooses by
 * CPU ABI between forcing the system WebView, installing a bundled core through
 * installX5CoreLocal, or reporting an unknown ABI. installX5CoreLocal ends either in a restart
 * prompt that calls restartAPP or in process exit. The application class writes webCore during
 * startup, and the remaining helpers work independently of each other.
 */
package com.welvovia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.welvovia.v2.utils.FileUtil;
import com.welvovia.v2.utils.HttpUtil;
import com.welvovia.v2.utils.SystemUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Config {

    /**
     * The trailing "?" means callers append query parameters directly after this string.
     */
    public static String _authorizeAddress = "https://oauth2.service.example:8888/oauth/authorize?";

    public static String notificaApiAddress = "https://home.plugin.service.example/api/notifications.php";
    public static String getNotificaPageAddress = "https://home.plugin.service.example/pages/notifications.php";
    public static String wxOpenAccountAddress = "https://home.plugin.service.example/api/api_wx_open_account.php";
    public static String abiReportAddress = "https://home.plugin.service.example/abi_report.php";

    public static String checkAppSwitchAddress = "https://home.plugin.service.example/api/app_switch.php";

    public static String checkServerIDAddress = "https://app.service.example:8443/BCAP_2_0/api/serverID.jsp";
    public static String checkAppGrayThemeAddress = "https://home.plugin.service.example/api/app_gray_theme.php";

    public final static String VERSION = "v1.0"; // 版本号
    public final static String KEY_COOKIES = "key_cookies"; // cookies

    public final static String RSA_PUBLIC_SECRET = "MIGfMA0GCSoAFJe8IYKELNLOE1IOUOKMtLFGyXKo96O7LP+tmduosTAMlkd9qGZ1uiJZ///rBgAaq06VqkUZniWzRWUypMiX5XG7Uut8mIczkJex3p2CG6p9P3nPNgYiHRVrVh9q0T701vUjOItZP2nC8hrepuF3ZPItW1IAfrjeR3zwBMLg41CPurXWmzsmeiadFCE17ilgPrIo4wRYMJAE";


    public static String releaseAddress = "https://app.service.example:8443/BCAP_2_0/version.jsp";

    public static String defaultWorkAddress = "https://home.plugin.service.example/pages/kefu.php";

    public static String defaultHomeAddress = "https://home.plugin.service.example/pages/home.php"; //首页
    public static String defaultMeAddress = "https://home.plugin.service.example/pages/me.php"; //我的
    public static String getShareNameAddress = "https://home.plugin.service.example/api/getSellerName.php?share_code=";
    public static int titleID= 0;

    /**
     * Holds a label for the active core; it is empty until the application's startup path assigns
     * it.
     */
    public static String webCore = "";
    /**
     * Replaces the activity with the caller's intent with no visible transition.
     * overridePendingTransition(0, 0) is called both before and after finish(), and
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the incoming activity's animation.
     */
    public static void reloadActivity(Activity activity, Intent intent) {
        activity.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }
    public static void restartAPP(Context context) {
        // Built from context.getClass(), so passing an Activity relaunches that same activity
        // class. FLAG_ACTIVITY_NEW_TASK allows launching from a non-activity context, and
        // System.exit(0) then ends the current process immediately.
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        System.exit(0);
    }
    /**
     * Copies the named core from assets into the external app files, installs it and asks for a
     * restart; if the copy fails or no copy appears, the app exits.
     */
    public static void installX5CoreLocal(Context context,String x5file) {
        try {
            // Non-cancelable, so the progress dialog stays up until the delayed task dismisses it.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("内核安装")
                    .setMessage("正在安装内核……")
                    .setCancelable(false)
                    .create();
            dialog.show();
            // Example: x5file "abc" gives <external files>/x5core/abc.tbs.apk as the target and
            // x5core/abc.tbs.apk inside assets.
            String FileLocalPath = context.getExternalFilesDir("x5core").getAbsolutePath() + "/" + x5file + ".tbs.apk";
            String FileAssetsPath = "x5core/" + x5file + ".tbs.apk";
            FileUtil.copyBigDataToSD(context, FileAssetsPath, FileLocalPath);
            if (new File(FileLocalPath).exists()) {
                // The SDK is reset before the local core is installed from the copied file.
                QbSdk.reset(context);
                QbSdk.installLocalTbsCore(context, 19553, FileLocalPath);
                // After 2000 ms the progress dialog is dismissed and a non-cancelable restart
                // prompt replaces it. new Handler() binds to the calling thread's Looper, so this
                // method must run on a thread that has one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        new AlertDialog.Builder(context)
                                .setTitle("重启提醒")
                                .setMessage("内核安装完成，请重启APP")
                                .setPositiveButton("重启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        restartAPP(context);
                                    }
                                }).setCancelable(false)
                                .create()
                                .show();
                    }
                },2000);
            } else {
                //安装失败直接退出APP
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            //复制失败同样无法安装，直接退出APP
            System.exit(0);
        }

    }
    /**
     * 未加载X5内核时，按CPU架构安装本地内核或改用系统内核
     */
    public static void checkX5Core(Context context) {
        // Acts only when no X5 core is loaded. Only arm64-v8a gets a bundled core; each other
        // listed ABI forces the system WebView. An unlisted ABI is reported and otherwise left
        // unchanged.
        if (!QbSdk.isX5Core()) {
            String productCpuABI = SystemUtil.getProductCpuAbi();
            switch (productCpuABI) {
                case "armeabi":
                    QbSdk.forceSysWebView();
                    break;
                case "armeabi-v7a":
                    QbSdk.forceSysWebView();
                    break;
                case "arm64-v8a":
                    installX5CoreLocal(context,"tbs_core_046141_20220915165042_nolog_fs_obfs_arm64-v8a_release");
                    break;
                case "mips":
                    QbSdk.forceSysWebView();
                    break;
                case "mips64":
                    QbSdk.forceSysWebView();
                    break;
                case "x86":
                    QbSdk.forceSysWebView();
                    break;
                case "x86_64":
                    QbSdk.forceSysWebView();
                    break;
                default:
                    //上报当前cpu_abi
                    HttpUtil.asyncGet(Config.abiReportAddress + "?abi=" + productCpuABI, new HttpUtil.AsyncCallback() {
                        @Override
                        public void onSuccess(String result) {
                        }
                        @Override
                        public void onFailure(String exception) {

                        }
                    });
                    Log.d("x5 not allowed", productCpuABI);
                    break;
            }
        }
    }
    /**
     * Returns one of two fixed strings, chosen by whether SystemUtil reports a debug build.
     */
    public static String getSignature(Context context){
        if(SystemUtil.isApkInDebug(context)){
            return "3303823023433038230133023013013303030630932386348386373030130130";
        }else{
            return "3303823033333038230233030330230130230230435432393003303030630932";
        }
    }
    /**
     * Parses one hex pair as an int and then narrows it to a byte, so "ff" gives 255, which
     * becomes -1.
     */
    public static byte hexToByte(String inHex){
        return (byte)Integer.parseInt(inHex,16);
    }
    /**
     * Converts a hex string to bytes, two characters per byte, via hexToByte.
     */
    public static byte[] hexToByteArray(String inHex){
        int hexlen = inHex.length();
        byte[] result;
        // Odd-length input is left-padded with "0" so every pair is complete: "abc" becomes
        // "0abc", hexlen 4, giving bytes 0x0a and 0xbc.
        if (hexlen % 2 == 1){
            //奇数
            hexlen++;
            result = new byte[(hexlen/2)];
            inHex="0"+inHex;
        }else {
            //偶数
            result = new byte[(hexlen/2)];
        }
        int j=0;
        // i steps by two through the padded string while j fills result in order, so j ends at
        // result.length, which is hexlen/2.
        for (int i=0;i<hexlen;i+=2){
            result[j]=hexToByte(inHex.substring(i,i+2));
            j++;
        }
        return result;
    }
    public static String getShareCode(Context context){
        InputStream inputStream;
        String shareCodeStr = "";
        try {
            inputStream = context.getAssets().open("share_code.txt");
            // Reads at most 64 bytes; unfilled slots stay zero, and trim() removes them along with
            // whitespace because they count as control characters.
            byte [] shareCode = new byte[64];
            inputStream.read(shareCode);
            inputStream.close();
            shareCodeStr = new String(shareCode);
            shareCodeStr = shareCodeStr.trim();
            // The literal placeholder "share_code" counts as no code, just as a failed asset open
            // does; both cases return "".
            if (shareCodeStr.equals("share_code")){
                shareCodeStr ="";
            }
            return shareCodeStr;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns this package's versionName, or "" when the lookup throws.
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加标志
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static boolean isAssetsFileExists(Context context, String filename) {
        AssetManager am = context.getAssets();
        try {
            // Lists only the top level of assets, so a file inside a subfolder is never found.
            String[] list = am.list("");
            int i = 0;
            while (i < list.length) {
                // The requested name is trimmed before comparison, but the listed names are not.
                if (list[i].equals(filename.trim())) {
                    System.out.println(filename + "存在");
                    return true;
                } else {
                    i++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(filename + "不存在");
            return false;
        }
        System.out.println(filename + "不存在");
        return false;
    }
}
