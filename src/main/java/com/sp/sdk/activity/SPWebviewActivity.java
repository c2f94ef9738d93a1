/*
 * Hosts an H5 page in a WebView it creates itself. onCreate reads title, url, tag and flags from
 * the intent, exposes JsBridge under the tag name, registers one receiver, and then either loads
 * the url or POSTs a form body to it. Page calls go through JsBridge to LoginModel on the UI
 * thread, and results come back as broadcasts that mJsCallbackReceiver turns into JavaScript calls
 * on the page. A login page remembers which method name a pending login will answer, so only the
 * matching successful result closes it. Closing otherwise reports failure to the login callback
 * once.
 */
package com.sp.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.view.ModifyPasswordDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * H5 页面容器：加载 url（或 POST 提交数据），向页面提供 JS 接口，并把 LoginModel 的结果回传给页面
 */
public class SPWebviewActivity extends Activity {
    private static final String TAG = "SPWebviewActivity";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_LOGIN_PAGE = "is_login_page";
    public static final String EXTRA_POST_DATA = "post_data";
    public static final String EXTRA_FLAG = "flag";

    /**
     * Broadcasts carrying page results, file choices and analytics events arrive under this
     * action.
     */
    private static final String ACTION_JS_CALLBACK = "action_js_callback_result";
    // ModifyPasswordDialog 修改成功后通知用户页关闭
    private static final String ACTION_USER_PAGE = "com.sp.userpage";
    /**
     * The request code for the file chooser, and the only one onActivityResult passes on to
     * MasterAPI.
     */
    private static final int FILE_CHOOSER_REQUEST = 51426;

    private WebView mWebView;
    private LoginModel mLoginModel;
    private boolean mIsLoginPage;
    /**
     * Set only by a matching successful login result, and it stops closePage from reporting
     * failure.
     */
    private boolean mLoginSucceeded;
    /**
     * Makes closePage act once, even if back and close() both reach it.
     */
    private boolean mClosed;
    // 页面发起登录时的回调方法名，其它调用会清除它
    private String mLoginMethod;
    /**
     * The WebView's callback for the chooser now open, or null when none is pending.
     */
    private ValueCallback<Uri[]> mFileCallback;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);
        String tag = intent.getStringExtra(EXTRA_TAG);
        // Defaults to false, so a page opened without the extra never reports a login failure on
        // close.
        mIsLoginPage = intent.getBooleanExtra(EXTRA_LOGIN_PAGE, false);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        mLoginModel = new LoginModel(this);

        mWebView = new WebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // WebView expects every chooser callback to be answered, so a pending one is
                // answered with null before it is replaced.
                if (mFileCallback != null) {
                    mFileCallback.onReceiveValue(null);
                }
                mFileCallback = filePathCallback;
                try {
                    startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    // Returning false tells WebView that no chooser is shown, so the callback is
                    // dropped here as well.
                    mFileCallback = null;
                    return false;
                }
                return true;
            }
        });
        // The tag becomes the page's JavaScript global name, so without it the page gets no
        // bridge. The example's user centre uses "spsdk".
        if (!TextUtils.isEmpty(tag)) {
            mWebView.addJavascriptInterface(new JsBridge(), tag);
        }
        setContentView(mWebView);

        IntentFilter filter = new IntentFilter(ACTION_JS_CALLBACK);
        filter.addAction(ACTION_USER_PAGE);
        // The flag constant exists from API 33, and RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mJsCallbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mJsCallbackReceiver, filter);
        }

        // Flag 1 sends the post data as a form body, and any other value loads the url with a
        // plain request.
        if (intent.getIntExtra(EXTRA_FLAG, 0) == 1) {
            mWebView.postUrl(url, buildPostBody(intent.getStringExtra(EXTRA_POST_DATA)));
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * postData 为 {"data": ...}，提交为表单字段 data
     */
    private static byte[] buildPostBody(String postData) {
        // For example, {"data":"a b&c"} gives the body data=a+b%26c. Null post data or bad JSON
        // leaves data empty, giving data=.
        String data = "";
        try {
            data = new JSONObject(postData == null ? "{}" : postData).optString("data");
        } catch (JSONException e) {
            Log.e(TAG, "bad post data: " + e.getMessage());
        }
        try {
            return ("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    private final BroadcastReceiver mJsCallbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            // The user-page action is matched by action first, and every other type is matched by
            // its type extra alone.
            if (ACTION_USER_PAGE.equals(intent.getAction())) {
                if ("dismiss".equals(type)) {
                    finish();
                }
            } else if ("h5_result".equals(type) || "h5_result_register".equals(type)) {
                String methodName = intent.getStringExtra("methodName");
                String resultStr = intent.getStringExtra("resultStr");
                // Register results reach the page too, but the type check below means only
                // h5_result can close it.
                if (!TextUtils.isEmpty(methodName)) {
                    callJs(methodName, resultStr);
                }
                if ("h5_result".equals(type) && isLoginSuccess(methodName, resultStr)) {
                    // 登录成功，关闭登录页，不再报告失败
                    mLoginSucceeded = true;
                    mLoginMethod = null;
                    finish();
                }
            } else if ("file_select".equals(type)) {
                if (mFileCallback != null) {
                    Intent data = intent.getParcelableExtra("data");
                    int resultCode = intent.getIntExtra("resultCode", RESULT_CANCELED);
                    // 同 FileChooserParams.parseResult 的结果，不经 WebView 内核
                    Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
                    mFileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    mFileCallback = null;
                }
            } else if ("tea_agent".equals(type)) {
                AppLog.setUserUniqueID(intent.getStringExtra("username"));
            } else if ("tea_agent_register".equals(type)) {
                GameReportHelper.onEventRegister(intent.getStringExtra("regist_type"),
                        intent.getBooleanExtra("is_success", false));
            }
        }
    };

    private boolean isLoginSuccess(String methodName, String resultStr) {
        // mLoginMethod is set by login and phoneLogin and cleared by every other bridge call. A
        // missing method_name is stored as "", which matches a result whose methodName is null.
        if (mLoginMethod == null || !mLoginMethod.equals(methodName == null ? "" : methodName)) {
            return false;
        }
        try {
            // A status other than 0, a missing status (read as -1) or unparsable text all count as
            // not logged in.
            return new JSONObject(resultStr).optInt("status", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 调用页面的 JS 方法，结果作为 JS 字符串传入
     */
    private void callJs(final String methodName, String resultStr) {
        // For example, method onLogin with result {"status":0} gives onLogin("{\"status\":0}"), so
        // the page always receives a string.
        final String script = methodName + "(" + toJsString(resultStr) + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mWebView is null after onDestroy, so a runnable still queued then does nothing.
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    private static String toJsString(String s) {
        // U+2028 and U+2029 are valid inside JSON strings but end a line in older JavaScript, so
        // they are escaped too.
        return JSONObject.quote(s == null ? "" : s)
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");
    }

    /**
     * 关闭页面；登录页未登录成功时报告登录取消
     */
    private void closePage() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        // callback can be null when no login is waiting, and the failure is passed as code 202.
        if (mIsLoginPage && !mLoginSucceeded) {
            SPCallback<LoginResult> callback = MasterAPI.getInstance().getLoginCallback();
            if (callback != null) {
                callback.onFailure(202);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes only when there is none left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            closePage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST) {
            MasterAPI.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no broadcast reaches a page that is being torn down.
        unregisterReceiver(mJsCallbackReceiver);
        // A chooser still open is answered with null so that the WebView is not left waiting.
        if (mFileCallback != null) {
            mFileCallback.onReceiveValue(null);
            mFileCallback = null;
        }
        if (mWebView != null) {
            // The WebView is detached from its parent before destroy and then nulled, which the
            // null checks elsewhere rely on.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 页面调用的 JS 接口，参数为 JSON 文本；调用转到主线程执行
     */
    public class JsBridge {

        /**
         * JSON is parsed on the calling thread, and bad JSON is dropped there before anything is
         * queued, leaving mLoginMethod as it was.
         */
        private void run(final String json, final boolean isLogin, final JsAction action) {
            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json == null ? "{}" : json);
            } catch (JSONException e) {
                Log.e(TAG, "bad json from page: " + json);
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The method name is recorded on the UI thread just before the action runs, so
                    // it is in place before any result broadcast for that call arrives there.
                    mLoginMethod = isLogin ? jsonObject.optString("method_name") : null;
                    action.run(jsonObject);
                }
            });
        }

        /**
         * Each call builds a fresh ParamsGenerate from this activity.
         */
        private ParamsGenerate params() {
            return new ParamsGenerate(SPWebviewActivity.this);
        }

        @JavascriptInterface
        public void login(String json) {
            run(json, true, o -> mLoginModel.login(o, params()));
        }

        @JavascriptInterface
        public void register(String json) {
            run(json, false, o -> mLoginModel.register(o, params()));
        }

        @JavascriptInterface
        public void quickRegister(String json) {
            run(json, false, o -> mLoginModel.quickRegister(o, params()));
        }

        @JavascriptInterface
        public void getCode(String json) {
            run(json, false, o -> mLoginModel.getCode(o, params()));
        }

        @JavascriptInterface
        public void phoneLogin(String json) {
            run(json, true, o -> mLoginModel.phoneLogin(o, params()));
        }

        @JavascriptInterface
        public void logout(String json) {
            run(json, false, o -> mLoginModel.logout(o));
        }

        @JavascriptInterface
        public void modifyPassword(String json) {
            run(json, false, o -> mLoginModel.modifyPassword(o, null));
        }

        @JavascriptInterface
        public void getCode2(String json) {
            run(json, false, o -> mLoginModel.getCode2(o, null));
        }

        @JavascriptInterface
        public void getPassword(String json) {
            run(json, false, o -> mLoginModel.getPassword(o, params(), null));
        }

        @JavascriptInterface
        public void bindingPhone(String json) {
            run(json, false, o -> mLoginModel.bindingPhone(o, null));
        }

        @JavascriptInterface
        public void bdIDCard(String json) {
            run(json, false, o -> mLoginModel.bdIDCard(o, null));
        }

        @JavascriptInterface
        public void deleteAccount(String json) {
            run(json, false, o -> mLoginModel.deleteAccount(o));
        }

        @JavascriptInterface
        public void getAccount(String json) {
            run(json, false, o -> mLoginModel.getAccount(o));
        }

        @JavascriptInterface
        public void openModifyPassword() {
            // Takes no JSON, and only shows the dialog on the UI thread, so a caller outside the
            // page must let the main looper run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ModifyPasswordDialog(SPWebviewActivity.this).show();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            // Goes through closePage, so closing a login page before success still reports the
            // failure once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePage();
                }
            });
        }
    }

    /**
     * Lets each bridge method pass its LoginModel call as a lambda to run.
     */
    private interface JsAction {
        void run(JSONObject jsonObject);
    }
}
