/*
 * Account registration dialog built through the BaseDialog hooks it overrides. register checks the
 * fields locally and passes a JSON request to LoginModel.register. The dialog learns of success
 * only from a "com.sp.loginpage" broadcast whose "Native" extra is "quick_register", and it
 * receives that broadcast only between onStart and onStop. The back icon, the back key and a
 * successful registration all run backToLogin, which dismisses this dialog and shows the login
 * dialog held by MasterAPI.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册界面: 注册成功或返回时回到登录界面
 */
public class SPRegister extends BaseDialog {
    private Activity mActivity;
    private LoginModel mLoginModel;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private EditText mEtPasswordAgain;
    private TextView mBtnRegister;
    private ImageView mIvBack;
    /**
     * Non-null exactly while registered on mActivity, between onStart and onStop.
     */
    private BroadcastReceiver mReceiver;

    public SPRegister(Activity activity) {
        super(activity, true);
        mActivity = activity;
        mLoginModel = new LoginModel(activity);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_register");
    }

    @Override
    protected void findViewById() {
        mEtUserName = findViewById(XResourceUtil.getId(mActivity, "et_register_username"));
        mEtPassword = findViewById(XResourceUtil.getId(mActivity, "et_register_password"));
        mEtPasswordAgain = findViewById(XResourceUtil.getId(mActivity, "et_register_password_again"));
        mBtnRegister = findViewById(XResourceUtil.getId(mActivity, "btn_register"));
        mIvBack = findViewById(XResourceUtil.getId(mActivity, "iv_back"));
    }

    @Override
    protected void setListener() {
        mBtnRegister.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        mEtUserName.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check avoids a second registration if onStart runs again before onStop.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //注册成功: 回到登录界面
                    if ("quick_register".equals(intent.getStringExtra("Native"))) {
                        backToLogin();
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.sp.loginpage");
            // On Android 13 and later, the form with flags is used; RECEIVER_NOT_EXPORTED limits
            // the receiver to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering and clearing the field lets the next onStart register again and keeps the
        // receiver from outliving the dialog on the Activity.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default cancel, so the back key returns to the login dialog instead of only
        // closing this one.
        backToLogin();
    }

    @Override
    public void onClick(View view) {
        // The view ids are looked up by name at runtime, the same way findViewById resolved these
        // views.
        if (view.getId() == XResourceUtil.getId(mActivity, "iv_back")) {
            backToLogin();
        } else if (view.getId() == XResourceUtil.getId(mActivity, "btn_register")) {
            register();
        }
    }

    private void register() {
        // Only the username is trimmed, so spaces typed in the passwords are kept and compared.
        String username = mEtUserName.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        String again = mEtPasswordAgain.getText().toString();
        // The checks run in a fixed order: empty username, then empty password, then mismatch.
        // Example: passwords "pw1" and "pw2" show the mismatch toast and no request is sent.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.toastShort(mActivity, XResourceUtil.getStringId(mActivity, "sp_txt_edt_account"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShort(mActivity, XResourceUtil.getStringId(mActivity, "sp_txt_edt_password"));
            return;
        }
        if (!password.equals(again)) {
            ToastUtils.toastShort(mActivity, "两次密码不一致");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("method_name", "Native");
            params.put("username", username);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server's answer is handled inside LoginModel; this dialog reacts only through the
        // broadcast registered in onStart.
        mLoginModel.register(params, new ParamsGenerate(mActivity));
    }

    /**
     * The dialog is dismissed first. If MasterAPI has no login dialog, the user is left with
     * neither dialog shown.
     */
    private void backToLogin() {
        dismiss();
        SPLogin loginDialog = MasterAPI.getInstance().getLoginDialog();
        if (loginDialog != null) {
            loginDialog.show();
        }
    }
}
