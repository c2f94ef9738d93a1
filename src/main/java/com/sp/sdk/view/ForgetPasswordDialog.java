/*
 * Resets a forgotten password in three server steps that all carry the same username. Step "0"
 * sends the username with the answer to a picture captcha. On success, getCode sends step "1" to
 * request an SMS code and runs a 60-second countdown on the code button. The submit button then
 * sends step "2" with the SMS code and new password through LoginModel.getPassword. Captcha images
 * are fetched by getImage over OkHttp, and the result is handed as a Message to mHandler, which
 * shows the image or a text fallback. mHandler is created in processLogic just before the first
 * getImage, so getImage cannot run earlier. The username field is written on each code or submit
 * click and read later by getCode and the success callback.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.Response;
import com.sp.sdk.http.Call;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog extends BaseDialog {
    /**
     * Message codes for mHandler: SUCCESS carries the captcha image bytes in obj, FAIL carries
     * nothing.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    private EditText mEtAnswer;
    private ImageView mImAnswer;
    private TextView mTvAnswer;
    private EditText mEtUserName;
    private EditText mEtCode;
    private EditText mEtPassWord;
    private EditText mEtPsAgain;
    private ImageView mIvBack;
    private Button mBtnForgetPassWord;
    private TextView mTvTitle;
    private TextView mTvContactService;
    private TextView mBtnCode;
    private Context mContext;
    private Handler mHandler;
    private LoginModel model;
    /**
     * Shared between onClick and getCode; getCode sends whatever value the last step-0 click
     * captured, not the current text of the field.
     */
    private String username;
    private String captcha;



    public ForgetPasswordDialog(Context context) {
        super(context,true);
        mContext=context;
        // The context must be an Activity, otherwise this cast throws ClassCastException when the
        // dialog is built.
        model=new LoginModel((Activity)mContext);
    }

    @Override
    protected void findViewById() {
        mEtUserName = findViewById(XResourceUtil.getId(getContext(), "et_account"));
        mEtAnswer = findViewById(XResourceUtil.getId(getContext(), "et_answer"));
        mEtCode = findViewById(XResourceUtil.getId(getContext(), "et_code"));
        mEtPassWord = findViewById(XResourceUtil.getId(getContext(), "et_password"));
        mEtPsAgain = findViewById(XResourceUtil.getId(getContext(), "et_password_again"));
        mImAnswer = findViewById(XResourceUtil.getId(getContext(), "img_answer"));
        mTvAnswer = findViewById(XResourceUtil.getId(getContext(), "tv_answer"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvContactService = findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
        mBtnCode = findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        mBtnForgetPassWord = findViewById(XResourceUtil.getId(getContext(), "btn_forget_password"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"sp_forget_password")));

    }

    @Override
    protected void loadLayout() {
        setContentView("sp_forget_password");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (view.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            username=mEtUserName.getText().toString();
            captcha=mEtAnswer.getText().toString();
            // Username is checked before the captcha answer, so with both empty only the account
            // prompt is shown.
            if (TextUtils.isEmpty(username)){
                ToastUtils.toastShort(mContext,"请输入您的账号");
                return;
            }else if (TextUtils.isEmpty(captcha)){
                ToastUtils.toastShort(mContext,"您还没输入图片中的答案");
                return;
            }else{
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("captcha",captcha);
                    jsonObject.put("username",username);
                    jsonObject.put("step","0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Step "0" checks the captcha. A status of 0 moves on to requesting the SMS code,
                // and any other status fetches a fresh captcha image so the user can retry, then
                // shows the server message.
                model.getCode2(jsonObject, new DefNativeCallback<Response>() {
                    @Override
                    public void onResult(String method, Response response) {
                        if (response.getStatus()==0){
                            getCode();
                        }else{
                            getImage();
                            ToastUtils.toastLong(mContext,response.getMsg());
                        }
                    }
                });


            }

        } else if (view.getId() == XResourceUtil.getId(getContext(), "btn_forget_password")) {
            String smsCode=mEtCode.getText().toString();
            String password=mEtPassWord.getText().toString();
            String passwordAgain=mEtPsAgain.getText().toString();
            username=mEtUserName.getText().toString();
            // Checks run in order and each failure toasts and returns. For example, an empty
            // username with an empty code reports only the missing account.
            if (TextUtils.isEmpty(username)){
                ToastUtils.toastShort(mContext,"请输入您的账号");
                return;
            }if (TextUtils.isEmpty(smsCode)){
                ToastUtils.toastShort(mContext,"您还没输入验证码");
                return;
            }if (TextUtils.isEmpty(password)){
                ToastUtils.toastShort(mContext,mContext.getString(XResourceUtil.getStringId(mContext,"sp_new_password")));
                return;
            }if (!password.equals(passwordAgain)){
                ToastUtils.toastLong(mContext,"两次密码不一致");
                return;
            }else {
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("username",username);
                    jsonObject.put("step","2");
                    jsonObject.put("code",smsCode);
                    jsonObject.put("password",password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Step "2" sends the SMS code and the new password; a ParamsGenerate built from
                // the context is passed along with the JSON body.
                model.getPassword(jsonObject, new ParamsGenerate(mContext), new DefNativeCallback<Response>() {
                    @Override
                    public void onResult(String method, Response response) {
                        if (response.getStatus()==0){
                            ToastUtils.toastShort(mContext,"密码修改成功");
                            // After a reset, any locally saved account for this username has its
                            // stored password blanked and saved again. The login page is told
                            // through the com.sp.loginpage broadcast, which is sent only when such
                            // an account exists.
                            Account account= CommonUtil.getLoginAccount(username);
                            if (account!=null){
                                account.setPassword("");//密码清空
                                CommonUtil.saveLoginAccount(account);
                                Intent intent=new Intent();
                                intent.setAction("com.sp.loginpage");
                                intent.putExtra("Native","register");
                                getContext().sendBroadcast(intent);
                            }
                            // The dialog closes only on status 0. The server message is toasted in
                            // every case, so a success shows two toasts.
                            dismiss();
                        }
                        ToastUtils.toastLong(mContext,response.getMsg());
                    }
                });
            }




        } else if (view.getId() == XResourceUtil.getId(getContext(), "img_answer")) {
            //获取图片验证码
            getImage();
        } else if (view.getId() == XResourceUtil.getId(getContext(), "tv_answer")) {
            //获取图片验证码
            getImage();
        }else if (view.getId()==XResourceUtil.getId(getContext(),"tv_contact_service")){
            CustomerDialog customerDialog=new CustomerDialog(mContext);
            customerDialog.show();
        }

    }

    @Override
    protected void processLogic() {
        // A Handler built with no arguments binds to the Looper of the creating thread, so
        // handleMessage runs on the thread that called processLogic even when the HTTP callbacks
        // arrive elsewhere.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case SUCCESS:
                        byte[] imageBytes = (byte[]) msg.obj;
                        // decodeByteArray returns null for bytes that are not an image, in which
                        // case the image view is shown but empty.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        mImAnswer.setImageBitmap(bitmap);
                        mImAnswer.setVisibility(View.VISIBLE);
                        mTvAnswer.setVisibility(View.GONE);
                        break;
                    // On failure the clickable text replaces the image so the user can tap it to
                    // retry getImage.
                    case FAIL:
                        mTvAnswer.setVisibility(View.VISIBLE);
                        mImAnswer.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // The first captcha is requested as soon as the handler exists.
        getImage();
    }

    @Override
    protected void setListener() {
        mImAnswer.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnForgetPassWord.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvAnswer.setOnClickListener(this);
        mImAnswer.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }


    /**
     * Downloads the captcha image from Constant.IMG_CODE_URL. A network failure, a non-successful
     * status or a body read error all send FAIL to mHandler, and only a fully read body sends
     * SUCCESS with the bytes.
     */
    private void getImage() {
        OkHttp.getInstance(mContext).get(Constant.IMG_CODE_URL, new com.sp.sdk.http.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHandler.obtainMessage();
                msg.what = FAIL;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, com.sp.sdk.http.Response response) {
                if (response.isSuccessful()) {
                    try {
                        // The whole response body is read into memory before being passed to the
                        // UI thread.
                        byte[] imageBytes = response.body().bytes();
                        Message msg = mHandler.obtainMessage();
                        msg.obj = imageBytes;
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(FAIL);
                }
            }


        });
    }

    /**
     * 获取短信验证码
     */
    private void getCode(){
        // The button is disabled for the whole request and countdown. It is enabled again either
        // in onFinish or right away if the server rejects the request.
        if (mBtnCode.isEnabled()){
            mBtnCode.setEnabled(false);
        }

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("username",username);
            jsonObject.put("step","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.getCode2(jsonObject, new DefNativeCallback<Response>() {
            @Override
            public void onResult(String method, Response response) {
                if (response.getStatus()==0){
                    ToastUtils.toastShort(mContext,"验证码发送成功，请注意查收");
                    // Counts down 60000 ms in 1000 ms ticks. Integer division truncates the
                    // remaining time, for example 45500 ms shows "45s".
                    new CountDownTimer(60000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mBtnCode.setText(millisUntilFinished/1000+"s");
                        }

                        @Override
                        public void onFinish() {
                            mBtnCode.setEnabled(true);
                            // When the countdown ends, the label is restored from the
                            // btn_validatecode string resource.
                            mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(),"btn_validatecode")));

                        }
                    }.start();

                }else{
                    getImage();
                    mBtnCode.setEnabled(true);
                    ToastUtils.toastLong(mContext,response.getMsg());
                }
            }
        });
    }
}
