/*
 * Drives the login, registration and password recovery screens through AppHost, typing and
 * clicking by view id against the stub server. Each test then checks toasts, the fragment on top
 * and values saved in BaseApplication. Accounts are set up on the server side before openLogin,
 * and verification codes are read back with server.lastCode. Direct API.login calls confirm which
 * password the server finally accepts.
 */
package com.zalnolia.todayprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalnolia.todayprice.base.BaseApplication;
import com.zalnolia.todayprice.fragment.ForgetFragment2;
import com.zalnolia.todayprice.fragment.ForgetFragment3;
import com.zalnolia.todayprice.fragment.LoginFragment;
import com.zalnolia.todayprice.fragment.MainFragment;
import com.zalnolia.todayprice.fragment.ModifyInfoFragment;
import com.zalnolia.todayprice.fragment.RegisterFragment;
import com.zalnolia.todayprice.http.API;
import com.zalnolia.todayprice.stubserver.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, recover a password. */
public class AccountTest extends AppTest {

    /**
     * Tests call this after any account setup, so the account exists before the login screen
     * appears.
     */
    private void openLogin() {
        host = AppHost.launch(null);
        host.waitFor(3500);
    }

    private void logIn(String mobile, String password) {
        host.type("user_name_et", mobile);
        host.type("user_pwd_et", password);
        host.click("login_btn");
    }

    @Test
    public void logInSavesTheMember() {
        triedMember("13800000001", "pw1");
        openLogin();
        logIn("13800000001", "pw1");
        // A member created with triedMember lands on MainFragment. In
        // recoverPasswordThenLogInWithTheNewOne, a member created with register lands on
        // ModifyInfoFragment instead.
        assertTrue(current() instanceof MainFragment);
        assertEquals("13800000001", BaseApplication.getString("MOBILE"));
        assertEquals("pw1", BaseApplication.getString("USER_PWD"));
        // Only checks that the saved id is above 1, not a specific value.
        assertTrue(BaseApplication.getInt("USER_ID") > 1);
    }

    @Test
    public void logInRefusals() {
        register("13800000001", "pw1");
        openLogin();
        logIn("13800000001", "");
        // An empty password and a wrong password produce different toasts, and the login screen
        // stays on top after both.
        assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "wrong");
        assertEquals("登陆失败，密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        openLogin();
        host.click("reg_tv");
        host.type("reg_name_et", "13800000003");
        host.click("code_tv");
        // Only the first two characters are compared, so any countdown text that starts with 60
        // passes.
        assertEquals("60", ((TextView) host.find("code_tv")).getText().toString().substring(0, 2));
        // The code is the one the stub server issued for this mobile.
        host.type("reg_code_et", server.lastCode("13800000003"));
        host.type("reg_pwd_et", "secret");
        host.type("reg_pwd_confirm_et", "secret");
        host.click("register_btn");
        assertTrue(current() instanceof ModifyInfoFragment);
        assertEquals("13800000003", BaseApplication.getString("MOBILE"));
    }

    @Test
    public void registerRefusals() {
        openLogin();
        host.click("reg_tv");
        host.type("reg_name_et", "13800000003");
        host.click("code_tv");
        host.type("reg_code_et", server.lastCode("13800000003"));
        host.type("reg_pwd_et", "secret");
        // The mismatch is tried first with a valid code; then the confirm field is fixed and only
        // the code is wrong, so each toast has a single cause.
        host.type("reg_pwd_confirm_et", "other");
        host.click("register_btn");
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        host.type("reg_pwd_confirm_et", "secret");
        host.type("reg_code_et", "123");
        host.click("register_btn");
        assertEquals("注册失败！验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof RegisterFragment);
    }

    @Test
    public void recoverPasswordThenLogInWithTheNewOne() {
        register("13800000001", "old");
        openLogin();
        host.click("forget_tv");
        host.type("forget_mobile", "13800000001");
        host.click("forget_next");
        host.click("forget_getcode");
        host.type("forget_vcode", server.lastCode("13800000001"));
        host.click("forget_next2");
        host.type("forget_new_pwd", "new");
        host.type("forget_new_confirm", "new");
        host.click("forget_getBtn");
        assertTrue(current() instanceof LoginFragment);
        // After recovery, the login fields come back filled with the mobile and the new password.
        assertEquals("13800000001", ((TextView) host.find("user_name_et")).getText().toString());
        assertEquals("new", ((TextView) host.find("user_pwd_et")).getText().toString());
        host.click("login_btn");
        assertTrue("nothing below the first login screen: on as a plain login", current() instanceof ModifyInfoFragment);
        assertEquals("new", BaseApplication.getString("USER_PWD"));
        // The old password must no longer work on the server.
        assertFalse(API.login("13800000001", "old").isSuccess);
    }

    @Test
    public void recoverRefusesAWrongCode() {
        register("13800000001", "old");
        openLogin();
        host.click("forget_tv");
        host.type("forget_mobile", "13800000001");
        host.click("forget_next");
        // A code typed before any was requested does not move past ForgetFragment2.
        host.type("forget_vcode", "123");
        host.click("forget_next2");
        assertTrue("no code asked for yet", current() instanceof ForgetFragment2);
        host.click("forget_getcode");
        // After a code is requested, the step advances even though "123" is still typed. The wrong
        // code is refused only at the last step, and the old password stays valid.
        host.click("forget_next2");
        assertTrue(current() instanceof ForgetFragment3);
        host.type("forget_new_pwd", "new");
        host.type("forget_new_confirm", "new");
        host.click("forget_getBtn");
        assertEquals("找回密码失败！验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(API.login("13800000001", "old").isSuccess);
    }
}
