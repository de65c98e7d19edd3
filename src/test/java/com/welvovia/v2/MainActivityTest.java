package com.welvovia.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.activity.CaptureActivity;
import com.welvovia.v2.ui.tools.WebviewTool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.welvovia.v2.AppServerRule.click;
import static com.welvovia.v2.AppServerRule.latestAlert;
import static com.welvovia.v2.AppServerRule.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow replaces SystemUtil.checkCopyright, so MainActivity reaches its normal start.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSystemUtil.class)
public class MainActivityTest {
    @Rule
    public AppServerRule server = new AppServerRule();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppServerRule.startMainActivity();
        // Start can show its own toast, such as the seller toast on a first start, so resetting
        // leaves each test only the toasts it causes.
        ShadowToast.reset();
    }

    @Test
    public void mainScreenShowsCentredTitleAndThreeTabs() {
        // The title view is found by Config.titleID, not by a layout id.
        assertEquals("Welvovia", ((TextView) activity.findViewById(Config.titleID)).getText().toString());
        // The tab order is fixed: home, work, me.
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals(R.id.navigation_home, tabs.getItem(0).getItemId());
        assertEquals(R.id.navigation_work, tabs.getItem(1).getItemId());
        assertEquals(R.id.navigation_me, tabs.getItem(2).getItemId());
    }

    @Test
    public void bcapLinkOpensTheAppWithItsToast() {
        // A second MainActivity is built from a VIEW intent; for the bcap scheme it toasts the
        // whole URI.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("bcap://reg/abc"));
        Robolectric.buildActivity(MainActivity.class, view).setup();
        assertEquals("bcap://reg/abc", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanAsksCameraPermissionThenOpensTheScanner() {
        // RoboMenuItem drives the menu handler directly, without inflating a menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.top_right_menu_scanQRCode));
        // Without camera permission, the first press shows an explanation dialog, and only its
        // positive button asks for the permission.
        assertTrue(message(latestAlert()).contains("二维码扫描功能依赖手机摄像头"));
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Granting before the callback keeps any permission check inside the handler consistent
        // with the GRANTED result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // with the permission the scanner opens at once
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.top_right_menu_scanQRCode));
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannerResultsAreLinkAddressOrRefused() {
        // The test starts the scanner itself so receiveResult can match the intent. Each of the
        // three starts checks one branch: a bcap link gives a toast, an http(s) address opens
        // WebviewTool with it as "url", and anything else is refused with a toast.
        Intent scan = new Intent(activity, CaptureActivity.class);
        activity.startActivityForResult(scan, 1);
        // The scanned text travels in the "qrcode_result" extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "bcap://reg/1"));
        assertEquals("bcap://reg/1", ShadowToast.getTextOfLatestToast());

        activity.startActivityForResult(scan, 1);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "https://example.org/a?b=1"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewTool.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/a?b=1", web.getStringExtra("url"));

        activity.startActivityForResult(scan, 1);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "just text"));
        assertEquals("不支持此类型二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensWebCoreAboutAndMessages() throws Exception {
        // The web-core item opens a fixed page passed as the "url" extra.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.top_right_menu_setWebCore));
        assertEquals("http://debugtbs.qq.com", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.top_right_menu_myMessage));
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewTool.class.getName(), messages.getComponent().getClassName());
        // My messages opens WebviewTool on Config.getNotificaPageAddress.
        assertEquals(Config.getNotificaPageAddress, messages.getStringExtra("url"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.top_right_menu_aboutSoftware));
        // The about dialog lists the name, the version and the current web core.
        String about = message(latestAlert());
        assertTrue(about, about.contains("软件名称：Welvovia"));
        assertTrue(about, about.contains("当前版本：beta1.0.27(正式版)"));
        assertTrue(about, about.contains("当前内核：系统内核"));
        // 更新 asks the server; the same version answers with a toast
        click(AlertDialog.BUTTON_POSITIVE);
        // The server answer comes in off the main thread, so the test polls until a toast appears.
        AppServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("版本检测完成，当前是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
