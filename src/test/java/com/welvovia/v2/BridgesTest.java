package com.welvovia.v2;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.welvovia.v2.ui.tools.WebviewTool;
import com.welvovia.v2.utils.CommonJavaScriptInterface;
import com.welvovia.v2.utils.DomStorageJavaScriptInterface;
import com.welvovia.v2.utils.DownloadX5CoreUtil;
import com.welvovia.v2.utils.X5WebView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static com.welvovia.v2.AppServerRule.latestAlert;
import static com.welvovia.v2.AppServerRule.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a page reaches: its links and requests (X5WebView) and the two bridges, as WebviewTool joins them. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    @Rule
    public AppServerRule server = new AppServerRule();
    private WebviewTool tool;
    private WebView page;

    @Before
    public void open() {
        tool = Robolectric.buildActivity(WebviewTool.class, new Intent().putExtra("url", server.base + "/pages/a.php")).setup().get();
        page = (WebView) ((X5WebView) tool.findViewById(R.id.webViewTool)).getView();
    }

    @Test
    public void webAddressesStayOtherSchemesGoToTheSystem() {
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/b"));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.org/b"));
        assertNull(shadowOf(tool).getNextStartedActivity());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
        Intent dial = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void requestForTopLevelAssetIsAnsweredFromAssets() throws Exception {
        WebResourceResponse asset = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://example.org/js/share_code.txt?v=2");
        assertEquals("share_code", new String(asset.getData().readAllBytes(), "UTF-8"));
        assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://example.org/pages/home.php"));
        // only the top level of assets counts
        assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "https://example.org/error.html"));
    }

    @Test
    public void domStorageKeepsItemsInPreferences() {
        DomStorageJavaScriptInterface storage = (DomStorageJavaScriptInterface) shadowOf(page).getJavascriptInterface("BCAPDomStorage");
        assertEquals("", storage.getItem("token"));
        storage.setItem("token", "abc");
        assertEquals("abc", storage.getItem("token"));
        assertEquals("abc", new DomStorageJavaScriptInterface(RuntimeEnvironment.getApplication()).getItem("token"));
        storage.removeItem("token");
        assertEquals("", storage.getItem("token"));
    }

    @Test
    public void readPolicyStoredByPageTurnsOnX5SetupAtNextStart() throws Exception {
        APPAplication application = (APPAplication) RuntimeEnvironment.getApplication();
        Config.webCore = "";
        application.onCreate();
        assertEquals("系统内核", Config.webCore);

        ((DomStorageJavaScriptInterface) shadowOf(page).getJavascriptInterface("BCAPDomStorage")).setItem("readPolicy", "true");
        Config.webCore = "";
        application.onCreate();
        // X5 set-up answers later, through its callback
        assertEquals("", Config.webCore);
        AppServerRule.waitFor(() -> "系统内核".equals(Config.webCore));
    }

    @Test
    public void kernelCheckInstallsBundledCoreOnArm64() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        ((CommonJavaScriptInterface) shadowOf(page).getJavascriptInterface("bcap")).checkX5Core();
        assertEquals("正在安装内核……", message(latestAlert()));
        assertTrue(new File(tool.getExternalFilesDir("x5core"), "tbs_core_046141_20220915165042_nolog_fs_obfs_arm64-v8a_release.tbs.apk").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("内核安装完成，请重启APP", message(latestAlert()));
    }

    @Test
    public void kernelCheckReportsUnknownAbi() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"riscv64"});
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ((CommonJavaScriptInterface) shadowOf(page).getJavascriptInterface("bcap")).checkX5Core();
            AppServerRule.waitFor(() -> printed.toString("UTF-8").contains("reported ABI riscv64"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void kernelDownloadShowsProgressDialog() throws Exception {
        // a failure the SDK reports before the dialog exists is only logged
        new DownloadX5CoreUtil(tool, tool);
        TbsListener listener = null;
        for (Field field : QbSdk.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType() == TbsListener.class && field.get(null) != null && field.get(null).getClass().getEnclosingClass() == DownloadX5CoreUtil.class) {
                listener = (TbsListener) field.get(null);
            }
        }
        listener.onDownloadFinish(-134);

        ((CommonJavaScriptInterface) shadowOf(page).getJavascriptInterface("bcap")).downloadX5Core();
        // no download is needed here: the dialog says so; the restart 2 s later is not run
        android.app.ProgressDialog progress = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("内核下载失败，2秒后重试……", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(progress)).getMessage().toString());
    }
}
