/*
 * Acts as the single SDK entry point that a host game drives through its activity, keeping all
 * session state in one lazily created instance. init must run first: it flags emulators, checks
 * WebView support in the background, builds the GameParams from the init map, and asks MainModel
 * for the server config, activation and login-system setting. login, verificationLogin and
 * setUsername fill the account and channel fields. setGameData then records the role's server and
 * starts a 30-second anti-addiction timer that accumulates daily play time in the local database.
 * Payments pass through paySys, which validates that state and lets MainModel choose between
 * channel payment and thirdPay, where real-name rules from the config may block or delay the
 * order.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主SDK
 */

public class MasterAPI {
    /**
     * Account of the logged-in user. An empty string means no login, which updatePayInfo and
     * thirdPay refuse, and the anti-addiction rows are looked up and saved under this name.
     */
    private String username = "";
    /**
     * Context for every dialog, toast, broadcast and window in this class; replaced by init and by
     * each login call, so it tracks the latest activity passed in.
     */
    private Activity mActivity;
    /**
     * Window service used to add and remove the scrolling notice bar; only assigned inside
     * showScrollText, so it is null until a type 1 notice has been shown.
     */
    private WindowManager mManager;
    /**
     * Day string in yyyy-MM-dd form compared with the stored online date; the timer fills it only
     * when empty, so once set it keeps that day until setCurrent_date replaces it.
     */
    public String current_date;
    /**
     * Age reported by the last certification lookup in setGameData.
     */
    private int mAge = 0;
    private MainModel mMainModel;
    /**
     * Payment route chosen by MainModel.paySys: 0 sends the order to channelPay, any other value
     * goes to thirdPay.
     */
    private int payStatus = 0;
    /**
     * Starts as an empty ConfigInfo so config getters such as getAnti_addiction can be called
     * before the server config is stored through setConfigInfo.
     */
    private ConfigInfo mConfigInfo = new ConfigInfo();
    private PayOrder mPayOrder;
    /**
     * Set by callers through setIsPay and cleared by onResume, which then schedules a delayed
     * payment status query.
     */
    private boolean isPay = false;
    /**
     * Selects the branch in initUrl; every branch currently assigns the same base address.
     */
    public static final int SDK_VERSION = 3;
    private GameData mGameData;
    /**
     * Non-null while the anti-addiction timer is scheduled; startAntiAddiction uses this to avoid
     * a second timer, and logout and onDestroy cancel and clear it.
     */
    public Timer mTimer;
    /**
     * When 1 the daily play limit is 10800 seconds (3 hours) instead of 5400 (1.5 hours), and the
     * tip messages change to match.
     */
    private int is_holiday = 0;
    private GameParams mGameParams;
    private SPCallback<LoginResult> mLoginListener;
    private SPLogin mSPLoginDialog;
    private CPParams mCpParams;
    /**
     * True when any device check in init reports an emulator; init never sets it back to false.
     */
    private boolean isVirtualDevices = false;
    /**
     * Written by the background task in init, so it reads false until that task finishes.
     */
    private boolean isSupportH5 = false;
    /**
     * Real-name state; set from the certification lookup in setGameData or after a successful
     * certification in thirdPay, and read by the payment gate and the anti-addiction dialog.
     */
    public boolean is_real_auth = false;
    public String gameurl = "";
    public int vouchersStatus = 0;
    /**
     * Parsed from the SDK base config key SDK_IDCARD_VERIFY during init.
     */
    public int mIsIdcardVerify = 0;
    public int buoy = 0;
    /**
     * Login-system value read from a local JSON file by updateLoginSys; getLoginSys falls back to
     * it when obtainedStatus is 0 outside review.
     */
    public int mLoginSys = 0;
    public int obtainedStatus = 0;
    /**
     * 0 sends login to the H5 page, any other value shows the native SPLogin dialog; init forces 1
     * when the WebView cannot run the H5 pages.
     */
    public int nativeStatus = 1;

    /**
     * Initialization-on-demand holder: INSTANCE is created when SPMasterAPIHolder is first loaded,
     * which the JVM does once and in a thread-safe way.
     */
    public static MasterAPI getInstance() {
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * Writes the server to both fields; paySys later rejects a payment while get_server is empty
     * or still the "-1" set by init. With no GameParams nothing is recorded.
     */
    private void setServerID(String serverId) {
        if (mGameParams != null) {
            mGameParams.setDeveloperServer(serverId);
            mGameParams.set_server(serverId);
        }
    }

    private static class SPMasterAPIHolder {
        private static final MasterAPI INSTANCE = new MasterAPI();
    }

    /**
     * Private so the holder's INSTANCE is the only object; the MainModel created here serves every
     * network and pay call.
     */
    private MasterAPI() {
        mMainModel = new MainModel();
    }

    /**
     * Must run before login, pay or notice calls, since those read mGameParams and would fail on
     * null. screenOrientation 0 means take the activity's current orientation; isDebug turns
     * LogUtil output on or off.
     */
    public void init(Activity activity, final Map<String, String> initPara, int screenOrientation, boolean isDebug) {
        mActivity = activity;
        LogUtil.isDebug = isDebug;
        //配置是否为模拟器
        if (XDevicesUtil.notHasLightSensorManager(activity) || XDevicesUtil.hasEmulatorFeatures() || XDevicesUtil.checkIsNotRealPhone()) {
            // Any one of the three device checks is enough to mark the device as an emulator.
            isVirtualDevices = true;
        }

        // Package lookups run off the main thread, so isSupportH5 and nativeStatus may change
        // after init returns.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                InstallAppInfo webView = XDeviceManager.getInstallAppInfo(mActivity, "com.android.webview");
                // An installed Google WebView package counts as support; otherwise the system
                // WebView package must be installed with at least the given version code.
                if (XDeviceManager.getInstallAppInfo(mActivity, "com.google.android.webview").isInstall()) {
                    isSupportH5 = true;
                } else if (webView.isInstall() && webView.getVersionCode() >= 266108650) {
                    isSupportH5 = true;
                } else {
                    isSupportH5 = false;
                }
                // Without H5 support the native login dialog is forced; with support nativeStatus
                // keeps whatever value it already had.
                if (!isSupportH5) {
                    nativeStatus = 1;
                }
                LogUtil.i(Constant.TAG, "WebView是否支持H5: " + isSupportH5);
                return null;
            }
        }.execute();

        LogUtil.i(Constant.TAG, "是否为模拟器: " + isVirtualDevices);
        mGameParams = new GameParams();

        // Missing keys yield null, which is stored as the game id or referer without a check.
        String game_id = initPara.get("game_id");
        String sp_channel = initPara.get("sp_channel");

        String imei = XDeviceManager.getInstance().getImei(mActivity);
        mGameParams.setGameId(game_id);
        mGameParams.setReferer(sp_channel);
        // Placeholder values: "-1" marks that no server is selected yet, and paySys rejects
        // payment until setGameData replaces it.
        mGameParams.setUnion("0");
        mGameParams.setDeveloperServer("-1");
        mGameParams.setAd_param("test");
        mGameParams.setPlatform(3);
        mGameParams.set_server("-1");
        mGameParams.setServer("-1");
        mGameParams.setDevice_imei(imei);

        // For example, passing 0 on an activity currently in landscape stores that configuration's
        // landscape constant; any other value is stored as given.
        if (screenOrientation == 0) {
            mGameParams.setScreenOrientation(mActivity.getResources().getConfiguration().orientation);
        } else {
            mGameParams.setScreenOrientation(screenOrientation);
        }
        Log.w(Constant.TAG + "_CHANNEL", mGameParams.toString());
        // Integer.parseInt throws NumberFormatException when the key is missing or not numeric,
        // which ends init here before the database and config steps run.
        mIsIdcardVerify = Integer.parseInt(MainSDK.getSdkBaseConfig().get("SDK_IDCARD_VERIFY"));
        //初始化数据库
        CommonUtil.initDaoSession(mActivity);
        //初始化服务器地址
        initUrl();
        //请求最新配置数据
        mMainModel.requestConfig(mActivity);
        // updateLoginSys follows because it needs the game id set above to build its file name.
        mMainModel.active(mActivity);
        //更新登入系统
        updateLoginSys();

        // The AppLog analytics library is initialized only when MainSDK reports jrtt type 1, using
        // the app id and channel from the base config.
        if (MainSDK.getJrttType() == 1) {
            InitConfig config = new InitConfig(MainSDK.getSdkBaseConfig().get("teaagent_appid"), MainSDK.getSdkBaseConfig().get("teaagent_channel"));
            config.setUriConfig(0);
            config.setEnablePlay(true);
            AppLog.setEnableLog(true);
            AppLog.init(activity, config);
        }
    }

    /**
     * 初始化服务器地址
     */
    public void initUrl() {
        // Constant.updataUrl runs after the switch, so it sees the base address just assigned.
        switch (SDK_VERSION) {
            case 0:
                Constant.BASE_H5_URL = "https://s.game-sdk.example";
                break;
            case 1:
                Constant.BASE_H5_URL = "https://s.game-sdk.example";
                break;
            case 2:
                Constant.BASE_H5_URL = "https://s.game-sdk.example";
                break;
            case 3:
                Constant.BASE_H5_URL = "https://s.game-sdk.example";
                break;
            default:
                Constant.BASE_H5_URL = "https://s.game-sdk.example";
        }
        Constant.updataUrl();
    }

    /**
     * Clears the channel params and username, so payments fail their login checks until the next
     * login; cancelling the timer lets a later setGameData start a fresh one. is_real_auth is left
     * as it was.
     */
    public void logout() {
        mCpParams = null;
        username = "";
        OkHttp.cleanCookie();
        FloatManager.getInstance(mActivity).removeView();
        FloatManager.getInstance(mActivity).clean();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * A null listener keeps the previously registered login callback instead of clearing it.
     */
    public void login(Activity activity, SPCallback<LoginResult> listener) {
        mActivity = activity;
        if (listener != null) {
            mLoginListener = listener;
        }
        if (nativeStatus == 0) {
            // H5 login path, taken only when nativeStatus is 0.
            XCommUtil.startWebViewActivity(mActivity, "", Constant.LOGIN_H5, "spsdk", true, null);
        } else {
            // A new SPLogin is created on each call; the reference is kept so onActivityResult can
            // dismiss it after a third-party login.
            mSPLoginDialog = new SPLogin(activity);
            mSPLoginDialog.show();
        }
    }

    public SPLogin getLoginDialog() {
        return mSPLoginDialog;
    }

    public String getCurrentDate() {
        return current_date;
    }

    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        mConfigInfo = configInfo;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    public void setCpParams(CPParams params) {
        this.mCpParams = params;
    }

    /**
     * 提交角色信息
     *
     * @param gameData 角色数据
     */
    public void setGameData(GameData gameData) {
        // Only data types 1 and 2 update the server, submit role data and check real-name state;
        // any other type is only stored. The username field is sent as it is, so it should already
        // be set.
        this.mGameData = gameData;
        if (mGameData != null && (mGameData.getDataType() == 1 || mGameData.getDataType() == 2)) {
            setServerID(mGameData.getServerid());
            mMainModel.enterdata(mActivity, mGameData, username);
            //检查用户实名认证状态并按需开启防沉迷计时
            getCertificationInfo(new CertificationInfoCallback() {

                @Override
                public void onResult(int type, int age, String msg) {
                    // Types from the lookup: 10 is real-name verified and starts the timer, 11 is
                    // verified without the timer, 9 is unverified and starts the timer; any other
                    // type changes nothing.
                    mAge = age;
                    switch (type) {
                        case 10:
                            getInstance().is_real_auth = true;
                            // A login_time_limit of 1 in the config adds a server-side real-name
                            // check for verified users.
                            if (1 == mConfigInfo.getLogin_time_limit()) {
                                mMainModel.verifyRealAuth(mActivity);
                            }
                            // Repeated setGameData calls do not stack timers, because
                            // startAntiAddiction returns while mTimer is set.
                            startAntiAddiction();

                            break;
                        case 11:
                            getInstance().is_real_auth = true;
                            break;
                        case 9:
                            getInstance().is_real_auth = false;
                            startAntiAddiction();

                            break;
                    }
                }
            });

        }

    }

    /**
     * 获取当前登陆账号
     */
    public String getUsername() {
        return username;
    }

    /**
     * 设置登陆账号
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取游戏初始化参数
     *
     * @return 游戏参数
     */
    public GameParams getGameParams() {
        return mGameParams;
    }

    public void setGameParams(GameParams gameParams) {
        this.mGameParams = gameParams;
    }

    public int getIsHoliday() {
        return is_holiday;
    }

    public void setIs_holiday(int is_holiday) {
        this.is_holiday = is_holiday;
    }

    public GameData getGameData() {
        return mGameData;
    }

    public SPCallback<LoginResult> getLoginCallback() {
        return mLoginListener;
    }

    public void getCertificationInfo(CertificationInfoCallback callback) {
        mMainModel.getCertificationInfo(callback);
    }

    public void setPayOrder(PayOrder order) {
        this.mPayOrder = order;
    }

    /**
     * Lazily creates an empty order, so callers never receive null.
     */
    public PayOrder getPayOrder() {
        if (mPayOrder == null) {
            mPayOrder = new PayOrder();
        }
        return mPayOrder;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    public boolean isVirtualDevices() {
        return isVirtualDevices;
    }

    public boolean isSupportH5() {
        return isSupportH5;
    }

    public int getObtainedStatus() {
        return obtainedStatus;
    }

    /**
     * Examples: in review with obtainedStatus 0 the result is 0; outside review with
     * obtainedStatus 0 and mLoginSys 2 it is 2; with obtainedStatus 3 it is 3 in either mode.
     */
    public int getLoginSys() {
        //在审核时使用服务端返回的参数
        if (MainSDK.isReview) {
            return obtainedStatus;
        } else {
            //在服务端没返回值时使用本地参数
            if (obtainedStatus == 0) {
                return mLoginSys;
            } else {
                return obtainedStatus;
            }
        }
    }

    public int getNativeStatus() {
        return nativeStatus;
    }

    /**
     * 退出游戏
     */
    public void exit(final ExitListener listener) {
        // The cancel and other buttons both report code 404 and leave the game running; only the
        // confirm button cleans the floating view and reports 1. A null listener still lets the
        // dialog close.
        final MainDialog dialog = new MainDialog(mActivity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("退出");
        dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        dialog.setCancelText("继续游玩");
        dialog.setOtherText("继续游玩");
        dialog.setConfimText("休息一下");
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatManager.getInstance(mActivity).clean();
                dialog.dismiss();
                if (listener != null) {
                    listener.onExit(1, "游戏正在退出");
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 支付逻辑
     *
     * @param result 回调支付方式: 0主渠道，其他为第三方渠道
     */
    public void paySys(final PaySysResult result) {

        // Checks run in order: missing init throws after the toast, while missing login params or
        // server only toast and return, so MainModel is reached only when all three hold.
        if (mGameParams == null) {
            Toast.makeText(mActivity, "[错误码: 1002]游戏未能正常初始化,请重启游戏", Toast.LENGTH_SHORT).show();
            throw new RuntimeException("请初始化SDK");
        }
        if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
            Toast.makeText(mActivity, "[错误码: 1004]无法获取渠道信息,请确认是否登陆", Toast.LENGTH_SHORT).show();
            return;
        }
        // "-1" is the placeholder init writes; setGameData with data type 1 or 2 replaces it.
        if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
            Toast.makeText(mActivity, "[错误码: 1001]无法获取服务器信息,请重新登陆游戏", Toast.LENGTH_SHORT).show();
            return;
        }
        // MainModel decides the route and reports it through result.onResult.
        mMainModel.paySys(mActivity, result);
    }

    public interface PaySysResult {
        void onResult(int result);
    }

    /**
     * 请求订单
     *
     * @param callback 支付结果回调
     */
    public void reqPayOrder(final String price, final String extend_info, final String productId, final String productName, final PayCallback callback) {
        reqPayOrder(price, extend_info, productId, productName, null, callback);
    }

    /**
     * The four-argument overload passes null for cpParams; that value travels unchanged to
     * channelPay.
     */
    public void reqPayOrder(final String price, final String extend_info, final String productId, final String productName, final CPParams cpParams, final PayCallback paycallback) {
        paySys(new PaySysResult() {

            @Override
            public void onResult(int status) {
                // Stored before updatePayInfo because that method picks the route from the field,
                // not from the parameter.
                payStatus = status;
                updatePayInfo(price, extend_info, productId, productName, cpParams, paycallback);
            }
        });
    }

    /**
     * 开始渠道支付或是第三方支付
     *
     * @param price       物品价格
     * @param extend_info 扩展信息
     * @param productId   商品ID
     * @param productName 商品名称
     * @param cpCallback  支付结果回调
     */
    private void updatePayInfo(String price, String extend_info, String productId, String productName, CPParams cpParams, PayCallback cpCallback) {
        // Login is checked again here because MainModel may answer long after paySys ran its
        // checks.
        if (!TextUtils.isEmpty(username)) {
            if (payStatus == 0) {
                // Sends both the per-order cpParams and the channel name and data held from
                // verificationLogin, plus the current username and server.
                mMainModel.channelPay(mActivity, price, extend_info, productId, productName, cpParams, mCpParams.getCpName(), mCpParams.getCPData(), username, mGameParams.get_server(), cpCallback);

            } else {
                thirdPay(price, productName, extend_info);
            }
        } else {
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆后支付");
        }
    }

    /**
     * 渠道自带支付
     *
     * @param price       物品价格
     * @param productName 商品名称
     * @param extend_info 扩展信息
     */
    public void thirdPay(final String price, final String productName, final String extend_info) {
        // Each missing prerequisite broadcasts its own message and returns before any dialog or
        // request.
        if (mGameData == null) {
            XCommUtil.sendBroadcast(mActivity, "无法获取游戏信息请确认已经进入游戏[错误码: 1001]");
            return;
        }
        if (mGameParams == null) {
            XCommUtil.sendBroadcast(mActivity, "游戏没有初始化,请初始化之后再支付[错误码: 1002]");
            return;
        }
        if (TextUtils.isEmpty(username)) {
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆之后再支付[错误码: 1003]");
            return;
        }
        // The gate applies only outside review, with anti-addiction on in the config and a user
        // not yet verified; otherwise the else branch runs.
        if (!MainSDK.isReview && mConfigInfo.getAnti_addiction() == 1 && !is_real_auth) {
            final MainDialog dialog = new MainDialog(mActivity);
            dialog.setCancelIsGone(true);
            dialog.setTitleText("温馨提示");
            dialog.setTipText("根据国家相关规定,不可向未实名用户提供付费服务");
            dialog.setConfimText("实名认证");
            dialog.setOtherText("稍后认证");
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A successful certification only marks the user verified; the pending payment
                    // is not resumed, so the user has to start it again.
                    showCertification(new CertificationCallback() {
                        @Override
                        public void onResult(int code, String desc) {
                            if (code == 1) {
                                ToastUtils.toastLong(mActivity, "认证成功,您已可以进行付费");
                                is_real_auth = true;
                            }
                        }
                    });
                }
            });
            // The later-verify button pays without verification, and is shown only when
            // adult_verify_skip is 0.
            dialog.setOnOhterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
                    dialog.dismiss();
                }
            });
            // adult_verify_skip -1 pays at once with no dialog, 0 shows the dialog with the
            // pay-later button, 1 shows a dialog the user cannot skip; any other value does
            // nothing.
            switch (mConfigInfo.getAdult_verify_skip()) {
                case -1:
                    mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
                    break;
                case 0:
                    dialog.setOhterIsGone(false);
                    dialog.show();
                    break;
                case 1:
                    dialog.setOhterIsGone(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Returning true consumes every key except search, so back cannot
                            // dismiss the dialog.
                            return keyCode != KeyEvent.KEYCODE_SEARCH;
                        }
                    });
                    dialog.show();

                    break;
            }

        } else {
            if (mConfigInfo.getAnti_addiction() == 1) {
                // The server is asked about this user and price; its type decides whether the
                // order is allowed.
                mMainModel.getCertificationInfo(price, new CertificationInfoCallback() {

                    @Override
                    public void onResult(int type, int age, String msg) {

                        // Type 9 shows the server's message; types 10 and 11 pay at once; any
                        // other type does nothing.
                        switch (type) {
                            case 9:
                                final MainDialog dialog = new MainDialog(mActivity);
                                dialog.setCancelIsGone(true);
                                dialog.setTitleText("温馨提示");
                                dialog.setTipText(msg);
                                dialog.setConfimText("确定");
                                dialog.setOtherText("确定");
                                dialog.setOhterIsGone(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        return keyCode != KeyEvent.KEYCODE_SEARCH;
                                    }
                                });
                                // Read once when the dialog is built, so a config change while it
                                // is open does not alter what confirm does.
                                final int adult_verify_skip = mConfigInfo.getAdult_verify_skip();
                                dialog.setOnConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // With skip 0 confirming still pays; with skip 1
                                        // confirming only closes the dialog and the order is
                                        // dropped.
                                        switch (adult_verify_skip) {
                                            case 0:
                                                mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
                                                break;
                                            case 1:
                                                break;
                                        }
                                    }
                                });
                                // skip -1 pays without showing the server message; other values
                                // outside -1, 0 and 1 neither show the dialog nor pay.
                                switch (adult_verify_skip) {
                                    case -1:
                                        mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
                                        break;
                                    case 0:
                                        dialog.show();
                                        break;
                                    case 1:
                                        dialog.show();

                                        break;
                                }

                                break;
                            case 10:
                                mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
                                break;
                            case 11:
                                mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
                                break;
                        }
                    }
                });
            }else {
                // With anti-addiction off in the config no lookup is made.
                mMainModel.thirdPay(mActivity, mGameData, username, price, productName, extend_info);
            }
        }

    }

    /**
     * 显示实名认证窗口
     *
     * @param callback 认证结果回调
     */
    public void showCertification(CertificationCallback callback) {
        // For a verified user only a toast is shown and the callback is never called.
        if (is_real_auth) {
            ToastUtils.toastLong(mActivity, "您已实名认证!");
            return;
        }
        AccSecurityDialog dialog = new AccSecurityDialog(mActivity);
        dialog.setCertificationCallback(callback);
        dialog.show();
    }

    /**
     * 显示滚动公告
     *
     * @param data 公告数据
     */

    public void showScrollText(final Notice.DataBean data) {
        // The notice start and end times are Unix times in whole seconds.
        long nowSeconds = System.currentTimeMillis() / 1000;
        // Example: start 1000, end 4600, now 1600 gives 3000 seconds left, so the countdown below
        // lasts 3,000,000 ms.
        final long secondsLeft = data.getEnd_time() - nowSeconds;
        // Start is inclusive and end exclusive; outside that window nothing is shown and no
        // request is retried.
        if (nowSeconds >= data.getStart_time() && nowSeconds < data.getEnd_time()) {
            // Type 1 is a scrolling bar added to the window, type 2 a dialog; any other type shows
            // nothing.
            switch (data.getType()) {
                case 1:

                    final View view = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity, "sp_marquee_text_layout"), null);
                    MarqueeTextView marqueeText = view.findViewById(XResourceUtil.getId(mActivity, "auto_scroll_text"));
                    final LinearLayout gotoWebview = view.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
                    ImageView close_marquee = view.findViewById(XResourceUtil.getId(mActivity, "close_marquee"));
                    marqueeText.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
                        @Override
                        public void onScrollStatus(boolean status) {
                            // When scrolling stops the link area is hidden, so a finished bar no
                            // longer opens the notice page.
                            if (status == false) {
                                gotoWebview.setVisibility(View.GONE);
                            }
                        }
                    });
                    marqueeText.setText(data.getNotice());
                    // Scrolls five rounds at speed 80 before stopping.
                    marqueeText.setCircleTimes(5);
                    marqueeText.setSpeed(80);
                    marqueeText.startScrollShow();
                    marqueeText.run();
                    gotoWebview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String gotoUrl = data.getLink();
                            XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")), gotoUrl, SPWebviewActivity.class);
                        }
                    });
                    close_marquee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close removes the bar at once; the countdown later sees it detached
                            // and skips its own removal.
                            gotoWebview.setVisibility(View.GONE);
                            mManager.removeView(view);
                        }
                    });
                    // Assigned before addView. The close listener, and the countdown while the bar
                    // is still shown, remove the view through this same field.
                    mManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    // Full width and content height; not focusable and not touch modal, so keys
                    // and touches outside the bar still reach the game.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,//宽
                            WindowManager.LayoutParams.WRAP_CONTENT,//高
                            99,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.TOP | Gravity.CENTER;
                    // Called on the UI thread, as startScrollText arranges through runOnUiThread.
                    mManager.addView(view, lp);
                    //公告结束时移除滚动条
                    new CountDownTimer(secondsLeft * 1000, 1000) {

                        // Ticks carry no work; only onFinish matters, at the end time of the
                        // notice.
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            gotoWebview.setVisibility(View.GONE);
                            // The attach check stops a bar already removed by the close button
                            // from being removed a second time.
                            if (view.isAttachedToWindow()) {
                                mManager.removeView(view);
                            }
                        }
                    }.start();
                    break;
                case 2:
                    // Type 2 has only the confirm button, which opens the notice link and
                    // dismisses; the dialog is also cancelable by back or outside touch.
                    final MainDialog dialog = new MainDialog(mActivity);
                    dialog.setCancelIsGone(true);
                    dialog.setOhterIsGone(true);
                    dialog.setTipText(data.getNotice());
                    dialog.setTitleText("公告");
                    dialog.setConfimText("查看详情");
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")), data.getLink(), SPWebviewActivity.class);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                    break;
            }
        }


    }

    /**
     * 启用防沉迷定时器
     */
    public void startAntiAddiction() {

        // A running Timer already counts play time, so a second start schedules nothing more. Only
        // logout and onDestroy cancel it and set it to null.
        if (mTimer != null) {
            return;
        }
        // Timer runs on its own thread, first after 30 s and then every 30 s, which is why dialogs
        // are posted through runOnUiThread and each run adds exactly 30 seconds.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                //每隔30秒开启一次定时器,累加游戏时间,并对数据库进行相关的操作

                if (TextUtils.isEmpty(current_date)) {
                    // The device clock gives the day; it is formatted once and then reused by
                    // later runs.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(System.currentTimeMillis());
                    current_date = sdf.format(date);
                }
                AntiAddiction antiAddiction;
                try {
                    // If reading fails the table is created if absent and the read is repeated
                    // once; a second failure escapes from run.
                    antiAddiction = CommonUtil.getAntiAddiction(username);
                } catch (Exception e) {
                    AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
                    antiAddiction = CommonUtil.getAntiAddiction(username);
                }

                if (antiAddiction != null) {
                    boolean isNeedTip = false;
                    // A stored date that differs from current_date starts a new day: time back to
                    // 0 and the tip flag cleared.
                    if (!TextUtils.isEmpty(antiAddiction.getOnline_date()) && current_date.equals(antiAddiction.getOnline_date())) {
                        isNeedTip = true;
                    } else {
                        antiAddiction.setOnline_date(current_date);
                        antiAddiction.setOnline_time(0L);
                        antiAddiction.setIs_tip(false);
                    }
                    Long online_time = antiAddiction.getOnline_time();
                    if (online_time == null) {
                        antiAddiction.setOnline_time(30l);
                    } else {
                        antiAddiction.setOnline_time(online_time + 30l);
                    }
                    // 10800 seconds is 3 hours and 5400 is 1.5 hours, matching the tip messages
                    // below.
                    long limitSeconds = is_holiday == 1 ? 10800L : 5400L;
                    // online_time is the value read before this run's 30 s were added. With a
                    // limit of 5400, a stored 5400 shows the tip and is saved as 5430. isNeedTip
                    // is true only when the stored date matches current_date, so the first run of
                    // a new day starts again from 0, stores 30 and never tips.
                    if (isNeedTip && online_time >= limitSeconds && !antiAddiction.isIs_tip()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The skip mode is read on the UI thread when the tip is built,
                                // then captured by the button listeners.
                                final int adult_verify_skip = mConfigInfo.getAdult_verify_skip();
                                final MainDialog dialog = new MainDialog(mActivity);
                                dialog.setCancelIsGone(true);
                                dialog.setTitleText("温馨提示");
                                String msg = "";

                                // Verified users get a single confirm button; unverified users get
                                // a verify button plus a later button.
                                if (is_real_auth) {
                                    dialog.setConfimText("确定");
                                    if (is_holiday == 1) {
                                        msg = "根据国家相关规定，未成年用户每日游戏时间不得超过3小时";
                                    } else {
                                        msg = "根据国家相关规定，未成年用户每日游戏时间不得超过1.5小时";
                                    }

                                } else {
                                    dialog.setConfimText("实名认证");
                                    dialog.setOtherText("稍后认证");

                                    if (is_holiday == 1) {
                                        msg = "根据国家相关规定，未实名用户每日游戏时间不得超过3小时";
                                    } else {
                                        msg = "根据国家相关规定，未实名用户每日游戏时间不得超过1.5小时";
                                    }
                                }
                                dialog.setTipText(msg);
                                dialog.setOnConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // For verified users, skip 0 just closes and skip 1 logs
                                        // out through MainController before closing; other values
                                        // leave the dialog open.
                                        if (is_real_auth) { //已经实名
                                            switch (adult_verify_skip) {
                                                case 0:

                                                    dialog.dismiss();

                                                    break;
                                                case 1:
                                                    MainController.getInstance().logout();
                                                    dialog.dismiss();

                                                    break;
                                            }


                                        } else { //没有实名
                                            // Certification code 404 closes the tip unless skip is
                                            // 1, which keeps the tip up; code 1 shows a success
                                            // toast but leaves the tip open.
                                            showCertification(new CertificationCallback() {
                                                @Override
                                                public void onResult(int code, String desc) {
                                                    switch (code) {
                                                        case 404:
                                                            if (adult_verify_skip != 1) {
                                                                dialog.dismiss();

                                                            }
                                                            break;

                                                        case 1:

                                                            ToastUtils.toastLong(mActivity, "认证成功");

                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                                dialog.setOnOhterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Later button: an unverified user in skip mode 1 is
                                        // logged out first; the dialog closes in every case.
                                        if (!is_real_auth) { //未实名用户
                                            switch (adult_verify_skip) {
                                                case 0:
                                                    break;
                                                case 1:
                                                    MainController.getInstance().logout();
                                                    break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                // Skip 0 gives a dismissible dialog, 1 a dialog that ignores
                                // outside touches and keys other than search; other values show no
                                // dialog.
                                switch (adult_verify_skip) {
                                    case 0:
                                        if (is_real_auth) {
                                            dialog.setOhterIsGone(true);
                                        } else {
                                            dialog.setOhterIsGone(false);
                                        }
                                        dialog.show();
                                        break;
                                    case 1:

                                        if (is_real_auth) {
                                            dialog.setOhterIsGone(true);
                                        } else {
                                            dialog.setOtherText("返回登录");
                                            dialog.setOhterIsGone(false);
                                        }
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                return keyCode != KeyEvent.KEYCODE_SEARCH;
                                            }
                                        });
                                        dialog.show();

                                        break;
                                }
                            }
                        });

                        // Set on the timer thread right after posting, whether or not a dialog
                        // appears, so the tip fires once per stored day.
                        antiAddiction.setIs_tip(true);
                    }

                    Log.i(Constant.TAG, "在线时间: " + online_time + "    在线日期: " + current_date);
                } else {
                    // First run for this username: a new row starts at 30 seconds for the current
                    // date.
                    antiAddiction = new AntiAddiction();
                    antiAddiction.setUsername(username);
                    antiAddiction.setOnline_date(current_date);
                    antiAddiction.setOnline_time(30L);
                }
                // Saved on every run so the accumulated time survives restarts of the app.
                CommonUtil.saveAntiAddiction(antiAddiction);
            }
        }, 30000L, 30000L);
    }

    /**
     * 登入验证
     *
     * @param cpParams 渠道参数
     * @param callback 登入结果回调
     */
    public void verificationLogin(CPParams cpParams, LoginCallback callback) {
        // Stores the channel params that paySys and updatePayInfo need later; the referer comes
        // from the sp_channel given to init.
        mCpParams = cpParams;
        mMainModel.verificationLogin(mActivity, cpParams, mGameParams.getReferer(), callback);
    }

    public void validUser(String username, int validUserType) {
        mMainModel.validUser(mActivity, username, validUserType);
    }

    /**
     * 获取滚动公告信息
     */
    public void startScrollText() {
        // Needs init to have run, since it reads the game id from mGameParams.
        OkHttpParams params = new OkHttpParams();
        params.put("game_id", mGameParams.getGameId());
        params.put("version", XDeviceManager.getVersionName(mActivity));
        params.put("json", 1);
        OkHttp.getInstance(mActivity).post(Constant.SCROLL_TEXT_URL, params, new OKHttpCallback<Notice>() {
            @Override
            public void onSuccess(String result, final Notice data) {
                // Only a notice with status 1 is shown; it is posted to the UI thread because it
                // adds views or dialogs. Failures are ignored without retry.
                if (data.getData() != null) {
                    if (data.getData().getStatus() == 1) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScrollText(data.getData());
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    public void updateLoginSys() {
        // Example: a game id of 100 reads BASE_FILE_PATH + "/sp_100_login_sys.json". optInt gives
        // 0 when status is absent; a parse error keeps the previous mLoginSys.
        String fileName = FileManagerUtils.BASE_FILE_PATH +"/sp_"+mGameParams.getGameId()+"_login_sys.json";
        if (FileManagerUtils.exists(fileName)) {
            String result = FileManagerUtils.readFile(fileName);
            try {
                JSONObject object = new JSONObject(result);
                mLoginSys = object.optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the download URL from the current config; any exception from the request is printed and
     * swallowed.
     */
    public void updataApk() {
        if (mMainModel != null) {
            try {
                mMainModel.requestVersionInfo(mActivity, mConfigInfo.getDownload_url());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // This request code hands the file-picker result to the web layer through the
        // action_js_callback_result broadcast with type file_select.
        if (requestCode == 51426) {
            Intent intent = new Intent();
            intent.setAction("action_js_callback_result");
            intent.putExtra("type", "file_select");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("data", data);
            mActivity.sendBroadcast(intent);
        } else if (requestCode == SPLogin.REQUEST_CODE_WX_QQ && resultCode == 2) {
            String qqInfo = data.getStringExtra("LoginResult");
            LoginUserInfo qquserinfo = new Gson().fromJson(qqInfo, LoginUserInfo.class);
            if (mLoginListener != null) {
                // Status 0 is success: close the login dialog, save phone and id card, report a
                // LoginResult with code 1, then record the last login name and time; other
                // statuses toast the message.
                if (qquserinfo.getStatus() == 0) {
                    if (mSPLoginDialog != null) {
                        if (mSPLoginDialog.isShowing()) {
                            mSPLoginDialog.dismiss();
                        }
                    }

                    String phone = qquserinfo.getUser().getPhone();
                    String idcard = qquserinfo.getUser().getId_card();
                    XPreferenceUtil.savePreference(mActivity, "phone", phone);
                    XPreferenceUtil.savePreference(mActivity, "id_card", idcard);
                    LoginResult result = new LoginResult();
                    result.setStatus(qquserinfo.getStatus());
                    result.setUsername(qquserinfo.getUser().getUsername());
                    result.setSession_id(qquserinfo.getSession_id());
                    result.setToken(qquserinfo.getUser().getToken());
                    result.setMsg(qquserinfo.getMsg());
                    result.setTimestamp(qquserinfo.getTimestamp());
                    mLoginListener.onSuccess(1, result);
                    XPreferenceUtil.savePreference(mActivity, "WX_LAST_LOGIN_USERNAME", qquserinfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_USERNAME", qquserinfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());

                } else {
                    ToastUtils.toastLong(mActivity, qquserinfo.getMsg());
                }
            }

        } else if (requestCode == SPLogin.REQUEST_CODE_WX_QQ && resultCode == 3) {
            String wxInfo = data.getStringExtra("LoginResult");
            LoginUserInfo wxuserinfo = new Gson().fromJson(wxInfo, LoginUserInfo.class);
            if (mLoginListener != null) {
                if (wxuserinfo.getStatus() == 0) {
                    if (mSPLoginDialog != null) {
                        if (mSPLoginDialog.isShowing()) {
                            mSPLoginDialog.dismiss();
                        }
                    }
                    String phone = wxuserinfo.getUser().getPhone();
                    String idcard = wxuserinfo.getUser().getId_card();
                    XPreferenceUtil.savePreference(mActivity, "phone", phone);
                    XPreferenceUtil.savePreference(mActivity, "id_card", idcard);
                    LoginResult result = new LoginResult();
                    result.setStatus(wxuserinfo.getStatus());
                    result.setUsername(wxuserinfo.getUser().getUsername());
                    result.setSession_id(wxuserinfo.getSession_id());
                    result.setToken(wxuserinfo.getUser().getToken());
                    result.setMsg(wxuserinfo.getMsg());
                    result.setTimestamp(wxuserinfo.getTimestamp());
                    mLoginListener.onSuccess(1, result);
                    XPreferenceUtil.savePreference(mActivity, "QQ_LAST_LOGIN_USERNAME", wxuserinfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_USERNAME", wxuserinfo.getUser().getUsername());
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
                } else {
                    ToastUtils.toastLong(mActivity, wxuserinfo.getMsg());
                }
            }
        }
    }

    /**
     * After a payment, on return to the game with jrtt type 1, the status query runs once 50
     * seconds later; tick and total are equal, so only onFinish does work.
     */
    public void onResume(Activity activity) {
        if (MainSDK.getJrttType() == 1) {
            if (isPay) {
                isPay = false;
                new CountDownTimer(50000, 50000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        mMainModel.queryPayStatus(mActivity);
                    }
                }.start();
            }
        }
    }

    /**
     * No work on stop; the anti-addiction timer keeps counting until onDestroy or logout.
     */
    public void onStop(Activity activity) {
    }


    public void onPause(Activity activity) {
    }

    /**
     * Cancels the timer so no run touches the database or posts dialogs after the activity is
     * gone; a later startAntiAddiction builds a new one.
     */
    public void onDestroy(Activity activity) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }
}
