/*
 * Runs a three-step login on a single shared instance. `login()` starts the SP controller login on
 * the UI thread and stores its username, timestamp and token in `mUserInfo`. It then calls
 * `loginVerify()`, which trades those for a server token and uid, and `getUrl()`, which checks
 * that token with a `game.info` request. Only that last step sets both login flags and reports
 * code 200 with `down_url` through `SDKCentral.makeCallBack`. A failure at either server step
 * clears the flags and reports 201. The user info and both flags are written from UI-thread and
 * HTTP callbacks with no locking.
 */
package com.gm88.thirdskeleton;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.core.ISDKUser;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.qq.gdt.action.GDTAction;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.entity.LoginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKUser implements ISDKUser {

    private static final String TAG = SDKUser.class.toString();
    /**
     * Being `volatile` lets the double-checked locking in `getInstance` publish a fully built
     * instance to other threads.
     */
    private static volatile SDKUser mInstance;

    /**
     * Holds the channel credentials from `login()` (username, the timestamp in the nick slot, the
     * access token) and, after `loginVerify`, the server token and uid. It is null until `login`
     * succeeds or `setUserInfo` is called.
     */
    private SDKUserInfo mUserInfo = null;
    /**
     * Becomes true only when `getUrl`'s `game.info` check succeeds, and goes back to false on any
     * server failure or on `clearUserInfo`.
     */
    private boolean mIsLogin = false;
    /**
     * Tracks `mIsLogin` on every server result, but `clearUserInfo` does not reset it. After
     * `logout` it keeps its last value until a new failure or `setmQwIsLogin` changes it.
     */
    private boolean mQwIsLogin = false;

    private SDKUser() {
    }

    private void clearUserInfo() {
        mUserInfo = null;
        mIsLogin = false;
    }

    /**
     * Double-checked locking: the first null test avoids taking the lock once the instance exists,
     * and the second stops two threads that both passed the first test from creating two
     * instances.
     */
    public static SDKUser getInstance() {
        if (mInstance == null) {
            synchronized (SDKUser.class) {
                if (mInstance == null) {
                    mInstance = new SDKUser();
                }
            }
        }
        return mInstance;
    }

    /**
     * Last login step, called only from `loginVerify`'s success branch with the server token. Its
     * response alone decides the login flags and the final 200/201 callback.
     */
    private void getUrl(final String token) {
        String url = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        Map params = new HashMap();
        params.put("action", "game.info");
        params.put("token", token);
        params.put("id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        params.put("sdkversion", "2.0.0");
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.getAsync(url, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "getUrlresult：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // `getString` turns a JSON boolean into text, so both `"true"` and `true`
                    // pass. A missing `status` key or a non-JSON body throws and lands in the
                    // catch, which reports 201 with a different message than the plain failure
                    // branch.
                    if (jsonObject.getString("status").equals("true")) {
                        SDKLog.d(TAG, "login verify success");
                        mIsLogin = true;
                        mQwIsLogin = true;
                        // The flags are already true here. If `down_url` is absent, `getString`
                        // throws, and the catch resets both flags and sends 201 instead of 200.
                        SDKCentral.makeCallBack(200,jsonObject.getString("down_url"));
                    } else {
                        mIsLogin = false;
                        mQwIsLogin = false;
                        SDKLog.e(TAG,"login verify failed...");
                        SDKCentral.makeCallBack(201,"登陆验证失败");
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG,"login verify error...",e);
                    mIsLogin = false;
                    mQwIsLogin = false;
                    SDKCentral.makeCallBack(201,"登陆验证异常");
                }
            }
        });
    }

    @Override
    public void antiAddiction() {
        SDKLog.d(TAG, "antiAddiction...");
    }

    @Override
    public void bindVisitor() {
    }

    @Override
    public void creatRole() {
        SDKLog.d(TAG, "creatRole...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public SDKUserInfo getUserInfo() {
        return mUserInfo;
    }

    @Override
    public void hideToolBar() {
        SDKLog.d(TAG, "hideToolBar...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public boolean isLogin() {
        return mIsLogin;
    }

    public boolean isQwLogin() {
        return mQwIsLogin;
    }

    @Override
    public void login() {
        SDKLog.d(TAG, "start login...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //登录
                SPGameController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult loginResult) {
                        // Status 1 is success and 404 is failure. Any other status matches no case
                        // and produces no callback at all.
                        switch (loginResult.getStatus()) {
                            case 1:
                                String username = loginResult.getUsername();
                                long timestamp = loginResult.getTimestamp();
                                String token = loginResult.getToken();
                                SDKLog.e(TAG, username);
                                SDKLog.e(TAG, "" + timestamp);
                                // The object is reused when present, so fields from an earlier
                                // login, such as the server token and uid, remain until
                                // `loginVerify` overwrites them.
                                if (mUserInfo == null) {
                                    mUserInfo = new SDKUserInfo();
                                }
                                mUserInfo.setBiliUsername(username);
                                // The timestamp is stored as its decimal string in the nick field,
                                // e.g. 1700000000 becomes "1700000000". `loginVerify` sends it
                                // back as the `timestamp` parameter.
                                mUserInfo.setBiliUsernick("" + timestamp);
                                mUserInfo.setAccessToken(token);
                                // `loginVerify` reads `mUserInfo` without a null check, so it may
                                // only run after the three setters above have filled it in.
                                SDKUser.this.loginVerify();
                                break;
                            case 404:
                                SDKCentral.makeCallBack(201, "LOGIN_FALIED");
                                break;
                        }
                    }
                });

                // The listener is registered each time `login()` runs. A logout raised by the
                // controller reaches the game as code 300.
                SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
                    @Override
                    public void onResult() {
                        SDKCentral.makeCallBack(300, "LOGOUT_SUCCESS");
                    }
                });
            }
        });
    }

    @Override
    public void loginSwitch() {
        SDKLog.d(TAG, "loginSwitch...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Second login step. It sends the channel uid, token and timestamp saved by `login()` to the
     * API URL, with `union_code` fixed to `sipu` and the app id as `game_id`. It needs a populated
     * `mUserInfo`.
     */
    @Override
    public void loginVerify() {
        String url = SDKConfigManager.getInstance(SDKCentral.getActivity()).getApiUrl();
        Map params = new HashMap<>();
        params.put("action", "user.login_by_union");
        params.put("union_code", "sipu");
        params.put("union_uid", mUserInfo.getBiliUsername());
        params.put("union_token", mUserInfo.getAccessToken());
        params.put("timestamp", mUserInfo.getBiliUsernick());
        params.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        UCommUtil.testMapInfo(params);
        SDKLog.d(TAG, "url:" + UCommUtil.buildUrl(url, params));
        HttpInvoker httpInvoker = new HttpInvoker();
        httpInvoker.getAsync(url, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String result) {
                try {
                    SDKLog.d(TAG, "loginVerifyresult：" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Success here does not touch `mIsLogin` or `mQwIsLogin`; they change only
                    // when `getUrl` answers. A failure here clears both and reports 201 without
                    // calling `getUrl`.
                    if (jsonObject.getString("status").equals("true")) {
                        SDKLog.d(TAG, "login verify success");
                        GDTAction.logAction("REGISTER");
                        if (mUserInfo == null) {
                            mUserInfo = new SDKUserInfo();
                        }
                        // The same server `token` value is stored and also passed to `getUrl`, so
                        // both requests use one credential.
                        mUserInfo.setToken(jsonObject.getString("token"));
                        mUserInfo.setUid(jsonObject.getString("uid"));
                        SDKUser.this.getUrl(jsonObject.getString("token"));
                    } else {
                        mIsLogin = false;
                        mQwIsLogin = false;
                        SDKLog.e(TAG,"login verify failed...");
                        SDKCentral.makeCallBack(201,"登陆验证失败");
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG,"login verify error...",e);
                    mIsLogin = false;
                    mQwIsLogin = false;
                    SDKCentral.makeCallBack(201,"登陆验证异常");
                }

            }
        });
    }

    @Override
    public void logout() {
        SDKLog.d(TAG, "logout...");
        // The info is cleared before the controller logout is called, both on the UI thread. Any
        // logout callback the controller then fires sees an already cleared user.
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearUserInfo();
                SPGameController.getInstance().logout();
            }
        });
    }

    @Override
    public void overBeginnerGuide() {
        SDKLog.d(TAG, "overBeginnerGruid...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void registRealName() {
        SDKLog.d(TAG, "registRealName...");
    }

    /**
     * The object is replaced wholesale. Later `login` and `loginVerify` calls write their fields
     * into whatever object is held here.
     */
    @Override
    public void setUserInfo(SDKUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void setmQwIsLogin(boolean mQwIsLogin) {
        this.mQwIsLogin = mQwIsLogin;
    }

    @Override
    public void showAd(String paramString1, String paramString2) {
    }

    @Override
    public void showShare(String paramString1, String paramString2) {
    }

    @Override
    public void showToolBar() {
        SDKLog.d(TAG, "showToolBar...");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void showUserCenter() {
        SDKLog.d(TAG, "showUserCenter... ");
        SDKCentral.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
