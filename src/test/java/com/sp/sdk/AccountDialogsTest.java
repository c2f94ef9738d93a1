/*
 * Robolectric UI tests that drive the SDK's account dialogs through the Player helpers (type, tap,
 * latestDialog, waitFor), against the test server and game from GameTestBase. Each test opens the
 * login dialog, walks one flow, and checks toasts, dialog visibility, requests seen by the server,
 * or the login line the game prints. The private helpers wrap the repeated steps: waiting for a
 * toast, filling and submitting the login form, reaching a dialog from the can't-login popup, and
 * building a list row to click.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.example.Player;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.ModifyPasswordDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static com.sp.example.Player.idle;
import static com.sp.example.Player.latestDialog;
import static com.sp.example.Player.latestToast;
import static com.sp.example.Player.tap;
import static com.sp.example.Player.type;
import static com.sp.example.Player.view;
import static com.sp.example.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountDialogsTest extends GameTestBase {
    private Dialog login;

    private String text(Dialog d, String id) {
        return Player.<TextView>view(d, id).getText().toString();
    }

    private void toast(String msg) {
        // Polls up to 10000 ms for the exact toast text; a failure message shows both the expected
        // and the latest toast.
        assertTrue(msg + " / " + latestToast(), waitFor(() -> msg.equals(latestToast()), 10000));
    }

    private void submit(String user, String password) {
        type(login, "et_login_username", user);
        type(login, "et_login_password", password);
        tap(login, "btn_login_login");
    }

    private void loggedIn(String user) {
        // Login success is detected from the line the game prints, with status=1 and the username.
        assertTrue(waitFor(() -> game.printed("login: status=1 username=" + user), 10000));
    }

    private View popupView(String id) {
        // Takes the application's most recent popup window and finds a view in it by resource
        // name.
        PopupWindow p = shadowOf(game.getApplication()).getLatestPopupWindow();
        return p.getContentView().findViewById(XResourceUtil.getId(game, id));
    }

    private Dialog cantLogin(String item) {
        // nativeStatus is set to 1 before the forget-password link is tapped. The chosen popup
        // item is then clicked and the dialog it opened is returned.
        MasterAPI.getInstance().nativeStatus = 1;
        tap(login, "txt_login_forget_password");
        popupView(item).performClick();
        return latestDialog();
    }

    private View row(ListView list, int pos, String id) {
        // Binds a fresh row view from the adapter, so clicking its child runs the listener getView
        // attached for that position without laying out the list.
        return list.getAdapter().getView(pos, null, list).findViewById(XResourceUtil.getId(game, id));
    }

    // Register: its checks, the server's refusal, then a new account returns to the filled login form
    @Test
    public void register() {
        // "taken" already exists on the server, so registering it later gets the server's refusal
        // with code -6.
        server.addAccount("taken", "pw");
        login = openLogin();
        tap(login, "txt_register");
        Dialog reg = latestDialog();
        // Opening registration hides the login dialog.
        assertFalse(login.isShowing());
        type(reg, "et_register_username", "newbie");
        type(reg, "et_register_password", "pw1");
        type(reg, "et_register_password_again", "pw2");
        tap(reg, "btn_register");
        // Mismatched passwords are caught locally, before any request.
        toast("两次密码不一致");
        type(reg, "et_register_username", "taken");
        // Setting the repeat to pw1 makes the passwords match, so the next tap reaches the server.
        type(reg, "et_register_password_again", "pw1");
        tap(reg, "btn_register");
        toast("用户名已被注册[错误码: -6]");
        type(reg, "et_register_username", "newbie");
        tap(reg, "btn_register");
        // Success closes registration and reshows login with the new username filled, and the
        // stored password then logs in.
        assertTrue(waitFor(() -> !reg.isShowing() && login.isShowing(), 10000));
        assertEquals("newbie", text(login, "et_login_username"));
        tap(login, "btn_login_login");
        loggedIn("newbie");
    }

    // Saved accounts drop-down (pick fills, delete clears) and forgot account (deleted ones, copied to clipboard)
    @Test
    public void savedAccountsAndForgotAccount() {
        login = openLogin();
        Dialog forgot = cantLogin("tv_forget_account");
        // With nothing saved, the forgot-account dialog shows its empty-history tip.
        assertEquals("本机没有可找回的历史账号", text(forgot, "tv_history_tip"));
        tap(forgot, "iv_back");
        CommonUtil.saveLoginAccount(game, "u1", "p1", "t");
        CommonUtil.saveLoginAccount(game, "u2", "p2", "t");
        // Of three saved accounts, "other" is then moved to game 2 with status 0, so it is deleted
        // and belongs to another game.
        CommonUtil.saveLoginAccount(game, "other", "p3", "t");
        Account other = CommonUtil.getLoginAccount("other");
        other.setGameId(2);
        other.setStatus(0);
        CommonUtil.saveLoginAccount(other);
        tap(login, "img_login_more");
        ListView list = (ListView) popupView("lv_multi_account");
        // Only u1 and u2 are listed. Newest comes first, so position 1 is u1.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("u1", text(login, "et_login_username"));
        // The password field shows a fixed mask of seven asterisks, not the saved password.
        assertEquals("*******", text(login, "et_login_password"));
        tap(login, "img_login_more");
        list = (ListView) popupView("lv_multi_account");
        // Deleting row 1 (u1) clears the login username and leaves one undeleted account, u2.
        row(list, 1, "tv_delete_account").performClick();
        assertEquals("", text(login, "et_login_username"));
        assertEquals(1, CommonUtil.getNotDeleteAccounts().size());
        forgot = cantLogin("tv_forget_account");
        list = view(forgot, "lv_history_account");
        // The forgot-account list shows deleted accounts of this game, so only u1 appears; "other"
        // is excluded by its game id.
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0, "tv_copy_account").performClick();
        toast("账号已复制在剪切板中");
        assertEquals("u1", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    // Customer service lists the config's phone, QQ, group and site; an empty one is disabled
    @Test
    public void customerService() {
        // An empty QQ number in the config must leave that row disabled while the others stay
        // enabled.
        MasterAPI.getInstance().getConfigInfo().setGm_qq("");
        login = openLogin();
        Dialog cs = cantLogin("tv_customer_service");
        assertTrue(text(cs, "txt_callPhone").endsWith("400-000-0000"));
        assertTrue(text(cs, "txt_customer_service_qq_group").endsWith("100000000"));
        assertTrue(text(cs, "txt_web_url").endsWith(server.baseUrl() + "/h5/service"));
        assertTrue(view(cs, "txt_callPhone").isEnabled() && view(cs, "rlayout_qq_group").isEnabled());
        assertFalse(view(cs, "rlayout_qq").isEnabled());
    }

    // bind_cellphone 1 and no phone opens BindMobileDialog; the bound phone then lets forgot password set a new one
    @Test
    public void bindPhoneThenForgotPassword() {
        String phone = "13900000002";
        server.addAccount("bob", "old1");
        // Requiring phone binding for an account without a phone stops the login with a toast and
        // opens the bind dialog.
        MasterAPI.getInstance().getConfigInfo().setBind_cellphone("1");
        login = openLogin();
        submit("bob", "old1");
        toast("为了您的账号安全,需要绑定手机才能进入游戏!");
        Dialog bind = latestDialog();
        tap(bind, "tv_send_code");
        // Sending a code with an empty phone field only shows a prompt.
        toast("请输入手机号");
        type(bind, "et_bind_phone", phone);
        tap(bind, "tv_send_code");
        toast("验证码发送成功，请注意查收");
        // The code is read from what the test server sent to that phone.
        type(bind, "et_bind_code", server.lastSmsCode(phone));
        tap(bind, "btn_bind_mobile");
        toast("绑定成功");
        assertFalse(bind.isShowing());

        Dialog fp = cantLogin("tv_forget_password");
        // The forgot-password form needs a captcha answer, so the test waits until the captcha
        // image is visible.
        assertTrue(waitFor(() -> view(fp, "img_answer").getVisibility() == View.VISIBLE, 10000));
        type(fp, "et_account", "bob");
        type(fp, "et_answer", server.lastCaptcha());
        tap(fp, "btn_code");
        toast("验证码发送成功，请注意查收");
        type(fp, "et_code", server.lastSmsCode(phone));
        type(fp, "et_password", "new1");
        type(fp, "et_password_again", "new2");
        tap(fp, "btn_forget_password");
        // A mismatched new password is rejected locally and the dialog stays open.
        toast("两次密码不一致");
        type(fp, "et_password_again", "new1");
        tap(fp, "btn_forget_password");
        assertTrue(waitFor(() -> !fp.isShowing(), 10000));
        // Once the form closes, the new password logs in.
        submit("bob", "new1");
        loggedIn("bob");
    }

    // On a 360 dp high landscape screen the forgot-password form scrolls 确认修改 into the window; a touch there submits
    @Test
    @Config(qualifiers = "w800dp-h360dp-land-xhdpi")
    public void forgotPasswordOnLowLandscape() {
        // The screen qualifiers give a short landscape window, so the submit button starts below
        // the visible area.
        login = openLogin();
        Dialog fp = cantLogin("tv_forget_password");
        type(fp, "et_account", "bob");
        type(fp, "et_code", "123456");
        type(fp, "et_password", "new1");
        type(fp, "et_password_again", "new1");
        View btn = view(fp, "btn_forget_password");
        // Asks the dialog's scroll parent to bring the whole button into view, then lets the main
        // looper run.
        btn.requestRectangleOnScreen(new Rect(0, 0, btn.getWidth(), btn.getHeight()), true);
        idle();
        int[] at = new int[2];
        btn.getLocationInWindow(at);
        View window = fp.getWindow().getDecorView();
        // The button must lie fully inside both the window and the screen height before it is
        // touched.
        assertTrue(at[1] >= 0 && at[1] + btn.getHeight() <= Math.min(window.getHeight(), game.getResources().getDisplayMetrics().heightPixels));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sends a real down/up pair 10 px in from the button's left edge at half its height,
            // so the click passes through normal touch dispatch.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + btn.getHeight() / 2, 0));
        }
        // Success means the server saw user.get_password with step "2", the submit step; the
        // server's answer is not checked.
        assertTrue(waitFor(() -> server.lastRequest("user.get_password") != null
                && server.lastRequest("user.get_password").get("step").getAsString().equals("2"), 10000));
    }

    // Modify password: the dialog's checks and the server's wrong old password keep it open
    @Test
    public void modifyPassword() {
        server.addAccount("carol", "pw1");
        login = openLogin();
        submit("carol", "pw1");
        loggedIn("carol");
        new ModifyPasswordDialog(game).show();
        Dialog d = latestDialog();
        // Checks run in order: empty old password, empty new password, mismatch, new equal to old.
        // Only then does the server reject a wrong old password.
        tap(d, "btn_modify_password");
        toast("请输入旧密码");
        type(d, "et_old_password", "pw1");
        tap(d, "btn_modify_password");
        toast("请输入新密码");
        type(d, "et_password", "pw2");
        type(d, "et_password_again", "pw3");
        tap(d, "btn_modify_password");
        toast("两次密码不一致");
        type(d, "et_password", "pw1");
        type(d, "et_password_again", "pw1");
        tap(d, "btn_modify_password");
        toast("新密码不能与旧密码相同");
        type(d, "et_old_password", "bad");
        type(d, "et_password", "pw2");
        type(d, "et_password_again", "pw2");
        tap(d, "btn_modify_password");
        toast("原密码错误");
        // A server refusal leaves the dialog open.
        assertTrue(d.isShowing());
    }

    // Login-time real name: SDK_IDCARD_VERIFY 1 and no ID opens AccSecurityDialog; once verified the login goes through
    @Test
    public void realNameAtLogin() {
        server.addAccount("dave", "pw");
        // Setting mIsIdcardVerify to 1 makes login require real-name verification for an account
        // without an ID.
        MasterAPI.getInstance().mIsIdcardVerify = 1;
        login = openLogin();
        submit("dave", "pw");
        toast("必须实名认证，才能正常登录游戏");
        Dialog rn = latestDialog();
        // The blocked login prints no login line.
        assertFalse(game.printed("login:"));
        type(rn, "et_real_name", "张三");
        type(rn, "et_id_card", "12345");
        tap(rn, "btn_acc_security");
        // A 5-character ID is rejected locally; the 18-character one below is sent and accepted.
        toast("身份证号码格式错误");
        type(rn, "et_id_card", "110101199001011234");
        tap(rn, "btn_acc_security");
        assertTrue(waitFor(() -> !rn.isShowing(), 10000));
        tap(login, "btn_login_login");
        loggedIn("dave");
        // After verification, a repeated login succeeds and MasterAPI records is_real_auth.
        assertTrue(MasterAPI.getInstance().is_real_auth);
    }
}
