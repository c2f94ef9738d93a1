package com.sp.sdk;

import android.app.Dialog;
import android.widget.EditText;

import com.sp.example.GameActivity;
import com.sp.example.Player;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.stub.server.SPStandInServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.sp.example.Player.latestDialog;
import static com.sp.example.Player.tap;
import static com.sp.example.Player.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-in server on a free loopback port, points the SDK at it through the SDK_BASE_URL setting, and
 * starts the example game, which initialises the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected SPStandInServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startGame() {
        server = new SPStandInServer(serverPort());
        server.start();
        configureServer();
        OkHttp.cleanCookie();
        // The login system comes from the server's config, not from a file an earlier test left.
        new File(FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json").delete();
        MainSDK.getSdkBaseConfig().put("SDK_BASE_URL", server.baseUrl());
        final ConfigInfo before = MasterAPI.getInstance().getConfigInfo();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        assertTrue(waitFor(() -> game.printed("init:") && MasterAPI.getInstance().getConfigInfo() != before, 10000));
    }

    /** The stand-in's port: any free one. */
    protected int serverPort() {
        return 0;
    }

    /** Changes the server's state before the game starts. */
    protected void configureServer() {
    }

    @After
    public void stopServer() {
        MasterAPI.getInstance().logout();
        server.stop();
    }

    /** Opens the SP login screen from the game's login call. */
    protected Dialog openLogin() {
        game.login();
        assertTrue(waitFor(() -> latestDialog() != null && latestDialog().isShowing(), 5000));
        return latestDialog();
    }

    /** One-tap register on the login screen, then log in with the filled-in account; returns the username. */
    protected String registerAndLogin() {
        final Dialog login = openLogin();
        tap(login, "quick_register");
        assertTrue(waitFor(() -> Player.<EditText>view(login, "et_login_username").length() > 0, 10000));
        String username = Player.<EditText>view(login, "et_login_username").getText().toString();
        tap(login, "btn_login_login");
        assertTrue(waitFor(() -> game.printed("login: status=1"), 10000));
        return username;
    }
}
