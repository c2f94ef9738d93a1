/*
 * Shows a customer-service dialog whose rows for phone, QQ, QQ group and home page are filled from
 * MasterAPI's config info, with a contact button that opens a web view. findViewById caches the
 * views, processLogic writes each row's text and disables rows with no configured value, and
 * setListener wires each row to an intent. processLogic and setListener both use the views that
 * findViewById looks up, so it must run before them. service_url is shared state: processLogic may
 * replace it and the web-url listener reads it at click time. A failed activity launch is caught
 * and reported with a toast rather than thrown.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

public class CustomerDialog extends BaseDialog {

    private TextView mTextView_weburl;
    protected Context mContext;
    private ImageView mImageView_Back;
    private TextView mTvTitle;
    private Button mButton_contact;
    private RelativeLayout mRelativeLayout_qq, mRelativeLayout_qq_group;
    private TextView mTxtCustomerServiceQQ;
    private TextView mTxtCustomerServiceQQGroup;
    private TextView mTextView_callphone;
    /**
     * Default home page. processLogic replaces it only with a configured mobile site that starts
     * with http, and the web-url row opens whatever value is held here when it is tapped.
     */
    private String service_url = "http://m.sdk-portal.example/form/###";

    public CustomerDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    /**
     * 拨打电话
     *
     * @param phoneNumber
     */
    public void callPhone(String phoneNumber) {
        // The dialog must be built with an Activity context here, otherwise this cast throws
        // ClassCastException.
        Activity activity = (Activity) mContext;
        // When the helper returns false the method returns without dialing, so a tap made before
        // the permission is granted places no call. 103 is the request code passed to the helper.
        if (!PermissionUtils.cheackPermissionAndRequest(activity,
                Manifest.permission.CALL_PHONE, 103)) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            //注意此处不可来Intent.ACTION_DIAL
            //Intent.ACTION_DIAL为打开拨号键盘
            intent.setData(Uri.parse("tel:" + phoneNumber));
            // Any exception from startActivity, such as ActivityNotFoundException when nothing
            // handles tel: URIs, is caught and becomes a long toast.
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "您的手机暂时无法拨打客服电话");
        }
    }

    @Override
    protected void findViewById() {
        // Ids are resolved by resource name at runtime. A name with no matching view in the
        // inflated layout leaves its field null, and processLogic or setListener would then throw
        // when they use it.
        mRelativeLayout_qq = findViewById(XResourceUtil.getId(mContext, "rlayout_qq"));
        mRelativeLayout_qq_group = findViewById(XResourceUtil.getId(mContext, "rlayout_qq_group"));
        mTextView_callphone = findViewById(XResourceUtil.getId(mContext, "txt_callPhone"));
        mTextView_weburl = findViewById(XResourceUtil.getId(mContext, "txt_web_url"));
        mImageView_Back = findViewById(XResourceUtil.getId(mContext, "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(mContext, "tv_title"));
        mButton_contact = findViewById(XResourceUtil.getId(mContext, "btn_contact"));
        mTxtCustomerServiceQQ = findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq"));
        mTxtCustomerServiceQQGroup = findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq_group"));
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 加入QQ客服
     *
     * @param qq
     */
    public void joinQQ(String qq) {
        try {
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//uin是发送过去的qq号码
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "请检查是否安装QQ");
        }
    }

    public void joinQQGroup(String key) {
        // A null or empty key shows a toast and returns before any intent is built.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.toastLong(mContext, "暂时无法打开QQ群,请点击'联系客服'");
            return;
        }

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.toastLong(mContext, "未安装手Q或安装的版本不支持");
        }
    }

    @Override
    protected void loadLayout() {
        // The layout is looked up by name. The dialog can be cancelled with the back key but not
        // by touches outside it, so the back image is the other way to close it.
        setContentView("sp_customer_service");
        setCancelable(true);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so the window exists when the fullscreen flag is applied.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_customer_service")));

        // Each contact row follows the same pattern. An empty value shows a placeholder and
        // disables the row, so taps on it do not reach the listener set in setListener.
        String gm_phone = MasterAPI.getInstance().getConfigInfo().getGm_phone();
        if (TextUtils.isEmpty(gm_phone)) {
            gm_phone = "暂无";
            mTextView_callphone.setEnabled(false);
        }
        // The label string, then " :", then the number or the placeholder.
        String tmpPhone = mContext.getString(XResourceUtil.getStringId(mContext, "sp_phone_number")) + " :" + gm_phone;
        mTextView_callphone.setText(tmpPhone);

        String gm_qq = MasterAPI.getInstance().getConfigInfo().getGm_qq();
        if (TextUtils.isEmpty(gm_qq)) {
            gm_qq = "暂无";
            mRelativeLayout_qq.setEnabled(false);
        }

        String tmpQQ = mContext.getString(XResourceUtil.getStringId(mContext, "txt_server")) + "QQ" + " :" + gm_qq;
        mTxtCustomerServiceQQ.setText(tmpQQ);

        String gm_qq_group = MasterAPI.getInstance().getConfigInfo().getGm_qq_group();
        if (TextUtils.isEmpty(gm_qq_group)) {
            gm_qq_group = "暂无";
            mRelativeLayout_qq_group.setEnabled(false);
        }

        String tmpQQGroup = mContext.getString(XResourceUtil.getStringId(mContext, "txt_server")) + "QQ群" + " :" + gm_qq_group;
        mTxtCustomerServiceQQGroup.setText(tmpQQGroup);

        // Any other value, including null, leaves service_url at its earlier value.
        String web_site = MasterAPI.getInstance().getConfigInfo().getMobile_site();
        if (!TextUtils.isEmpty(web_site) && web_site.startsWith("http")) {
            service_url = web_site;
        }
        String tmpService = "主页" + " ：" + service_url;
        mTextView_weburl.setText(tmpService);
    }

    @Override
    protected void setListener() {
        mTextView_callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners re-read the config at click time instead of using the text shown on
                // the row.
                callPhone(MasterAPI.getInstance().getConfigInfo()
                        .getGm_phone());
            }
        });
        mRelativeLayout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQQ(MasterAPI.getInstance().getConfigInfo().getGm_qq());
            }
        });
        mRelativeLayout_qq_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the group key, which is a different config value from the group number
                // shown in the row text.
                joinQQGroup(MasterAPI.getInstance().getConfigInfo().getGm_qq_group_key());
            }
        });
        mTextView_weburl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Uri url = Uri.parse(service_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.toastShort(mContext, "您未安装浏览器,无法打开网页,请'联系客服'进行解决");
                }

            }
        });

        mImageView_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mButton_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // gm_url wins when it starts with http. Otherwise the USER_SERVICE_URL entry of
                // the SDK base config is used as given.
                String user_service_url_config = MainSDK.getSdkBaseConfig().get("USER_SERVICE_URL");
                String user_service = MasterAPI.getInstance().getConfigInfo().getGm_url();

                String url;
                if (!TextUtils.isEmpty(user_service) && user_service.startsWith("http")) {
                    url = user_service;
                } else {
                    url = user_service_url_config;
                }

                // The web view is titled with the sp_txt_appeal string. The fourth argument is
                // null.
                XCommUtil.startWebViewActivity(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_txt_appeal")), url, null);
            }
        });
    }
}
