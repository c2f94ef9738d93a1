/*
 * Robolectric tests of SDK startup. They check the state left by the manifest's application class,
 * and how MainSDK.init reads plugin_config.properties and game_config.properties from assets.
 * withAssets writes chosen contents into a temporary zip under "assets/" and returns a
 * ContextWrapper whose AssetManager reads from it. After each test, restore clears the review flag
 * and jrttStatus and runs init again with the application's own assets.
 */
package com.sp.sdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.sp.channel.SPChannelAPI;
import com.sp.sdk.core.GameApplication;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.logic.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null content leaves that file out of the zip, which is how the missing-asset test builds
     * its cases.
     */
    private Context withAssets(String plugin, String game) throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String[][] files = {{"plugin_config.properties", plugin}, {"game_config.properties", game}};
            for (String[] f : files) {
                if (f[1] != null) {
                    out.putNextEntry(new ZipEntry("assets/" + f[0]));
                    out.write(f[1].getBytes("UTF-8"));
                }
            }
        }
        // A fresh AssetManager gets the zip added as an asset path through the reflective
        // addAssetPath call, so only these two files are visible.
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getPath());
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @After
    public void restore() throws Exception {
        MainSDK.isReview = false;
        // jrttStatus is private static, so reflection resets it to 0 and a type set by one test
        // does not carry into the next.
        Field jrtt = MainSDK.class.getDeclaredField("jrttStatus");
        jrtt.setAccessible(true);
        jrtt.setInt(null, 0);
        MainSDK.init(app, new SPChannelAPI(), false);
    }

    // The application starts from the manifest: MultiDex, JLibrary, both assets, crash reports.
    @Test
    public void applicationStartsFromManifestAndReadsAssets() {
        assertTrue(app instanceof GameApplication);
        assertTrue(Constant.JLibraryInit);
        // These values come from the application's own assets, read at startup.
        assertEquals("http://127.0.0.1:18080", MainSDK.getSdkBaseConfig().get("SDK_BASE_URL"));
        assertEquals("1001", MainSDK.getGameConfig().get("game_id"));
        assertEquals(0, MainSDK.getJrttType());
        assertTrue(!MainSDK.isReview);
        // The startup steps are checked through their log lines under the MultiDex and CrashReport
        // tags.
        assertTrue(logged("MultiDex", "install done"));
        assertTrue(logged("CrashReport", "appId=sp-bugly-app"));
    }

    // A channel id containing "jrtt" gives type 1; is_review "1" or test mode gives review mode.
    @Test
    public void channelAndReviewFollowGameConfig() throws Exception {
        // A channel containing "jrtt" gives type 1, and is_review=1 turns review mode on.
        MainSDK.init(withAssets("bugly_id=b", "sp_channel=sp_jrtt_01\nis_review=1"), new SPChannelAPI(), false);
        assertEquals(1, MainSDK.getJrttType());
        assertTrue(MainSDK.isReview);
        assertEquals("sp_jrtt_01", MainSDK.getGameConfig().get("sp_channel"));
        assertEquals("b", MainSDK.getSdkBaseConfig().get("bugly_id"));
        // The flag is cleared first, so the second init, with is_review=0 and test mode true,
        // shows that test mode alone enables review.
        MainSDK.isReview = false;
        MainSDK.init(withAssets("bugly_id=b", "sp_channel=sp\nis_review=0"), new SPChannelAPI(), true);
        assertTrue(MainSDK.isReview);
    }

    // A missing asset file ends in a RuntimeException that names it.
    @Test
    public void missingAssetThrowsNamingFile() throws Exception {
        // Each row holds plugin content, game content and the file name expected in the error; the
        // null entry is the file left out.
        String[][] cases = {{null, "sp_channel=sp", "plugin_config.properties"},
                {"bugly_id=b", null, "game_config.properties"}};
        for (String[] c : cases) {
            try {
                MainSDK.init(withAssets(c[0], c[1]), new SPChannelAPI(), false);
                // Reaching this line means init accepted the missing file.
                fail(c[2]);
            } catch (RuntimeException e) {
                // The message must name the file in single quotes.
                assertTrue(e.getMessage(), e.getMessage().contains("'" + c[2] + "'"));
            }
        }
    }
}
