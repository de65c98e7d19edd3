package com.welvovia.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvovia.v2.ui.tools.ImageTool;
import com.welvovia.v2.utils.Loading;
import com.welvovia.v2.utils.X5WebView;
import com.wildma.idcardcamera.camera.CameraActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static com.welvovia.v2.AppServerRule.click;
import static com.welvovia.v2.AppServerRule.latestAlert;
import static com.welvovia.v2.AppServerRule.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three tabs: Home, Work (the home screen with the work address) and Me. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSystemUtil.class)
public class FragmentsTest {
    @Rule
    public AppServerRule server = new AppServerRule();
    private MainActivity activity;
    private Object picked;

    @Before
    public void start() throws Exception {
        activity = AppServerRule.startMainActivity();
        ShadowToast.reset();
    }

    private WebView tab(int tabId, int webViewId) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tabId);
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) ((X5WebView) activity.findViewById(webViewId)).getView();
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://h/x"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private void openFileInput(WebView page) {
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked = value == null ? "null" : value[0];
            }
        }, null);
    }

    private void chooseItem(int position) {
        ListView list = latestAlert().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // what the system's dispatch of the answer does before the activity gets it
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTabLoadsItsPageAndFinishedPageEndsLoading() {
        WebView page = tab(R.id.navigation_home, R.id.homeWebView);
        assertEquals(Config.defaultHomeAddress, shadowOf(page).getLastLoadedUrl());
        Loading loading = (Loading) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TextView title = activity.findViewById(Config.titleID);
        title.setText("other");
        shadowOf(page).getWebViewClient().onPageFinished(page, Config.defaultHomeAddress);
        assertFalse(loading.isShowing());
        assertEquals("Welvovia", title.getText().toString());
    }

    @Test
    public void onlyMainFrameErrorShowsErrorPage() {
        WebView page = tab(R.id.navigation_home, R.id.homeWebView);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR"; }
        };
        shadowOf(page).getWebViewClient().onReceivedError(page, request(false), error);
        assertEquals(Config.defaultHomeAddress, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onReceivedError(page, request(true), error);
        assertEquals("file:///android_asset/html/error.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backWalksHistoryThenAsksForSecondPress() {
        WebView page = tab(R.id.navigation_home, R.id.homeWebView);
        shadowOf(page).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(page).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void workTabShowsWorkAddress() {
        WebView page = tab(R.id.navigation_work, R.id.homeWebView);
        assertEquals(Config.defaultWorkAddress, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void meTabLoadsItsPageTitleAndSubmitsAuthorizeForm() {
        WebView page = tab(R.id.navigation_me, R.id.meWebView);
        assertEquals(Config.defaultMeAddress, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, Config.defaultMeAddress);
        assertEquals("个人中心", ((TextView) activity.findViewById(Config.titleID)).getText().toString());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getWebViewClient().onPageFinished(page, Config._authorizeAddress + "client_id=1");
        assertEquals("document.getElementById('confirmationForm').submit();", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void uploadExplainsAsksThenChooserHandsPickedUriToPage() {
        WebView page = tab(R.id.navigation_home, R.id.homeWebView);
        openFileInput(page);
        assertTrue(message(latestAlert()).startsWith("图片上传可能会依赖手机摄像头"));
        click(AlertDialog.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("照片拼接", latestAlert().getListView().getAdapter().getItem(2));
        chooseItem(2);
        Intent splice = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageTool.class.getName(), splice.getComponent().getClassName());
        Uri image = Uri.parse("file:///data/splice.jpg");
        shadowOf(activity).receiveResult(splice, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked);
    }

    @Test
    public void cameraAnsweringAnEmptyIntentHandsItsFileToPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (int[] ids : new int[][]{{R.id.navigation_home, R.id.homeWebView}, {R.id.navigation_me, R.id.meWebView}}) {
            picked = null;
            openFileInput(tab(ids[0], ids[1]));
            chooseItem(0);
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
            assertTrue(picked + "", ((Uri) picked).getPath().endsWith(output.getLastPathSegment()));
            // a result with no upload waiting (the screen was made anew) and no intent is dropped
            fragment().onActivityResult(0, Activity.RESULT_OK, null);
        }
    }

    @Test
    public void uploadDeniedOrCancelledAnswersNull() {
        WebView page = tab(R.id.navigation_me, R.id.meWebView);
        openFileInput(page);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("null", picked);

        picked = null;
        openFileInput(page);
        click(AlertDialog.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("null", picked);

        // granted: the fragment's own answer shows the chooser; backing out of it answers null
        picked = null;
        openFileInput(page);
        click(AlertDialog.BUTTON_POSITIVE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        latestAlert().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("null", picked);

        // a chosen screen that is cancelled answers null too
        picked = null;
        openFileInput(page);
        chooseItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertEquals("null", picked);
    }

    @Test
    public void cardCaptureOnlyOnArmAbis() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebView page = tab(R.id.navigation_home, R.id.homeWebView);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        openFileInput(page);
        chooseItem(3);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        picked = null;
        openFileInput(page);
        chooseItem(3);
        assertEquals("x86_64架构手机不支持卡证拍摄功能", message(latestAlert()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("null", picked);
    }

    @Test
    public void mapToolResultReachesPageQuoted() {
        Intent result = new Intent().putExtra("text", "A\"B'C").putExtra("longitude", "120.1").putExtra("latitude", "30.2");
        WebView home = tab(R.id.navigation_home, R.id.homeWebView);
        fragment().onActivityResult(95188, Activity.RESULT_OK, result);
        assertEquals("mapToolCallback(\"A\\\"B'C\",\"120.1\",\"30.2\");", shadowOf(home).getLastEvaluatedJavascript());

        WebView me = tab(R.id.navigation_me, R.id.meWebView);
        fragment().onActivityResult(95188, Activity.RESULT_OK, result);
        assertEquals("mapToolCallback('A\"B\\'C','120.1','30.2');", shadowOf(me).getLastEvaluatedJavascript());
    }
}
