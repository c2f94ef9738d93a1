/*
 * Routes the game's calls to the SDK core (MasterAPI) and to the channel implementation held in
 * mChannelAPI; where both are called, MasterAPI goes first. The controller is a single instance
 * built on the first getInstance call. setChannelAPI must run before any method that reaches the
 * channel, and onCreate must run before login, because login and channelLogin use the Activity it
 * stores. Login may pass through SP login before the channel login. A successful channel login
 * also shows the float view when enabled and starts the scroll text. A receiver registered once
 * per application context turns tip broadcasts into short toasts.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.FloatManager;

/**
 * 连接游戏、主SDK(MasterAPI)与渠道(IChannelAPI)
 */
public class MainController {
    /** XCommUtil.sendBroadcast 发出的提示 **/
    public static final String ACTION_TIP = "com.sp.sdk.tip";

    /**
     * Set only through setChannelAPI. Every method that calls the channel uses it without a null
     * check, so it must be set before onCreate.
     */
    private IChannelAPI mChannelAPI;
    /**
     * The Activity from the most recent onCreate. Login uses it for SP login, for saving the
     * session preferences and for the float view.
     */
    private Activity mActivity;
    /**
     * The application context the tip receiver was last registered on. registerTipReceiver
     * compares against it so it does not register a second time.
     */
    private Context mTipContext;

    /**
     * The JVM initialises this holder class, and so creates the instance, on the first getInstance
     * call, and class initialisation locking makes that thread-safe.
     */
    private static class MainControllerHolder {
        private static final MainController INSTANCE = new MainController();
    }

    /**
     * Private, so getInstance is the only way to obtain the controller.
     */
    private MainController() {
    }

    public static MainController getInstance() {
        return MainControllerHolder.INSTANCE;
    }

    public void setChannelAPI(IChannelAPI channelAPI) {
        this.mChannelAPI = channelAPI;
    }

    /**
     * Order matters here: the tip receiver is registered first, then MasterAPI is initialised with
     * the game config, and only then is the channel created with the same config wrapped in
     * ConfigParams together with loginType. initCallback goes only to the channel, so the result
     * the game sees comes from there.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, int loginType, InitCallback initCallback) {
        mActivity = activity;
        registerTipReceiver(activity);
        MasterAPI.getInstance().init(activity, MainSDK.getGameConfig(), 0, false);
        mChannelAPI.onCreate(activity, savedInstanceState, new ConfigParams(MainSDK.getGameConfig(), loginType), initCallback);
    }

    /**
     * 登录系统为1时先走SP登录, 成功或选择其他登录(8)后再由渠道验证
     */
    public void login(final LoginCallback callback) {
        // For example, if getLoginSys() returns 2, this calls channelLogin directly and returns,
        // so the game's callback fires once, with the channel's result.
        if (MasterAPI.getInstance().getLoginSys() != 1) {
            channelLogin(callback);
            return;
        }
        MasterAPI.getInstance().login(mActivity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int code, LoginResult data) {
                // 渠道验证从偏好设置读取会话(助手登录不会保存)
                XPreferenceUtil.savePreference(mActivity, "sessionId", data.getSession_id());
                // The same preference keys are read by ParamsGenerate.getHttpParams, so later
                // requests built with session carry these values.
                XPreferenceUtil.savePreference(mActivity, "token", data.getToken());
                channelLogin(callback);
            }

            @Override
            public void onFailure(int code) {
                // Code 8 still continues to the channel login. Any other failure is reported to
                // the game as a status 404 LoginResult whose message embeds the code; for example,
                // failure code 3 yields status 404 with 3 inside the message.
                if (code == 8) {
                    channelLogin(callback);
                } else {
                    LoginResult result = new LoginResult();
                    result.setStatus(404);
                    result.setMsg("登录取消[错误码: " + code + "]");
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Forwards the channel's result to the game unchanged. On status 1 it first shows the float
     * view if MasterAPI.buoy is 1 and starts the scroll text, so these steps happen only after a
     * successful channel login.
     */
    private void channelLogin(final LoginCallback callback) {
        mChannelAPI.login(new LoginCallback() {
            @Override
            public void onResult(LoginResult loginResult) {
                if (loginResult.getStatus() == 1) {
                    if (MasterAPI.getInstance().buoy == 1) {
                        FloatManager.getInstance(mActivity).showFloat();
                    }
                    MasterAPI.getInstance().startScrollText();
                }
                callback.onResult(loginResult);
            }
        });
    }

    public void logout() {
        MasterAPI.getInstance().logout();
        mChannelAPI.logout();
    }

    public void exit(ExitListener exitListener) {
        mChannelAPI.exit(exitListener);
    }

    public void validUser(String username, int autoLogin) {
        MasterAPI.getInstance().validUser(username, autoLogin);
    }

    public void setLogoutListener(LogoutCallback logoutListener) {
        mChannelAPI.setLogoutListener(logoutListener);
    }

    public void getCertificationInfo(CertificationInfoCallback callback) {
        MasterAPI.getInstance().getCertificationInfo(callback);
    }

    public void showCertification(CertificationCallback callback) {
        MasterAPI.getInstance().showCertification(callback);
    }

    /**
     * Marks MasterAPI as paying before handing off to the channel. The channel receives the
     * arguments in the order price, order serial, description, then name.
     */
    public void pay(String productName, String productDesc, String totalPriceStr, String cpOrderSerial, PayCallback callback) {
        MasterAPI.getInstance().setIsPay(true);
        mChannelAPI.pay(totalPriceStr, cpOrderSerial, productDesc, productName, callback);
    }

    /**
     * @param channelOperation 数据类型: 1 选择服务器, 2 创建角色, 其他只保存
     */
    public void setGameData(GameData gameData, int channelOperation) {
        // A null gameData is still passed to both MasterAPI and the channel; only the data type
        // stamp is skipped.
        if (gameData != null) {
            // The caller's operation code overwrites any dataType already set on the object; for
            // example, passing 2 makes getDataType() return 2 for both receivers.
            gameData.setDataType(channelOperation);
        }
        MasterAPI.getInstance().setGameData(gameData);
        mChannelAPI.setGameData(gameData);
    }

    public void onBackPressed(Activity activity) {
        mChannelAPI.onBackPressed(activity);
    }

    public void onPause(Activity activity) {
        MasterAPI.getInstance().onPause(activity);
        mChannelAPI.onPause(activity);
    }

    public void onResume(Activity activity) {
        MasterAPI.getInstance().onResume(activity);
        mChannelAPI.onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mChannelAPI.onNewIntent(activity, intent);
    }

    public void onDestroy(Activity activity) {
        MasterAPI.getInstance().onDestroy(activity);
        mChannelAPI.onDestroy(activity);
    }

    public void onStart(Activity activity) {
        MasterAPI.getInstance().onStart(activity);
        mChannelAPI.onStart(activity);
    }

    public void onRestart(Activity activity) {
        MasterAPI.getInstance().onRestart(activity);
        mChannelAPI.onRestart(activity);
    }

    public void onStop(Activity activity) {
        MasterAPI.getInstance().onStop(activity);
        mChannelAPI.onStop(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
        mChannelAPI.onActivityResult(activity, requestCode, resultCode, intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 接收SDK内部的错误提示并以Toast显示; 注册在 Application 上, 每个 Application 一次
     */
    private void registerTipReceiver(Activity activity) {
        // A second onCreate from another Activity yields the same application context, so it
        // returns here instead of adding a second receiver that would show each tip twice.
        Context app = activity.getApplicationContext();
        if (app == mTipContext) {
            return;
        }
        mTipContext = app;
        BroadcastReceiver tipReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The toast text comes from the msg extra of the ACTION_TIP broadcast, shown with
                // the context the receiver was called with.
                Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_TIP);
        // From API 33 the overload with flags is used, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps away from this receiver. Older versions fall back to the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(tipReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(tipReceiver, filter);
        }
    }
}
