/*
 * Drives one full player session end to end: the server starts with a forced update and a live
 * notice, GameActivity is built, its SDK calls are made in a fixed order, and Player taps and
 * types into each dialog the SDK shows. Each step waits on a line GameActivity printed, on the
 * latest dialog, or on an activity the game started. Later steps rely on state that earlier ones
 * left behind, such as the account registered at the login screen and the password changed in the
 * user centre. windowView finds the float button and notice by searching every window the window
 * manager holds. The server is stopped whatever happens.
 */
package com.sp.example;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gm88.gmcore.core.SDKCallBackListener;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.stub.server.SPStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import static com.sp.example.Player.latestDialog;
import static com.sp.example.Player.tap;
import static com.sp.example.Player.type;
import static com.sp.example.Player.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's session with the short game, run under Robolectric against the stand-in server on its default
 * loopback address (the one the assets name).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplePlay {

    @Test
    public void play() {
        SPStandInServer server = new SPStandInServer(18080);
        server.start();
        try {
            // The server offers a newer game version (forced, 1.5 MiB) and has a scrolling notice running.
            server.setApkBytes(new byte[3 * 512 * 1024]);
            // Setting latest_version to 2 and force_update to true in the served config is what
            // brings up the update dialog awaited below.
            server.config().getAsJsonObject("version_control").addProperty("latest_version", "2");
            server.config().getAsJsonObject("version_control").addProperty("force_update", true);
            // Times are in epoch seconds, so the notice runs from one minute ago to one hour ahead
            // and is already active when the float window appears.
            long now = System.currentTimeMillis() / 1000;
            server.setNotice(1, now - 60, now + 3600, 1, "停服维护公告: 今晚 23:00 维护一小时", server.baseUrl() + "/h5/service");
            final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Init counts as done only once the init callback has printed and MasterAPI reports
            // login system 1, and the config printed next is read after that point.
            waitFor(() -> game.printed("init:") && MasterAPI.getInstance().getLoginSys() == 1, 10000);
            ConfigInfo config = MasterAPI.getInstance().getConfigInfo();
            game.print("config: login_swift=" + config.getLogin_swift() + " buoy=" + config.getBuoy()
                    + " native=" + config.getNativeX() + " anti_addiction=" + config.getAnti_addiction()
                    + " login system=" + MasterAPI.getInstance().getLoginSys());

            // The update dialog: install now, on mobile data too; the APK comes down from the server, its progress shown.
            waitFor(() -> latestDialog() instanceof MainDialog && latestDialog().isShowing(), 5000);
            game.print("update dialog: " + Player.<TextView>view(latestDialog(), "tv_main_dialog_tip").getText());
            // The first confirm accepts the update, and the second confirms the next dialog that
            // tap raised.
            tap(latestDialog(), "btn_main_dialog_confirm");
            tap(latestDialog(), "btn_main_dialog_confirm");
            // peek leaves the started intent queued, and getNextStartedActivity below removes it,
            // so the later wait for the pay page sees a new intent rather than this install one.
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 10000);
            // The file length can be compared with the 1,572,864 bytes served above, and the
            // install intent's MIME type is printed.
            game.print("update downloaded: " + new File(game.getCacheDir(), "game.apk").length() + " bytes, install: "
                    + shadowOf(game).getNextStartedActivity().getType() + ", dialog: "
                    + Player.<TextView>view(latestDialog(), "tv_loading_text").getText());

            // The SP login screen: one-tap register, then log in with the account it filled in.
            game.login();
            waitFor(() -> latestDialog() != null && latestDialog().isShowing(), 5000);
            // Kept so that the host login later can wait for a dialog other than this one.
            Dialog login = latestDialog();
            tap(login, "quick_register");
            // Quick register counts as finished once it has filled the username field, which the
            // login tap then uses.
            waitFor(() -> Player.<android.widget.EditText>view(login, "et_login_username").length() > 0, 10000);
            tap(login, "btn_login_login");
            waitFor(() -> game.printed("login:"), 10000);
            // The notice view appears only after login, in its own window, so it is polled through
            // windowView.
            waitFor(() -> windowView(game, "auto_scroll_text") != null, 5000);
            game.print("float button shown: " + (windowView(game, "ll_float_main_btn") != null)
                    + ", scrolling notice: " + ((TextView) windowView(game, "auto_scroll_text")).getText());

            game.setGameData("1", "hero", "10", 1);
            game.pay("gems", "6", "cp-order-1");
            waitFor(() -> game.printed("pay:"), 10000);
            // With the pay switch off, the first order ends in the pay callback. Switching it on
            // makes the second order start an activity, whose url extra is printed.
            server.setPaySwitch(true);
            game.pay("gems", "30", "cp-order-2");
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 10000);
            game.print("pay page: " + shadowOf(game).getNextStartedActivity().getStringExtra(SPWebviewActivity.EXTRA_URL));

            game.certificationInfo();
            waitFor(() -> game.printed("certification info:"), 10000);
            game.showCertification();
            // showCertification shows its dialog at once, so the latest dialog is taken without
            // waiting.
            Dialog realName = latestDialog();
            type(realName, "et_real_name", "张三");
            type(realName, "et_id_card", "110101199001011234");
            tap(realName, "btn_acc_security");
            waitFor(() -> game.printed("certification:"), 10000);

            game.exitGame();
            tap(latestDialog(), "btn_main_dialog_confirm");

            // The float button's user centre: change the password there; the page closes and the game is logged out.
            View floatButton = windowView(game, "ll_float_main_btn").getRootView();
            floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            // The intent that the tap started is turned into a real activity, so that its WebView
            // and bridge exist.
            SPWebviewActivity page = Robolectric.buildActivity(SPWebviewActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup().get();
            // setContentView put the WebView straight into android.R.id.content, so it is child 0.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            ((SPWebviewActivity.JsBridge) shadowOf(web).getJavascriptInterface("spsdk")).openModifyPassword();
            // openModifyPassword posts the dialog to the UI thread, so the looper must run before
            // the latest dialog is read.
            Player.idle();
            String username = MasterAPI.getInstance().getUsername();
            Dialog modify = latestDialog();
            // The old password is the one the SDK stored for this username.
            type(modify, "et_old_password", CommonUtil.getLoginAccount(username).getPassword());
            type(modify, "et_password", "newpass66");
            type(modify, "et_password_again", "newpass66");
            tap(modify, "btn_modify_password");
            // Success shows in two places: the game's logout listener prints, and the page
            // finishes.
            waitFor(() -> game.printed("logout") && page.isFinishing(), 10000);
            game.print("user centre: password changed, page closed: " + page.isFinishing());

            // The aggregator host loads the plug-in: SP login with the new password, union verification, game
            // info; then logout.
            SDKCentral.init(game, new SDKCallBackListener() {
                @Override
                public void onCallBack(int code, String msg) {
                    game.print("host callback: " + code + " " + msg);
                }
            });
            SDKUser.getInstance().login();
            // A new showing dialog, not the earlier login one, marks the host's login screen.
            waitFor(() -> latestDialog() != login && latestDialog().isShowing(), 5000);
            type(latestDialog(), "et_login_username", username);
            type(latestDialog(), "et_login_password", "newpass66");
            tap(latestDialog(), "btn_login_login");
            // printed matches by prefix, so any code whose digits start with 20 ends this wait.
            waitFor(() -> game.printed("host callback: 20"), 20000);
            SDKUser.getInstance().logout();
            waitFor(() -> game.printed("host callback: 300"), 5000);
            System.out.println("[server] actions: " + server.actions());
        } finally {
            // Stopping in finally frees the port even when a step throws.
            server.stop();
        }
    }

    /** A view the SDK put into the game's window (float button, scrolling notice), by id name. */
    private static View windowView(GameActivity game, String idName) {
        // Robolectric's window manager shadow keeps every view added to a window, including the
        // float button and notice windows outside the activity's content.
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.getWindowManager());
        for (View view : windowManager.getViews()) {
            // The id is resolved from its name through the SDK resources and looked for in each
            // window's tree in turn.
            View found = view.findViewById(XResourceUtil.getId(game, idName));
            if (found != null) {
                return found;
            }
        }
        // Null until the SDK has added the view, so callers poll this inside waitFor.
        return null;
    }
}
