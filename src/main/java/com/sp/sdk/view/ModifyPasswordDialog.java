/*
 * Changes the logged-in user's password. processLogic sets the title and, for a device account
 * whose username equals the IMEI and whose saved password equals the second half of that IMEI,
 * hides the old-password input and fills it in. The submit button checks four input rules in
 * order, then sends old_password and password through LoginModel.modifyPassword. On status 0 the
 * dialog closes and broadcasts com.sp.userpage with type "dismiss"; the server message is toasted
 * either way.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordDialog extends BaseDialog {
    private EditText mEtAnswer;
    private EditText mEtCode;
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private ImageView mIvBack;
    private Button mBtnModifyPassWord;
    private TextView mTvTitle;
    private Context mContext;
    private Button mBtnCode;
    private TextView mTvAnswer;
    private EditText mEtOldPassword;
    /**
     * A separate view under the old-password input that is hidden together with it.
     */
    private View mView_oldPassword;


    public ModifyPasswordDialog(Context context) {
        super(context,true);
        mContext=context;
    }

    @Override
    protected void findViewById() {
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mBtnModifyPassWord = findViewById(XResourceUtil.getId(getContext(), "btn_modify_password"));
        mEtPassWord = findViewById(XResourceUtil.getId(getContext(), "et_password"));
        mEtPsAgain = findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        mEtOldPassword=findViewById(XResourceUtil.getId(getContext(),"et_old_password"));
        mView_oldPassword=findViewById(XResourceUtil.getId(getContext(),"v_old_password"));
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_modify_password");
    }

    @Override
    public void onClick(View view) {
        // Two separate ifs rather than else-if; a view has a single id, so at most one branch
        // runs.
        if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }
        if (view.getId()==XResourceUtil.getId(getContext(),"btn_modify_password")){
            String old=mEtOldPassword.getText().toString();
            String pass=mEtPassWord.getText().toString();
            String again=mEtPsAgain.getText().toString();
            // Rules in order: old password present, new password present, both new entries equal,
            // new differs from old. For example, old "abc" with new and confirmation "abc" passes
            // the first three and fails the fourth.
            if (TextUtils.isEmpty(old)){
                ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_old_password")));
                return;
            }else if (TextUtils.isEmpty(pass)){
                ToastUtils.toastLong(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_new_password")));
                return;
            }else if (!pass.equals(again)){
                ToastUtils.toastLong(mContext,"两次密码不一致");
                return;
            }else if (old.equals(pass)){
                ToastUtils.toastLong(mContext,"新密码不能与旧密码相同");
                return;
            }else {
                // The context must be an Activity for this cast; a new LoginModel is made for each
                // submission.
                LoginModel loginModel=new LoginModel((Activity)mContext);
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("old_password",old);
                    jsonObject.put("password",pass);
                    // The request is inside the try, so if building the JSON throws, nothing is
                    // sent.
                    loginModel.modifyPassword(jsonObject, new DefNativeCallback<Response>() {
                        @Override
                        public void onResult(String method, Response response) {
                            if (response.getStatus()==0){
                                // On success this dialog closes and the user page is told through
                                // the com.sp.userpage broadcast with type "dismiss".
                                dismiss();
                                Intent intent=new Intent();
                                intent.setAction("com.sp.userpage");
                                intent.putExtra("type","dismiss");
                                mContext.sendBroadcast(intent);
                            }
                            ToastUtils.toastLong(mContext,response.getMsg());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"txt_modifypwd")));
        // The IMEI and the saved password both fall back to an empty string, which keeps the
        // old-password field visible.
        String imei=XDeviceManager.getInstance().getImei(mContext);
        Account account=  CommonUtil.getLoginAccount(MasterAPI.getInstance().getUsername());
        String password=account==null ? "" : account.getPassword();
        // A device account whose saved password is still the second half of the IMEI needs no old password
        String imeiHalf= TextUtils.isEmpty(imei) ? "" : imei.substring(imei.length()/2);
        if (!TextUtils.isEmpty(imei)&&!TextUtils.isEmpty(password)&&MasterAPI.getInstance().getUsername().equals(imei)&&imeiHalf.equals(password)){
            mEtOldPassword.setVisibility(View.GONE);
            // The hidden field is filled so the emptiness check in onClick passes and the IMEI
            // half is sent as old_password.
            mEtOldPassword.setText(imeiHalf);
            mView_oldPassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        // Only the back icon and the submit button are wired; the other fields are plain inputs.
        mIvBack.setOnClickListener(this);
        mBtnModifyPassWord.setOnClickListener(this);
    }


}
