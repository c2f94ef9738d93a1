/*
 * Collects a real name and ID card number, sends them through LoginModel.bdIDCard, and reports the
 * outcome to a CertificationCallback. Leaving by the close button or back key goes through
 * cancel(), whose listener reports 404. A successful check sets MasterAPI's real-auth flag,
 * reports success and closes with dismiss(), which does not fire the cancel listener. A failed
 * check only shows the server's message and leaves the dialog open for another try.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证对话框: 姓名 + 身份证号。
 * 认证成功回调 (1, msg); 未认证关闭回调 (404, ...)
 */
public class AccSecurityDialog extends BaseDialog {
    private Activity mActivity;
    private EditText mEtName;
    private EditText mEtIdCard;
    private TextView mBtnSubmit;
    private ImageView mIvClose;
    private CertificationCallback mCallback;

    public AccSecurityDialog(Activity activity) {
        // Passing true lets the back key cancel the dialog, which reaches the cancel listener
        // below.
        super(activity, true);
        mActivity = activity;
        setCanceledOnTouchOutside(false);
        //返回键或关闭按钮: 未认证
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onResult(404, "取消实名认证");
                }
            }
        });
    }

    /**
     * Should be set before the user can act; with no callback both outcomes are reported to no
     * one.
     */
    public void setCertificationCallback(CertificationCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_acc_security");
    }

    @Override
    protected void findViewById() {
        // Each id is looked up by name, so the layout must define all four or the lookup fails and
        // setListener throws on a null view.
        mEtName = findViewById(XResourceUtil.getId(mActivity, "et_real_name"));
        mEtIdCard = findViewById(XResourceUtil.getId(mActivity, "et_id_card"));
        mBtnSubmit = findViewById(XResourceUtil.getId(mActivity, "btn_acc_security"));
        mIvClose = findViewById(XResourceUtil.getId(mActivity, "iv_close"));
    }

    @Override
    protected void setListener() {
        mBtnSubmit.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        mEtName.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by name again on each click and compared with the clicked view's id.
        if (view.getId() == XResourceUtil.getId(mActivity, "iv_close")) {
            // cancel() rather than dismiss(), so the cancel listener reports 404.
            cancel();
        } else if (view.getId() == XResourceUtil.getId(mActivity, "btn_acc_security")) {
            submit();
        }
    }

    private void submit() {
        String name = mEtName.getText().toString().trim();
        String idCard = mEtIdCard.getText().toString().trim();
        // Only emptiness after trimming is checked; no format check is made before the request.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toastShort(mActivity, "请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.toastShort(mActivity, "请输入身份证号码");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("method_name", "Native");
            params.put("bd_name", name);
            params.put("bd_idcard", idCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new LoginModel(mActivity).bdIDCard(params, new NativeCallback() {
            @Override
            public void onResult(String resultStr) {
                // These defaults hold if the reply is not JSON or lacks fields: status -1 and the
                // default failure text, so a malformed reply is treated as a failure.
                int status = -1;
                String msg = "认证失败";
                try {
                    JSONObject result = new JSONObject(resultStr);
                    status = result.optInt("status", -1);
                    msg = result.optString("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Status 0 is success; e.g. {"status":0,"msg":"ok"} sets the flag, passes (1,
                // "ok") to the callback and closes the dialog.
                if (status == 0) {
                    MasterAPI.getInstance().is_real_auth = true;
                    if (mCallback != null) {
                        mCallback.onResult(1, msg);
                    }
                    // dismiss() rather than cancel(), so the 404 cancel listener does not fire
                    // after a success.
                    dismiss();
                } else {
                    ToastUtils.toastShort(mActivity, msg);
                }
            }
        });
    }
}
