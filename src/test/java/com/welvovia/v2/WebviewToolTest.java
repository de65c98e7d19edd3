/*
 * Launches WebviewTool under Robolectric with a "url" extra that points at the local test server,
 * then drives the page by calling the shadow WebView's client callbacks directly, because nothing
 * loads for real here. Each test checks what the screen does in response: the title label, the
 * close button, finishing when the home address is reached, the JavaScript injected on the
 * authorize and portal pages, and the camera upload path. The upload test hands the camera's
 * result back through the shadow activity and reads what reaches the page's file-chooser callback.
 */
package com.welvovia.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvovia.v2.ui.tools.WebviewTool;
import com.welvovia.v2.utils.X5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.welvovia.v2.AppServerRule.latestAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewToolTest {
    /**
     * Every page URL in these tests is built on server.base.
     */
    @Rule
    public AppServerRule server = new AppServerRule();
    /**
     * Set by the file-chooser callback in the upload test and cleared before each round, so a Uri
     * left over from the first round cannot satisfy the second.
     */
    private Uri picked;

    private WebviewTool open(String url) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test looks them up.
        return Robolectric.buildActivity(WebviewTool.class, new Intent().putExtra("url", url)).setup().get();
    }

    private static WebView page(Activity tool) {
        // The X5WebView's view is cast to WebView so that Robolectric's shadow can report loaded
        // URLs, evaluated scripts and the attached clients.
        return (WebView) ((X5WebView) tool.findViewById(R.id.webViewTool)).getView();
    }

    @Test
    public void opensUrlShowsTitleAndCloses() {
        WebviewTool tool = open(server.base + "/pages/a.php");
        WebView page = page(tool);
        assertEquals(server.base + "/pages/a.php", shadowOf(page).getLastLoadedUrl());
        // Robolectric fires no page callbacks on its own, so the test finishes the load by hand
        // before the title label is read.
        shadowOf(page).getWebViewClient().onPageFinished(page, server.base + "/pages/a.php");
        assertEquals(page.getTitle(), ((TextView) tool.findViewById(R.id.mainWebViewTitle)).getText().toString());
        assertNull(tool.getSupportActionBar());
        assertFalse(tool.isFinishing());
        // a tap on the button's word reaches btn_close
        ViewGroup close = (ViewGroup) tool.findViewById(R.id.btn_close).getParent();
        assertEquals("关闭", ((TextView) close.getChildAt(1)).getText().toString());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN followed by an UP at the centre of the button's parent makes one click.
            close.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, close.getWidth() / 2f, close.getHeight() / 2f, 0));
        }
        // The click may be posted to the main looper, so the looper is run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tool.isFinishing());
    }

    @Test
    public void reachingHomeAddressFinishes() {
        WebviewTool tool = open(server.base + "/pages/a.php");
        WebView page = page(tool);
        // A home address with a query string appended is still expected to finish the screen.
        shadowOf(page).getWebViewClient().onPageFinished(page, Config.defaultHomeAddress + "?from=tool");
        assertTrue(tool.isFinishing());
    }

    @Test
    public void authorizeSubmitsAndPortalHidesLogout() {
        WebView page = page(open(Config._authorizeAddress + "client_id=1"));
        shadowOf(page).getWebViewClient().onPageFinished(page, Config._authorizeAddress + "client_id=1");
        assertEquals("document.getElementById('confirmationForm').submit();", shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://oauth2.portal.example:8888/user/profile");
        // Only part of the portal script is checked, so any other statements around it are
        // allowed.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("$('#btn_go_logout').css('display','none')"));
    }

    @Test
    public void uploadWithPermissionHandsPickedUriToPage() {
        // The camera permission is granted before the screen opens, so picking the camera should
        // start it at once rather than ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebviewTool tool = open(server.base + "/pages/a.php");
        WebView page = page(tool);
        // Two rounds: the camera returns no intent, then an intent with no data; both must give
        // the page the file that was passed in.
        for (Intent returned : new Intent[]{null, new Intent()}) {
            picked = null;
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    picked = value[0];
                }
            }, null);
            ListView list = latestAlert().getListView();
            // Item 0 of the latest dialog's list is the one that starts a camera intent with
            // EXTRA_OUTPUT, as the next lines expect.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivityForResult removes the record it returns, so the second round
            // reads its own camera launch.
            Intent camera = shadowOf(tool).getNextStartedActivityForResult().intent;
            Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            assertTrue(output.toString(), output.toString().startsWith("content://com.welvovia.v2.fileProvider/dcim/BCAP_"));
            // the camera wrote to the given file and returned no intent, or one with no data: the page gets that file
            shadowOf(tool).receiveResult(camera, Activity.RESULT_OK, returned);
            assertEquals("file", picked.getScheme());
            assertTrue(picked.getPath().endsWith(output.getLastPathSegment()));
        }
        // a camera result with no upload waiting (the screen was made anew) is dropped
        shadowOf(tool).callOnActivityResult(0, Activity.RESULT_OK, null);
    }
}
