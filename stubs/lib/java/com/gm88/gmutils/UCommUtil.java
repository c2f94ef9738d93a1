/*
 * Stand-in for the aggregator host's helpers: logs a parameter map and builds a GET URL.
 */
package com.gm88.gmutils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UCommUtil {
    private static final String TAG = "UCommUtil";

    public static void testMapInfo(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            SDKLog.d(TAG, e.getKey() + " = " + e.getValue());
        }
    }

    public static String buildUrl(String url, Map<?, ?> params) {
        String query = buildQuery(params);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    static String buildQuery(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
