/*
 * Binds a phone number to the account in two server calls through LoginModel.bindingPhone: step
 * "0" asks for a verification code and step "1" submits the phone and code. Tapping send disables
 * the send button until the request fails or a 60-second countdown ends, and the countdown is
 * cancelled when the dialog stops so it no longer updates the view. A successful bind saves the
 * phone under the "phone" preference key and closes the dialog; a failure shows the server message
 * and keeps the dialog open.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机对话框: 手机号、发送验证码 (step 0)、绑定 (step 1)
 */
public class BindMobileDialog extends BaseDialog {
    private Activity mActivity;
    private LoginModel mLoginModel;
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvSendCode;
    private TextView mBtnBind;
    private ImageView mIvClose;
    private CountDownTimer mCountDownTimer;

    public BindMobileDialog(Activity activity) {
        super(activity, true);
        mActivity = activity;
        // One LoginModel serves both the send-code and bind steps.
        mLoginModel = new LoginModel(activity);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_bind_mobile");
    }

    @Override
    protected void findViewById() {
        mEtPhone = findViewById(XResourceUtil.getId(mActivity, "et_bind_phone"));
        mEtCode = findViewById(XResourceUtil.getId(mActivity, "et_bind_code"));
        mTvSendCode = findViewById(XResourceUtil.getId(mActivity, "tv_send_code"));
        mBtnBind = findViewById(XResourceUtil.getId(mActivity, "btn_bind_mobile"));
        mIvClose = findViewById(XResourceUtil.getId(mActivity, "iv_close"));
    }

    @Override
    protected void setListener() {
        mTvSendCode.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        mEtPhone.requestFocus();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == XResourceUtil.getId(mActivity, "iv_close")) {
            // dismiss() closes the dialog; nothing is reported to any caller, and a back press
            // just cancels it.
            dismiss();
        } else if (view.getId() == XResourceUtil.getId(mActivity, "tv_send_code")) {
            sendCode();
        } else if (view.getId() == XResourceUtil.getId(mActivity, "btn_bind_mobile")) {
            bind();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this the timer would keep ticking after the dialog has stopped and would later
        // call onFinish on its views.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void sendCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShort(mActivity, XResourceUtil.getStringId(mActivity, "edt_phone"));
            return;
        }
        // Disabled before the request so repeated taps cannot ask for several codes; it is enabled
        // again only on failure or when the countdown finishes.
        mTvSendCode.setEnabled(false);
        // Step "0" sends an empty code, because only the phone is needed to ask for one.
        mLoginModel.bindingPhone(buildParams(phone, "", "0"), new NativeCallback() {
            @Override
            public void onResult(String resultStr) {
                JSONObject result = parse(resultStr);
                if (result.optInt("status", -1) == 0) {
                    ToastUtils.toastShort(mActivity, "验证码发送成功，请注意查收");
                    startCountDown();
                } else {
                    mTvSendCode.setEnabled(true);
                    ToastUtils.toastShort(mActivity, result.optString("msg", "验证码发送失败"));
                }
            }
        });
    }

    private void bind() {
        // final because the callback reads it to save the bound number.
        final String phone = mEtPhone.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShort(mActivity, XResourceUtil.getStringId(mActivity, "edt_phone"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.toastShort(mActivity, XResourceUtil.getStringId(mActivity, "edt_validate"));
            return;
        }
        mLoginModel.bindingPhone(buildParams(phone, code, "1"), new NativeCallback() {
            @Override
            public void onResult(String resultStr) {
                JSONObject result = parse(resultStr);
                if (result.optInt("status", -1) == 0) {
                    // Stored as a String under "phone" in the SDK preference file, through
                    // XPreferenceUtil.
                    XPreferenceUtil.savePreference(mActivity, "phone", phone);
                    ToastUtils.toastShort(mActivity, result.optString("msg", "绑定成功"));
                    dismiss();
                } else {
                    ToastUtils.toastShort(mActivity, result.optString("msg", "绑定失败"));
                }
            }
        });
    }

    /**
     * All four fields are always sent; code is an empty string for step "0".
     */
    private JSONObject buildParams(String phone, String code, String step) {
        JSONObject params = new JSONObject();
        try {
            params.put("method_name", "Native");
            params.put("binding_phone", phone);
            params.put("binding_code", code);
            params.put("step", step);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A reply that is not JSON becomes an empty object, whose optInt gives -1, so callers treat it
     * as a failure.
     */
    private JSONObject parse(String resultStr) {
        try {
            return new JSONObject(resultStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    //60秒后可重新发送
    private void startCountDown() {
        // Counts down 60000 ms with a tick every 1000 ms; tick and finish callbacks update the
        // send button.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction; e.g. 59500 ms left shows "59s".
                mTvSendCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                mTvSendCode.setEnabled(true);
                // Restores the button label from the btn_validatecode string resource.
                mTvSendCode.setText(XResourceUtil.getStringId(mActivity, "btn_validatecode"));
            }
        };
        mCountDownTimer.start();
    }
}
