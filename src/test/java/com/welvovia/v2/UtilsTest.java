package com.welvovia.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.welvovia.v2.utils.FileUtil;
import com.welvovia.v2.utils.HttpUtil;
import com.welvovia.v2.utils.Loading;
import com.welvovia.v2.utils.ProgressDialogUtil;
import com.welvovia.v2.utils.RSAUtil;
import com.welvovia.v2.utils.SystemUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    /**
     * Writes two lowercase hex digits per byte; {0x0a, (byte) 0xbc} becomes "0abc".
     */
    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Formatter adds 256 to a negative byte for %x, so (byte) 0xbc prints as "bc" and not
            // as a sign-extended value.
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    @Test
    public void copyrightCheckRefusesThisUnsignedBuildAndPassesOnlyAMatchingCertificate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] outcome = new String[1];
        SystemUtil.checkCopyrightCallback callback = new SystemUtil.checkCopyrightCallback() {
            public void onSucceed() { outcome[0] = "succeed"; }
            public void onFailed() { outcome[0] = "failed"; }
        };
        // The expected signature from Config does not match this build's signing, so the check
        // fails.
        SystemUtil.checkCopyright(activity, Config.getSignature(activity), callback);
        assertEquals("failed", outcome[0]);

        // The shadow's mutable PackageInfo lets the test set which certificate the package
        // reports.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        byte[] certificate = {0x30, (byte) 0x82, 0x01, 0x0a};
        info.signatures = new Signature[]{new Signature(certificate)};
        SystemUtil.checkCopyright(activity, Config.getSignature(activity), callback);
        assertEquals("failed", outcome[0]);
        // The check passes when given the lowercase hex SHA-256 of the certificate, so it compares
        // that digest with its argument.
        SystemUtil.checkCopyright(activity, hex(MessageDigest.getInstance("SHA-256").digest(certificate)), callback);
        assertEquals("succeed", outcome[0]);
    }

    @Test
    public void httpCallsAgainstTheServer() throws Exception {
        // With default settings, the gray theme address answers "false".
        assertEquals("false", HttpUtil.get(Config.checkAppGrayThemeAddress));
        // a refusal hands its connection back: more refusals than the 8 per host still answer
        for (int i = 0; i < 9; i++) {
            // A missing path gives null from both get and post; nine rounds push past the per-host
            // limit.
            assertNull(HttpUtil.get(server.base + "/missing"));
            assertNull(HttpUtil.post(server.base + "/missing", null));
        }
        HashMap<String, String> form = new HashMap<>();
        form.put("share_code", "x");
        // A post with a form gets the same answer as one with no form.
        assertEquals("false", HttpUtil.post(Config.checkAppGrayThemeAddress, form));

        // Every callback writes its slot on both success and failure, so the wait below ends even
        // when calls fail.
        final String[] answers = new String[5];
        HttpUtil.asyncGet(Config.getShareNameAddress, new HttpUtil.AsyncCallback() {
            public void onSuccess(String result) { answers[0] = result; }
            public void onFailure(String result) { answers[0] = "failure"; }
        });
        HttpUtil.asyncPost(Config.checkAppGrayThemeAddress, null, new HttpUtil.AsyncCallback() {
            public void onSuccess(String result) { answers[1] = result; }
            public void onFailure(String result) { answers[1] = "failure"; }
        });
        // A refused port reaches onFailure with the timeout text.
        HttpUtil.asyncGet("http://127.0.0.1:1/x", new HttpUtil.AsyncCallback() {
            public void onSuccess(String result) { answers[2] = result; }
            public void onFailure(String result) { answers[2] = result; }
        });
        // A missing path reaches onFailure with "SERVICE_UNAVAILABLE" for both get and post.
        HttpUtil.asyncGet(server.base + "/missing", new HttpUtil.AsyncCallback() {
            public void onSuccess(String result) { answers[3] = "success"; }
            public void onFailure(String result) { answers[3] = result; }
        });
        HttpUtil.asyncPost(server.base + "/missing", null, new HttpUtil.AsyncCallback() {
            public void onSuccess(String result) { answers[4] = "success"; }
            public void onFailure(String result) { answers[4] = result; }
        });
        AppServerRule.waitFor(() -> answers[0] != null && answers[1] != null && answers[2] != null && answers[3] != null && answers[4] != null);
        assertEquals("示例商家", answers[0]);
        assertEquals("false", answers[1]);
        assertEquals("网络请求超时!", answers[2]);
        assertEquals("SERVICE_UNAVAILABLE", answers[3]);
        assertEquals("SERVICE_UNAVAILABLE", answers[4]);
    }

    @Test
    public void rsaRoundTripAndUrlSafeBase64() throws Exception {
        // The keys are passed as Base64 of their standard encodings: X.509 for the public key and
        // PKCS#8 for the private one.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        String secret = RSAUtil.encrypt("123456", publicKey);
        assertEquals("123456", RSAUtil.decrypt(secret, privateKey));

        // The bytes 3f 3f 3e 3e 61 encode to "Pz8+PmE="; the URL-safe form turns '+' into '-' and
        // drops the '=' padding, giving "Pz8-PmE".
        String safe = RSAUtil.encodeBase64URLSafe("??>>a");
        assertEquals("Pz8-PmE", safe);
        assertEquals("??>>a", RSAUtil.decodeBase64URLSafe(safe));
    }

    @Test
    public void configHelpers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An odd-length string gets a leading zero nibble: "abc" reads as 0a bc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, Config.hexToByteArray("abc"));
        assertArrayEquals(new byte[]{(byte) 0xff, 0x01}, Config.hexToByteArray("ff01"));
        assertEquals("", Config.getShareCode(activity));
        assertEquals("beta1.0.27", Config.getVersionName(activity));
        assertTrue(Config.isAssetsFileExists(activity, "share_code.txt "));
        // error.html sits under html/ in the assets, so the bare name is not found at the asset
        // root.
        assertTrue(!Config.isAssetsFileExists(activity, "error.html"));

        File copy = new File(activity.getCacheDir(), "error.html");
        // The copy from assets must match the source file byte for byte.
        FileUtil.copyBigDataToSD(activity, "html/error.html", copy.getPath());
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/html/error.html").toPath()), Files.readAllBytes(copy.toPath()));

        Intent again = new Intent(activity, Activity.class);
        // reloadActivity finishes the current activity and starts the given intent with
        // FLAG_ACTIVITY_NO_ANIMATION.
        Config.reloadActivity(activity, again);
        assertTrue(activity.isFinishing());
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }

    @Test
    public void loadingAndProgressDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setMsg writes into the dialog's txt_wait view.
        Loading loading = new Loading(activity);
        loading.setMsg("上传中……");
        assertEquals("上传中……", ((TextView) loading.findViewById(R.id.txt_wait)).getText().toString());

        // The constructor shows the ProgressDialog at once, so it is the latest dialog.
        ProgressDialogUtil progress = new ProgressDialogUtil(activity, "内核下载", "正在下载内核……");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The new progress is read only after the main looper runs, hence the idle.
        progress.setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, dialog.getProgress());
        progress.dismiss();
        assertTrue(!dialog.isShowing());
    }
}
