/*
 * Callback base that also parses the response. parse reads the type argument declared by the
 * anonymous subclass and converts the body with one shared Gson. deliverSuccess then casts the
 * result to T for onSuccess. Only subclasses that fix T in their declaration get typed parsing;
 * all others receive generic JSON.
 */
package com.sp.sdk.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口请求回调，两个方法都在主线程回调。
 * data 为返回内容按泛型 T 解析的结果；不带泛型或 T 为 Object 时为 Gson 解析出的 JSON（解析失败为 null）。
 */
public abstract class OKHttpCallback<T> {

    private static final Gson GSON = new Gson();

    private final String mLoadingText;

    public OKHttpCallback() {
        this(null);
    }

    public OKHttpCallback(String loadingText) {
        this.mLoadingText = loadingText;
    }

    public abstract void onSuccess(String resultStr, T data);

    public abstract void onFailure(Exception e);

    String getLoadingText() {
        return mLoadingText;
    }

    /**
     * 按匿名子类声明的泛型解析返回内容；具体类型解析失败时抛出 JsonParseException
     */
    Object parse(String body) {
        Type type = getDataType();
        // For Object, a malformed body gives null data instead of an error, so callbacks without a
        // concrete type still receive resultStr.
        if (type == Object.class) {
            try {
                return GSON.fromJson(body, Object.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
        Object data = GSON.fromJson(body, type);
        // Gson returns null for an empty body, such as an empty string; for a concrete T this is
        // turned into an exception, like malformed JSON.
        if (data == null) {
            throw new JsonSyntaxException("empty response");
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    void deliverSuccess(String resultStr, Object data) {
        // The cast is unchecked and is correct only when data came from parse on this same
        // callback.
        onSuccess(resultStr, (T) data);
    }

    private Type getDataType() {
        return typeArgument(getClass());
    }

    /**
     * 匿名子类在父类泛型上给出的类型; 原始类型时为 Object
     */
    public static Type typeArgument(Class<?> subclass) {
        Type superType = subclass.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            // Only the first type argument is read. A type variable, for example from a generic
            // subclass that passes its own T through, is neither a Class nor a ParameterizedType
            // and falls back to Object.
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return Object.class;
    }
}
