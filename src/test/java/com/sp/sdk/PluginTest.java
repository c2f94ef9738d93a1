/*
 * Runs the SP login inside the aggregator host and checks the codes that the host's init callback
 * receives. startHost turns each callback into a "host: code msg" line in game.results. host()
 * waits for such a line and returns all of them in order. spLogin opens the SP dialog through
 * SDKUser, quick-registers and logs in, so it relies on startHost having run first.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.widget.EditText;

import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;
import com.sp.example.Player;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.view.SPLogin;
import com.sp.stub.server.SPStandInServer;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static com.sp.example.Player.latestDialog;
import static com.sp.example.Player.tap;
import static com.sp.example.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The aggregator host loads the plug-in; the plug-in's api_url (asset) names the stand-in on port 18080. */
public class PluginTest extends GameTestBase {

    @Override
    protected int serverPort() {
        return 18080;
    }

    @Before
    public void startHost() {
        // Each host callback becomes a line starting "host: ", which host() filters on.
        SDKCentral.init(game, (code, msg) -> game.results.add("host: " + code + " " + msg));
    }

    private List<String> host() {
        // Fails if no host line appears within 10000 ms. Otherwise get(0) is the first callback
        // received.
        assertTrue(waitFor(() -> game.printed("host: "), 10000));
        return game.results.stream().filter(l -> l.startsWith("host: ")).collect(Collectors.toList());
    }

    private void spLogin() {
        SDKUser.getInstance().login();
        // The login dialog is taken as the latest dialog, once it is an SPLogin and is showing.
        assertTrue(waitFor(() -> latestDialog() instanceof SPLogin && latestDialog().isShowing(), 5000));
        Dialog login = latestDialog();
        tap(login, "quick_register");
        // Quick register fills the user name asynchronously, so login is tapped only once the
        // field has text.
        assertTrue(waitFor(() -> Player.<EditText>view(login, "et_login_username").length() > 0, 10000));
        tap(login, "btn_login_login");
    }

    /** Plug-in login: SP login, user.login_by_union, game.info, the host gets 200 with the download URL; logout gives 300. */
    @Test
    public void loginVerifiesThroughAggregatorThenLogout() {
        spLogin();
        assertEquals("host: 200 " + server.baseUrl() + "/download/game_1001.apk", host().get(0));
        List<String> actions = server.actions();
        // Checks the order by first occurrence: combine.login before user.login_by_union before
        // game.info.
        assertTrue(actions.toString(), actions.indexOf("combine.login") < actions.indexOf("user.login_by_union")
                && actions.indexOf("user.login_by_union") < actions.indexOf("game.info"));
        assertTrue(SDKUser.getInstance().isLogin());

        SDKUser.getInstance().logout();
        assertTrue(waitFor(() -> game.printed("host: 300"), 5000));
        assertFalse(SDKUser.getInstance().isLogin());
        // After logout the SP user name is the empty string.
        assertEquals("", MasterAPI.getInstance().getUsername());
    }

    /** Refusals give 201: the aggregator does not know the SP token (another SP server issued it); a cancelled SP login. */
    @Test
    public void refusedVerificationReports201() {
        // A second SP server, read back through baseUrl(), issues the token, so the main server
        // that answers user.login_by_union does not know it.
        SPStandInServer sp = new SPStandInServer(0);
        sp.start();
        try {
            MainSDK.getSdkBaseConfig().put("SDK_BASE_URL", sp.baseUrl());
            // initUrl runs after SDK_BASE_URL changes so that later requests use the new base.
            MasterAPI.getInstance().initUrl();
            spLogin();
            assertEquals("host: 201 登陆验证失败", host().get(0));
            assertTrue(sp.actions().contains("combine.login") && server.actions().contains("user.login_by_union"));
            assertFalse(server.actions().contains("game.info") || SDKUser.getInstance().isLogin());
        } finally {
            // Stopped in finally so the second server does not outlive a failed assertion.
            sp.stop();
        }
        // Results are cleared so host().get(0) is the cancel callback and not the earlier 201.
        game.results.clear();
        SDKUser.getInstance().login();
        // Pressing back on the login dialog cancels it; the host then gets 201 with the message
        // LOGIN_FALIED.
        latestDialog().onBackPressed();
        assertEquals("host: 201 LOGIN_FALIED", host().get(0));
    }
}
