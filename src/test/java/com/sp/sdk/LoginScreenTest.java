/*
 * Drives the SDK login dialog through view names and checks the toasts, saved accounts and login
 * lines the game prints. Each test assigns `login` from openLogin() and only then uses text or
 * submit, because both read that field; after a logout a new dialog must be assigned again. toast
 * and loggedIn poll for up to 10000 ms. logins() counts successful login lines across the whole
 * test, so the auto-login checks compare with a running total and not a per-screen count.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sp.example.Player;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.view.SPLogin;

import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.sp.example.Player.latestToast;
import static com.sp.example.Player.tap;
import static com.sp.example.Player.type;
import static com.sp.example.Player.view;
import static com.sp.example.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreenTest extends GameTestBase {
    /**
     * The dialog under test. It is reassigned after every openLogin(), and the helpers act on
     * whichever dialog it holds at the time.
     */
    private Dialog login;

    private String text(String id) {
        // view is generic, so the type witness makes the lookup a TextView and getText can be read
        // without a cast.
        return Player.<TextView>view(login, id).getText().toString();
    }

    /**
     * Fills both fields before tapping, so the click sees them. Tests that check the empty-field
     * toasts tap the button directly instead of calling this.
     */
    private void submit(String user, String password) {
        type(login, "et_login_username", user);
        type(login, "et_login_password", password);
        tap(login, "btn_login_login");
    }

    private void toast(String msg) {
        // The failure message joins the expected text and the last toast, so a mismatch shows
        // both. The wait passes as soon as the latest toast equals msg.
        assertTrue(msg + " / " + latestToast(), waitFor(() -> msg.equals(latestToast()), 10000));
    }

    private long logins() {
        // Counts every "login: status=1" line printed so far, auto-logins included. For example, a
        // quick register followed by an automatic login on the next screen gives 2.
        return game.results.stream().filter(l -> l.startsWith("login: status=1")).count();
    }

    private void loggedIn(String prefix) {
        // Passes once a printed line begins with prefix. prefix is also the failure message.
        assertTrue(prefix, waitFor(() -> game.printed(prefix), 10000));
    }

    // Account login: empty fields, -1/-5 clear the saved password, success reports 1 and saves the account
    @Test
    public void accountLogin() {
        server.addAccount("alice", "secret1");
        login = openLogin();
        // With both fields empty the account prompt comes first; the password prompt appears only
        // after a user name is typed.
        tap(login, "btn_login_login");
        toast("请输入账号");
        type(login, "et_login_username", "alice");
        tap(login, "btn_login_login");
        toast("请输入密码");
        // ghost has no server account. The test expects the expired-account toast, and
        // getLoginAccount must still return a record for ghost, with an empty password.
        submit("ghost", "nope");
        toast("账号信息已过期,请重新输入密码进行登陆");
        assertEquals("", CommonUtil.getLoginAccount("ghost").getPassword());
        // Seeds a saved password "old" so the wrong-password step can show that it is cleared both
        // in the field and in storage.
        CommonUtil.saveLoginAccount(game, "alice", "old", "t");
        submit("alice", "wrong");
        toast("密码错误");
        assertEquals("", text("et_login_password"));
        assertEquals("", CommonUtil.getLoginAccount("alice").getPassword());
        // Only a successful login saves the typed password back over the cleared one.
        submit("alice", "secret1");
        loggedIn("login: status=1 username=alice");
        assertFalse(login.isShowing());
        assertEquals("secret1", CommonUtil.getLoginAccount("alice").getPassword());
    }

    // Quick register names the account after the device, with a password not taken from it, and saves it; the next screen offers it and logs in by itself unless "change account"
    @Test
    public void savedAccountAutoLogin() {
        // Fixes the device id so the quick-register name is predictable; the assertion below
        // expects the name to equal this id.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String name = registerAndLogin();
        assertEquals("a1b2c3d4e5f60718", name);
        String password = CommonUtil.getLoginAccount(name).getPassword();
        // The password must be neither empty nor the last eight characters of the id.
        assertFalse(password.isEmpty() || password.equals("e5f60718"));
        game.logout();
        login = openLogin();
        assertEquals(name, text("et_login_username"));
        assertEquals(View.VISIBLE, view(login, "rl_auto_login").getVisibility());
        // No tap is made here, so reaching a second successful login shows that the saved account
        // logged in by itself.
        assertTrue(waitFor(() -> logins() == 2, 10000));
        game.logout();
        login = openLogin();
        tap(login, "tv_change_account");
        assertEquals(View.VISIBLE, view(login, "ll_manual_login").getVisibility());
        // A false result after 4000 ms shows that no automatic login started once "change account"
        // was tapped.
        assertFalse(waitFor(() -> logins() > 2, 4000));
        // Quick register is refused because a saved account exists, so the manual form stays in
        // place for login.
        tap(login, "quick_register");
        toast("您已有账号,请输入账号和密码登录");
        // Unchecking auto login before this login makes the next screen show the manual form and
        // hide the auto-login row.
        Player.<CheckBox>view(login, "cb_auto_login").setChecked(false);
        tap(login, "btn_login_login");
        assertTrue(waitFor(() -> logins() == 3, 10000));
        game.logout();
        login = openLogin();
        assertEquals(View.VISIBLE, view(login, "ll_manual_login").getVisibility());
        assertEquals(View.GONE, view(login, "rl_auto_login").getVisibility());
    }

    // The form's account: the newest saved one, or the newest with a password when another login may be chosen
    @Test
    public void formAccountChoice() {
        // b is saved after a, so b is the newest account but has an empty password.
        CommonUtil.saveLoginAccount(game, "a", "pw", "t");
        CommonUtil.saveLoginAccount(game, "b", "", "t");
        // With obtainedStatus 0 the form takes the newest account, b, and shows manual login. With
        // 1 it takes a, the newest one with a password, and shows the auto-login row.
        MasterAPI.getInstance().obtainedStatus = 0;
        login = openLogin();
        assertEquals("b", text("et_login_username"));
        assertEquals(View.VISIBLE, view(login, "ll_manual_login").getVisibility());
        login.dismiss();
        MasterAPI.getInstance().obtainedStatus = 1;
        login = openLogin();
        assertEquals("a", text("et_login_username"));
        assertEquals(View.VISIBLE, view(login, "rl_auto_login").getVisibility());
    }

    // Phone login: empty phone/code toasts, sending counts down, the SMS code logs in
    @Test
    public void phoneLogin() {
        String phone = "13800000001";
        login = openLogin();
        // Switches to the phone form. Sending with no number gives the empty-phone toast.
        tap(login, "txt_login_phone");
        tap(login, "bt_send_verification_code");
        toast("请输入手机号");
        type(login, "et_login_phone", phone);
        tap(login, "bt_send_verification_code");
        TextView send = view(login, "bt_send_verification_code");
        // After a send the button is disabled and shows a countdown such as "12s"; the regex
        // requires digits followed by s.
        assertTrue(waitFor(() -> !send.isEnabled() && send.getText().toString().matches("\\d+s"), 10000));
        tap(login, "btn_login_phone");
        toast("请输入验证码");
        // The code comes from the server's record for this phone, so the login uses a code the
        // server issued.
        type(login, "et_verification_code", server.lastSmsCode(phone));
        tap(login, "btn_login_phone");
        loggedIn("login: status=1 username=" + phone);
        assertFalse(login.isShowing());
    }

    // Play-time limit: used up today with adult_verify_skip 1 refuses before the server; a holiday or skip 0 lets it pass
    @Test
    public void playTimeLimit() {
        server.addAccount("kid", "pw");
        AntiAddiction row = new AntiAddiction();
        row.setUsername("kid");
        // A saved row for today's yyyy-MM-dd date with 90*60 = 5400 seconds played, which the test
        // expects to leave 0 minutes.
        row.setOnline_date(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        row.setOnline_time(90 * 60L);
        CommonUtil.saveAntiAddiction(row);
        MasterAPI api = MasterAPI.getInstance();
        api.getConfigInfo().setAdult_verify_skip(1);
        api.setCurrent_date(null);
        api.setIs_holiday(0);
        login = openLogin();
        // The password is wrong on purpose. The time-limit toast, rather than a password error,
        // together with no user.login action, shows the login is refused before any request.
        submit("kid", "bad");
        toast("今日游戏时长已耗尽，明天将会恢复，请好好休息。剩余时间：0分钟");
        assertFalse(server.actions().contains("user.login"));
        // On a holiday the same wrong password now reaches the server, which answers with the
        // wrong-password toast.
        api.setIs_holiday(1);
        tap(login, "btn_login_login");
        toast("密码错误");
        api.setIs_holiday(0);
        // With adult_verify_skip 0 and no holiday, the used-up time no longer blocks the correct
        // password.
        api.getConfigInfo().setAdult_verify_skip(0);
        submit("kid", "pw");
        loggedIn("login: status=1 username=kid");
    }

    // QQ/WeChat: no helper app, its apk is copied and installed; a helper reply logs in and the next screen logs that user in; "change account" there logs in the saved account with its password
    @Test
    public void helperLogin() {
        // The QQ/WeChat entry is switched on in the config before the dialog is built.
        MasterAPI.getInstance().getConfigInfo().setOauth_login_switch(1);
        login = openLogin();
        tap(login, "rl_qq_login");
        // No helper app is installed, so the tap starts an ACTION_VIEW install intent with the apk
        // mime type, after writing the apk to Download/sphelper.apk.
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/sphelper.apk").length() > 0);
        // Feeds the helper's reply as an activity result: code 2 with a LoginResult JSON holding
        // the session, user wx and token. This closes the dialog and leads to a combine.login
        // request.
        SPGameController.getInstance().onActivityResult(game, SPLogin.REQUEST_CODE_WX_QQ, 2, new Intent().putExtra("LoginResult",
                "{\"status\":0,\"session_id\":\"s1\",\"user\":{\"username\":\"wx\",\"token\":\"t1\"}}"));
        assertFalse(login.isShowing());
        assertTrue(waitFor(() -> server.actions().contains("combine.login"), 5000));
        // The next screen offers wx for auto login, and its user.login request must carry username
        // wx within 6000 ms.
        login = openLogin();
        assertTrue(text("tv_auto_login_username").startsWith("wx"));
        assertTrue(waitFor(() -> server.lastRequest("user.login") != null
                && server.lastRequest("user.login").get("username").getAsString().equals("wx"), 6000));
        server.addAccount("alice", "secret1");
        CommonUtil.saveLoginAccount(game, "alice", "secret1", "t");
        Account alice = CommonUtil.getLoginAccount("alice");
        // Timestamp 1 makes alice's saved account older than wx's, so the auto-login row is not
        // hers; "change account" must still fill alice, and her saved password logs her in.
        alice.setTimesTamp(1L);
        CommonUtil.saveLoginAccount(alice);
        login = openLogin();
        tap(login, "tv_change_account");
        assertEquals("alice", text("et_login_username"));
        tap(login, "btn_login_login");
        loggedIn("login: status=1 username=alice");
    }
}
