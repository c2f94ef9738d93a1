/*
 * Stand-in for the aggregator host's HTTP helper: a real GET on a background thread, the body
 * handed to the listener on the main thread ("" when the request fails).
 */
package com.gm88.gmutils.http;

import android.os.Handler;
import android.os.Looper;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpInvoker {
    private static final String TAG = "HttpInvoker";

    public interface OnResponsetListener {
        void OnResponse(String result);
    }

    public HttpInvoker() {
    }

    public void getAsync(final String url, final Map params, final OnResponsetListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = get(UCommUtil.buildUrl(url, params));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.OnResponse(body);
                        }
                    }
                });
            }
        }, "HttpInvoker").start();
    }

    private static String get(String fullUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            SDKLog.e(TAG, "GET failed: " + fullUrl, e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
