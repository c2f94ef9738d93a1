/*
 * Exercises the float button, the scrolling and dialog notices, and the app-update download
 * against the local server. configureServer, which the base class calls before starting the game,
 * reads the running method's name from the TestName rule: only tests named "update..." get a
 * version_control that offers version 2, and "Forced", "Refused" and "Resume" in the name add
 * force_update, a download_url, and a planted partial file. Views that the SDK adds straight to
 * the window manager are found by scanning the Robolectric window-manager shadow, while touches,
 * sensor events and looper time are fed by hand.
 */
package com.sp.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sp.example.Player;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.FloatLayout;
import com.sp.sdk.view.MainLoadingDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.sp.example.Player.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatNoticeUpdateTest extends GameTestBase {
    /**
     * 1100 KiB served as the update; the static block gives each index the value (byte)(i * 7), so
     * a byte written at the wrong offset shows up in the array compares.
     */
    private static final byte[] APK = new byte[1100 * 1024];
    /**
     * Catches whatever the SDK writes to the MediaStore download entry registered in
     * configureServer.
     */
    private final ByteArrayOutputStream published = new ByteArrayOutputStream();
    /**
     * Only ever compared as an intent extra, so nothing here depends on this address answering.
     */
    private static final String LINK = "http://127.0.0.1:1/bulletin";
    @Rule
    public TestName name = new TestName();

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 7);
        }
    }

    @Override
    protected void configureServer() {
        String test = name.getMethodName();
        // Tests not named "update..." keep the server's default config, which offers no update.
        if (!test.startsWith("update")) {
            return;
        }
        JsonObject vc = server.config().getAsJsonObject("version_control");
        vc.addProperty("latest_version", "2");
        // force_update is true only when the method name contains "Forced".
        vc.addProperty("force_update", test.contains("Forced"));
        if (test.contains("Refused")) {
            vc.addProperty("download_url", server.baseUrl() + "/files/game.apk");
        }
        server.setApkBytes(APK);
        // Any query on MediaStore Downloads gets one row with _id 7, and writes to the ".../1"
        // entry land in published.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_id"));
        cursor.setResults(new Object[][]{{7L}});
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setCursor(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor);
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), published);
        // For a resume, last_download_url is saved pointing at old.apk, and 1000 bytes of value 1
        // go to both old.apk and game.apk in the cache dir; the test expects the first deleted and
        // the second completed.
        if (test.contains("Resume")) {
            byte[] part = new byte[1000];
            Arrays.fill(part, (byte) 1);
            XPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "last_download_url", server.baseUrl() + "/download/old.apk");
            try {
                Files.write(oldApk().toPath(), part);
                Files.write(apkFile().toPath(), part);
            } catch (Exception e) {
                // configureServer declares no checked exceptions, so write failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    private static File oldApk() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.apk");
    }

    private static File apkFile() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
    }

    /**
     * With a null name it returns the first window view that is a FloatLayout, otherwise the first
     * whose tree holds that id; null if none matches. The cast to T is unchecked.
     */
    private <T extends View> T find(String idName) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (idName == null ? v instanceof FloatLayout : v.findViewById(id(idName)) != null) {
                return (T) v;
            }
        }
        return null;
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /**
     * Polls up to 10 s and consumes the started intent it returns.
     */
    private Intent started() {
        Intent[] i = new Intent[1];
        assertTrue(waitFor(() -> (i[0] = shadowOf(game).getNextStartedActivity()) != null, 10000));
        return i[0];
    }

    /**
     * Down and event times and meta state are all 0; idling afterwards runs whatever the view
     * posted to the main looper.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    /**
     * Every drag starts at (10, 10), so the float moves by the target minus 10 on each axis.
     */
    private static void drag(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The event's x is the shake force, with 9.8 on z for gravity; in the test 5 leaves the float
     * hidden and 20 brings it back.
     */
    private static void shake(SensorManager sm, Sensor s, float force) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{force, 0, 9.8f}).build());
        idle();
    }

    // Float button after login: it shows, half-hides when idle, a tap opens the user centre; a password change there closes the page and logs out (removing it), the new password logs in
    @Test
    public void floatButtonAfterLogin() {
        String user = registerAndLogin();
        FloatLayout f = find(null);
        assertTrue(waitFor(f::isHide, 3000));
        // Down and up at the same point count as a tap, not a drag.
        touch(f, MotionEvent.ACTION_DOWN, 10, 10);
        touch(f, MotionEvent.ACTION_UP, 10, 10);
        Intent i = started();
        assertEquals(SPWebviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Constant.USER_CENTER, i.getStringExtra(SPWebviewActivity.EXTRA_URL));
        SPWebviewActivity page = Robolectric.buildActivity(SPWebviewActivity.class, i).setup().get();
        // The page's WebView is the first child of its content view, and the SDK registers its
        // bridge under "spsdk".
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((SPWebviewActivity.JsBridge) shadowOf(web).getJavascriptInterface("spsdk")).openModifyPassword();
        idle();
        Dialog d = latestDialog();
        // The old password comes from the account record the SDK saved at registration.
        type(d, "et_old_password", CommonUtil.getLoginAccount(user).getPassword());
        type(d, "et_password", "newpw88");
        type(d, "et_password_again", "newpw88");
        tap(d, "btn_modify_password");
        // Success must both log out and finish the user-centre page.
        assertTrue(waitFor(() -> game.printed("logout") && page.isFinishing(), 10000));
        assertFalse(d.isShowing());
        assertNull(find(null));
        game.results.clear();
        Dialog login = openLogin();
        type(login, "et_login_username", user);
        type(login, "et_login_password", "newpw88");
        tap(login, "btn_login_login");
        assertTrue(waitFor(() -> game.printed("login: status=1 username=" + user), 10000));
    }

    // Float rules: a drag moves it, release snaps to the nearer edge; only a drag to the bottom centre asks to hide; a shake shows it again, not after logout
    @Test
    public void floatDragSnapHideAndShake() {
        SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager so shake can deliver events to
        // any listener the SDK registered on it.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        registerAndLogin();
        FloatLayout f = find(null);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) f.getLayoutParams();
        int w = game.getResources().getDisplayMetrics().widthPixels;
        int h = game.getWindowManager().getDefaultDisplay().getHeight();
        touch(f, MotionEvent.ACTION_DOWN, 10, 10);
        touch(f, MotionEvent.ACTION_MOVE, 100, 200);
        // Down at (10, 10) and move to (100, 200) shift the layout params by 90 and 190, from a
        // start at 0, 0.
        assertEquals(90, p.x);
        assertEquals(190, p.y);
        touch(f, MotionEvent.ACTION_UP, 100, 200);
        // Released at x 100, near the left edge, the float snaps to x 0.
        assertTrue(waitFor(() -> p.x == 0, 3000));
        drag(f, w - 20, h - 10);
        // Near the right edge it snaps to the width minus its own width; this spot is at the
        // bottom but not the centre, so no hide dialog appears.
        assertTrue(waitFor(() -> p.x == w - f.getWidth(), 3000));
        assertFalse(latestDialog() instanceof MainDialog);
        // x w/2 - 10 is just left of centre, so it snaps left, and the bottom-centre spot asks
        // whether to hide.
        drag(f, w / 2, h - 10);
        assertTrue(waitFor(() -> p.x == 0, 3000));
        assertTrue(latestDialog() instanceof MainDialog);
        tap(latestDialog(), "btn_main_dialog_confirm");
        assertNull(find(null));
        shake(sm, acc, 5);
        assertNull(find(null));
        shake(sm, acc, 20);
        assertNotNull(find(null));
        game.logout();
        shake(sm, acc, 20);
        // After logout even a strong shake brings nothing back.
        assertNull(find(null));
    }

    // Scrolling notice: a current type-1 notice scrolls over the game after login; its link opens the bulletin, close removes it, its end changes nothing more
    @Test
    public void scrollingNoticeAfterLogin() {
        long now = System.currentTimeMillis() / 1000;
        // Type 1 is the scrolling kind; the window runs from one minute ago to one hour ahead.
        server.setNotice(1, now - 60, now + 3600, 1, "维护公告", LINK);
        registerAndLogin();
        assertTrue(waitFor(() -> find("auto_scroll_text") != null, 5000));
        View bar = find("auto_scroll_text");
        TextView text = bar.findViewById(id("auto_scroll_text"));
        assertEquals("维护公告", text.getText().toString());
        // A changed scroll offset shows the text is moving, not merely set.
        assertTrue(waitFor(() -> text.getScrollX() != 0, 3000));
        bar.findViewById(id("goto_webview")).performClick();
        assertEquals(LINK, started().getStringExtra(SPWebviewActivity.EXTRA_URL));
        bar.findViewById(id("close_marquee")).performClick();
        assertNull(find("auto_scroll_text"));
        // An hour of looper time passes the notice's end time; the closed bar must stay gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertNull(find("auto_scroll_text"));
    }

    // Notice rules: outside its time window or of another type nothing shows; type 2 shows the notice dialog whose button opens the link
    @Test
    public void noticeTypesAndTimeWindow() {
        long now = System.currentTimeMillis() / 1000;
        // Not yet started, already ended, and type 3: none of the three shows anything.
        showNotice(now + 60, now + 3600, 1);
        showNotice(now - 3600, now - 60, 2);
        showNotice(now - 60, now + 3600, 3);
        assertNull(find("auto_scroll_text"));
        assertFalse(latestDialog() instanceof MainDialog);
        showNotice(now - 60, now + 3600, 2);
        Dialog d = latestDialog();
        assertEquals("公告", Player.<TextView>view(d, "tv_main_dialog_tip").getText().toString());
        tap(d, "btn_main_dialog_confirm");
        assertEquals(LINK, started().getStringExtra(SPWebviewActivity.EXTRA_URL));
        assertFalse(d.isShowing());
    }

    private void showNotice(long start, long end, int type) {
        // Gson's fromJson reads this relaxed JSON with unquoted keys and single-quoted strings.
        String json = "{status:1,start_time:" + start + ",end_time:" + end + ",type:" + type + ",notice:'公告',link:'" + LINK + "'}";
        // Calls the SDK directly, skipping the server, so each case is isolated.
        MasterAPI.getInstance().showScrollText(new Gson().fromJson(json, Notice.DataBean.class));
    }

    /**
     * The update offer appears during init, so this waits only for a showing MainDialog.
     */
    private Dialog updateDialog() {
        assertTrue(waitFor(() -> latestDialog() instanceof MainDialog && latestDialog().isShowing(), 5000));
        return latestDialog();
    }

    /**
     * The first confirm leads to the mobile-data prompt; its install button is clicked taps times
     * without idling in between, so repeated taps arrive before any download work runs.
     */
    private void confirmOnMobileData(Dialog d, int taps) {
        tap(d, "btn_main_dialog_confirm");
        assertEquals("当前为使用数据流量,是否安装?", Player.<TextView>view(latestDialog(), "tv_main_dialog_tip").getText().toString());
        View install = view(latestDialog(), "btn_main_dialog_confirm");
        for (int i = 0; i < taps; i++) {
            install.performClick();
        }
        idle();
    }

    // App update (forced): the init dialog cannot be dismissed; 立即安装 (tapped twice) downloads the APK once from the server, showing its progress, and starts the install
    @Test
    public void updateForcedDownloadsAndInstalls() throws Exception {
        Dialog d = updateDialog();
        // In the forced case there is no button to decline.
        assertEquals(View.GONE, view(d, "btn_main_dialog_other").getVisibility());
        // A full back-key press must leave the dialog showing.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelableOnTouchOutside());
        confirmOnMobileData(d, 2);
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // Both the cache file and the published copy must equal the served bytes.
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
        assertArrayEquals(APK, published.toByteArray());
        // Takes the last "下载中" text shown on any loading dialog.
        String progress = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof MainLoadingDialog)
                .map(x -> Player.<TextView>view(x, "tv_loading_text").getText().toString())
                .filter(t -> t.startsWith("下载中")).reduce((a, b) -> b).get();
        // Keeps digits and slashes only; a text such as "下载中 3/10" becomes "3/10", giving 3 and
        // 10.
        String[] mb = progress.replaceAll("[^0-9/]", "").split("/");
        assertTrue(progress, Integer.parseInt(mb[0]) > 0 && Integer.parseInt(mb[0]) <= Integer.parseInt(mb[1]));
        // No second install start within 2 s: the double tap produced one download.
        assertFalse(waitFor(() -> shadowOf(game).getNextStartedActivity() != null, 2000));
    }

    // Download resume: the last URL's outdated APK is deleted; a partial APK found at init is completed with a 206 (its first part kept) and installed
    @Test
    public void updateResumesPartialFile() throws Exception {
        // No tap is needed: init found the partial file and finished the download by itself.
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        assertFalse(oldApk().exists());
        byte[] file = Files.readAllBytes(apkFile().toPath());
        assertEquals(APK.length, file.length);
        // The planted value 1 survives at index 998, while every byte from 999 on matches the
        // served APK.
        assertEquals(1, file[998]);
        assertArrayEquals(Arrays.copyOfRange(APK, 999, APK.length), Arrays.copyOfRange(file, 999, file.length));
    }

    // Download failure: the server refuses the APK, a 下载失败 toast and no install
    @Test
    public void updateRefusedShowsToast() {
        // One install tap is enough, since the download fails.
        confirmOnMobileData(updateDialog(), 1);
        // String.valueOf turns a missing toast into "null" so startsWith cannot throw while
        // polling.
        assertTrue(waitFor(() -> String.valueOf(latestToast()).startsWith("下载失败"), 10000));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
