package com.welvovia.v2;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app server stand-in on a free port with its settings file, and points Config's
 * addresses at it.
 */
public class AppServerRule extends ExternalResource {
    private HttpServer server;
    /** The server's settings: a test may change them before the app asks. */
    public Properties settings;
    public String base;

    @Override
    protected void before() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has other storage folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        settings = AppServer.load("stubs/appserver/server.properties");
        settings.setProperty("port", "0");
        server = AppServer.start(settings);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Config.checkAppSwitchAddress = base + "/api/app_switch.php";
        Config.checkAppGrayThemeAddress = base + "/api/app_gray_theme.php";
        Config.releaseAddress = base + "/BCAP_2_0/version.jsp";
        Config.checkServerIDAddress = base + "/BCAP_2_0/api/serverID.jsp";
        Config.getShareNameAddress = base + "/api/getSellerName.php?share_code=";
        Config.abiReportAddress = base + "/abi_report.php";
        Config.defaultHomeAddress = base + "/pages/home.php";
        Config.defaultWorkAddress = base + "/pages/kefu.php";
        Config.defaultMeAddress = base + "/pages/me.php";
        Config.getNotificaPageAddress = base + "/pages/notifications.php";
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (the server's answers come from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached in 5 s");
    }

    /** The latest dialog, when it is an AlertDialog of the app's (appcompat) kind. */
    public static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the looper. */
    public static void click(int whichButton) {
        latestAlert().getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity (behind the copyright check, by the test's shadow) and lets its start-up requests answer. */
    public static MainActivity startMainActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper for a second, time for the server's answers to arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
