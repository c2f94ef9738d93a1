/*
 * Sends account requests from an H5 page or the native login page to the SDK server, and reports
 * each outcome back as a broadcast inside the app. The networked methods read their inputs from a
 * JSONObject and put them into a ParamsGenerate. They post the encoded payload as the single
 * "data" field to the base URL through OkHttp, then broadcast the reply under
 * "action_js_callback_result" with the request's method_name. Login and registration replies also
 * go through loginComplete or registerComplete, which save the account locally and store session
 * data. loginComplete also notifies the SDK login callback. The helpers read the shared
 * mCallbackMethodName and mResponseStr, so they rely on the calling method having set those fields
 * first. When method_name is "Native", extra "com.sp.loginpage" broadcasts send signals to the
 * native login page.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XMD5;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;

import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps per-request state in two fields, so a request started before an earlier one
 * answers overwrites the method name and response that the earlier callbacks will report.
 */
public class LoginModel {
    /**
     * Supplies string resources, the device IMEI, preferences and UI-thread posting, and sends
     * every broadcast; its package name limits which receivers get them.
     */
    private Activity mActivity;
    /**
     * The method_name of the latest request that stored it. errorTip, loginComplete,
     * registerComplete and several callbacks read it when a reply arrives, and the value "Native"
     * adds signals for the login page.
     */
    private String mCallbackMethodName;
    /**
     * The body sent to the page as resultStr: the raw server reply on success paths, or the JSON
     * built by errorTip. loginComplete and registerComplete broadcast whatever it holds when they
     * run.
     */
    private String mResponseStr;

    /**
     * The activity is kept for the object's lifetime, and the request callbacks below still use it
     * after the calling method returns.
     */
    public LoginModel(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 快速注册
     */
    public void quickRegister(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        //获取IMEI码
        String IMEI = XDeviceManager.getInstance().getImei(mActivity);
        // Both are final so the anonymous callback can save the generated credentials and report
        // the username.
        final String username, password;
        // With no IMEI the username is (int)(Math.random() * 1000000000), an integer from 0 to
        // 999999999, so it has at most nine digits.
        if (TextUtils.isEmpty(IMEI)) {
            //IMEI为空生成随机账号
            username = (int) (Math.random() * (1000000000 - 1 + 1)) + "";
            //密码为6位随机数
            password = (new SecureRandom().nextInt(900000) + 100000) + "";
        } else {
            /*
             * 判断IMEI码长度
             * IMEI < 50：账号为IMEI
             * IMEI >= 50：账号为IMEI + TAG 进行md5
             * 密码为6位随机数
             */
            username = IMEI.length() < 50 ? IMEI : XMD5.getMD5(IMEI + Constant.TAG);
            // nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999, so the
            // password always has six digits; for example 0 becomes 100000.
            password = (new SecureRandom().nextInt(900000) + 100000) + "";
        }
        // Stored before the request because the callbacks run later and report under this name.
        mCallbackMethodName = jsonObject.optString("method_name");

        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        // The generated credentials travel inside the payload that getHttpParams builds for
        // Constant.REGISTER, the same endpoint that register uses.
        String paramsToStr = paramsGenerate.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        String registerStr = mActivity.getString(XResourceUtil.getStringId(mActivity, "register"));
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback<Object>(registerStr) {
            @Override
            public void onFailure(Exception e) {
                // A transport failure reports only the exception message; teaRegistUpload is
                // called only from onSuccess, so no registration statistics or ad report go out on
                // this path.
                e.printStackTrace();
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                boolean isSuccess = false;
                // Whatever happens in this try block, teaRegistUpload below runs afterwards with
                // isSuccess as decided here.
                try {
                    // Set first because registerComplete broadcasts mResponseStr instead of taking
                    // the reply as an argument.
                    mResponseStr = resultStr;
                    JSONObject result = new JSONObject(resultStr);
                    int status = result.optInt("status");
                    // Status 0 means a new account, and it is the only case that sets isSuccess.
                    if (status == 0) {
                        isSuccess = true;
                        registerComplete(true, username, password);
                    } else if (status == 1) {
                        registerComplete(true, username, password);
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON reports the parser message, and isSuccess stays
                    // false.
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }

                /**
                 * 注册结果，数据上报
                 */
                teaRegistUpload("quickRegister", username, isSuccess);
            }
        });
    }

    /**
     * 用户登录
     */
    public void login(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        // optString returns an empty string for a missing key, so a request without a password
        // takes the branch below.
        String username = jsonObject.optString("username");
        String password = jsonObject.optString("password");
        if (TextUtils.isEmpty(password)) {
            // An empty password is replaced by the device IMEI, AES-encrypted with
            // ParamsGenerate.ENCRYPT_KEY. phoneLogin saves this same derived value as the account
            // password.
            password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                    "1234567890123456", XDeviceManager.getInstance().getImei(mActivity));
        }
        mCallbackMethodName = jsonObject.optString("method_name");
        // A final copy so the callback can pass the password on to loginComplete or idCardVerify.
        final String passwordTemp = password;
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", passwordTemp);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        okHttpParams.put("data", paramsToStr);
        // The callback is typed with LoginUserInfo, so onSuccess receives that object together
        // with the raw reply string.
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
                // teaLoginUpload ignores an empty username, so this call sends nothing.
                teaLoginUpload("");
            }

            @Override
            public void onSuccess(String resultStr, LoginUserInfo data) {
                // Kept raw so loginComplete can forward the server's own reply to the page.
                mResponseStr = resultStr;
                if (data.getStatus() == 0) {
                    String ws_host = data.getUser().getWs_host();
                    if (!TextUtils.isEmpty(ws_host)) {
                        if (ws_host.startsWith("ws://")) {
                            Constant.WEBSOCKET_URL = ws_host + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "ws://" + ws_host + Constant.WEBSOCKET_URLDATA;
                        }
                    }
                    // Looked up for the verification check below. A local account has type "1"
                    // once it has passed through loginComplete or registerComplete, since both set
                    // that type.
                    Account loginAccount = CommonUtil.getLoginAccount(data.getUser().getUsername());
                    // LoginResult copies only the reply fields that the SDK callback and the saved
                    // preferences need.
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(data.getStatus());
                    loginResult.setUsername(data.getUser().getUsername());
                    loginResult.setSession_id(data.getSession_id());
                    loginResult.setToken(data.getUser().getToken());
                    loginResult.setMsg(data.getMsg());
                    loginResult.setTimestamp(data.getTimestamp());

                    /**
                     * 下发实名认证
                     * 以账号类型来判断是否拥有验证权限
                     */
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        // With verification switched on, only a local account of type "1" skips
                        // it. A null lookup or any other type goes to idCardVerify.
                        if (loginAccount != null && "1".equals(loginAccount.getType())) {
                            loginComplete(loginResult, passwordTemp);
                        } else {
                            // idCardVerify only shows the verification dialog; this path sends
                            // neither the login callback nor the page broadcast.
                            idCardVerify(loginResult, passwordTemp);
                        }
                    } else {
                        loginComplete(loginResult, passwordTemp);
                    }
                } else {
                    // Statuses -1 and -5 replace the server text with a fixed message asking the
                    // user to enter the password again, and errorTip wraps it as
                    // {"status":-1,...}. Other failures pass the raw reply on.
                    if (data.getStatus() == -1 || data.getStatus() == -5) {
                        errorTip("账号信息已过期,请重新输入密码进行登陆");
                    } else {
                        errorTip(resultStr);
                    }
                }
            }
        });
    }

    /**
     * 用户注册
     */
    public void register(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        // Final so the callback can save the typed credentials; unlike quickRegister, nothing is
        // generated here.
        final String username = jsonObject.optString("username");
        final String password = jsonObject.optString("password");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback<Object>() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                boolean isSuccess = false;
                // teaRegistUpload below runs after this try block for every reply, with registType
                // "register".
                try {
                    mResponseStr = resultStr;
                    JSONObject result = new JSONObject(resultStr);
                    int status = result.optInt("status");
                    // Only status 0 counts as success here. Status 1, which quickRegister accepts,
                    // goes to errorTip in this method.
                    if (status == 0) {
                        isSuccess = true;
                        // false selects the "h5_result_register" broadcast type inside
                        // registerComplete.
                        registerComplete(false, username, password);
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorTip(e.getMessage());
                }

                /**
                 * 注册结果数据上报
                 */
                teaRegistUpload("register", username, isSuccess);
            }
        });
    }

    /**
     * 用户注销登录
     */
    public void logout(JSONObject jsonObject) {
        // Stored so the shared field matches this request, although the result below is broadcast
        // directly.
        mCallbackMethodName = jsonObject.optString("method_name");
        // The local logout runs first and its outcome does not change the reply; the page gets
        // status 0 unless building the JSON throws.
        MainController.getInstance().logout();
        try {
            JSONObject result = new JSONObject();
            result.put("status", 0);
            result.put("msg", "登出成功");
            mResponseStr = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps resultStr a valid JSON text.
            mResponseStr = "{}";
        }
        //发广播告诉html页面登出结果
        Intent js_intent = new Intent();
        js_intent.setAction("action_js_callback_result");
        js_intent.putExtra("type", "h5_result");
        js_intent.putExtra("methodName", mCallbackMethodName);
        js_intent.putExtra("resultStr", mResponseStr);
        sendAppBroadcast(js_intent);
    }

    /**
     * 修改密码
     */
    public void modifyPassword(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // The keys differ from login: "old_password" holds the current password and "password"
        // holds the new one.
        final String oldPassword = jsonObject.optString("old_password");
        final String newPassword = jsonObject.optString("password");
        // Kept in a final local so the success broadcast keeps this name even if another request
        // changes mCallbackMethodName. errorTip on failure still reads the shared field.
        final String modify_methodName = jsonObject.optString("method_name");
        // A fresh ParamsGenerate is built here, so this method needs none from the caller.
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("password", newPassword);
        paramsGenerate.put("old_password", oldPassword);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.CHANGE_PASSWORD, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback("修改中...") {
            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                // The native caller gets the raw reply before any parsing, whatever its status.
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                try {
                    JSONObject result = new JSONObject(resultStr);
                    int status = result.optInt("status");
                    // On status 0 the stored password of the last logged-in account is blanked,
                    // because it no longer matches the server, and then the session is ended.
                    if (status == 0) {
                        Account lastLoginAccount = CommonUtil.getLastLoginAccount();
                        if (lastLoginAccount != null) {
                            lastLoginAccount.setPassword("");
                            CommonUtil.saveLoginAccount(lastLoginAccount);
                        }

                        // runOnUiThread runs the logout at once when already on the UI thread, and
                        // otherwise posts it there.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON skips the account update and the logout, but still
                    // reaches the broadcast below.
                    e.printStackTrace();
                }

                //发广播告诉html页面修改结果
                Intent js_intent = new Intent();
                js_intent.setAction("action_js_callback_result");
                js_intent.putExtra("type", "h5_result");
                js_intent.putExtra("methodName", modify_methodName);
                // resultStr is the raw reply for every status, so the page decides success for
                // itself.
                js_intent.putExtra("resultStr", resultStr);
                sendAppBroadcast(js_intent);
            }
        });
    }

    /**
     * 获取手机验证码
     */
    public void getCode(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        String phone = jsonObject.optString("phone");
        mCallbackMethodName = jsonObject.optString("method_name");
        // The phone number is sent as the username. send_captcha 1 goes to the same PHONE_LOGIN
        // endpoint that phoneLogin uses, which then handles the request as a code request instead
        // of a login.
        paramsGenerate.put("username", phone);
        paramsGenerate.put("send_captcha", 1);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {
            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                try {
                    JSONObject result = new JSONObject(resultStr);
                    int status = result.optInt("status");
                    // Only status 0 is broadcast here; other statuses go through errorTip, which
                    // broadcasts under the same method name.
                    if (status == 0) {
                        //发广播告诉html页面获取验证码结果
                        Intent js_intent = new Intent();
                        js_intent.setAction("action_js_callback_result");
                        js_intent.putExtra("type", "h5_result");
                        js_intent.putExtra("methodName", mCallbackMethodName);
                        js_intent.putExtra("resultStr", resultStr);
                        sendAppBroadcast(js_intent);

                        // A separate "verification_code" signal tells the native page that the
                        // code request succeeded.
                        if ("Native".equals(mCallbackMethodName)) {
                            Intent success_jsIntent = new Intent();
                            success_jsIntent.setAction("com.sp.loginpage");
                            success_jsIntent.putExtra("Native", "verification_code");
                            sendAppBroadcast(success_jsIntent);
                        }
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    // For a reply that is not JSON, an empty body reports the parser message. Any
                    // other body is passed on as text, which errorTip wraps; for example "busy"
                    // becomes {"status":-1,"msg":"busy"}.
                    if (TextUtils.isEmpty(resultStr)) {
                        errorTip(e.getMessage());
                    } else {
                        errorTip(resultStr);
                    }
                }
            }
        });
    }

    /**
     * 通过手机验证码方式修改密码
     */
    public void getCode2(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // optString gives "" for a missing step, so the equals calls below cannot throw.
        String step = jsonObject.optString("step");
        mCallbackMethodName = jsonObject.optString("method_name");
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("username", jsonObject.optString("username"));
        // Step "0" also sends the captcha; step "1" and any other value send only type, step and
        // username.
        if (step.equals("0")) {
            paramsGenerate.put("captcha", jsonObject.optString("captcha"));
        } else if (step.equals("1")) {

        }

        String paramsToStr = paramsGenerate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        Log.i("SPH5", "send_url : " + url);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }

            // Every reply, whatever its status, goes unchanged to the native callback and to the
            // page; only transport failures go through errorTip.
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                //发广播告诉html页面
                Intent js_intent = new Intent();
                js_intent.setAction("action_js_callback_result");
                js_intent.putExtra("type", "h5_result");
                // Read from the shared field when the reply arrives, unlike getPassword, which
                // captures its name in a final local before the request.
                js_intent.putExtra("methodName", mCallbackMethodName);
                js_intent.putExtra("resultStr", resultStr);
                sendAppBroadcast(js_intent);
            }
        });
    }

    /**
     * 找回密码
     */
    public void getPassword(JSONObject jsonObject, ParamsGenerate paramsGenerate, final NativeCallback nativeCallback) {
        // All inputs are captured as finals. Only methodName is used in the callback, and it is
        // never stored in mCallbackMethodName.
        final String step = jsonObject.optString("step");
        final String code = jsonObject.optString("code");
        final String password = jsonObject.optString("password");
        final String username = jsonObject.optString("username");
        final String methodName = jsonObject.optString("method_name");

        // Uses the same GET_PASSWORD endpoint and type "phone" as getCode2, but always sends both
        // the code and the new password.
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("code", code);
        paramsGenerate.put("password", password);
        paramsGenerate.put("username", username);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {

            @Override
            public void onFailure(Exception e) {
                // errorTip reports under mCallbackMethodName, not methodName, so a failure carries
                // the name left by the last request that set the field.
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + data);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                //发广播告诉html页面
                Intent js_intent = new Intent();
                js_intent.setAction("action_js_callback_result");
                js_intent.putExtra("type", "h5_result");
                js_intent.putExtra("methodName", methodName);
                js_intent.putExtra("resultStr", resultStr);
                sendAppBroadcast(js_intent);
            }
        });
    }

    /**
     * 安全手机
     */
    public void bindingPhone(JSONObject jsonObject, final NativeCallback nativeCallback) {
        String binding_phone = jsonObject.optString("binding_phone");
        String binding_code = jsonObject.optString("binding_code");
        String step = jsonObject.optString("step");
        final String binding_methodName = jsonObject.optString("method_name");
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        // Phone, captcha and step are sent as given, including empty strings for missing keys.
        paramsGenerate.put("phone", binding_phone);
        paramsGenerate.put("captcha", binding_code);
        paramsGenerate.put("step", step);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.BINDING_PHONE, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback() {

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                // The raw reply goes to the native callback first, whatever its status.
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                //发广播告诉html页面绑定结果
                Intent js_intent = new Intent();
                js_intent.setAction("action_js_callback_result");
                js_intent.putExtra("type", "h5_result");
                // The name captured before the request keeps this broadcast tied to the binding
                // call.
                js_intent.putExtra("methodName", binding_methodName);
                js_intent.putExtra("resultStr", resultStr);
                sendAppBroadcast(js_intent);
            }
        });

    }

    /**
     * 实名认证
     */
    public void bdIDCard(JSONObject jsonObject, final NativeCallback nativeCallback) {
        // The name and ID number are sent as entered, with no format check in this method.
        String bd_name = jsonObject.optString("bd_name");
        String bd_idcard = jsonObject.optString("bd_idcard");
        mCallbackMethodName = jsonObject.optString("method_name");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("name", bd_name);
        paramsGenerate.put("id_card", bd_idcard);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.REAL_NAME_AUTHENTICATION, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback("认证中...") {

            @Override
            public void onFailure(Exception e) {
                errorTip(e.getMessage());
            }

            @Override
            public void onSuccess(String resultStr, Object data) {
                // The raw reply goes to the native callback and to the page; a successful reply
                // here does not run loginComplete.
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }

                //发广播告诉html页面认证结果
                Intent js_intent = new Intent();
                js_intent.setAction("action_js_callback_result");
                js_intent.putExtra("type", "h5_result");
                js_intent.putExtra("methodName", mCallbackMethodName);
                js_intent.putExtra("resultStr", resultStr);
                sendAppBroadcast(js_intent);
            }
        });
    }

    /**
     * 手机验证码登录
     */
    public void phoneLogin(JSONObject jsonObject, ParamsGenerate paramsGenerate) {
        final String username = jsonObject.optString("username");
        // The code is read from "captcha" and sent under the same key.
        final String code = jsonObject.optString("captcha");
        mCallbackMethodName = jsonObject.optString("method_name");
        paramsGenerate.put("username", username);
        paramsGenerate.put("captcha", code);
        String paramsToStr = paramsGenerate.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("data", paramsToStr);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        // Localized loading text for the callback. The same endpoint as getCode, without
        // send_captcha, performs the login.
        String loading_str = mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_login_loding"));
        OkHttp.getInstance(mActivity).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>(loading_str) {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                errorTip(e.getMessage());
                // Empty username, so teaLoginUpload sends nothing.
                teaLoginUpload("");
            }

            @Override
            public void onSuccess(String resultStr, LoginUserInfo data) {
                mResponseStr = resultStr;
                if (data.getStatus() == 0) {
                    String ws_host = data.getUser().getWs_host();
                    if (!TextUtils.isEmpty(ws_host)) {
                        if (ws_host.startsWith("ws://")) {
                            Constant.WEBSOCKET_URL = ws_host + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "ws://" + ws_host + Constant.WEBSOCKET_URLDATA;
                        }
                    }

                    // Verification below depends on whether the server reports an ID card for the
                    // account, not on the local account type that login checks.
                    String id_card = data.getUser().getId_card();
                    CommonUtil.getLoginAccount(data.getUser().getUsername());
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(data.getStatus());
                    loginResult.setUsername(data.getUser().getUsername());
                    loginResult.setSession_id(data.getSession_id());
                    loginResult.setToken(data.getUser().getToken());
                    loginResult.setMsg(data.getMsg());
                    loginResult.setTimestamp(data.getTimestamp());
                    // The saved password is the device IMEI AES-encrypted with
                    // ParamsGenerate.ENCRYPT_KEY, the same value login uses when its password is
                    // empty; the captcha is never saved.
                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY,
                            "1234567890123456", XDeviceManager.getInstance().getImei(mActivity));

                    /**
                     * 保存手机号
                     */
                    XPreferenceUtil.savePreference(mActivity, "phone", data.getUser().getPhone());

                    /**
                     * 下发实名认证，未认证的账号需先实名
                     */
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        // An empty or missing id_card sends the user to the verification dialog
                        // instead of completing the login.
                        if (TextUtils.isEmpty(id_card)) {
                            idCardVerify(loginResult, password);
                        } else {
                            loginComplete(loginResult, password);
                        }
                    } else {
                        loginComplete(loginResult, password);
                    }
                } else {
                    // Every failing status, including -1 and -5, passes the raw reply to errorTip.
                    errorTip(resultStr);
                }
            }
        });
    }

    /**
     * Removes one saved account and broadcasts the remaining list so the page can redraw it; no
     * network call is made.
     */
    public void deleteAccount(JSONObject jsonObject) {
        String methodName = jsonObject.optString("method_name");
        String delete_username = jsonObject.optString("username");
        // The list is read after the deletion, so the reply leaves out the removed username.
        CommonUtil.deleteLoginAccount(delete_username);
        List<Account> allLoginAccount = CommonUtil.getNotDeleteAccounts();
        JSONArray accountArray = new JSONArray();
        try {
            if (allLoginAccount.size() > 0) {
                for (Account loginAccount : allLoginAccount) {
                    // Each Account is serialized with Gson and parsed back into a JSONObject so it
                    // can go into the JSONArray. If a parse throws, the array keeps only the
                    // accounts added before it.
                    String account_str = new Gson().toJson(loginAccount);
                    JSONObject jsonObject_account = new JSONObject(account_str);
                    accountArray.put(jsonObject_account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //发广播告诉html页面剩余账号列表
        Intent js_intent = new Intent();
        js_intent.setAction("action_js_callback_result");
        js_intent.putExtra("type", "h5_result");
        js_intent.putExtra("methodName", methodName);
        // With no accounts left, the page receives "[]".
        js_intent.putExtra("resultStr", accountArray.toString());
        sendAppBroadcast(js_intent);

    }

    /**
     * The same listing as deleteAccount, without removing anything first.
     */
    public void getAccount(JSONObject jsonObject) {
        String methodName = jsonObject.optString("method_name");
        List<Account> allLoginAccount = CommonUtil.getNotDeleteAccounts();
        JSONArray accountArray = new JSONArray();
        try {
            if (allLoginAccount.size() > 0) {
                for (Account loginAccount : allLoginAccount) {
                    String account_str = new Gson().toJson(loginAccount);
                    JSONObject jsonObject_account = new JSONObject(account_str);
                    accountArray.put(jsonObject_account);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //发广播告诉html页面账号列表
        Intent js_intent = new Intent();
        js_intent.setAction("action_js_callback_result");
        js_intent.putExtra("type", "h5_result");
        js_intent.putExtra("methodName", methodName);
        js_intent.putExtra("resultStr", accountArray.toString());
        sendAppBroadcast(js_intent);
    }

    /**
     * 登录错误提示
     */
    private void errorTip(String tips) {
        // A null message, as from an exception with no message, becomes the fixed failure text.
        if (tips == null) {
            tips = "操作失败";
        }
        try {
            // Text that starts with "{" is taken as a server reply and forwarded unchanged without
            // being parsed. Any other text is wrapped; for example "timeout" becomes
            // {"status":-1,"msg":"timeout"}.
            if (tips.startsWith("{")) {
                mResponseStr = tips;
            } else {
                JSONObject jsonObject_tips = new JSONObject();
                jsonObject_tips.put("status", -1);
                jsonObject_tips.put("msg", tips);
                mResponseStr = jsonObject_tips.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //发广播告诉html页面错误结果
        Intent js_intent = new Intent();
        js_intent.setAction("action_js_callback_result");
        js_intent.putExtra("type", "h5_result");
        // The method name stored at call time decides which page request this error answers.
        js_intent.putExtra("methodName", mCallbackMethodName);
        js_intent.putExtra("resultStr", mResponseStr);
        sendAppBroadcast(js_intent);

        // For the native page the message and code are extracted again. Wrapped text keeps code
        // -1, while a reply such as {"status":-5,"msg":"m"} gives msg "m" and code -5.
        if ("Native".equals(mCallbackMethodName)) {
            String msg = tips;
            int code = -1;
            if (tips.startsWith("{")) {
                try {
                    JSONObject jsonObject_tips = new JSONObject(tips);
                    msg = jsonObject_tips.optString("msg");
                    code = jsonObject_tips.optInt("status");
                } catch (JSONException e) {
                    // Text that starts with "{" but is not valid JSON falls back to the fixed
                    // failure text with code -1.
                    msg = "操作失败";
                }
            }

            // For example, msg "m" with code -5 produces "m[错误码: -5]".
            String errorMsg = msg + "[错误码: " + code + "]";

            //发广播通知登录页显示错误
            Intent errorTipIntent = new Intent();
            errorTipIntent.setAction("com.sp.loginpage");
            errorTipIntent.putExtra("Native", "error_tip");
            errorTipIntent.putExtra("msg", errorMsg);
            sendAppBroadcast(errorTipIntent);
        }
    }

    /**
     * 实名认证
     */
    private void idCardVerify(LoginResult loginResult, String password) {
        // The toast and the dialog are created on the UI thread. Neither argument is used here, so
        // no login callback or page broadcast comes from this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toastShort(mActivity, "必须实名认证，才能正常登录游戏");
                AccSecurityDialog accSecurityDialog = new AccSecurityDialog(mActivity);
                accSecurityDialog.show();
            }
        });
    }

    /**
     * 登录完成之后的操作
     */
    private void loginComplete(LoginResult data, String password) {
        // Preferences and the SDK callback are updated only when a login callback is registered.
        // Saving the account and the broadcasts below run either way.
        SPCallback<LoginResult> loginCallback = MasterAPI.getInstance().getLoginCallback();
        if (loginCallback != null) {
            String session = data.getSession_id();
            String token = data.getToken();
            long timestamp = data.getTimestamp();
            data.setSession_id(session);
            String username = data.getUsername();
            data.setUsername(username);
            MasterAPI.getInstance().setUsername(username);
            // The session id, the token, the timestamp as text, and the whole LoginResult as Gson
            // JSON are saved under fixed keys.
            XPreferenceUtil.savePreference(mActivity, "sessionId", session);
            XPreferenceUtil.savePreference(mActivity, "token", token);
            XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
            XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(data));
            // The SDK is notified before the account is saved locally and before the page hears of
            // the login.
            loginCallback.onSuccess(1, data);
        }
        // Saves or updates the account with the given password: the typed one for login, and the
        // IMEI-derived value for phoneLogin.
        CommonUtil.saveLoginAccount(mActivity, data.getUsername(), password, "cslogin");

        // Reading the account back and setting type "1" marks it as completed, which lets login
        // skip ID verification for this username next time.
        Account loginAccount = CommonUtil.getLoginAccount(data.getUsername());
        if (loginAccount != null) {
            loginAccount.setType("1");
            CommonUtil.saveLoginAccount(loginAccount,"cslogin");
        }

        /**
         * 登录成功，数据上报操作
         */
        teaLoginUpload(data.getUsername());

        //发广播告诉html页面登录结果
        Intent js_intent = new Intent();
        js_intent.setAction("action_js_callback_result");
        js_intent.putExtra("type", "h5_result");
        js_intent.putExtra("methodName", mCallbackMethodName);
        // mResponseStr still holds the raw server reply that onSuccess stored.
        js_intent.putExtra("resultStr", mResponseStr);
        sendAppBroadcast(js_intent);

        //发广播通知登录页登录成功
        if ("Native".equals(mCallbackMethodName)) {
            // The native page receives "phone_login" after both login and phoneLogin, since both
            // end here.
            Intent success_jsIntent = new Intent();
            success_jsIntent.setAction("com.sp.loginpage");
            success_jsIntent.putExtra("Native", "phone_login");
            sendAppBroadcast(success_jsIntent);
        }
    }

    /**
     * 注册完成之后操作
     */
    private void registerComplete(boolean isQuick, String username, String password) {
        // Saved first with "csregister", then read back, marked type "1" and saved again with
        // "cslogin", so a later login with this username skips ID verification.
        CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");
        Account loginAccount = CommonUtil.getLoginAccount(username);
        if (loginAccount != null) {
            loginAccount.setType("1");
            CommonUtil.saveLoginAccount(loginAccount,"cslogin");
        }
        //发广播告诉html页面注册结果
        Intent js_intent = new Intent();
        js_intent.setAction("action_js_callback_result");
        // Quick registration answers as an ordinary "h5_result" and register answers as
        // "h5_result_register"; both carry the username.
        js_intent.putExtra("type", isQuick ? "h5_result" : "h5_result_register");
        js_intent.putExtra("methodName", mCallbackMethodName);
        js_intent.putExtra("resultStr", mResponseStr);
        js_intent.putExtra("username", username);
        sendAppBroadcast(js_intent);

        //发广播通知登录页注册成功
        if ("Native".equals(mCallbackMethodName)) {
            // The native page receives "quick_register" for both kinds of registration.
            Intent success_jsIntent = new Intent();
            success_jsIntent.setAction("com.sp.loginpage");
            success_jsIntent.putExtra("Native", "quick_register");
            sendAppBroadcast(success_jsIntent);
        }
    }

    /**
     * 发送仅由本应用接收的广播
     */
    private void sendAppBroadcast(Intent intent) {
        // setPackage limits delivery to receivers in this app's own package, and every broadcast
        // in this class goes through here.
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    // TEA统计---登录页面数据上报
    private void teaLoginUpload(String username) {
        // Sends only when MainSDK.getJrttType() is 1 and a username is known, so the failure paths
        // that pass "" report nothing.
        if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(username)) {
            Intent intent = new Intent();
            intent.setAction("action_js_callback_result");
            intent.putExtra("type", "tea_agent");
            intent.putExtra("username", username);
            sendAppBroadcast(intent);
        }
    }

    // TEA统计---注册数据上报
    private void teaRegistUpload(String registType, String username, boolean isSuccess) {
        // The ad_register broadcast carries the username as a small JSON string, and is sent only
        // when isSuccess is true, which the callers set only for status 0.
        if (isSuccess) {
            /**
             * 追投注册数据上报
             */
            Intent adIntent = new Intent();
            adIntent.setAction("com.sp.ad");
            adIntent.putExtra("ad_type", "ad_register");
            JSONObject ad_params = new JSONObject();
            try {
                ad_params.put("username", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adIntent.putExtra("ad_params", ad_params.toString());
            sendAppBroadcast(adIntent);

        }

        // TEA统计---注册完成页面数据上报
        if (MainSDK.getJrttType() == 1) {
            // When getJrttType() is 1, the statistics report goes out for failures too. The native
            // page gets a "com.sp.loginpage" signal, and any other caller gets the H5 channel with
            // type "tea_agent_register".
            if ("Native".equals(mCallbackMethodName)) {
                Intent intent = new Intent();
                intent.setAction("com.sp.loginpage");
                intent.putExtra("Native", "tea_agent_register");
                intent.putExtra("regist_type", registType);
                intent.putExtra("is_success", isSuccess);
                sendAppBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("action_js_callback_result");
                intent.putExtra("type", "tea_agent_register");
                intent.putExtra("regist_type", registType);
                intent.putExtra("is_success", isSuccess);
                sendAppBroadcast(intent);
            }
        }
    }

}
