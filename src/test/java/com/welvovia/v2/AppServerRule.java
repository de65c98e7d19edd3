package com.welvovia.v2;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.util.Properties;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app server stand-in on a free port with the settings file, overridden by the given
 * key=value pairs, and points Config's addresses at it.
 */
public class AppServerRule extends ExternalResource {
    private final String[] overrides;
    private HttpServer server;
    public String base;

    public AppServerRule(String... overrides) {
        this.overrides = overrides;
    }

    @Override
    protected void before() throws Exception {
        Properties settings = AppServer.load("stubs/appserver/server.properties");
        settings.setProperty("port", "0");
        for (String pair : overrides) {
            settings.setProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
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
}
