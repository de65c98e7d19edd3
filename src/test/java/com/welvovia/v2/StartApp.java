/*
 * Prints what the app shows after start-up instead of asserting anything: the title, the URL each
 * tab's web view loaded, every dialog shown with its text, and the last toast. Each tab is
 * selected and the main looper idled before its web view is looked up, so the tab's view exists
 * when it is read.
 */
package com.welvovia.v2;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvovia.v2.utils.X5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=StartApp): the app
 * server stand-in runs, MainActivity starts behind the copyright check, and what the main screen
 * shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowSystemUtil.class)
public class StartApp {
    /**
     * The rule brings the server up before the test starts the activity.
     */
    @Rule
    public AppServerRule server = new AppServerRule();

    @Test
    public void start() throws Exception {
        MainActivity activity = AppServerRule.startMainActivity();
        System.out.println("== 标题: " + ((TextView) activity.findViewById(Config.titleID)).getText());
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        Menu tabs = navView.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            navView.setSelectedItemId(tabs.getItem(i).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            // The first two tabs both use homeWebView; only the third, index 2, uses meWebView.
            X5WebView webView = activity.findViewById(i == 2 ? R.id.meWebView : R.id.homeWebView);
            System.out.println("== 标签 " + tabs.getItem(i).getTitle() + ": " + webView.getUrl());
        }
        // getShownDialogs also returns dialogs already dismissed, which are marked (已关闭).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Loading keeps its text in txt_wait, while other dialogs use android.R.id.message;
            // when neither view exists, an empty string is printed.
            TextView text = dialog.findViewById(dialog instanceof com.welvovia.v2.utils.Loading ? R.id.txt_wait : android.R.id.message);
            System.out.println("== 对话框" + (dialog.isShowing() ? "" : "(已关闭)") + ": " + (text == null ? "" : text.getText()));
        }
        System.out.println("== 提示: " + ShadowToast.getTextOfLatestToast());
    }
}
