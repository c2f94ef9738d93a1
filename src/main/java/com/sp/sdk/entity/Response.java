/*
 * With no setters, a Response built directly keeps status 0 and msg null, which reads as success.
 */
package com.sp.sdk.entity;

/**
 * 接口通用返回：status 为 0 表示成功
 */
public class Response {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
