/*
 * Sends form POSTs, plain GETs and resumable downloads through one shared client whose cookie jar
 * keeps cookies in a single static list, so a cookie set by one response goes out on later
 * requests until it expires or cleanCookie runs. post builds the form, may queue a loading dialog,
 * enqueues the call, then reads and parses the body on the callback thread. It posts success or
 * failure to the main thread, where the dialog is dismissed first. get and download pass the raw
 * response to the caller's callback on the client's thread, and download also reports progress
 * through a wrapping body.
 */
package com.sp.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 网络请求，所有请求共用一个 OkHttpClient 和内存中的 Cookie
 */
public class OkHttp {

    private static final String TAG = "OkHttp";

    /**
     * Created lazily under the class lock in getInstance and never replaced, so every caller
     * shares one client and one main-thread handler.
     */
    private static OkHttp sInstance;

    // 所有请求共用的 Cookie，登录后服务器下发的会话保存在这里
    private static final List<Cookie> sCookies = new ArrayList<>();

    private final OkHttpClient mClient;
    private final Handler mMainHandler;
    /**
     * Weak so a destroyed Activity can still be collected; it holds the latest Activity passed to
     * getInstance, and showLoading skips the dialog once it is gone.
     */
    private WeakReference<Activity> mActivity;

    private OkHttp() {
        mClient = new OkHttpClient.Builder()
                .cookieJar(new MemoryCookieJar())
                .build();
        // Each callback delivery and each dialog step is posted through this handler, which keeps
        // them on the main thread and in posting order.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 记住最近传入的 Activity，用于显示加载框
     */
    public static synchronized OkHttp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttp();
        }
        // A non-Activity context leaves the remembered Activity unchanged, so an application
        // context never clears a dialog host set earlier.
        if (context instanceof Activity) {
            sInstance.mActivity = new WeakReference<>((Activity) context);
        }
        return sInstance;
    }

    /**
     * 清除所有 Cookie（退出登录时调用）
     */
    public static void cleanCookie() {
        // Locks the list itself, the same monitor the cookie jar uses, so clearing cannot
        // interleave with saving or loading cookies.
        synchronized (sCookies) {
            sCookies.clear();
        }
    }

    public void post(String url, OkHttpParams params, OKHttpCallback<?> callback) {
        post(url, params, true, callback);
    }

    /**
     * 表单 POST，结果在主线程回调
     *
     * @param showLoading 为 true 且回调带有加载文字时显示加载框
     */
    public void post(String url, OkHttpParams params, boolean showLoading, final OKHttpCallback<?> callback) {
        // One holder per request. showLoading posts before the call is enqueued, so the dismiss
        // posted by any later outcome runs after the dialog was created.
        final LoadingHolder loading = new LoadingHolder();
        Request request;
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                // Null values are left out of the form, e.g. params {a:"1", b:null} send only a=1.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (IllegalArgumentException e) {
            deliverFailure(loading, callback, e);
            return;
        }
        if (showLoading && callback.getLoadingText() != null) {
            showLoading(loading, callback.getLoadingText());
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(loading, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // The body is read off the main thread; the finally closes the response
                    // whether or not reading worked, and the status code stays available
                    // afterwards.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverFailure(loading, callback, e);
                    return;
                } finally {
                    response.close();
                }
                // Non-2xx responses become an IOException carrying code and body, e.g. "HTTP 500:
                // ...", so callers have one failure path.
                if (!response.isSuccessful()) {
                    deliverFailure(loading, callback, new IOException("HTTP " + response.code() + ": " + body));
                    return;
                }
                final Object data;
                try {
                    // Parsing happens before the post so the main thread only gets ready data;
                    // only JsonParseException is turned into onFailure here.
                    data = callback.parse(body);
                } catch (JsonParseException e) {
                    deliverFailure(loading, callback, e);
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog goes away before the callback runs, on the success and
                        // failure paths alike.
                        loading.dismiss();
                        callback.deliverSuccess(body, data);
                    }
                });
            }
        });
    }

    /**
     * GET 请求，在 OkHttp 的线程回调
     */
    public void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * 断点下载：从 startPoint 字节开始请求，在 OkHttp 的线程回调
     */
    public void download(String url, final DownloadListener listener, final long startPoint, Callback callback) {
        Log.i(TAG, "download " + url + " from " + startPoint);
        // The Range header asks for the bytes from startPoint to the end, e.g. startPoint 4096
        // sends "bytes=4096-".
        Request request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + startPoint + "-")
                .get()
                .build();
        // A client derived for this call only adds a network interceptor that swaps the body for a
        // ProgressBody, so the listener and offset never touch other requests.
        OkHttpClient client = mClient.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressBody(response.body(), listener, startPoint)).build();
            }
        }).build();
        client.newCall(request).enqueue(callback);
    }

    private void showLoading(final LoadingHolder loading, final String text) {
        final Activity activity = mActivity == null ? null : mActivity.get();
        if (activity == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at show time on the main thread, since the Activity may start finishing
                // between posting and running.
                if (activity.isFinishing()) {
                    return;
                }
                loading.dialog = new MainLoadingDialog(activity, text);
                loading.dialog.show();
            }
        });
    }

    private void deliverFailure(final LoadingHolder loading, final OKHttpCallback<?> callback, final Exception e) {
        // Logs on the failing thread, then posts so onFailure always runs on the main thread.
        Log.e(TAG, "request failed: " + e.getMessage());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
                callback.onFailure(e);
            }
        });
    }

    /**
     * 一次请求的加载框，只在主线程访问
     */
    private static class LoadingHolder {
        MainLoadingDialog dialog;

        /**
         * Clearing the field makes repeated calls harmless.
         */
        void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * 读取时把已收到的大小(含续传起点, KB)报给监听, 在读取的线程回调
     */
    private static class ProgressBody extends ResponseBody {
        private final ResponseBody mBody;
        private final BufferedSource mSource;

        ProgressBody(ResponseBody body, final DownloadListener listener, final long startPoint) {
            mBody = body;
            mSource = Okio.buffer(new ForwardingSource(body.source()) {
                // Starts at the resume offset so progress counts the whole file, not only this
                // response.
                private long mReceived = startPoint;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // End of stream returns -1, so only bytes actually read are counted.
                    if (read > 0) {
                        mReceived += read;
                        // Reported in whole KB on the reading thread, e.g. startPoint 2048 plus a
                        // 1500-byte read gives 3548 / 1024 = 3.
                        listener.loading((int) (mReceived / 1024));
                    }
                    return read;
                }
            });
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return mSource;
        }
    }

    /**
     * 内存 Cookie，同名同域同路径的新 Cookie 替换旧的，过期的不再发送
     */
    private static class MemoryCookieJar implements CookieJar {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            synchronized (sCookies) {
                // Any stored cookie with the same name, domain and path is removed first, so the
                // list never holds two copies and the newest value wins.
                for (Cookie cookie : cookies) {
                    Iterator<Cookie> it = sCookies.iterator();
                    while (it.hasNext()) {
                        Cookie old = it.next();
                        if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                                && old.path().equals(cookie.path())) {
                            it.remove();
                        }
                    }
                    sCookies.add(cookie);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            long now = System.currentTimeMillis();
            synchronized (sCookies) {
                Iterator<Cookie> it = sCookies.iterator();
                while (it.hasNext()) {
                    Cookie cookie = it.next();
                    // Expired cookies are pruned only while loading; one expiring exactly now is
                    // still sent.
                    if (cookie.expiresAt() < now) {
                        it.remove();
                    } else if (cookie.matches(url)) {
                        result.add(cookie);
                    }
                }
            }
            return result;
        }
    }
}
