/*
 * Tests the me tab's settings: the cache size and clearing it, the update check and the download
 * through UpdateService, the service call, inviting, and logout with a later login. openMe seeds a
 * trial member and opens the tab. lastOutsideIntent returns the latest intent the host recorded
 * going out of the app. Several checks wait in bounded loops for background work to end.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.fragment.LoginFragment;
import com.zalnolia.todayprice.fragment.MainFragment;
import com.zalnolia.todayprice.fragment.MyaccountFragment;
import com.zalnolia.todayprice.http.API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings tab. */
public class SettingsTest extends AppTest {

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private void openMe() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        host.click("nav_me");
    }

    private Intent lastOutsideIntent() {
        return host.outsideIntents.get(host.outsideIntents.size() - 1);
    }

    @Test
    public void cacheSizeShowsWhenTheTabIsLeftAndIsCleared() throws IOException {
        openMe();
        // A 2048-byte file in the cache directory; the shown size is 2048 / 1024 = 2.0 KiB.
        File cached = new File(host.activity.getCacheDir(), "pictures/a.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // The size is read after pause, since the test name says it is shown when the tab is left;
        // resume comes before the clear button is used.
        host.controller.pause();
        assertEquals("2.0 KiB", text("show_cache"));
        host.controller.resume();
        host.click("clean_cache");
        assertEquals("成功清除缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void updateDownloadsTheApkAndOpensIt() {
        openMe();
        host.click("check_update");
        assertEquals("暂无新版本", ShadowToast.getTextOfLatestToast());
        // Before a version is published, the check shows the no-new-version toast; afterwards the
        // dialog shows its notes, and button1 starts the download.
        server.publishVersion(2, "报价列表加快", 0);
        host.click("check_update");
        assertEquals("报价列表加快", text("message"));
        host.click("button1");
        // Waits up to 100 × 100 ms for the download to end in a VIEW intent.
        for (int i = 0; i < 100 && !Intent.ACTION_VIEW.equals(lastOutsideIntent().getAction()); i++) {
            host.waitFor(100);
        }
        Intent install = lastOutsideIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "todayprice.apk"), apk);
        // The file saved as todayprice.apk in external storage has 140000 bytes, and one
        // notification shows.
        assertEquals(140000, apk.length());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // a file of fewer than a hundred reads (a banner picture) reaches 100 % as well
        host.activity.startService(new Intent(host.activity, UpdateService.class)
                .putExtra("urlStr", server.url() + "img/banner/1.png").putExtra("fileName", "small.apk"));
        String small = new File(Environment.getExternalStorageDirectory(), "small.apk").getPath();
        // Waits up to ten seconds for the open intent of small.apk.
        for (int i = 0; i < 100 && !small.equals(lastOutsideIntent().getData().getPath()); i++) {
            host.waitFor(100);
        }
        assertEquals(small, lastOutsideIntent().getData().getPath());

        // With the root URL pointing at a failing address, the update check shows its failure
        // toast.
        System.setProperty(API.ROOT_URL_SETTING, "http://127.0.0.1:1/");
        host.click("check_update");
        assertEquals("检测版本更新失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceCallAndInviteWithTheSignInRefusing() {
        openMe();
        host.click("service");
        assertEquals(Intent.ACTION_CALL, lastOutsideIntent().getAction());
        assertEquals("tel:0123-4567890", lastOutsideIntent().getDataString());
        host.click("invite");
        // Sharing through 微信 needs an authorization that fails here, so the failure toast shows.
        host.click("微信");
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutThenLogInAgain() {
        openMe();
        host.click("account");
        assertTrue(current() instanceof MyaccountFragment);
        // Logout saves an empty password, user id −1 and isLogin false, and ends the session on
        // the server, so getMemberInfo fails.
        host.click("logout");
        assertTrue(current() instanceof MainFragment);
        assertTrue(host.find("login_tv").isShown());
        assertEquals("", BaseApplication.getString("USER_PWD"));
        assertEquals(-1, BaseApplication.getInt("USER_ID"));
        assertFalse("logged out", BaseApplication.getBoolean("isLogin"));
        assertFalse("the server ended the session", API.getMemberInfo(0).isSuccess);

        host.click("login_tv");
        assertTrue(current() instanceof LoginFragment);
        host.type("user_name_et", "13800000001");
        host.type("user_pwd_et", "pw1");
        // Logging in through the form brings back the home screen with the head view shown and a
        // session the server accepts.
        host.click("login_btn");
        assertTrue(current() instanceof MainFragment);
        assertTrue(host.find("head").isShown());
        assertTrue(API.getMemberInfo(0).isSuccess);
    }
}
