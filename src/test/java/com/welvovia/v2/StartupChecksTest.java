/*
 * Tests the server-driven checks MainActivity runs at start: the service switch, the version check
 * with update download, the repeated server-ID check, the gray theme and the seller toast. Each
 * test changes server.settings or a Config address before calling startMainActivity, so the next
 * start reads the changed answer. Some tests start twice to compare the default answer with the
 * changed one.
 */
package com.welvovia.v2;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welvovia.v2.ui.tools.WebviewTool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static com.welvovia.v2.AppServerRule.click;
import static com.welvovia.v2.AppServerRule.startMainActivity;
import static com.welvovia.v2.AppServerRule.latestAlert;
import static com.welvovia.v2.AppServerRule.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks a release build makes at start against the app's server (its stand-in here). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSystemUtil.class)
public class StartupChecksTest {
    /**
     * The rule serves the answers that server.settings holds, and tests change them mid-test.
     */
    @Rule
    public AppServerRule server = new AppServerRule();

    @Test
    public void closedSwitchShowsTheReasonAndCancelFinishes() throws Exception {
        // A first start with default settings gives the baseline of no alert.
        startMainActivity();
        assertNull(latestAlert());

        // Setting switch.open to false makes the next start show the maintenance reason.
        server.settings.setProperty("switch.open", "false");
        MainActivity activity = startMainActivity();
        AlertDialog dialog = latestAlert();
        assertEquals("系统维护中，请稍后再试", message(dialog));
        // Dialog.cancel sends its cancel listener call through a message, so the looper is idled
        // before checking that the activity finishes.
        dialog.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        // A server version different from the app's offers an update whose text lists the version,
        // release time and notes from the server.
        server.settings.setProperty("version", "beta1.0.28");
        MainActivity activity = startMainActivity();
        String text = message(latestAlert());
        assertTrue(text, text.contains("最新版本：beta1.0.28") && text.contains("发布时间：2026-12-01") && text.contains("更新内容：修复已知问题"));

        click(AlertDialog.BUTTON_POSITIVE);
        // The download runs in the background, so the test waits until an activity start is
        // recorded.
        AppServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install goes through the file provider's content URI for BCAP_2_0.apk under the
        // external "release" folder.
        assertEquals("content://com.welvovia.v2.fileProvider/release/BCAP_2_0.apk", install.getData().toString());
        File apk = new File(activity.getExternalFilesDir("release"), "BCAP_2_0.apk");
        // The saved APK must match, byte for byte, the file the server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/appserver/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionCheckFailureGivesToast() throws Exception {
        // Port 1 on localhost refuses the connection, so the version check fails and shows its
        // toast.
        Config.releaseAddress = "http://127.0.0.1:1/BCAP_2_0/version.jsp";
        startMainActivity();
        assertTrue(ShadowToast.showedToast("APP版本检测失败"));
    }

    @Test
    public void serverIdRefusalsCountAndTheSixthGivesToast() throws Exception {
        // Built directly rather than through startMainActivity, and settled so start-up work ends
        // before the count begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppServerRule.settle();
        MainActivity activity = controller.get();
        ShadowToast.reset();
        for (int i = 0; i < 5; i++) {
            // Five messages with what 3 stay under the limit and show nothing; the sixth shows the
            // toast, so the count is kept on the activity across messages.
            activity.handler.sendEmptyMessage(3);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.handler.sendEmptyMessage(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("检测到校验数据异常，可能是网络连接不稳定。", ShadowToast.getTextOfLatestToast());

        // the check repeats while the screen lives and ends with it
        Thread check = ReflectionHelpers.getField(activity, "checkServerIDThread");
        assertTrue(check.isAlive());
        controller.destroy();
        // The join has a 5 s bound so a thread that never stops fails the assert instead of
        // hanging the test.
        check.join(5000);
        assertFalse(check.isAlive());
    }

    @Test
    public void grayThemeTurnsScreensGreyscale() throws Exception {
        // With the default answer, there is no layer; with gray set to true, the decor view gets a
        // hardware layer.
        assertEquals(View.LAYER_TYPE_NONE, startMainActivity().getWindow().getDecorView().getLayerType());
        server.settings.setProperty("gray", "true");
        assertEquals(View.LAYER_TYPE_HARDWARE, startMainActivity().getWindow().getDecorView().getLayerType());
        // WebviewTool must apply the gray theme too, checked after its start-up work settles.
        WebviewTool tool = Robolectric.buildActivity(WebviewTool.class, new Intent().putExtra("url", server.base + "/pages/a.php")).setup().get();
        AppServerRule.settle();
        assertEquals(View.LAYER_TYPE_HARDWARE, tool.getWindow().getDecorView().getLayerType());
    }

    @Test
    public void sellerToastOnlyOnFirstStart() throws Exception {
        // The seller toast appears on the first start only; a second start in the same test shows
        // none.
        startMainActivity();
        assertEquals("您在*示例商家*的推荐下安装了《Welvovia》", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        startMainActivity();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellerNoneShowsNothing() throws Exception {
        // Without the "seller." setting, no toast appears at all.
        server.settings.remove("seller.");
        startMainActivity();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
