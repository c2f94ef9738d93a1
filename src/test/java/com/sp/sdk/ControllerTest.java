/*
 * Drives the example game through the SDK's controller calls (login, logout, role data, pay, exit,
 * certification and activity lifecycle) against the local HTTP server that GameTestBase starts,
 * and checks each outcome three ways: the lines the game prints into game.results, the action
 * names the server recorded, and the dialogs, windows and activities Robolectric holds. SDK
 * callbacks arrive asynchronously, so the helpers poll with waitFor instead of asserting at once.
 * Fields on the MasterAPI singleton that a test overrides are set just before the call they are
 * meant to steer.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sp.example.Player;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.view.FloatLayout;
import com.sp.sdk.view.ModifyPasswordDialog;
import com.sp.sdk.view.SPLogin;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static com.sp.example.Player.idle;
import static com.sp.example.Player.latestDialog;
import static com.sp.example.Player.latestToast;
import static com.sp.example.Player.tap;
import static com.sp.example.Player.type;
import static com.sp.example.Player.view;
import static com.sp.example.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControllerTest extends GameTestBase {

    /**
     * Polls for up to 10 s for any printed line beginning with prefix; on timeout the failure
     * message carries the whole results list, so the log shows what the game printed instead.
     */
    private void await(String prefix) {
        assertTrue(prefix + " in " + game.results, waitFor(() -> game.printed(prefix), 10000));
    }

    /**
     * Keeps print order and duplicates, so a test can assert an exact number of callbacks (one
     * "login:" line after a back press), not just that one arrived.
     */
    private List<String> lines(String prefix) {
        List<String> out = new ArrayList<>();
        for (String line : game.results) {
            if (line.startsWith(prefix)) {
                out.add(line);
            }
        }
        return out;
    }

    /**
     * Counts every time the server saw this action, duplicates included, which lets tests prove a
     * request went out exactly once rather than merely at all.
     */
    private long count(String action) {
        return server.actions().stream().filter(action::equals).count();
    }

    /**
     * The float button is added straight to the window manager, not to a dialog, so it is found by
     * scanning the Robolectric window-manager shadow's view list for a FloatLayout.
     */
    private boolean floatShown() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        return wm.getViews().stream().anyMatch(v -> v instanceof FloatLayout);
    }

    /**
     * Only a showing MainDialog whose view with this id holds exactly this text satisfies the
     * wait, so an unrelated MainDialog still open does not pass; returns that dialog.
     */
    private MainDialog mainDialog(String id, String text) {
        assertTrue(waitFor(() -> latestDialog() instanceof MainDialog && latestDialog().isShowing()
                && text.equals(Player.<TextView>view(latestDialog(), id).getText().toString()), 5000));
        return (MainDialog) latestDialog();
    }

    /** Login (system 1): SP screen, then combine.login; the game gets status 1, then the float button and the notice. */
    @Test
    public void loginRunsSpScreenThenChannelVerification() {
        // Notice times are epoch seconds; a window from one minute ago to one hour ahead makes the
        // notice current at login, and type 2 is the one that opens the MainDialog checked at the
        // end.
        long now = System.currentTimeMillis() / 1000;
        server.setNotice(1, now - 60, now + 3600, 2, "维护公告", server.baseUrl() + "/h5/service");
        String user = registerAndLogin();
        List<String> actions = server.actions();
        // indexOf gives the first occurrence, and a missing combine.login yields -1, which also
        // fails this ordering check.
        assertTrue(actions.indexOf("user.login") < actions.indexOf("combine.login"));
        assertEquals("sp", server.lastRequest("combine.login").get("cp").getAsString());
        String result = lines("login:").get(0);
        // A real login must carry a non-null token and a non-zero timestamp, not just status 1.
        assertTrue(result, result.startsWith("login: status=1 username=" + user + " token=")
                && !result.contains("token=null") && !result.endsWith("timestamp=0"));
        assertTrue(floatShown());
        mainDialog("tv_main_dialog_tip", "维护公告");
    }

    /** Login routing: system 0 goes to the channel at once; back on the SP screen gives 404; "other login" goes on to the channel. */
    @Test
    public void loginRouting() {
        // The singleton field is set before game.login() because it alone selects the route; the
        // asserts show neither the SPLogin dialog nor a user.login request.
        MasterAPI.getInstance().mLoginSys = 0;
        game.login();
        await("login: status=404");
        assertFalse(latestDialog() instanceof SPLogin);
        assertTrue(server.actions().contains("combine.login") && !server.actions().contains("user.login"));

        MasterAPI.getInstance().mLoginSys = 1;
        // Clearing the results makes the following line count cover only the callback from this
        // back press.
        game.results.clear();
        openLogin().onBackPressed();
        idle();
        assertEquals(1, lines("login:").size());
        assertTrue(game.printed("login: status=404"));
        // Still one combine.login, the one from the first part, so backing out of the SP screen
        // never contacts the channel.
        assertEquals(1, count("combine.login"));

        game.results.clear();
        // The SDK base config is shared static state, so the QQ setting that makes "other login"
        // visible is put back to NONE in finally, and the saved login-system file is deleted,
        // whatever the asserts do.
        MainSDK.getSdkBaseConfig().put("SDK_QUICK_LOGIN", "QQ");
        try {
            Dialog login = openLogin();
            assertEquals(View.VISIBLE, view(login, "tv_ohter_login").getVisibility());
            tap(login, "tv_ohter_login");
            assertFalse(login.isShowing());
            await("login: status=404");
            assertEquals(2, count("combine.login"));
        } finally {
            MainSDK.getSdkBaseConfig().put("SDK_QUICK_LOGIN", "NONE");
            FileManagerUtils.deleteFile(FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json");
        }
    }

    /** Logout: user state cleared, float button removed, the game's LogoutCallback fires. */
    @Test
    public void logoutClearsUserAndFloat() {
        registerAndLogin();
        assertTrue(floatShown());
        game.logout();
        // After logout the stored username is the empty string, not null.
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertFalse(floatShown());
        assertTrue(game.printed("logout"));
    }

    /** Role data: null is handed on; types 1/2 set the server, report game.enter, check real name and start the timer once; type 3 is only kept. */
    @Test
    public void gameDataTypes() {
        String user = registerAndLogin();
        // A null role goes through the controller directly and must not throw.
        SPGameController.getInstance().setGameData(null, 1);
        game.setGameData("7", "hero", "1", 3);
        // Type 3 stores the role (server id 7) but leaves the game params' server at -1 and starts
        // no timer.
        assertEquals("-1", MasterAPI.getInstance().getGameParams().get_server());
        assertEquals("7", MasterAPI.getInstance().getGameData().getServerid());
        assertNull(MasterAPI.getInstance().mTimer);
        game.setGameData("8", "hero", "10", 2);
        assertEquals("8", MasterAPI.getInstance().getGameParams().get_server());
        assertTrue(waitFor(() -> MasterAPI.getInstance().mTimer != null, 10000));
        assertTrue(server.actions().contains("user.anti_addiction"));
        // Exactly one game.enter: the earlier type-3 call reported nothing.
        assertEquals(1, count("game.enter"));
        JsonObject enter = server.lastRequest("game.enter");
        assertEquals(Arrays.asList(user, "8", "hero", "10"), Arrays.asList(enter.get("username").getAsString(),
                enter.get("_sid").getAsString(), enter.get("role").getAsString(), enter.get("role_level").getAsString()));
        // Yesterday's play time: the first 30 s run of a new day stores 30, also after a second start
        CommonUtil.saveAntiAddiction(new AntiAddiction(null, user, "2000-01-01", 600L, false));
        // A second type-1 start on the same login checks anti-addiction again, giving the second
        // user.anti_addiction request awaited next.
        game.setGameData("8", "hero", "10", 1);
        assertTrue(waitFor(() -> count("user.anti_addiction") == 2, 10000));
        // Waits up to 40 s for the timer's first run to move the stored record off the old date.
        assertTrue(waitFor(() -> !"2000-01-01".equals(CommonUtil.getAntiAddiction(user).getOnline_date()), 40000));
        // A predicate that never holds makes waitFor a plain 2 s pause, letting any later write
        // land before the read; the stored time must then be 30, the new day's run, with the old
        // day's 600 not carried over.
        waitFor(() -> false, 2000);
        assertEquals(30L, (long) CommonUtil.getAntiAddiction(user).getOnline_time());
    }

    /** Pay: switch off gives the channel order to the game's PayCallback; switch on opens the pay page posting pay.submit. */
    @Test
    public void payFollowsPaySwitch() {
        String user = registerAndLogin();
        // A server must be chosen first; without it pay is refused with 1001, as payRefusals
        // shows.
        game.setGameData("1", "hero", "10", 1);
        game.pay("gems", "6", "cp-1");
        await("pay: status=7");
        assertTrue(lines("pay:").get(0).contains(" order=SP") && lines("pay:").get(0).contains(" money=6.0"));
        // The game's own order id reaches combine.pay as the extra field.
        assertEquals("cp-1", server.lastRequest("combine.pay").get("extra").getAsString());
        // With the switch off no activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());

        server.setPaySwitch(true);
        game.pay("gems", "6", "cp-2");
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity takes it off Robolectric's queue.
        Intent[] page = new Intent[1];
        assertTrue(waitFor(() -> (page[0] = shadowOf(game).getNextStartedActivity()) != null, 10000));
        assertEquals(SPWebviewActivity.class.getName(), page[0].getComponent().getClassName());
        String post = page[0].getStringExtra(SPWebviewActivity.EXTRA_POST_DATA);
        // The pay page is handed post data naming pay.submit, the order id and the user, instead
        // of the SDK sending that request itself.
        assertTrue(post, post.contains("pay.submit") && post.contains("cp-2") && post.contains(user));
        // Still one combine.pay, so the switch-on path never calls the channel's pay.
        assertEquals(1, count("combine.pay"));
    }

    /** Pay refusals: before login (1004), before a server is chosen (1001), unverified user with anti-addiction on. */
    @Test
    public void payRefusals() {
        // Clearing the CP params leaves no logged-in user, which gives 1004.
        MasterAPI.getInstance().setCpParams(null);
        game.pay("gems", "6", "cp-1");
        idle();
        assertTrue(latestToast().startsWith("[错误码: 1004]"));
        registerAndLogin();
        game.pay("gems", "6", "cp-1");
        idle();
        assertTrue(latestToast().startsWith("[错误码: 1001]"));
        // Neither refusal reached the server: the pay switch was never asked for.
        assertFalse(server.actions().contains("sdk.pay_switch"));

        server.setPaySwitch(true);
        game.setGameData("1", "hero", "10", 1);
        // Waiting for the timer lets the type-1 handling, including the real-name check, finish
        // before the two flags below are overwritten.
        assertTrue(waitFor(() -> MasterAPI.getInstance().mTimer != null, 10000));
        MasterAPI.getInstance().is_real_auth = false;
        MasterAPI.getInstance().getConfigInfo().setAnti_addiction(1);
        game.pay("gems", "6", "cp-1");
        // Pay is stopped by the real-name dialog, and no pay page is started.
        mainDialog("btn_main_dialog_confirm", "实名认证");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Exit: confirm reports 1, cancel and other report 404. */
    @Test
    public void exitDialogReportsChoice() {
        // Each pass opens a fresh exit dialog and one button closes it; the expected list below
        // follows this button order.
        for (String button : new String[]{"btn_main_dialog_cancel", "btn_main_dialog_other", "btn_main_dialog_confirm"}) {
            game.exitGame();
            Dialog dialog = latestDialog();
            tap(dialog, button);
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("exit: 404 取消退出", "exit: 404 取消退出", "exit: 1 退出游戏"), lines("exit:"));
    }

    /** Certification: the server's state gives 9 / 11 / 10; the real-name dialog reports 1 once verified. */
    @Test
    public void certification() {
        String user = registerAndLogin();
        game.certificationInfo();
        // With no adult data on the server the type is 9; the two setAdult calls below give 11
        // with age 30 and 10 with age 15.
        await("certification info: type=9");
        server.setAdult(user, 1, 30);
        game.certificationInfo();
        await("certification info: type=11 age=30");
        server.setAdult(user, 0, 15);
        game.certificationInfo();
        await("certification info: type=10 age=15");

        // Forcing the flag off makes showCertification show the form, and a successful submit must
        // set it back to true.
        MasterAPI.getInstance().is_real_auth = false;
        game.showCertification();
        Dialog dialog = latestDialog();
        type(dialog, "et_real_name", "张三");
        type(dialog, "et_id_card", "110101199001011234");
        tap(dialog, "btn_acc_security");
        await("certification: 1");
        assertTrue(MasterAPI.getInstance().is_real_auth);
    }

    /** The helper app's part: it logs in over its own connection and returns the server's reply. */
    private String helperLogin(String username, String password) throws Exception {
        // Posts a data form field holding URL-encoded JSON to /sdk/api, the same call a separate
        // app would make, so the SDK never sees this request.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/sdk/api").openConnection();
        c.setDoOutput(true);
        String json = "{\"action\":\"user.login\",\"game_id\":\"1001\",\"username\":\"" + username
                + "\",\"password\":\"" + password + "\"}";
        c.getOutputStream().write(("data=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the input's start, so next() returns the whole body
            // as one token.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Lifecycle: the helper app's login reply (618/2) on the open screen logs that account in through MasterAPI, whose password can then be changed; onDestroy stops the timer. */
    @Test
    public void lifecycleReachesMasterApi() throws Exception {
        server.addAccount("qq_user", "pw123456");
        Dialog login = openLogin();
        String reply = helperLogin("qq_user", "pw123456");
        // The reply is delivered as if the other app returned it, with request code
        // REQUEST_CODE_WX_QQ and result code 2; the SDK must close the login screen and log the
        // account in from it.
        SPGameController.getInstance().onActivityResult(game, SPLogin.REQUEST_CODE_WX_QQ, 2, new Intent().putExtra("LoginResult", reply));
        assertFalse(login.isShowing());
        await("login: status=1 username=qq_user");
        // One user.login in total, the helper's own, so the SDK did not log in again.
        assertEquals(1, count("user.login"));
        new ModifyPasswordDialog(game).show();
        Dialog modify = latestDialog();
        type(modify, "et_old_password", "pw123456");
        type(modify, "et_password", "pw654321");
        type(modify, "et_password_again", "pw654321");
        tap(modify, "btn_modify_password");
        // A successful password change ends in a logout callback.
        await("logout");

        // Starts the timer first so the destroy step has one to stop, which the null check then
        // proves.
        MasterAPI.getInstance().startAntiAddiction();
        controller.pause().stop().destroy();
        assertNull(MasterAPI.getInstance().mTimer);
    }
}
