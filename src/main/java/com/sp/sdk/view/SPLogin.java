/*
 * Runs the SDK login dialog: account-and-password login, phone-code login, QQ/WeChat login through
 * a helper app or a stored name, quick registration, and a timed auto-login for the last account.
 * processLogic reads config and preferences to choose the visible panels and the saved account
 * that fills the form. The OnShowListener then starts a 3-second auto-login countdown or shows the
 * manual form. HTTP results and "com.sp.loginpage" broadcasts become mHandler messages that reset
 * the layout and show errors or follow-up dialogs. The password field is shared state written by
 * several paths and read by login() and loginComplete().
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe :登录界面
 */
public class SPLogin extends BaseDialog {
    /**
     * Request code passed to startActivityForResult when the helper app is launched for QQ or
     * WeChat login, so the result comes back to mContext's onActivityResult under this code.
     */
    public  static final int REQUEST_CODE_WX_QQ = 618;

    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mBtnLogin;
    //快速注册按钮
    private TextView mBtnQuickRegister;
    private TextView mTxtForgetPwd;
    private TextView mTxtRegister;

    private ImageView mImgLoginMore;
    private ImageView mBackMain;
    private ImageView mIVCleanText;

    //进入手机号登录
    private TextView mMobileLogin;
    private TextView mUserNameLogin;    //进入账号密码登录
    private TextView mCnLogoName, mEnLogoName;
    private RelativeLayout mRlayoutUserName;
    private RelativeLayout mRlAutoLogin;

    //手机验证码登录模块
    private LinearLayout mPhoneLoginModule;
    //用户名密码登录模块
    private LinearLayout mUsernameLoginModule;
    //手动登录布局
    private LinearLayout mLlManualLogin;
    //发送验证码
    private TextView mBtSendVerificationCode;
    //手机验证码登录
    private TextView mBtnLoginPhone;
    //手机验证码输入框
    private EditText mEtVerificationCode;
    //手机号码输入框
    private EditText mEtLoginPhone;
    //其他渠道登录
    private TextView mTvOhterLogin;
    private CheckBox mCbAutoLogin;
    //切换账号
    private TextView mTvChangeAccount;
    //自动登录界面的登录账户显示
    private TextView mTvAutoLoginUsername;
    //QQlogin
    private RelativeLayout mRlayouQQLogin;
    //WXlogin
    private RelativeLayout mRlayouWXLogin;

    private TextView mTvToUserLogin;
    private TextView mTvToLoginPhone;
    private LinearLayout mLlTencentLoginModule;
    private LinearLayout mLlTitle;
    private LinearLayout mLlAuto;
    private ImageView mImgBackTencentLogin;
    private View mView;

    /**
     * Sends the phone-code, verification-code, quick-register and QQ/WeChat quick-login requests;
     * their outcomes come back as broadcasts to LoginPageReceiver, not as return values.
     */
    private LoginModel mLoginModel;
    /**
     * Read once in the constructor; the success and failure paths of this dialog (loginComplete,
     * changeLogin, onBackPressed) all null-check it before use.
     */
    private SPCallback<LoginResult> mCallback;
    /**
     * 是否是自动登录
     */
    private boolean mIsAutoLogin = false;
    /**
     * 能否切换账号
     */
    private boolean isCanChangeLogin = false;
    //自动登录倒计时
    private CountDownTimer mCountDownTimer;
    /**
     * Password that login() sends and loginComplete() saves. It can hold the real password, the
     * mask "*******" or the marker "OtherLogin", so order of writes matters wherever the password
     * box text is set.
     */
    private String password;
    private Activity mContext;
    /**
     * These three values serve both as server status codes in login() and as Message.what codes in
     * mHandler, so a -1 or -5 status can be forwarded to the handler unchanged.
     */
    private final int error = 404;
    private final int quick_login_error = -1;
    private final int password_error = -5;
    private int mVerifyStatus = 0;
    /**
     * Message.what codes for the three post-login checks in login(): real-name verification
     * required, phone binding required, and the skippable real-name prompt.
     */
    private static final int ID_VERIFY = 101, BIND_CELLPHONE = 102, ID_LOGIN_VERIFY = 103;

    /**
     * 登录失败信反馈
     */
    private Handler mHandler;
    /**
     * Non-null exactly while the receiver is registered; the register and unregister helpers check
     * it so repeated calls do nothing extra.
     */
    private LoginPageReceiver loginPageReceiver;

    /**
     * Passes 1.0f to BaseDialog; mContext is kept as an Activity because startActivityForResult is
     * needed for the helper-app login.
     */
    public SPLogin(Activity context) {
        super(context, 1.0f);
        mLoginModel=new LoginModel(context);
        // The callback is captured here, so a callback set on MasterAPI after this dialog is built
        // is not seen by it.
        mCallback= MasterAPI.getInstance().getLoginCallback();
        mContext=context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairing registration with onStart and removal with onStop keeps the receiver live only
        // while the dialog is on screen; onBackPressed also unregisters before closing.
        registerBindPhoneReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBindPhoneReceiver();
    }

    /**
     * Handles results of LoginModel requests and registration screens. The string extra "Native"
     * picks the branch, and each branch either refills the form, dismisses the dialog, starts the
     * code countdown, or posts a message to mHandler.
     */
    public class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is read after the null check on intent; the filter only admits
            // "com.sp.loginpage", so this comparison repeats that filter.
            if (intent != null && intent.getAction().equals("com.sp.loginpage")) {
                String method = intent.getStringExtra("Native");
                // Both register branches end in initAccount so the newly created account is loaded
                // into the name and password boxes.
                if ("register".equals(method)) {
                    //注册返回
                    initAccount();
                }
                else if("quick_register".equals(method)){
                    //快速注册返回
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        //安卓10以上提示绑定手机
                        ToastUtils.toastLong(mContext,"注册成功,由于账号无法永久保存,请尽快绑定手机号,以免账号丢失");
                    }else {
                        //使用提示
                        ToastUtils.toastLong(mContext,"注册成功,请点击'" + mContext.getString(XResourceUtil.getStringId(mContext, "sign")) + "' 按钮进入游戏");
                    }
                    //快速注册成功
                    initAccount();
                } else if ("phone_login".equals(method)) {
                    //手机号登录成功
                    SPLogin.this.dismiss();
                } else if ("verification_code".equals(method)) {
                    //验证码发送成功
                    if (mBtSendVerificationCode.isEnabled()) {
                        // The button stays disabled for the whole countdown and is re-enabled only
                        // in onFinish, so a second request cannot be sent until it runs out.
                        mBtSendVerificationCode.setEnabled(false);
                    }
                    // 60000 ms total with a tick every 1000 ms; the label shows whole seconds
                    // left, e.g. 45000 ms left gives "45s", then onFinish restores the original
                    // button text.
                    CountDownTimer timer = new CountDownTimer(60000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mBtSendVerificationCode.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            mBtSendVerificationCode.setEnabled(true);
                            mBtSendVerificationCode.setText(mContext.getString(XResourceUtil.getStringId(mContext, "btn_validatecode")));
                        }
                    };
                    timer.start();
                } else if ("error_tip".equals(method)) {
                    // A server error message travels as msg.obj under the 404 code, which switches
                    // the layout back to manual username login and shows the text; initAccount
                    // then reloads the stored account.
                    Message message = new Message();
                    message.what = error;
                    message.obj = intent.getStringExtra("msg");
                    mHandler.sendMessage(message);
                    initAccount();
                } else if ("tea_agent_register".equals(method)) {
                    // Forwards the registration type and success flag from the broadcast to the
                    // ByteDance game event helper; a missing "is_success" extra counts as false.
                    GameReportHelper.onEventRegister(intent.getStringExtra("regist_type"),intent.getBooleanExtra("is_success",false));

                } else {
                    // Any other "Native" value with extras is treated as filled-in credentials:
                    // the bundle goes to mHandler as code 1, which writes the password only if the
                    // user name matches the one on screen.
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Message message = new Message();
                        message.obj = bundle;
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
    }

    @Override
    protected void setListener() {
        // Every clickable view shares this dialog's onClick, which tells them apart by resource id
        // resolved by name.
        mBtnLogin.setOnClickListener(this);
        mBtnQuickRegister.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mImgLoginMore.setOnClickListener(this);
        mBackMain.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mMobileLogin.setOnClickListener(this);
        mUserNameLogin.setOnClickListener(this);
        mEtPassword.setOnClickListener(this);
        mIVCleanText.setOnClickListener(this);
        mBtSendVerificationCode.setOnClickListener(this);
        mBtnLoginPhone.setOnClickListener(this);
        mTvOhterLogin.setOnClickListener(this);
        mTvChangeAccount.setOnClickListener(this);
        mTvToUserLogin.setOnClickListener(this);
        mTvToLoginPhone.setOnClickListener(this);
        mImgBackTencentLogin.setOnClickListener(this);
        mRlayouQQLogin.setOnClickListener(this);
        mRlayouWXLogin.setOnClickListener(this);
        // Checking or unchecking stores the choice right away; setChecked in processLogic also
        // fires this, so the preference is rewritten with its own value there.
        mCbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                XPreferenceUtil.savePreference(mContext, "account_auto_login", isChecked);
            }
        });
        // Watches the user name box: the clear icon follows whether text is present, and any edit
        // empties the password box so a password never stays paired with a different name.
        mEtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // `after` is the count of characters about to replace the changed span, so
                // inserting shows the icon early; onTextChanged then sets it again from the full
                // length.
                if (after > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This local string shadows the password field; it only reads the box to decide
                // whether it needs clearing.
                String password = mEtPassword.getText().toString();
                if (s.length() > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
                // Clearing the box fires the password watcher's afterTextChanged, which resets the
                // password field to an empty string as well.
                if (!TextUtils.isEmpty(password)) {
                    mEtPassword.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the password field in step with the box, including programmatic setText
                // calls; this is why initAccount and the account popup set the field after the
                // box, to replace the mask they just wrote.
                password = s.toString();
            }
        });

        // Chooses between auto-login and the manual form each time the dialog is shown, using the
        // name already filled in by initAccount and the last QQ/WeChat login stored in
        // preferences.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                String user = mEtUserName.getText().toString().trim();
                // cur_timestamp stays 0 when no saved account matches, so any stored last-login
                // timestamp above 0 wins the comparison below.
                Account curAccount = CommonUtil.getLoginAccount(user);
                long cur_timestamp = 0;
                if (curAccount != null) {
                    cur_timestamp = curAccount.getTimesTamp();
                }
                String last_login_username = XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_USERNAME", "");
                long last_login_timestamp = XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_TIMESTAMP", 0L);
                // A newer QQ/WeChat login takes priority: its name replaces the on-screen one,
                // auto-login is forced on regardless of the checkbox, and the "OtherLogin" marker
                // stands in for a password so the countdown uses the quick-login request.
                if (!TextUtils.isEmpty(last_login_username) && last_login_timestamp > cur_timestamp) {
                    user = last_login_username;
                    mIsAutoLogin = true;
                    password = "OtherLogin";
                }
                // Auto-login needs a name and a stored password other than the mask "*******";
                // otherwise the manual form is shown.
                if (mIsAutoLogin && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password) && !"*******".equals(password)) {
                    // Long names are shortened for display to the first 7 and last 4 characters,
                    // e.g. a 16-character name keeps 7 + "****" + 4 = 15 characters; only the
                    // label uses this, not the login.
                    if (user.length() >= 16) {
                        user = user.substring(0, 7) + "****" + user.substring(user.length() - 4);
                    }
                    String text = "<font color='#DB5961'>" + user + "</font>  " + mContext.getString(XResourceUtil.getStringId(mContext, "sp_login_loding"));
                    mTvAutoLoginUsername.setText(Html.fromHtml(text));
                    // Interval equal to the total means onFinish runs after 3 seconds with no
                    // useful tick, giving the user time to press "change account", which cancels
                    // this timer.
                    mCountDownTimer = new CountDownTimer(3000, 3000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            //判断是不是QQ/微信登录
                            if (password.equals("OtherLogin")) {
                                //是QQ/微信登录,不能使用保存的密码,需要使用快速登录的方法
                                JSONObject loginJSON = new JSONObject();
                                try {
                                    loginJSON.put("method_name", "Native");
                                    loginJSON.put("username", last_login_username);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e(Constant.TAG, "qqwx_quick_login");
                                // The quick-login request carries only the stored QQ/WeChat name;
                                // its outcome arrives as a broadcast, not through mHandler
                                // directly.
                                mLoginModel.login(loginJSON, new ParamsGenerate(mContext));
                            } else {
                                // Ordinary auto-login goes through the same login() as the button,
                                // so it reads the password field loaded by initAccount.
                                login();
                            }
                        }
                    };
                    mCountDownTimer.start();
                    // The auto-login panel and the manual form are shown one at a time; every
                    // error path in mHandler reverses this pair.
                    mRlAutoLogin.setVisibility(View.VISIBLE);
                    mLlManualLogin.setVisibility(View.GONE);
                } else {
                    mRlAutoLogin.setVisibility(View.GONE);
                    mLlManualLogin.setVisibility(View.VISIBLE);
                }
            }
        });

        //登录键盘监听
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send or done action, or a hardware Enter key on key-down only,
                // so one press does not log in twice on down and up.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // The mask "*******" is rejected here even though login() would accept it, so
                    // the keyboard path requires a real typed or loaded password.
                    if (TextUtils.isEmpty(mEtUserName.getText().toString().trim()) || TextUtils.isEmpty(password) || "*******".equals(password)) {
                        ToastUtils.toastShort(mContext,
                                XResourceUtil.getStringId(mContext, "sp_you_have_account"));
                    } else {
                        login();
                    }
                }
                // Returning true for every action consumes it, so the IME never gets its default
                // handling from this box.
                return true;
            }
        });
    }

    /**
     * 快速注册
     */
    private void quickRegister() {
        //发送请求找后台
        JSONObject quickRegisterParams = new JSONObject();
        try {
            quickRegisterParams.put("method_name", "Native");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the method name is sent; the outcome comes back as a "quick_register" or
        // "error_tip" broadcast.
        mLoginModel.quickRegister(quickRegisterParams, new ParamsGenerate(mContext));
    }

    /**
     * Creates the receiver once and registers it for the "com.sp.loginpage" action on the Activity
     * context.
     */
    private void registerBindPhoneReceiver() {
        if (loginPageReceiver == null) {
            loginPageReceiver = new LoginPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.loginpage");
            // From Android 13 a receiver registered at runtime must state its export flag;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(loginPageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(loginPageReceiver, filter);
            }
        }
    }

    /**
     * Nulling the field after unregistering lets onStop and onBackPressed both call this without
     * unregistering twice.
     */
    private void unRegisterBindPhoneReceiver() {
        if (loginPageReceiver != null) {
            mContext.unregisterReceiver(loginPageReceiver);
            loginPageReceiver = null;
        }
    }

    @Override
    protected void processLogic() {
        // Reads the OAuth switch and the last QQ and WeChat names, which decide whether the
        // QQ/WeChat panel is worth showing.
        int oauthLoginSwitch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
        String wxLastLoginName = XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
        String qqLastLoginName = XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");

        Log.e(Constant.TAG, "oauth_login_switch : " + oauthLoginSwitch + "##" + wxLastLoginName + "##" + qqLastLoginName);
        // With OAuth off and no stored QQ or WeChat name there is no way to use that panel, so it
        // and its back arrow are hidden and the username form is shown instead.
        if (oauthLoginSwitch == 0 && TextUtils.isEmpty(wxLastLoginName) && TextUtils.isEmpty(qqLastLoginName)) {
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            mLlAuto.setVisibility(View.VISIBLE);
            usernamelogin();
            mImgBackTencentLogin.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
        }
        // The SDK_QUICK_LOGIN value either is "NONE" or names a channel shown on the other-login
        // button.
        String other_login_channel = MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN");

        if ("NONE".equals(other_login_channel)) {
            mTvOhterLogin.setVisibility(View.GONE);
            // With no other channel, switching accounts is allowed only when the obtained status
            // is 1 and SDK_CHANNEL is "1"; with a channel it is always allowed.
            if (MasterAPI.getInstance().getObtainedStatus() == 1 && "1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                isCanChangeLogin = true;
            } else {
                isCanChangeLogin = false;
            }
        } else {
            //设置渠道登录提示
            mTvOhterLogin.setVisibility(View.VISIBLE);
            // The channel value is shown as-is with the login suffix, e.g. a value "X" shows
            // "X登陆".
            mTvOhterLogin.setText(other_login_channel + "登陆");
            isCanChangeLogin = true;
        }

        // Must run after isCanChangeLogin is set, because that flag picks which stored account
        // initAccount loads.
        initAccount();
        // Auto-login defaults to on when the preference was never saved.
        mIsAutoLogin = XPreferenceUtil.getPreference(mContext, "account_auto_login", true);
        mCbAutoLogin.setChecked(mIsAutoLogin);

        // The selector is the constant 3, so only case 3 runs and both logo labels end up empty.
        switch (3) {
            case 1:
                mCnLogoName.setText(XResourceUtil.getStringId(mContext, "qr_game"));
                mEnLogoName.setText("Demo Studio");

                break;
            case 2:
                mCnLogoName.setText("");
                mEnLogoName.setText("");

                break;
            case 3:
                mCnLogoName.setText("");
                mEnLogoName.setText("");

                break;
            default:
                break;
        }

        // Created here, after the views exist, because every branch touches views; the receiver
        // and the HTTP callbacks post to it, and it is bound to the thread that builds it.
        mHandler = new Handler() {
            LoginResult loginResult;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Most branches first restore the manual username form, hiding the auto-login and
                // QQ/WeChat panels, so a failed auto-login leaves the user able to retry by hand.
                switch (msg.what) {
                    // Wrong password: the box is emptied, which also empties the password field
                    // through its watcher, and the server message is shown.
                    case password_error:
                        mEtPassword.setText("");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        break;
                    // Real-name verification is required before entering the game; the account
                    // security dialog is opened instead of completing login.
                    case ID_VERIFY:
                        CommonUtil.showMessage(mContext, "必须实名认证，才能正常登录游戏");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        loginResult = (LoginResult) msg.obj;
                        new AccSecurityDialog(mContext)
                                .show();
                        break;
                    // Phone binding is required; the bind-mobile dialog opens and loginComplete is
                    // not called on this path.
                    case BIND_CELLPHONE:
                        CommonUtil.showMessage(mContext, "为了您的账号安全,需要绑定手机才能进入游戏!");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        loginResult = (LoginResult) msg.obj;
                        new BindMobileDialog(mContext)
                                .show();
                        break;
                    // Generic failure from the server, from a network exception or from the
                    // play-time limit; msg.obj holds the text to show.
                    case error:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        CommonUtil.showMessage(mContext, (String) msg.obj);
                        break;
                    // Only this path can still reach loginComplete, through verifyRealAuth's
                    // confirm or skip buttons.
                    case ID_LOGIN_VERIFY:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        loginResult = (LoginResult) msg.obj;
                        verifyRealAuth(mContext, loginResult);
                        break;
                    // Failed quick login: server messages containing the wrong-user or
                    // wrong-password phrases are shown as sent; any other message is replaced by
                    // one asking the user to re-enter the password.
                    case quick_login_error:
                        mEtPassword.setText("");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        String errorMsg = (String) msg.obj;
                        if (errorMsg.contains("用户名有误") || errorMsg.contains("密码错误")) {
                            CommonUtil.showMessage(mContext, errorMsg);
                        } else {
                            CommonUtil.showMessage(mContext, "账号信息已过期,请重新输入密码进行登陆");
                        }
                        break;
                    // Code 1 comes from the receiver's fallback branch. Setting the box text also
                    // updates the password field through the watcher.
                    case 1:
                        Bundle bundle = (Bundle) msg.obj;
                        String username = bundle.getString("userName");
                        String password = bundle.getString("password");
                        String user = mEtUserName.getText().toString().trim();
                        // Credentials are applied only to the account currently on screen, so a
                        // broadcast for another name leaves the form alone.
                        if (user.equals(username)) {
                            mEtPassword.setText(password);
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void loadLayout() {
        // Layout and view ids are looked up by name through XResourceUtil, so the names here must
        // match the resources bundled with the host app.
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_dialog_login"));
    }

    @Override
    protected void findViewById() {
        // Each view id is resolved by name at run time; a missing name in the layout gives a null
        // view that later calls would fail on.
        mEtUserName = findViewById(XResourceUtil.getId(mContext, "et_login_username"));
        mEtPassword = findViewById(XResourceUtil.getId(mContext, "et_login_password"));
        mBtnLogin = findViewById(XResourceUtil.getId(mContext, "btn_login_login"));
        mBtnQuickRegister = findViewById(XResourceUtil.getId(mContext, "quick_register"));
        mTxtForgetPwd = findViewById(XResourceUtil.getId(mContext, "txt_login_forget_password"));
        mTxtRegister = findViewById(XResourceUtil.getId(mContext, "txt_register"));
        mImgLoginMore = findViewById(XResourceUtil.getId(mContext, "img_login_more"));
        mBackMain = findViewById(XResourceUtil.getId(mContext, "back_main"));
        mMobileLogin = findViewById(XResourceUtil.getId(mContext, "txt_login_phone"));
        mUserNameLogin = findViewById(XResourceUtil.getId(mContext, "txt_user_login"));
        mCnLogoName = findViewById(XResourceUtil.getId(mContext, "cn_logo_name"));
        mEnLogoName = findViewById(XResourceUtil.getId(mContext, "en_logo_name"));
        mRlayoutUserName = findViewById(XResourceUtil.getId(mContext, "login_rlayout_username"));
        mRlAutoLogin = findViewById(XResourceUtil.getId(mContext, "rl_auto_login"));
        mIVCleanText = findViewById(XResourceUtil.getId(mContext, "clean_text"));
        mPhoneLoginModule = findViewById(XResourceUtil.getId(mContext, "phone_login_module"));
        mUsernameLoginModule = findViewById(XResourceUtil.getId(mContext, "username_login_module"));
        mLlManualLogin = findViewById(XResourceUtil.getId(mContext, "ll_manual_login"));
        mBtSendVerificationCode = findViewById(XResourceUtil.getId(mContext, "bt_send_verification_code"));
        mBtnLoginPhone = findViewById(XResourceUtil.getId(mContext, "btn_login_phone"));
        mEtVerificationCode = findViewById(XResourceUtil.getId(mContext, "et_verification_code"));
        mEtLoginPhone = findViewById(XResourceUtil.getId(mContext, "et_login_phone"));
        mTvOhterLogin = findViewById(XResourceUtil.getId(mContext, "tv_ohter_login"));
        mCbAutoLogin = findViewById(XResourceUtil.getId(mContext, "cb_auto_login"));
        mTvChangeAccount = findViewById(XResourceUtil.getId(mContext, "tv_change_account"));
        mTvAutoLoginUsername = findViewById(XResourceUtil.getId(mContext, "tv_auto_login_username"));
        mRlayouQQLogin = findViewById(XResourceUtil.getId(mContext, "rl_qq_login"));
        mRlayouWXLogin = findViewById(XResourceUtil.getId(mContext, "rl_wx_login"));
        mTvToUserLogin = findViewById(XResourceUtil.getId(mContext, "txt_touser_login"));
        mTvToLoginPhone = findViewById(XResourceUtil.getId(mContext, "txt_tologin_phone"));
        mLlTencentLoginModule = findViewById(XResourceUtil.getId(mContext, "ll_tencent_login_module"));
        mLlTitle = findViewById(XResourceUtil.getId(mContext, "title_relativeLayout"));
        mLlAuto = findViewById(XResourceUtil.getId(mContext, "ll_auto"));
        mImgBackTencentLogin = findViewById(XResourceUtil.getId(mContext, "img_back_tencent_login"));
        mView = findViewById(XResourceUtil.getId(mContext, "login_view"));

        //默认时
        mMobileLogin.setTag(false);
    }

    /**
     * @describe :登录界面常规登录
     */
    private void login() {
        // The trimmed name is what is sent and used as the key for the play-time record and the
        // saved account.
        String userName = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.toastShort(mContext,
                    XResourceUtil.getStringId(mContext, "sp_txt_edt_account"));
            return;
        }
        // Only emptiness is checked here; the mask "*******" passes and is sent as the password.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShort(mContext,
                    XResourceUtil.getStringId(mContext, "sp_txt_edt_password"));
            return;
        }

        //检查沉迷情况
        AntiAddiction antiAddiction;
        // If reading the play-time record throws, the table is recreated and the lookup repeated
        // once; a second failure propagates.
        try {
            antiAddiction = CommonUtil.getAntiAddiction(userName);
        } catch (Exception e) {
            AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
            antiAddiction = CommonUtil.getAntiAddiction(userName);
        }
        String date = MasterAPI.getInstance().getCurrentDate();
        int isHoliday = MasterAPI.getInstance().getIsHoliday();
        int adultVerifySkip = MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip();
        // The server date is preferred; when it is empty the device clock is formatted as
        // "yyyy-MM-dd" so it compares with the stored online date.
        if (TextUtils.isEmpty(date)) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            date = formatter.format(curDate);
        }
        // A record dated another day is reset to zero time with no tip; a fresh record is saved
        // right away, while an existing one is saved in this method only on the blocked path.
        if (antiAddiction != null) {
            boolean sameDay = false;
            if (!TextUtils.isEmpty(antiAddiction.getOnline_date()) && date.equals(antiAddiction.getOnline_date())) {
                sameDay = true;

            } else {
                antiAddiction.setOnline_date(date);
                antiAddiction.setOnline_time(0L);
                antiAddiction.setIs_tip(false);
            }
            Long time = antiAddiction.getOnline_time();
            long limitTime;
            // The daily limit is 3*60*60 = 10800 on holidays and 90*60 = 5400 otherwise, in the
            // same unit as the stored online time.
            if (isHoliday == 1) {
                limitTime = 3 * 60 * 60;
            } else {
                limitTime = 90 * 60;
            }
            // Blocks login only when the record is from today, the limit is reached and
            // adult_verify_skip is 1; e.g. a non-holiday stored time of 6000 gives 6000 >= 5400,
            // so the 404 message is sent and no request is made.
            if (sameDay && time >= limitTime && adultVerifySkip == 1) {
                Message msg = new Message();
                msg.what = error;
                msg.obj = "今日游戏时长已耗尽，明天将会恢复，请好好休息。剩余时间：0分钟";
                mHandler.sendMessage(msg);
                CommonUtil.saveAntiAddiction(antiAddiction);
                return;
            }
        } else {
            AntiAddiction newAntiAddiction = new AntiAddiction();
            newAntiAddiction.setUsername(userName);
            newAntiAddiction.setOnline_date(date);
            newAntiAddiction.setOnline_time(0L);
            CommonUtil.saveAntiAddiction(newAntiAddiction);
        }

        //1.渲染参数生成器
        ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
        paramsGenerate.put("username", userName);
        paramsGenerate.put("password", password);
        //2.获取请求参数
        String param = paramsGenerate.getHttpParams(Constant.LOGIN, 1);
        //3.创建请求参数
        OkHttpParams okHttpParams = new OkHttpParams();
        // ParamsGenerate builds the encoded login payload, which is posted as the single form
        // field "data" to the prefixed base URL.
        okHttpParams.put("data", param);
        //4.获取请求地址
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        //5.发送post请求
        String msg = mContext.getString(XResourceUtil.getStringId(mContext, "sp_login_loding"));
        // The callback receives the parsed LoginUserInfo; the loading string is passed to
        // OKHttpCallback for display during the request.
        OkHttp.getInstance(mContext).post(url, okHttpParams, true, new OKHttpCallback<LoginUserInfo>(msg) {
            @Override
            public void onSuccess(String response, LoginUserInfo data) {

                Message msg = new Message();
                // Status 0 is a successful login. Phone and ID card are saved first because the
                // checks below and later screens read them.
                if (data.getStatus() == 0) {
                    String phone = data.getUser().getPhone();
                    String certification = data.getUser().getId_card();
                    XPreferenceUtil.savePreference(mContext, "phone", phone);
                    XPreferenceUtil.savePreference(mContext, "id_card", certification);
                    String socketUrl = data.getUser().getWs_host();
                    if (!TextUtils.isEmpty(socketUrl)) {
                        if (socketUrl.startsWith("ws://")) {
                            Constant.WEBSOCKET_URL = socketUrl + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "ws://" + socketUrl + Constant.WEBSOCKET_URLDATA;
                        }
                    }

                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(data.getStatus());
                    loginResult.setUsername(data.getUser().getUsername());
                    loginResult.setSession_id(data.getSession_id());
                    loginResult.setToken(data.getUser().getToken());
                    loginResult.setMsg(data.getMsg());
                    loginResult.setTimestamp(data.getTimestamp());
                    // Real-name state is true whenever the server returned any ID card value, and
                    // is also stored globally on MasterAPI.
                    loginResult.setIs_real_auth(!TextUtils.isEmpty(certification));
                    MasterAPI.getInstance().is_real_auth = !TextUtils.isEmpty(certification);
                    //是否短信验证
                    if ("1".equals(MasterAPI.getInstance().getConfigInfo().getBind_cellphone()) && TextUtils.isEmpty(phone)) {
                        //开启短信验证,并且帐号没有手机号
                        msg.what = BIND_CELLPHONE;
                        msg.obj = loginResult;
                        mHandler.sendMessage(msg);

                    } else if (1 == MasterAPI.getInstance().mIsIdcardVerify && TextUtils.isEmpty(certification)) {
                        //需要实名,并且帐号没有身份证认证标识
                        msg.what = ID_VERIFY;
                        msg.obj = loginResult;
                        mHandler.sendMessage(msg);
                    } else {
                        // Checked in order: phone binding, then mandatory real-name, then the
                        // login-time-limit prompt; the first match sends its code and only a case
                        // with none of them calls loginComplete directly.
                        int adultVerifySkip = MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip();
                        // The prompt is skipped when adult_verify_skip is -1; verifyRealAuth
                        // itself shows a dialog only for 0 or 1.
                        if (1 == MasterAPI.getInstance().getConfigInfo().getLogin_time_limit() && adultVerifySkip != -1 && TextUtils.isEmpty(certification)) {
                            //弹窗实名认证
                            msg.what = ID_LOGIN_VERIFY;
                            msg.obj = loginResult;
                            mHandler.sendMessage(msg);
                        } else {
                            loginComplete(loginResult);
                        }
                    }
                } else if (data.getStatus() == quick_login_error || data.getStatus() == password_error) {
                    // On wrong-password or failed quick-login status, the stored password for this
                    // name is blanked so the next auto-login will not retry it.
                    Account savedAccount = CommonUtil.getLoginAccount(userName);
                    if (savedAccount != null) {
                        savedAccount.setPassword("");
                        CommonUtil.saveLoginAccount(savedAccount);
                    } else {
                        Account account = new Account();
                        account.setUserName(userName);
                        account.setPassword("");
                        account.setStatus(1);
                        CommonUtil.saveLoginAccount(getContext(), userName, "", "");
                    }
                    // The server status itself is the message code, matching the quick_login_error
                    // and password_error cases in mHandler.
                    msg.what = data.getStatus();
                    msg.obj = data.getMsg();
                    mHandler.sendMessage(msg);
                } else {
                    // Any other non-zero status is shown through the generic 404 case.
                    msg.what = error;
                    msg.obj = data.getMsg();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network or parsing failure; the exception text becomes the message shown.
                // eventUpload("") sets no user ID because the name is empty.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = error;
                msg.obj = e.getMessage();
                mHandler.sendMessage(msg);
                eventUpload("");
            }
        });
    }

    /**
     * 从本地数据库读取账号密码并填入输入框
     */
    private void initAccount() {
        // isCanChangeLogin chooses between the last effective account and the last logged-in
        // account as the source for the form.
        Account account;
        if (isCanChangeLogin) {
            account = CommonUtil.getLastEffectiveAccount();
        } else {
            account = CommonUtil.getLastLoginAccount();
        }
        if (account != null) {
            String username = account.getUserName();
            // Setting the name fires the name watcher, which empties the password box and field,
            // so the password must be written after this line.
            mEtUserName.setText(username);
            if (!TextUtils.isEmpty(username)) {
                mEtUserName.setSelection(username.length());
            }
            // An empty saved password leaves the box empty; otherwise the mask "*******" is shown
            // instead of the real text.
            if (TextUtils.isEmpty(account.getPassword())) {
                mEtPassword.setText("");
            } else {
                mEtPassword.setText("*******");
            }
            // Overwrites what the password watcher just stored from the box, so the field holds
            // the real saved password, or null or empty, not the mask.
            password = account.getPassword();
        }
    }

    /**
     * 使用其他方式登录
     */
    private void changeLogin() {
        // The switch request goes through a JSON file named from the game ID under
        // FileManagerUtils.BASE_FILE_PATH, plus a failure callback.
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        String url = FileManagerUtils.BASE_FILE_PATH + "/sp_" + gameId + "_login_sys.json";
        try {
            JSONObject jsonObject;
            // An existing file is read, deleted, and rewritten with "status" forced to 0, keeping
            // its other keys; if its content is not valid JSON, the exception is caught after the
            // delete and no file is written.
            if (FileManagerUtils.exists(url)) {
                String loginSet = FileManagerUtils.readFile(url);
                FileManagerUtils.deleteFile(url);
                jsonObject = new JSONObject(loginSet);
                jsonObject.put("status", 0);
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("status", 0);
                jsonObject.put("game_id", gameId);
            }
            // A new file holds only status 0 and the game ID.
            FileManagerUtils.writeFile(url, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports failure code 8 to the login callback; the click handler dismisses the dialog
        // right after this returns.
        if (mCallback != null) {
            mCallback.onFailure(8);
        }
    }

    /**
     * @describe :进入手机号登录布局
     */
    private void mobileLogin() {
        // Shows the phone-code form and records the mode in the tag as true; the active tab text
        // is highlighted in cyan and the other set to white.
        mUsernameLoginModule.setVisibility(View.GONE);
        mPhoneLoginModule.setVisibility(View.VISIBLE);
        mMobileLogin.setTag(true);
        mMobileLogin.setTextColor(Color.parseColor("#5efffa"));
        mUserNameLogin.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * @describe :进入用户登录布局
     */
    private void usernamelogin() {
        // Reverse of mobileLogin: username form visible, tag false, and the username tab
        // highlighted.
        mUsernameLoginModule.setVisibility(View.VISIBLE);
        mPhoneLoginModule.setVisibility(View.GONE);
        mMobileLogin.setTag(false);
        mMobileLogin.setTextColor(Color.parseColor("#ffffff"));
        mUserNameLogin.setTextColor(Color.parseColor("#5efffa"));
    }


    /**
     * @describe :进入注册界面
     */
    private void accessRegister() {
        // hide() keeps this dialog alive behind the register dialog; the "register" broadcast
        // later reloads the form here.
        this.hide();
        SPRegister spRegister = new SPRegister(mContext);
        spRegister.show();
    }

    private void multiAccountShow() {
        // The arrow icon switches while the popup is open and is restored in the dismiss listener
        // below.
        mImgLoginMore.setImageResource(XResourceUtil.getDrawableId(mContext, "sp_more_less"));
        // The popup is sized to the username row's current width so it lines up under it.
        MultiAccountPopupWindow multiAccountPopupWindow = new MultiAccountPopupWindow(mContext, mRlayoutUserName.getWidth());
        multiAccountPopupWindow.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {

            @Override
            public void onItemClick(Account account) {
                if (account != null) {
                    // An account with status 0 empties both boxes; otherwise its name, masked
                    // password and real password are loaded as in initAccount, with the field
                    // written last.
                    if (account.getStatus() == 0) {
                        mEtUserName.setText("");
                        mEtPassword.setText("");
                    } else {
                        mEtUserName.setText(account.getUserName());
                        if (!TextUtils.isEmpty(account.getUserName())) {
                            mEtUserName.setSelection(account.getUserName().length());
                        }
                        if (TextUtils.isEmpty(account.getPassword())) {
                            mEtPassword.setText("");
                        } else {
                            mEtPassword.setText("*******");
                        }
                        password = account.getPassword();
                    }
                }

            }
        });
        multiAccountPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mImgLoginMore.setImageResource(XResourceUtil.getDrawableId(mContext, "sp_up_unfold"));
            }
        });
        // Anchored under the username row.
        multiAccountPopupWindow.showAsDropDown(mRlayoutUserName);
    }

    @Override
    public void onClick(View view) {
        // View ids are resolved by name on each click, so dispatch is a chain of id comparisons;
        // each branch handles one control.
        if (view.getId() == XResourceUtil.getId(mContext, "btn_login_login")) {
            //登录
            login();
        } else if (view.getId() == XResourceUtil.getId(mContext, "txt_register")) {
            //跳转到注册界面
            accessRegister();
        } else if (view.getId() == XResourceUtil.getId(mContext, "img_login_more")) {
            //历史登录账号集合
            multiAccountShow();
        } else if (view.getId() == XResourceUtil.getId(mContext, "txt_login_forget_password")) {
            //忘记密码
            //跳转后台网址

            if (MasterAPI.getInstance().getNativeStatus() == 0) {
                // With native status 0 the password-recovery page opens in the SDK web view;
                // otherwise a popup is shown above the forgot-password link.
                XCommUtil.startWebViewActivity(mContext, "", Constant.GET_PASSWORD_PAGE, "spsdk", false, SPWebviewActivity.class);
            } else {
                CanNotLoginPopupWindow canNotLoginWindow = new CanNotLoginPopupWindow(mContext, -2);
                canNotLoginWindow.showUpOnCenter(mTxtForgetPwd);
            }

        } else if (view.getId() == XResourceUtil.getId(mContext, "txt_login_phone")) {
            //手机号登录
            mobileLogin();
        } else if (view.getId() == XResourceUtil.getId(mContext, "txt_user_login")) {
            //账号密码登录
            usernamelogin();

        } else if (view.getId() == XResourceUtil.getId(mContext, "quick_register")) {
            // Quick registration is offered only when no account was ever logged in; otherwise the
            // existing account is reloaded with a notice.
            if (CommonUtil.getLastLoginAccount() == null) {
                //快速注册
                quickRegister();
            } else {
                ToastUtils.toastShort(mContext,
                        XResourceUtil.getStringId(mContext, "sp_you_have_account"));
                initAccount();
            }

        } else if (view.getId() == XResourceUtil.getId(mContext, "clean_text")) {
            //清空登录用户名输入框
            mEtUserName.setText("");
        } else if (view.getId() == XResourceUtil.getId(mContext, "back_main")) {
            //返回主界面
            this.onBackPressed();
        } else if (view.getId() == XResourceUtil.getId(mContext, "btn_login_phone")) {
            //手机验证码登录
            String editPhone = mEtLoginPhone.getText().toString().trim();
            // Both phone and code are required; the request result comes back as a "phone_login"
            // or "error_tip" broadcast.
            String editValidate = mEtVerificationCode.getText().toString().trim();
            if (TextUtils.isEmpty(editPhone)) {
                ToastUtils.toastShort(mContext,
                        XResourceUtil.getStringId(mContext, "edt_phone"));
                return;
            }
            if (TextUtils.isEmpty(editValidate)) {
                ToastUtils.toastShort(mContext,
                        XResourceUtil.getStringId(mContext, "edt_validate"));
                return;
            }
            JSONObject loginParams = new JSONObject();
            try {
                loginParams.put("method_name", "Native");
                loginParams.put("username", editPhone);
                loginParams.put("captcha", editValidate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginModel.phoneLogin(loginParams, new ParamsGenerate(mContext));

        } else if (view.getId() == XResourceUtil.getId(mContext, "bt_send_verification_code")) {
            //发送验证码
            String editText = mEtLoginPhone.getText().toString().trim();
            // Only the phone number is needed here; a "verification_code" broadcast on success
            // starts the 60-second countdown.
            if (TextUtils.isEmpty(editText)) {
                ToastUtils.toastShort(mContext,
                        XResourceUtil.getStringId(mContext, "edt_phone"));
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("method_name", "Native");
                params.put("phone", editText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginModel.getCode(params, new ParamsGenerate(mContext));
        } else if (view.getId() == XResourceUtil.getId(mContext, "tv_ohter_login")) {
            //其它渠道登录
            changeLogin();
            // Closes this dialog after changeLogin has written the file and called onFailure(8).
            this.dismiss();
        } else if (view.getId() == XResourceUtil.getId(mContext, "tv_change_account")) {
            //切换账号
            int oauthLoginSwitch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
            Log.e(Constant.TAG, "oauth_login_switch : " + oauthLoginSwitch);
            String wxLastLoginName = XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
            String qqLastLoginName = XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");

            // Same panel rule as processLogic: hide the QQ/WeChat panel when OAuth is off and no
            // QQ or WeChat name is stored.
            if (oauthLoginSwitch == 0 && TextUtils.isEmpty(wxLastLoginName) && TextUtils.isEmpty(qqLastLoginName)) {
                mLlTencentLoginModule.setVisibility(View.GONE);
                mLlTitle.setVisibility(View.VISIBLE);
                mLlAuto.setVisibility(View.VISIBLE);
                usernamelogin();
                mImgBackTencentLogin.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
            mRlAutoLogin.setVisibility(View.GONE);
            mLlManualLogin.setVisibility(View.VISIBLE);
            // Stops a pending auto-login so it cannot fire after the user chose to switch
            // accounts.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // The QQ/WeChat marker is not a real password, so it is cleared and the stored account
            // reloaded into the form.
            if ("OtherLogin".equals(password)) {
                //QQ/微信登录的标记不是密码,换回输入框账号的密码
                password = "";
                initAccount();
            }

        } else if (view.getId() == XResourceUtil.getId(mContext, "txt_touser_login")) {
            //密码登录
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            mLlAuto.setVisibility(View.VISIBLE);
            usernamelogin();
        } else if (view.getId() == XResourceUtil.getId(mContext, "img_back_tencent_login")) {

            // Returns to the QQ/WeChat panel by hiding the title, both forms and the auto-login
            // row.
            mLlTencentLoginModule.setVisibility(View.VISIBLE);
            mLlTitle.setVisibility(View.GONE);
            mUsernameLoginModule.setVisibility(View.GONE);
            mPhoneLoginModule.setVisibility(View.GONE);
            mLlAuto.setVisibility(View.GONE);

        } else if (view.getId() == XResourceUtil.getId(mContext, "txt_tologin_phone")) {
            // Leaves the QQ/WeChat panel for the phone-code form.
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            mLlAuto.setVisibility(View.VISIBLE);
            mobileLogin();


        } else if (view.getId() == XResourceUtil.getId(mContext, "rl_qq_login")) {
            //QQ登录
            int oauthLoginSwitch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
            String qqLastLoginName = XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");
            // With OAuth on, login goes through the helper app; with it off, only a stored QQ name
            // allows a quick login.
            if (oauthLoginSwitch == 1) {
                // Clearing the last-login name stops onShow from treating an older QQ/WeChat login
                // as newer than the saved account.
                XPreferenceUtil.savePreference(mContext, "LAST_LOGIN_USERNAME", "");
                // When the helper package is installed it is launched directly; otherwise the
                // bundled APK is copied to the Download folder and its install is started.
                if (CommonUtil.isInstallApk(mContext, "com.sp.helper")) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("base_url", Constant.BASE_URL);
                        param.put("sdk_version", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
                        param.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        param.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
                        param.put("app_pack", mContext.getPackageName());
                        param.put("encrypt_key", ParamsGenerate.getEncryptKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Explicit component for the helper's LoginActivity; the JSON in "msg" carries
                    // the base URL, SDK version, game, channel, package name and encryption key it
                    // needs.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName componentName = new ComponentName("com.sp.helper",
                            "com.sp.helper.activity.LoginActivity");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(componentName);
                    // Type 1 marks QQ here; the WeChat branch sends 2 with the same payload.
                    intent.putExtra("type", 1);
                    intent.putExtra("msg", param.toString());
                    // Launched for result with REQUEST_CODE_WX_QQ so the host Activity receives
                    // the login result.
                    mContext.startActivityForResult(intent, REQUEST_CODE_WX_QQ);
                } else {
                    Uri apkUri = CommonUtil.copyAssetsFile(mContext, "sphelper.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
                    CommonUtil.installApk(mContext, apkUri);
                }
            } else {
                // Quick login reuses the stored QQ name; its result arrives by broadcast.
                if (!TextUtils.isEmpty(qqLastLoginName)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("method_name", "Native");
                        params.put("username", qqLastLoginName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(Constant.TAG, "qq_quick_login");
                    mLoginModel.login(params, new ParamsGenerate(mContext));
                } else {
                    ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "sp_unable_login"));

                }
            }
        } else if (view.getId() == XResourceUtil.getId(mContext, "rl_wx_login")) {
            //微信登录
            int oauthLoginSwitch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
            // Mirrors the QQ branch with the WeChat name and type 2.
            String wxLastLoginName = XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
            if (oauthLoginSwitch == 1) {
                XPreferenceUtil.savePreference(mContext, "LAST_LOGIN_USERNAME", "");
                if (CommonUtil.isInstallApk(mContext, "com.sp.helper")) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("base_url", Constant.BASE_URL);
                        param.put("sdk_version", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
                        param.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        param.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
                        param.put("app_pack", mContext.getPackageName());
                        param.put("encrypt_key", ParamsGenerate.getEncryptKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName componentName = new ComponentName("com.sp.helper",
                            "com.sp.helper.activity.LoginActivity");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(componentName);
                    intent.putExtra("type", 2);
                    intent.putExtra("msg", param.toString());
                    mContext.startActivityForResult(intent, REQUEST_CODE_WX_QQ);
                } else {
                    Uri apkUri = CommonUtil.copyAssetsFile(mContext, "sphelper.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
                    CommonUtil.installApk(mContext, apkUri);
                }

            } else {
                // Without a stored WeChat name and with OAuth off there is no way to log in, so
                // only a toast is shown.
                if (!TextUtils.isEmpty(wxLastLoginName)) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("method_name", "Native");
                        params.put("username", wxLastLoginName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(Constant.TAG, "wx_quick_login");
                    mLoginModel.login(params, new ParamsGenerate(mContext));
                } else {
                    ToastUtils.toastShort(mContext, XResourceUtil.getStringId(mContext, "sp_unable_login"));

                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any pending auto-login, reports failure code 202 to the login callback and
        // unregisters the receiver before the dialog closes.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mCallback != null) {
            mCallback.onFailure(202);
        }
        unRegisterBindPhoneReceiver();
        super.onBackPressed();
    }

    //登录成功的处理
    private void loginComplete(LoginResult loginResult) {
        // Session, token, timestamp and the whole result as JSON are stored only when a callback
        // exists; the account save and dismiss below run either way.
        if (mCallback != null) {
            String session_id = loginResult.getSession_id();
            String token = loginResult.getToken();
            long timestamp = loginResult.getTimestamp();
            loginResult.setSession_id(session_id);
            loginResult.setUsername(loginResult.getUsername());
            MasterAPI.getInstance().setUsername(loginResult.getUsername());
            // The timestamp is stored as a string; the other values are stored as returned.
            XPreferenceUtil.savePreference(mContext, "sessionId", session_id);
            XPreferenceUtil.savePreference(mContext, "token", token);
            XPreferenceUtil.savePreference(mContext, "timestamp", timestamp + "");
            XPreferenceUtil.savePreference(mContext, "loginInfo", new Gson().toJson(loginResult));
            mCallback.onSuccess(1, loginResult);
        }
        // Saves the account with the current password field, so a later initAccount can restore
        // it.
        CommonUtil.saveLoginAccount(mContext, loginResult.getUsername(), password, "cslogin");
        // Dismissing here also triggers onStop, which unregisters the receiver.
        SPLogin.this.dismiss();
        eventUpload(loginResult.getUsername());
    }

    /**
     * 埋点上报用户信息
     */
    private void eventUpload(String username) {
        // Sets the analytics user ID only when the Jrtt type is 1 and a name is present.
        if (MainSDK.getJrttType() == 1) {
            if (!TextUtils.isEmpty(username)) {
                AppLog.setUserUniqueID(username);
            }
        }
    }

    /**
     * @describe :未实名用户的实名认证提示
     */
    private void verifyRealAuth(Context context, final LoginResult data) {
        // The dialog tells unverified users about the nightly 22:00 to 8:00 block and offers
        // verification now or later.
        final MainDialog dialog = new MainDialog(context);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("温馨提示");
        dialog.setTipText("根据国家相关规定,每日22:00至次日8:00未实名的用户不可登录游戏");
        dialog.setConfimText("实名认证");
        dialog.setOtherText("稍后认证");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Login completes only when certification reports status 1; any other status
                // leaves the user on the login screen.
                MasterAPI.getInstance().showCertification(new CertificationCallback() {
                    @Override
                    public void onResult(int status, String msg) {
                        if (status == 1) {
                            MasterAPI.getInstance().is_real_auth = true;
                            loginComplete(data);
                        }
                    }
                });
            }
        });
        // "Later" completes login without verification; this button is hidden when skipping is not
        // allowed.
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginComplete(data);
                dialog.dismiss();
            }
        });
        // Only values 0 and 1 show the dialog; any other value shows nothing and login does not
        // complete on this path.
        switch (MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip()) {
            //允许跳过
            case 0:
                // Skippable: the later button is shown.
                dialog.setOhterIsGone(false);
                dialog.show();
                break;
            //不允许跳过
            case 1:
                // Not skippable: no later button, no outside-touch cancel, and the key listener
                // consumes every key except search, so back cannot close the dialog.
                dialog.setOhterIsGone(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //拦截除搜索键外的所有按键
                        return keyCode != KeyEvent.KEYCODE_SEARCH;
                    }
                });

                dialog.show();
                break;

        }
    }
}
