/*
 * Checks SDK start-up and the request layer against the test server. It covers what init stores
 * and writes, that device activation is sent once, that validUser reaches the server, that
 * encrypted and plain request data decode alike, and that a stopped server yields a failure
 * callback on the main thread. configureServer adds gm_qq 24680 to the server's config so the test
 * can see init copy it. count tallies server actions. send posts raw data and ignores the reply,
 * so tests read only what the server recorded.
 */
package com.sp.sdk;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.sp.example.GameActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.sp.example.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SdkInitTest extends GameTestBase {
    /**
     * The login-sys file that init writes for game 1001 under the SDK's base folder.
     */
    private static final String LOGIN_SYS = FileManagerUtils.BASE_FILE_PATH + "/sp_1001_login_sys.json";

    @Override
    protected void configureServer() {
        server.config().addProperty("gm_qq", "24680");
    }

    /**
     * Counts exact matches in the server's action log; for example, 2 means the action arrived
     * twice.
     */
    private int count(String action) {
        int n = 0;
        for (String a : server.actions()) {
            n += a.equals(action) ? 1 : 0;
        }
        return n;
    }

    /**
     * Posts the given string as the single data field. Both callbacks are empty, so the outcome is
     * judged only from the server's record.
     */
    private void send(String url, String data) {
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        OkHttp.getInstance(game).post(url, params, false, new OKHttpCallback<Object>() {
            @Override
            public void onSuccess(String resultStr, Object data) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /** Init: game params from game_config.properties, the server's config, login-sys file, database, InitCallback. */
    @Test
    public void initFillsParamsConfigLoginSysAndDatabase() throws Exception {
        assertTrue(game.printed("init: 1 初始化成功"));
        GameParams p = MasterAPI.getInstance().getGameParams();
        assertEquals("1001", p.getGameId());
        assertEquals("sp_official", p.getReferer());
        // The referer from the game params is also sent with sdk.config.
        assertEquals("sp_official", server.lastRequest("sdk.config").get("referer").getAsString());
        // The config arrives asynchronously, so this waits up to 5000 ms for gm_qq to hold the
        // value configureServer set.
        assertTrue(waitFor(() -> "24680".equals(MasterAPI.getInstance().getConfigInfo().getGm_qq()), 5000));
        JSONObject sys = new JSONObject(FileManagerUtils.readFile(LOGIN_SYS));
        assertEquals(1, sys.getInt("status"));
        assertEquals("1001", sys.getString("game_id"));
        assertTrue(game.getDatabasePath("sp_sdk.db").exists());
    }

    /** Activation: device.active is sent once; data_active stops a second init from sending it. */
    @Test
    public void deviceIsActivatedOnce() {
        // data_active set to true in the preferences marks activation as done.
        assertTrue(waitFor(() -> XPreferenceUtil.getPreference(game, "data_active", false), 5000));
        // A second activity repeats init, so sdk.config is then counted twice while device.active
        // must stay at one.
        final GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(waitFor(() -> again.printed("init: 1") && count("sdk.config") == 2, 10000));
        // The certification round trip happens after the second init, so device.active is counted
        // only after further requests have completed.
        again.certificationInfo();
        assertTrue(waitFor(() -> again.printed("certification info:"), 5000));
        assertEquals(1, count("device.active"));
    }

    /** validUser: the game's call reaches the server with its fields. */
    @Test
    public void validUserReachesServer() {
        SPGameController.getInstance().validUser("s7", 2);
        assertTrue(waitFor(() -> server.lastRequest("user.valid") != null, 5000));
        JsonObject r = server.lastRequest("user.valid");
        // validUser sends the session id as _sid and the type as valid_user_type.
        assertEquals("s7", r.get("_sid").getAsString());
        assertEquals(2, r.get("valid_user_type").getAsInt());
    }

    /** Request rule: encrypted (1) and plain (0) data decode to the same fields; without session no sessionId. */
    @Test
    public void encryptedAndPlainParamsDecodeAlike() throws Exception {
        // With a saved sessionId, ParamsGenerate adds it to requests; the constructor given false
        // leaves it out, as the t.nos check shows.
        XPreferenceUtil.savePreference(game, "sessionId", "sid-1");
        ParamsGenerate p = new ParamsGenerate(game);
        p.put("n", 5);
        // Space, +, /, = and & and non-ASCII text check that the encoding round-trips values
        // unchanged.
        p.put("s", "值 +/=&");
        p.put("o", new JSONObject().put("k", "v"));
        String url = p.getPrefixURL(Constant.BASE_URL);
        // Mode 1 gives encrypted data, which must not start with "{" as plain JSON would.
        String enc = p.getHttpParams("t.enc", 1);
        assertFalse(enc.startsWith("{"));
        send(url, enc);
        send(url, p.getHttpParams("t.plain", 0));
        send(url, new ParamsGenerate(game, false).getHttpParams("t.nos", 0));
        assertTrue(waitFor(() -> server.lastRequest("t.enc") != null && server.lastRequest("t.plain") != null
                && server.lastRequest("t.nos") != null, 5000));
        JsonObject a = server.lastRequest("t.enc");
        JsonObject b = server.lastRequest("t.plain");
        // action and time differ between the two requests, so they are removed before the
        // remaining fields are compared.
        for (JsonObject o : new JsonObject[]{a, b}) {
            o.remove("action");
            o.remove("time");
        }
        assertEquals(a, b);
        // game_id, platform and sessionId are added by ParamsGenerate alongside the caller's own
        // n, s and o.
        assertEquals("1001", a.get("game_id").getAsString());
        assertEquals(3, a.get("platform").getAsInt());
        assertEquals("sid-1", a.get("sessionId").getAsString());
        assertEquals(5, a.get("n").getAsInt());
        assertEquals("值 +/=&", a.get("s").getAsString());
        assertEquals("v", a.getAsJsonObject("o").get("k").getAsString());
        assertFalse(server.lastRequest("t.nos").has("sessionId"));
    }

    /** Request error path: an unreachable server gives onFailure on the main thread (certification type 9). */
    @Test
    public void unreachableServerFailsOnMainThread() {
        // With the server stopped, the next request fails at connection.
        server.stop();
        final List<String> got = new ArrayList<>();
        // Records the type and whether the callback ran on the main looper, giving for example "9
        // true".
        SPGameController.getInstance().getCertificationInfo((CertificationInfoCallback) (type, age, msg) ->
                got.add(type + " " + (Looper.myLooper() == Looper.getMainLooper())));
        assertTrue(waitFor(() -> !got.isEmpty(), 5000));
        assertEquals("9 true", got.get(0));
        // No user.anti_addiction in the log confirms the request never reached the server.
        assertFalse(server.actions().contains("user.anti_addiction"));
    }
}
