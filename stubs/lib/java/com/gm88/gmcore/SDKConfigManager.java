/*
 * Stand-in for the aggregator host's settings manager: it reads api_url and app_id from the
 * asset gm88_config.properties once and hands them out.
 */
package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmutils.SDKLog;

import java.io.InputStream;
import java.util.Properties;

public class SDKConfigManager {
    private static final String TAG = "SDKConfigManager";
    private static SDKConfigManager sInstance;

    private final Properties mProps = new Properties();

    private SDKConfigManager(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("gm88_config.properties");
            mProps.load(in);
        } catch (Exception e) {
            SDKLog.e(TAG, "gm88_config.properties not readable", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static synchronized SDKConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SDKConfigManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public String getApiUrl() {
        return mProps.getProperty("api_url", "");
    }

    public String getAppId() {
        return mProps.getProperty("app_id", "");
    }
}
