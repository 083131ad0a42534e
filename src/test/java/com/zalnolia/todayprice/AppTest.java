package com.zalnolia.todayprice;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.base.BaseFragment;
import com.zalnolia.todayprice.bean.RegBean;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.pay_sdk.ClientSDKActivity;
import com.zalnolia.todayprice.stubserver.AppHost;
import com.zalnolia.todayprice.stubserver.StubServer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: a fresh stub server for each test, the app pointed at it, and the app
 * run from MainActivity by the host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected AppHost host;

    /**
     * Each test gets a new server, so no member, order or quote carries over from an earlier test.
     */
    @Before
    public void startServer() {
        server = StubServer.start(0);
        // Set before any request or launch. The app reads its root from this property on each
        // request, which is why tests can switch it mid-run to make requests fail.
        System.setProperty(API.ROOT_URL_SETTING, server.url());
    }

    @After
    public void stopAll() {
        if (host != null) {
            host.controller.pause().stop().destroy();
        }
        // This static flag outlives the test. Resetting it stops a test that set it from making
        // the next test's payments succeed.
        ClientSDKActivity.paid = false;
        server.stop();
    }

    /** Registers a member through the app's API, as the register screen does. */
    protected void register(String mobile, String password) {
        API.Get_VerificationCode(mobile);
        API.memberRegister(new RegBean(mobile, password, server.lastCode(mobile)));
    }

    /** Opens the app with a saved login, as after an earlier session, and waits past the welcome. */
    protected AppHost openLoggedIn(String mobile, String password) {
        BaseApplication.putString("MOBILE", mobile);
        BaseApplication.putString("USER_PWD", password);
        BaseApplication.putInt("USER_ID", API.login(mobile, password).data.getUserId());
        host = AppHost.launch(null);
        // 3500 ms is meant to get past the welcome screen before the test touches the main screen.
        host.waitFor(3500);
        return host;
    }

    /** A member who has used the trial on columns 1 (松香) and 4 (酒精), logged in through the API. */
    protected void triedMember(String mobile, String password) {
        register(mobile, password);
        API.login(mobile, password);
        API.creatTryOrder(0, java.util.Arrays.asList(1, 4));
    }

    /**
     * Holds the server's next answer back: once a request has reached the server, step runs (on
     * another thread than the app's), then the server answers.
     */
    protected void beforeTheNextAnswer(final Runnable step) throws InterruptedException {
        final CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            // This thread holds the server's monitor, so a request that needs it blocks until the
            // step has run.
            synchronized (server) {
                held.countDown();
                // It waits up to 3000 × 10 ms = 30 s for a request to block, and runs the step
                // even if none arrives.
                for (int i = 0; i < 3000 && !aRequestWaits(); i++) {
                    LockSupport.parkNanos(10000000L);
                }
                step.run();
            }
        }).start();
        // Only return once the monitor is held, so the caller's next request is sure to be held
        // back.
        held.await();
    }

    private static boolean aRequestWaits() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A blocked thread with a StubServer frame on its stack is taken as a request
                // waiting for the monitor held above.
                if (thread.getKey().getState() == Thread.State.BLOCKED && frame.getClassName().equals(StubServer.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected BaseFragment current() {
        return host.activity.getCurrentFragment();
    }

    protected String screen() {
        return String.join("\n", host.screenTexts());
    }
}
