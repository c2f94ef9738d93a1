/*
 * Runs the H5 login and pay pages under Robolectric. The game's login or pay starts
 * SPWebviewActivity, and the test builds that activity from the captured intent. It then calls the
 * page's "spsdk" JavaScript bridge directly and reads the last script the WebView evaluated to see
 * the result returned to the page. configureServer installs a Google WebView package for each test
 * whose name does not start with "native", sets config native to "0" and adds h5user.
 * nativeOrH5Choice installs versions of com.android.webview itself and restarts the game so init
 * reads the changes.
 */
package com.sp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sp.example.GameActivity;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.logic.Constant;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.sp.example.Player.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends GameTestBase {
    /**
     * The login data a page would send. method_name names the page function that receives the
     * result, here onLogin.
     */
    private static final String LOGIN = "{\"username\":\"h5user\",\"password\":\"pw123456\",\"method_name\":\"onLogin\"}";
    /**
     * Holds the running test's name so configureServer can vary its setup per test.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void configureServer() {
        if (!name.getMethodName().startsWith("native")) {
            install("com.google.android.webview", 1);
        }
        server.config().addProperty("native", "0");
        server.addAccount("h5user", "pw123456");
    }

    /**
     * Registers a package with the given long version code in Robolectric's package manager, so
     * the SDK's WebView check finds it installed.
     */
    private void install(String pkg, long version) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.setLongVersionCode(version);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    private Intent started() {
        Intent[] i = new Intent[1];
        // The array slot lets the lambda keep what it polled. getNextStartedActivity removes each
        // intent it returns, so this gives the first activity started since the last call.
        assertTrue(waitFor(() -> (i[0] = shadowOf(game).getNextStartedActivity()) != null, 10000));
        return i[0];
    }

    private SPWebviewActivity openLoginPage() {
        // The native status must be 0 before login for the login to open the H5 page.
        assertTrue(waitFor(() -> MasterAPI.getInstance().getNativeStatus() == 0, 5000));
        game.login();
        Intent i = started();
        assertEquals(Constant.LOGIN_H5, i.getStringExtra(SPWebviewActivity.EXTRA_URL));
        return Robolectric.buildActivity(SPWebviewActivity.class, i).setup().get();
    }

    private static WebView web(Activity a) {
        // The WebView is taken as the first child of the content view; the bridge and script
        // lookups depend on that layout.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static SPWebviewActivity.JsBridge js(Activity a) {
        return (SPWebviewActivity.JsBridge) shadowOf(web(a)).getJavascriptInterface("spsdk");
    }

    private static boolean called(Activity a, String fn) {
        String s = shadowOf(web(a)).getLastEvaluatedJavascript();
        // True when the last evaluated script is a call to fn, such as onLogin(...).
        return s != null && s.startsWith(fn + "(");
    }

    private static int jsStatus(Activity a) throws Exception {
        String s = shadowOf(web(a)).getLastEvaluatedJavascript();
        // Takes the text between the first "(" and the final ")", reads it as a JSON string
        // literal, then parses that string as JSON. For example, onLogin("{\"status\":0}") gives
        // 0.
        String arg = (String) new JSONTokener(s.substring(s.indexOf('(') + 1, s.length() - 1)).nextValue();
        return new JSONObject(arg).getInt("status");
    }

    // H5 login page: close reports the login cancelled; bridge calls reach LoginModel, results go to the page's function, a login completes the game's login
    @Test
    public void h5LoginPage() throws Exception {
        SPWebviewActivity page = openLoginPage();
        // close() must report status 404 to the game and finish the page.
        js(page).close();
        assertTrue(waitFor(() -> game.printed("login: status=404"), 5000));
        assertTrue(page.isFinishing());

        SPWebviewActivity p = openLoginPage();
        // A registration result returns through the page function named in method_name, and a new
        // account gives status 0.
        js(p).register("{\"username\":\"h5new\",\"password\":\"pw654321\",\"method_name\":\"onReg\"}");
        assertTrue(waitFor(() -> called(p, "onReg"), 10000));
        assertEquals(0, jsStatus(p));
        // A wrong password gives a non-zero status and leaves the page open; only the successful
        // login below finishes it.
        js(p).login(LOGIN.replace("pw123456", "wrong1"));
        assertTrue(waitFor(() -> called(p, "onLogin"), 10000));
        assertNotEquals(0, jsStatus(p));
        assertFalse(p.isFinishing());
        js(p).login(LOGIN);
        assertTrue(waitFor(() -> game.printed("login: status=1 username=h5user"), 10000));
        assertEquals(0, jsStatus(p));
        assertTrue(p.isFinishing());
    }

    // H5 page file chooser: the picked file's result (51426) returns to the page's callback
    @Test
    public void h5FileChooser() {
        SPWebviewActivity p = openLoginPage();
        Uri[][] got = new Uri[1][];
        // onShowFileChooser must return true to take the request. The lambda stores the Uris
        // handed back to the page.
        assertTrue(shadowOf(web(p)).getWebChromeClient().onShowFileChooser(web(p), v -> got[0] = v, new Chooser()));
        ShadowActivity.IntentForResult r = shadowOf(p).getNextStartedActivityForResult();
        // The result must be delivered with the same request code that the page used when starting
        // the chooser.
        assertEquals(51426, r.requestCode);
        Uri uri = Uri.parse("content://files/photo.png");
        // RESULT_OK with the Uri as data must reach the callback as a one-element array.
        shadowOf(p).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(waitFor(() -> got[0] != null, 5000));
        assertArrayEquals(new Uri[]{uri}, got[0]);
    }

    // H5 login only with config native "0" and a WebView that supports it (Google's, or com.android.webview from 266108650)
    @Test
    public void nativeOrH5Choice() {
        // This test's name starts with "native", so no Google WebView is installed and the first
        // login stays native.
        assertFalse(loginOpensH5(false));
        install("com.android.webview", 266108649L);
        // Each later check restarts the game so that a fresh init sees the installed package and
        // the changed config.
        assertFalse(loginOpensH5(true));
        install("com.android.webview", 266108650L);
        assertTrue(loginOpensH5(true));
        server.config().addProperty("native", "1");
        assertFalse(loginOpensH5(true));
    }

    private boolean loginOpensH5(boolean restart) {
        if (restart) {
            // The old config object is kept so the wait can tell when the new init has replaced
            // it.
            ConfigInfo old = MasterAPI.getInstance().getConfigInfo();
            // Replaces the test's game activity, so later uses of game refer to the new one.
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            assertTrue(waitFor(() -> MasterAPI.getInstance().getConfigInfo() != old, 10000));
        }
        game.login();
        // No started activity, or one without the H5 login URL, counts as a native login.
        Intent i = shadowOf(game).getNextStartedActivity();
        return i != null && Constant.LOGIN_H5.equals(i.getStringExtra(SPWebviewActivity.EXTRA_URL));
    }

    // Third-party pay page: with the pay switch on, pay posts the pay.submit order to the pay URL
    @Test
    public void payPage() throws Exception {
        // Logs in through the H5 bridge so the pay order carries h5user.
        js(openLoginPage()).login(LOGIN);
        assertTrue(waitFor(() -> game.printed("login: status=1"), 10000));
        // The test expects the first role value, 7, to appear as _sid in the order.
        game.setGameData("7", "hero", "10", 1);
        server.setPaySwitch(true);
        // With the pay switch on, pay starts a web page with EXTRA_FLAG 1, the pay URL for game
        // 1001 and the order as POST data.
        game.pay("gems", "6", "cp-order-9");
        Intent i = started();
        assertEquals(1, i.getIntExtra(SPWebviewActivity.EXTRA_FLAG, 0));
        assertEquals(Constant.BASE_URL + "?game_id=1001", i.getStringExtra(SPWebviewActivity.EXTRA_URL));
        // The POST data is JSON whose data field is itself a JSON string holding the pay.submit
        // order.
        JSONObject order = new JSONObject(new JSONObject(i.getStringExtra(SPWebviewActivity.EXTRA_POST_DATA)).getString("data"));
        assertEquals("pay.submit", order.getString("action"));
        assertEquals("h5user gems 6 cp-order-9 7", order.getString("username") + " " + order.getString("product") + " "
                + order.getString("amount") + " " + order.getString("extra") + " " + order.getString("_sid"));
        Activity page = Robolectric.buildActivity(SPWebviewActivity.class, i).setup().get();
        // The test expects the pay page not to load any URL by a plain load.
        assertNull(shadowOf(web(page)).getLastLoadedUrl());
    }

    /**
     * File-chooser parameters asking to open one image, with no capture, title or filename hint.
     */
    static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        }
    }
}
