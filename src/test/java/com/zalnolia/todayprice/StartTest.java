/*
 * Launches the app through AppHost and checks which screen follows the welcome image: login when
 * no login is saved, MainFragment for a member set up with triedMember, ModifyInfoFragment for one
 * only registered, and the update dialog ahead of main when the server publishes a newer version.
 * Each test prepares the member on the server first. AppHost.waitFor then lets real time pass so
 * the app's timers can move on before the next screen is checked.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.fragment.LoginFragment;
import com.zalnolia.todayprice.fragment.MainFragment;
import com.zalnolia.todayprice.fragment.ModifyInfoFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.stubserver.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Opening the app. */
public class StartTest extends AppTest {

    @Test
    public void withoutSavedLoginWelcomeThenLogin() {
        // Null extras launch the app as the launcher would, with no push action.
        host = AppHost.launch(null);
        assertNull(current());
        assertTrue(host.find("welcome_img").isShown());
        // 3500 ms of real time is enough for the welcome screen to give way to LoginFragment.
        host.waitFor(3500);
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    public void savedLoginOpensMainOrFirstTimeInfo() {
        triedMember("13800000001", "pw1");
        openLoggedIn("13800000001", "pw1");
        assertTrue(current() instanceof MainFragment);
        // The first app is closed before the second member is opened, so the two launches share no
        // activity.
        host.controller.pause().stop().destroy();

        register("13800000002", "pw2");
        openLoggedIn("13800000002", "pw2");
        assertTrue(current() instanceof ModifyInfoFragment);
    }

    @Test
    public void failedVersionCheckStillOpensMain() throws InterruptedException {
        triedMember("13800000001", "pw1");
        // The saved login is written here and the launch is done by hand, so the URL hook below is
        // in place before the app starts.
        BaseApplication.putString("MOBILE", "13800000001");
        BaseApplication.putString("USER_PWD", "pw1");
        // the network goes away while the server answers the login: the version check fails
        beforeTheNextAnswer(() -> System.setProperty(API.ROOT_URL_SETTING, "http://127.0.0.1:1/"));
        host = AppHost.launch(null);
        // The failed check is only reported as a toast, and after the wait the start still goes on
        // to MainFragment.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检查更新失败"));
        host.waitFor(3500);
        assertTrue(current() instanceof MainFragment);
    }

    @Test
    public void newerVersionShowsUpdateDialogFirst() {
        triedMember("13800000001", "pw1");
        // Version 2 with this log text makes the app show its update dialog with that text before
        // the main screen.
        server.publishVersion(2, "修复若干问题", 0);
        openLoggedIn("13800000001", "pw1");
        assertEquals("修复若干问题", ((android.widget.TextView) host.find("updata_view_dialog_updatalog")).getText().toString());
        // Declining the update lets the start continue to MainFragment.
        host.click("下次再说");
        host.waitFor(3500);
        assertTrue(current() instanceof MainFragment);
    }
}
