/*
 * Builds the data string for an API request. Callers put their own fields; getHttpParams then adds
 * them on top of a set of common fields in one JSON object and returns it either as plain JSON or
 * AES-encrypted. The common fields come from MasterAPI's game params, device info, the current
 * time and, unless turned off, the saved session preferences. getPrefixURL separately appends the
 * game id to a base URL.
 */
package com.sp.sdk.entity;

import android.content.Context;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 接口请求参数生成器：公共参数 + 调用方参数，生成 data 字段（明文或 AES 加密）
 */
public class ParamsGenerate {

    public static final String ENCRYPT_KEY = "SpSdkEncryptKey1";
    private static final String ENCRYPT_IV = "1234567890123456";

    private final Context mContext;
    private final boolean mWithSession;
    /**
     * Caller fields are kept apart so getHttpParams can add them last, which lets a caller value
     * replace a common field with the same key.
     */
    private final JSONObject mParams = new JSONObject();

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    /**
     * @param withSession 是否带上保存的 sessionId 和 token
     */
    public ParamsGenerate(Context context, boolean withSession) {
        this.mContext = context;
        this.mWithSession = withSession;
    }

    public static String getEncryptKey() {
        return ENCRYPT_KEY;
    }

    public void put(String key, String value) {
        putValue(key, value);
    }

    public void put(String key, int value) {
        putValue(key, value);
    }

    public void put(String key, JSONObject value) {
        putValue(key, value);
    }

    /**
     * @param action 接口名（Constant 中的 action）
     * @param flag   1 = AES 加密后 Base64，0 = 明文 JSON
     */
    public String getHttpParams(String action, int flag) {
        // A new object is built on each call, so one generator can produce params for several
        // actions, and time is read at call time.
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            GameParams gameParams = MasterAPI.getInstance().getGameParams();
            // Without game params, game_id and referer are left out entirely rather than sent
            // empty.
            if (gameParams != null) {
                json.put("game_id", gameParams.getGameId());
                json.put("referer", gameParams.getReferer());
            }
            json.put("platform", 3);
            json.put("sdk_version", MasterAPI.SDK_VERSION);
            json.put("imei", XDeviceManager.getInstance().getImei(mContext));
            json.put("app_version", XDeviceManager.getVersionName(mContext));
            // Whole seconds, by integer division; for example, 12999 ms becomes 12.
            json.put("time", System.currentTimeMillis() / 1000);
            if (mWithSession) {
                // Missing preferences are sent as empty strings, so these keys are present even
                // before any login.
                json.put("sessionId", XPreferenceUtil.getPreference(mContext, "sessionId", ""));
                json.put("token", XPreferenceUtil.getPreference(mContext, "token", ""));
            }
            Iterator<String> keys = mParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Because caller fields are added here, a caller key such as time replaces the
                // common value written above.
                json.put(key, mParams.get(key));
            }
        } catch (JSONException e) {
            // A JSON error stops adding fields, but the partly built object is still returned
            // below.
            e.printStackTrace();
        }
        String text = json.toString();
        // Any flag other than 1, not only 0, returns plain JSON.
        if (flag == 1) {
            return AESEncryptor.encrypt(ENCRYPT_KEY, ENCRYPT_IV, text);
        }
        return text;
    }

    /**
     * 接口地址加上 game_id 参数
     */
    public String getPrefixURL(String base) {
        GameParams gameParams = MasterAPI.getInstance().getGameParams();
        // With no game params the URL ends in game_id= with an empty value; the id is appended as
        // is.
        String gameId = gameParams == null ? "" : gameParams.getGameId();
        return base + "?game_id=" + gameId;
    }

    private void putValue(String key, Object value) {
        try {
            // Android's JSONObject.put with a null value removes the key, so put(key, null) drops
            // any earlier value for that key.
            mParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
