/*
 * Talks to the SDK backend for device activation, channel payment orders, enter-game and
 * valid-user reports, real-name age checks, the pay switch, pay status, remote config, the channel
 * offline flag and login verification, and downloads and installs update packages. Every request
 * puts its fields into a ParamsGenerate, encodes them with an action constant into one "data"
 * parameter, and posts it to the URL from getPrefixURL(Constant.BASE_URL). Replies are parsed with
 * org.json and go to a callback or into fields of the MasterAPI singleton. requestConfig ends by
 * calling requestVersionInfo, which may call downApk; downApk's listener posts to mHandler, and
 * mHandler calls installApk on success. mActivity is assigned only in active, so
 * getCertificationInfo and the handler's toasts and install step rely on active having run first.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.Call;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.http.Response;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainModel {
    /**
     * Set only by active. getCertificationInfo builds its request with it, and mHandler uses it
     * for toasts, the loading dialog and installApk, so it must be non-null before any of those
     * run.
     */
    private Activity mActivity;

    /**
     * Created lazily and reused by later requestVersionInfo calls, so a repeated config reply
     * reconfigures the same dialog rather than stacking a new one.
     */
    private MainDialog mUpdateDialog;
    /**
     * Created on the first downloadStart message and reused for later downloads. The failure
     * branch only hides it, so the same instance can be shown again.
     */
    private MainLoadingDialog loadingDialog;

    /**
     * Guards downApk against parallel downloads. downApk sets it before the request starts,
     * downloadStart sets it again, and only the success and failure messages clear it.
     */
    private boolean isDownloading = false;
    private boolean isUrlOk = false;

    /**
     * Message codes that downApk's listener sends to mHandler. Each listener callback maps to
     * exactly one code, and the four values are distinct, so the switch in handleMessage can tell
     * them apart.
     */
    private final int downloadStart = 2;
    private final int downloading = 7;
    private final int downloadSuccess = 0;
    private final int downloadFail = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs MainModel.
     * Download callbacks run on the network thread and only send messages here, so dialog and
     * toast work happens on that looper's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj holds only the file name passed to listener.complete. installApk
                // rebuilds the directory with the same rule that downApk used to save the file.
                case downloadSuccess:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    isDownloading = false;
                    installApk(mActivity, (String) msg.obj);
                    break;
                // A getAPNType result of -1 selects the localized no-network string. Any other
                // result shows the failure text carried in msg.obj inside the bracketed message.
                case downloadFail:
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }

                    if (XNetworkUtil.getAPNType(mActivity) == -1) {
                        ToastUtils.toastShort(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "no_network")));
                    } else {
                        ToastUtils.toastShort(mActivity, "下载失败[" + msg.obj + "]");
                    }
                    isDownloading = false;
                    break;
                // The dialog is always created, but it is shown only when update_switch is 1
                // (forced update). Optional updates therefore download without a progress dialog,
                // which matches the background-download toast in requestVersionInfo. This reads
                // MasterAPI's ConfigInfo, which requestConfig has to have stored.
                case downloadStart:
                    int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
                    if (loadingDialog == null) {
                        loadingDialog = new MainLoadingDialog(mActivity, "下载中 0m/0m");
                    }

                    if (update_switch == 1) {
                        loadingDialog.show();
                    }
                    isDownloading = true;
                    break;
                // msg.obj is the preformatted "received/total" string built in the listener's
                // loading callback.
                case downloading:
                    if (loadingDialog != null) {
                        loadingDialog.setLoadingText("下载中 " + msg.obj);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    public MainModel() {
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws here. The "data_active"
     * preference is saved only in onSuccess, so a failed or skipped request is sent again on the
     * next call, and after one success this method sends nothing.
     */
    public void active(Context context) {
        mActivity = (Activity) context;
        boolean isActive = XPreferenceUtil.getPreference(mActivity, "data_active", false);
        if (!isActive) {
            ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
            String data = paramsGenerate.getHttpParams(Constant.DEVICE_ACTIVE, 1);
            OkHttpParams params = new OkHttpParams();
            params.put("data", data);
            String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
            OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
                @Override
                public void onSuccess(String resultStr, Object response) {
                    try {
                        XPreferenceUtil.savePreference(mActivity, "data_active", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 渠道支付
     *
     * @param activity
     * @param money    充值金额
     * @param orderId  订单唯一标识
     * @param productId   游戏物品ID
     * @param productName 游戏物品名称
     * @param cpParams    CP参数
     * @param cpName      游戏CP接入的渠道名称
     * @param cpData      游戏CP透传渠道的渠道参数
     * @param username    游戏登录用户的用户名
     * @param sid         游戏的区服ID
     */
    public void channelPay(Activity activity, String money, final String orderId, final String productId, final String productName,
                           CPParams cpParams, String cpName, JSONObject cpData,
                           String username, String sid, final PayCallback payCallback) {

        // CP data keys are copied into the parameters first, and the fixed fields are added after
        // them. A JSONException while copying stops the remaining keys from being copied, but the
        // request is still sent.
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        if (cpParams != null) {
            try {
                JSONObject jsonObject = cpParams.getCPData();
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    paramsGenerate.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        OkHttpParams params = new OkHttpParams();
        paramsGenerate.put("cp", cpName);
        paramsGenerate.put("data", cpData);
        paramsGenerate.put("username", username);
        paramsGenerate.put("amount", money);
        // orderId travels to the server as "extra". productId is never sent; it is only echoed
        // back into the PayOrder that the callback receives.
        paramsGenerate.put("extra", orderId);
        paramsGenerate.put("_sid", sid);
        paramsGenerate.put("product", productName);

        String data = paramsGenerate.getHttpParams(Constant.COMBINE_SDK_PAY, 1);
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(final String resultStr, Object response) {
                // The whole reply handling, including the callback and MasterAPI.setPayOrder, is
                // posted to the activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder payOrder = new PayOrder();
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int status = jsonObject.optInt("status");
                            String msg = jsonObject.optString("msg");
                            // Status 0 builds a ready order. getString throws when "order_id" is
                            // missing, which lands in the catch and yields 404. optDouble turns a
                            // missing amount into NaN, so money becomes "NaN". An amount of 6
                            // becomes "6.0".
                            if (status == 0) {
                                String order_id = jsonObject.getString("order_id");
                                payOrder.setMoney(String.valueOf(jsonObject.optDouble("amount")));
                                payOrder.setOrderid(order_id);
                                payOrder.setExtendInfo(order_id);
                                payOrder.setProductid(productId);
                                payOrder.setProductname(productName);
                                payOrder.setProductdesc("用于购买" + productName);
                                // The caller receives status 7 for a usable order; every failure
                                // path in this method uses 404.
                                payOrder.setStatus(7);
                                payOrder.setMsg("获取支付信息成功,启动渠道支付");
                                payOrder.setResult(resultStr);
                                if(payCallback != null){
                                    payCallback.onResult(payOrder);
                                }
                            } else {
                                // The order keeps the server's msg as it was, even when empty. The
                                // default text replaces msg only afterwards, so only the log line
                                // and the broadcast carry it.
                                payOrder.setStatus(404);
                                payOrder.setMsg(msg);
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "数据解析错误,服务器返回的信息有误";
                                }
                                Log.e(Constant.TAG + "_ERROR", msg);
                                XCommUtil.sendBroadcast(activity, "支付请求失败: "+msg);
                                if(payCallback != null){
                                    payCallback.onResult(payOrder);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息数据解析异常");
                            payOrder.setStatus(404);
                            payOrder.setMsg("支付信息数据解析异常");
                            if(payCallback != null){
                                payCallback.onResult(payOrder);
                            }
                            XCommUtil.sendBroadcast(activity, "错误提示,支付信息数据解析异常");
                        }
                        // Runs after the success branch, the error branch and the parse catch.
                        // MasterAPI therefore always holds the PayOrder from the latest HTTP
                        // reply; onFailure below never updates it.
                        MasterAPI.getInstance().setPayOrder(payOrder);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                Toast.makeText(activity, "支付请求失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                PayOrder payOrder = new PayOrder();
                payOrder.setStatus(404);
                payOrder.setMsg("无法连接服务器,检查网络是否连接");
                if(payCallback != null){
                    payCallback.onResult(payOrder);
                }
                XCommUtil.sendBroadcast(activity, e.getMessage());
            }
        });
    }

    /**
     * 进入游戏上报
     *
     * @param gameData
     */
    public void enterdata(Context context, GameData gameData, String username) {
        // A data type of 1 always sends role_level "0"; every other type sends the role's level.
        // The result is only logged and nothing is returned to the caller.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("username", username);
        paramsGenerate.put("_sid", gameData.getServerid());
        paramsGenerate.put("role", gameData.getRoleName());
        if (gameData.getDataType() == 1) {
            paramsGenerate.put("role_level", "0");
        } else {
            paramsGenerate.put("role_level", gameData.getLevel());
        }
        String data = paramsGenerate.getHttpParams(Constant.ENTER_GAME, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object response) {
                LogUtil.e(Constant.TAG, "进入游戏发送成功: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG, "进入游戏发送失败: " + e.getMessage());
            }
        });
    }

    /**
     * 获取实名认证信息
     */
    public void getCertificationInfo(final CertificationInfoCallback callback) {
        // Passes an empty amount, which the two-argument overload treats as "no amount" and leaves
        // out of the request.
        getCertificationInfo("", callback);
    }

    /**
     * 获取实名认证信息
     *
     * @param amount 支付金额
     */
    public void getCertificationInfo(final String amount, final CertificationInfoCallback callback) {
        // Uses mActivity, so active must have been called first. The callback codes are: status 0
        // with is_adult 1 gives 11, status 0 with is_adult 0 gives 10, and status -1, a parse
        // error or a network failure gives 9 with age 0. Other status or is_adult values produce
        // no callback. The callback is not posted to the UI thread.
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        if (!TextUtils.isEmpty(amount))
            paramsGenerate.put("amount", amount);

        String data = paramsGenerate.getHttpParams(Constant.ANTI_ADDICTION, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String res, Object response) {
                Log.i(Constant.TAG, res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.optInt("status");
                    // optInt returns 0 for missing keys, so a status-0 reply without "is_adult" is
                    // reported as 10. For {"status":0,"is_adult":0,"age":15} the callback gets
                    // (10, 15, msg).
                    int is_adult = jsonObject.optInt("is_adult");
                    int age = jsonObject.optInt("age");
                    int is_holiday = jsonObject.optInt("is_holiday");
                    // The holiday flag and current date are stored before the status switch, so
                    // they update even when status is -1 or unrecognized.
                    MasterAPI.getInstance().setIs_holiday(is_holiday);
                    String current_date = jsonObject.optString("current_date");
                    MasterAPI.getInstance().setCurrent_date(current_date);
                    String msg = jsonObject.optString("msg");
                    switch (status) {
                        case 0:
                            if (is_adult == 1) {
                                if (callback != null)
                                    callback.onResult(11, age, msg);
                            } else if (is_adult == 0) {
                                if (callback != null)
                                    callback.onResult(10, age, msg);
                            }
                            break;

                        case -1:
                            if (callback != null)
                                callback.onResult(9, 0, msg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onResult(9, 0, e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onResult(9, 0, e.getMessage());
            }
        });
    }

    /**
     * sdk支付开关
     */
    public void paySys(Activity activity, final MasterAPI.PaySysResult callback) {
        // The callback is not null-checked, and it is called on every outcome. A successful reply
        // is delivered on the UI thread; a network failure is delivered directly on the callback's
        // own thread.
        ParamsGenerate paramsGenerate = new ParamsGenerate(activity);
        paramsGenerate.put("page", "game");
        paramsGenerate.put("postfix", "sdk_android_pay");
        paramsGenerate.put("name", "sdk_安卓支付");
        paramsGenerate.put("ver", XDeviceManager.getVersionName(activity));

        String data = paramsGenerate.getHttpParams(Constant.SDK_PAY_SWITCH, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(activity).post(url, params, true, new OKHttpCallback() {
            // Field of the anonymous callback, starting at 0. onSuccess raises it to 1 only when
            // the reply has status 0 and bool true, so {"status":0,"bool":false} reports 0. Parse
            // errors and network failures also report 0.
            private int status = 0;

            @Override
            public void onSuccess(String resultStr, Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // This local variable shadows the field; the field changes only through
                    // this.status below.
                    int status = jsonObject.optInt("status");
                    boolean bool = jsonObject.optBoolean("bool");
                    if (status == 0 && bool) {
                        this.status = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Constant.TAG + "_ERROR", "错误提示,支付选项解析异常");
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(Constant.TAG + "_ERROR", "支付选项请求失败" + e.getMessage());
                callback.onResult(status);
            }
        });
    }

    /**
     * 支付完成后查询支付状态,并做上报
     *
     * @param context
     */
    public void queryPayStatus(final Context context) {
        // Sends only the fields that ParamsGenerate adds on its own, so the server has to identify
        // the payment from those.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        String data = paramsGenerate.getHttpParams(Constant.PAY_STATUS_QUERY, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object response) {
                LogUtil.e(Constant.TAG, "支付回调开始上报: " + resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        String amount = jsonObject.optString("amount");
                        // Only amounts of at least 1 are reported. The event receives the amount
                        // truncated to int, so "6.5" is reported as 6.
                        double money = Double.parseDouble(amount);
                        if (money >= 1) {
                            String result = jsonObject.optString("result");
                            // A result string of "1" marks the purchase as paid. The event is sent
                            // either way and carries this flag.
                            boolean isPaid = Integer.parseInt(result) == 1;
                            if (isPaid)
                                LogUtil.e(Constant.TAG, "支付回调已上报: " + resultStr);

                            /**
                             * 上报支付信息
                             */
                            GameReportHelper.onEventPurchase("", "", "", 0, "", "", isPaid, (int) money);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG, "支付回调上报失败: " + e.getMessage());
            }
        });
    }

    /**
     * 配置信息请求
     *
     * @param context
     */
    public void requestConfig(final Context context) {
        // A non-zero status returns early and leaves every MasterAPI field untouched. A network
        // failure is only printed. In both cases any previously stored ConfigInfo stays in place.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("ver", XDeviceManager.getVersionName(context));

        String data = paramsGenerate.getHttpParams(Constant.SDK_CONFIG, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int status = jsonObject.optInt("status");
                    if (status != 0) return;
                    JSONObject configObject = jsonObject.optJSONObject("config");
                    //登录验证开关, 默认 0
                    int newLoginSys = 0;
                    // login_swift falls back to 0 when it is not an integer. adult_verify uses the
                    // same rule through its own catch.
                    String loginSys = configObject.optString("login_swift");
                    MasterAPI.getInstance().gameurl = configObject.optString("enter_url");
                    try {
                        MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(configObject.optString("adult_verify"));
                    } catch (Exception e) {
                        //实名
                        MasterAPI.getInstance().mIsIdcardVerify = 0;
                    }
                    try {
                        newLoginSys = Integer.parseInt(loginSys);
                    } catch (NumberFormatException e) {
                    }
                    // buoy is overwritten only when the reply has a non-empty value, so otherwise
                    // the earlier MasterAPI value is kept.
                    if (!TextUtils.isEmpty(configObject.optString("buoy")))
                        MasterAPI.getInstance().buoy = Integer.parseInt(configObject.optString("buoy"));

                    // The server's "native" value is applied only when H5 is supported; otherwise
                    // nativeStatus is always forced to 1.
                    if (MasterAPI.getInstance().isSupportH5()) {
                        if (!TextUtils.isEmpty(configObject.optString("native"))) {
                            MasterAPI.getInstance().nativeStatus = Integer.parseInt(configObject.optString("native"));
                        }
                    } else {
                        MasterAPI.getInstance().nativeStatus = 1;
                    }
                    // requestObtainedStatus writes the same field, so whichever reply arrives last
                    // decides the value.
                    MasterAPI.getInstance().obtainedStatus = configObject.optInt("channel_offline");

                    // The login-switch file is named per game id and is written only when it does
                    // not exist yet. mLoginSys is assigned only on that first write, so later
                    // replies never change the stored switch through this path.
                    String dirPath = FileManagerUtils.BASE_FILE_PATH + "/sp_"+MasterAPI.getInstance().getGameParams().getGameId()+"_login_sys.json";
                    if (!FileManagerUtils.exists(dirPath)) {
                        JSONObject writeObject = new JSONObject();
                        writeObject.put("status", newLoginSys);
                        writeObject.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        MasterAPI.getInstance().mLoginSys = newLoginSys;
                        FileManagerUtils.writeFile(dirPath, writeObject.toString());
                    }

                    // Gson maps the whole config object onto ConfigInfo. The handler,
                    // requestVersionInfo and verifyRealAuth all read this stored instance later.
                    ConfigInfo configInfo = new Gson().fromJson(configObject.toString(), ConfigInfo.class);
                    MasterAPI.getInstance().setConfigInfo(configInfo);
                    // Starts from the top-level download_url. With version_control present,
                    // latest_version 12 against a game_version of 10 switches to version_control's
                    // URL, while 10 against 10 empties the URL and clears it in the stored config.
                    // A parse failure in either number skips the rest of the block, including
                    // update_switch.
                    String download_url = configObject.optString("download_url");
                    if (configInfo.getVersion_control() != null) {
                        try {
                            int latest_version = Integer.parseInt(configInfo.getVersion_control().getLatest_version());
                            int game_code_config = Integer.parseInt(MainSDK.getGameConfig().get("game_version"));
                            if (latest_version > game_code_config) {
                                download_url = configInfo.getVersion_control().getDownload_url();
                            } else {
                                download_url = "";
                                MasterAPI.getInstance().getConfigInfo().setDownload_url("");
                            }

                            // Forced update is stored as update_switch 1 and optional as 0. The
                            // handler and requestVersionInfo use this value to choose between a
                            // blocking and a dismissible flow.
                            if (configInfo.getVersion_control().isForce_update()) {
                                /**
                                 * 强制更新
                                 */
                                MasterAPI.getInstance().getConfigInfo().setUpdate_switch(1);
                            } else {
                                MasterAPI.getInstance().getConfigInfo().setUpdate_switch(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // requestVersionInfo compares the new URL with the previously saved
                    // "last_download_url", so that preference must be saved only afterwards.
                    // Saving first would make both URLs equal and keep a stale package. An empty
                    // URL is never saved, so the last real URL stays available for cleanup.
                    requestVersionInfo((Activity) context, download_url);
                    if (!TextUtils.isEmpty(download_url)) {
                        XPreferenceUtil.savePreference(context, "last_download_url", download_url);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (MasterAPI.getInstance().getConfigInfo() == null) {
                        ConfigInfo configInfo = new ConfigInfo();
                        MasterAPI.getInstance().setConfigInfo(configInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (MasterAPI.getInstance().getConfigInfo() == null) {
                        ConfigInfo configInfo = new ConfigInfo();
                        MasterAPI.getInstance().setConfigInfo(configInfo);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 渠道下架切换信息
     *
     * @param context
     * @param commerceId
     */
    public void requestObtainedStatus(final Context context, String commerceId) {
        // commerceId travels as map.title. The first entry of "items" supplies obtainedStatus
        // through its ext1 string. An empty array changes nothing, and any exception, such as a
        // missing array or a non-numeric ext1, is caught and only printed.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("page", "game");
        paramsGenerate.put("postfix", "sdk_android_channel_obtained");
        paramsGenerate.put("name", "sdk_安卓渠道下架切换");
        JSONObject req_map = new JSONObject();
        try {
            req_map.put("title", commerceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramsGenerate.put("map", req_map);

        String data = paramsGenerate.getHttpParams(Constant.SDK_FILTER_SWITCH, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONArray jsonArray = jsonObject.optJSONArray("items");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonSubObject = jsonArray.getJSONObject(0);
                        MasterAPI.getInstance().obtainedStatus = Integer.parseInt(jsonSubObject.optString("ext1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 更新包获取
     *
     * @param context
     * @param download_url
     */
    public void requestVersionInfo(final Activity context, final String download_url) {
        // Packages live in the public Download directory below API 29 and in the app cache
        // directory from 29 on. downApk and installApk use the same rule, so all three must agree
        // on this path.
        String dirPath = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= 29) {
            dirPath = context.getCacheDir().getPath();
        }
        String lastURL = XPreferenceUtil.getPreference(context, "last_download_url", "");
        File file = null;
        String fileName = "";
        if (!TextUtils.isEmpty(lastURL)) {
            // The file name is the text after the last "/". A URL ending in /files/game_2.apk
            // gives game_2.apk. With no saved URL, file stays null and fileName stays empty.
            fileName = lastURL.substring(lastURL.lastIndexOf("/") + 1);
            file = new File(dirPath, fileName);
        }

        // An empty URL means no newer package is offered. The leftover file from the previous URL
        // is deleted, and on API 29+ so is the copy that installApk placed in the MediaStore
        // Downloads collection.
        if (TextUtils.isEmpty(download_url)) {
            if (file != null && file.exists()) {
                file.delete();
            }
            if (Build.VERSION.SDK_INT >= 29) {
                Uri uri = FileManagerUtils.getFileUri(context, MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileName);
                if (uri != null) {
                    FileManagerUtils.deleteForUri(context, uri);
                }
            }

            return;
        }

        // A changed URL deletes the old package first, so a partial file from another version is
        // never resumed by downApk. Processing then continues with the new URL.
        if (!download_url.equals(lastURL)) {
            if (file != null && file.exists()) {
                file.delete();
            }
            if (Build.VERSION.SDK_INT >= 29) {
                Uri uri = FileManagerUtils.getFileUri(context, MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileName);
                if (uri != null) {
                    FileManagerUtils.deleteForUri(context, uri);
                }
            }
        }

        String downloadFileName = download_url.substring(download_url.lastIndexOf("/") + 1);
        File downFile = new File(dirPath, downloadFileName);

        /**
         * 本地更新包已存在,继续下载
         */
        if (downFile.exists()) {
            downApk(context, download_url);
        } else {
            if (mUpdateDialog == null)
                mUpdateDialog = new MainDialog(context);

            mUpdateDialog.setCancelIsGone(true);
            final int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
            // For a forced update the "other" button is hidden, the dialog is non-cancelable and
            // the key listener consumes keys, so only the confirm path remains.
            if (update_switch == 1) {
                /**
                 * 强制更新
                 */
                mUpdateDialog.setOhterIsGone(true);
                mUpdateDialog.setCancelable(false);
                mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(
                            DialogInterface dialog,
                            int keyCode,
                            KeyEvent event) {
                        // Returning true consumes the event, so every key except search (including
                        // back) is swallowed.
                        return keyCode != KeyEvent.KEYCODE_SEARCH;
                    }
                });
                mUpdateDialog.setCanceledOnTouchOutside(false);
            }
            mUpdateDialog.setTipText("发现新版本,是否安装?");
            mUpdateDialog.setCancelText("继续游玩");
            mUpdateDialog.setOtherText("下次再说");
            mUpdateDialog.setConfimText("立即安装");

            mUpdateDialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdateDialog.dismiss();
                }
            });
            mUpdateDialog.setOnOhterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdateDialog.dismiss();
                }
            });
            mUpdateDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When getAPNType returns anything other than 1, a second dialog asks before
                    // downloading; with 1 the download starts at once. The background toast
                    // appears only for optional updates, because forced ones show the loading
                    // dialog instead.
                    if (XNetworkUtil.getAPNType(context) != 1) {
                        final MainDialog updateDialog = new MainDialog(context);
                        updateDialog.setCancelIsGone(true);
                        updateDialog.setTipText("当前为使用数据流量,是否安装?");
                        updateDialog.setCancelText("继续游玩");
                        updateDialog.setOtherText("稍后下载");
                        updateDialog.setConfimText("立即安装");
                        updateDialog.setOnOhterListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDialog.dismiss();
                            }
                        });
                        updateDialog.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (update_switch == 0) {
                                    ToastUtils.toastShort(context, "将在后台下载,请稍后...");
                                }
                                downApk(context, download_url);
                                updateDialog.dismiss();
                            }
                        });
                        updateDialog.show();
                    } else {
                        if (update_switch == 0) {
                            ToastUtils.toastShort(context, "将在后台下载,请稍后...");
                        }
                        downApk(context, download_url);
                    }
                    // The first dialog closes in both branches, even while the confirmation dialog
                    // is still open.
                    mUpdateDialog.dismiss();
                }
            });
            mUpdateDialog.setCancelable(true);
            // The check keeps a second config reply from calling show on a dialog that is already
            // visible.
            if (!mUpdateDialog.isShowing()) {
                mUpdateDialog.show();
            }
        }
    }

    /**
     * 第三方支付
     *
     * @param context
     * @param gameData 游戏数据
     * @param username 用户名
     * @param amount   支付金额
     */
    public void thirdPay(Context context, GameData gameData, String username, String amount, String product, String extra) {
        // Nothing is posted from here. The encoded data is wrapped as {"data": ...} and handed
        // with the URL to startWebViewActivity using SPWebviewActivity, so the web view performs
        // the submission. Any exception during this step is only printed.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context, false);
        paramsGenerate.put("username", username);
        paramsGenerate.put("_sid", gameData.getServerid());
        paramsGenerate.put("role_name", gameData.getRoleName());
        paramsGenerate.put("amount", amount);
        paramsGenerate.put("product", product);
        paramsGenerate.put("extra", extra);
        paramsGenerate.put("sdk", 3);
        paramsGenerate.put("plf", 3);
        paramsGenerate.put("device_info", XDeviceManager.getInstance().getImei(context));
        paramsGenerate.put("mch_app_name", CommonUtil.getAppName(context));
        paramsGenerate.put("mch_app_id", context.getPackageName());

        String data = paramsGenerate.getHttpParams(Constant.PAY_SUBMIT, 0);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", data);
            String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
            XCommUtil.startWebViewActivity(context, url, jsonObject.toString(), "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送有效用户数据
     *
     * @param context
     * @param sid
     * @param validUserType
     */
    public void validUser(Context context, String sid, int validUserType) {
        // The username comes from MasterAPI, which verificationLogin fills after a successful
        // login. This post passes false where every other request here passes true, and the result
        // is only logged.
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("username", MasterAPI.getInstance().getUsername());
        paramsGenerate.put("valid_user_type", validUserType);
        paramsGenerate.put("_sid", sid);
        String data = paramsGenerate.getHttpParams(Constant.VALID_USER, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, false, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object response) {
                LogUtil.e(Constant.TAG, "发送有效用户数据成功: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(Constant.TAG, "发送有效用户数据失败: " + e.getMessage());
            }
        });
    }

    /**
     * 验证登录
     *
     * @param context
     * @param cpParams
     * @param cpName
     * @param callBack
     */
    public void verificationLogin(final Context context, CPParams cpParams, final String cpName, final LoginCallback callBack) {

        // cpParams is dereferenced right away, so it must be non-null. The cpName argument is used
        // only for the registration check, while the request itself sends cpParams.getCpName().
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        paramsGenerate.put("cp", cpParams.getCpName());
        paramsGenerate.put("data", cpParams.getCPData());

        String data = paramsGenerate.getHttpParams(Constant.COMBINE_SDK_LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", data);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(context).post(url, params, true, new OKHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(String resultStr, LoginResult loginResult) {
                // A status-0 result stores the username in MasterAPI and persists the token, the
                // timestamp as a string and the whole result as JSON. setResultStr runs before the
                // serialization, so the saved loginInfo includes the raw reply.
                if (loginResult != null && loginResult.getStatus() == 0) {
                    MasterAPI.getInstance().setUsername(loginResult.getUsername());
                    loginResult.setResultStr(resultStr);
                    String token = loginResult.getToken();
                    long timestamp = loginResult.getTimestamp();
                    XPreferenceUtil.savePreference(context, "token", token);
                    XPreferenceUtil.savePreference(context, "timestamp", "" + timestamp);
                    XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(loginResult));

                    // Callers see status 1 for success and 404 for every failure, never the
                    // server's original 0.
                    loginResult.setStatus(1);
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        boolean isRegister = jsonObject.optBoolean("is_register");
                        if (isRegister && cpName.contains("gdt")) {
                            JSONObject registerInfo = new JSONObject();
                            registerInfo.put("timestamp", timestamp);
                            registerInfo.put("username", loginResult.getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String msg = "";
                    // A null parse result is replaced by an empty LoginResult, so the message is
                    // built from its defaults. A server message "x" with status 3 becomes "x"
                    // followed by the bracketed error code 3, and then the status is overwritten
                    // with 404.
                    if (loginResult == null) {
                        loginResult = new LoginResult();
                    }
                    msg = loginResult.getMsg() + "[错误码: " + loginResult.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR", msg);
                    loginResult.setMsg(msg);
                    loginResult.setStatus(404);
                    XCommUtil.sendBroadcast(context, msg);
                }
                // callBack is not null-checked and is called on both branches.
                callBack.onResult(loginResult);
            }

            @Override
            public void onFailure(Exception e) {
                LoginResult loginResult = new LoginResult();
                Log.e(Constant.TAG + "_ERROR", e.getMessage());
                loginResult.setStatus(404);
                loginResult.setMsg(e.getMessage());
                callBack.onResult(loginResult);
                XCommUtil.sendBroadcast(context, e.getMessage());
            }
        });
    }

    /**
     * 未成年登录时段限制提示
     */
    public void verifyRealAuth(final Context context) {
        // The skip mode is read from MasterAPI's config, which requestConfig has to have stored.
        // Mode 0 shows a dismissible notice. Mode 1 blocks outside taps and keys, and confirming
        // it logs out through MainController. Any other value shows no dialog, because the lower
        // switch has no default case.
        int adult_verify_skip = MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip();
        final MainDialog dialog = new MainDialog(context);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("温馨提示");
        dialog.setTipText("根据国家相关规定,每日22:00至次日8:00未成年的用户不可登录游戏");
        dialog.setConfimText("确定");
        dialog.setOtherText("确定");

        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // In this listener, unknown values fall through to case 0 and do nothing. That
                // path is not reached, since such values never show the dialog.
                switch (adult_verify_skip) {
                    default:
                    case 0:
                        break;
                    case 1:
                        MainController.getInstance().logout();
                        break;
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        switch (adult_verify_skip) {
            case 0:
                dialog.setOhterIsGone(true);
                dialog.show();
                break;
            case 1:
                dialog.setOhterIsGone(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(
                            DialogInterface dialog,
                            int keyCode,
                            KeyEvent event) {
                        // Consumes every key except search, so back cannot dismiss the mode-1
                        // notice.
                        return keyCode != KeyEvent.KEYCODE_SEARCH;
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * 下载更新包
     */
    private void downApk(final Activity context, final String url) {
        /**
         * 判断URL合法性
         */
        if (!url.contains("http")) {
            return;
        }

        /**
         * 判断URL地址是否为APK包地址
         */
        if (!url.contains(".apk")) return;

        /**
         * 禁止重复下载
         */
        if (isDownloading) return;
        // The flag is set before the request is made, so a second call arriving before the start
        // message is already rejected.
        isDownloading = true;

        // Same file-name rule as requestVersionInfo, so a resumed download writes to the file that
        // requestVersionInfo found.
        final String apkFileName = url.substring(url.lastIndexOf("/") + 1);

        String fileSavePath = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= 29)
            fileSavePath = context.getCacheDir().getPath();

        File fileDirs = new File(fileSavePath);
        if (!fileDirs.exists()) {
            // mkdir creates only the last path segment, so the parent directory has to exist
            // already.
            fileDirs.mkdir();
        }
        final File file = new File(fileSavePath, apkFileName);

        final DownloadListener listener = new DownloadListener() {
            private long maxProgress;

            @Override
            public void complete(String fileName) {
                Message message = new Message();
                message.what = downloadSuccess;
                message.obj = fileName;
                mHandler.sendMessage(message);
            }

            @Override
            public void fail(int code, String msg) {
                Message message = new Message();
                message.what = downloadFail;
                message.obj = msg;
                mHandler.sendMessage(message);
            }

            @Override
            public void loadfail(String msg) {
                Message message = new Message();
                message.what = downloadFail;
                message.obj = msg;
                mHandler.sendMessage(message);
            }

            @Override
            public void loading(int receivedKb) {
                // maxProgress is in bytes and is divided twice, while the value passed to loading
                // is divided once. With a total of 52428800 bytes the text shows "50m". Integer
                // division rounds both figures down.
                String total = maxProgress / 1024 / 1024 + "m";
                String progress = receivedKb / 1024 + "m";
                Message message = new Message();
                message.what = downloading;
                message.obj = progress + "/" + total;
                mHandler.sendMessage(message);
            }

            @Override
            public void start(long appTotalSize) {
                // The total is stored before the start message, so later progress strings use it.
                this.maxProgress = appTotalSize;
                mHandler.sendEmptyMessage(downloadStart);
            }
        };
        // 断点续传,从已下载文件的最后一个字节开始重新请求
        long fileLength = file.length();
        // A non-empty partial file resumes one byte early, so its last byte is rewritten. A
        // 1000-byte file requests from offset 999 and seeks to 999. An empty or missing file
        // starts at 0.
        final long startsPoint = fileLength > 0 ? fileLength - 1 : fileLength;
        OkHttp.getInstance(context).download(url, listener, startsPoint, new com.sp.sdk.http.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                RandomAccessFile rwd = null;
                // Only 206 Partial Content is accepted, so a server that ignores the range request
                // and answers 200 is reported as a failure. This also applies to fresh downloads
                // starting at 0.
                if (response.code() != 206) {
                    listener.loadfail("请检查网络后重试或联系客服");
                    return;
                }
                long count = response.body().contentLength();
                // An empty body counts as complete, and the existing file is handed to installApk
                // unchanged.
                if (count == 0) {
                    listener.complete(apkFileName);
                    return;
                }
                // The reported total adds the resume offset to the remaining length. Resuming at
                // 999 with 5000 bytes left reports 5999.
                listener.start(count + startsPoint);
                byte[] buffer = new byte[2048];
                try {
                    inputStream = response.body().byteStream();
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    // Mode "rwd" writes file content to storage synchronously on each write.
                    // Seeking to startsPoint places the new bytes after the data already kept.
                    rwd = new RandomAccessFile(file, "rwd");
                    rwd.seek(startsPoint);
                    while (true) {
                        int len = bufferedInputStream.read(buffer);
                        if (len != -1) {
                            rwd.write(buffer, 0, len);
                        } else {
                            // complete is sent before the streams are closed. The handler then
                            // installs the package on its own thread.
                            listener.complete(apkFileName);
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (bufferedInputStream != null) {
                                    bufferedInputStream.close();
                                }
                                if (rwd != null) {
                                    rwd.close();
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // listener.loadfail sends downloadFail, which clears isDownloading. The
                    // partial file stays on disk so the next attempt can resume it.
                    e.printStackTrace();
                    listener.loadfail(e.getMessage());
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        if (rwd != null) {
                            rwd.close();
                        }
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                } catch (Throwable th) {
                    // Only Errors reach this branch, because Exceptions are caught above. The
                    // streams are closed and the Throwable is rethrown.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (bufferedInputStream != null) {
                            bufferedInputStream.close();
                        }
                        if (rwd != null) {
                            rwd.close();
                        }
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                    throw th;
                }
            }
        });
    }

    /**
     * 下载完成后拉起安装界面
     */
    private void installApk(Activity context, String fileName) {
        // From API 29 on, the cached package is copied into the public Downloads collection with
        // the APK MIME type, and the install uses its MediaStore URI. Below 29, a FileProvider URI
        // is built with authority packageName + ".fileprovider", which requires a matching
        // provider in the manifest.
        Uri uri = null;
        String fileSavePath = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= 29) {
            fileSavePath = context.getCacheDir().getPath();
            FileManagerUtils.copyPrivateToPublic(context, new File(fileSavePath, fileName).toString(), "", fileName, "application/vnd.android.package-archive");
            uri = FileManagerUtils.getFileUri(context, MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileName);
        } else {
            uri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    new File(fileSavePath, fileName));
        }
        CommonUtil.installApk(context, uri);
    }
}
