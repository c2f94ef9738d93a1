/*
 * Mutable result object handed to PayCallback. status decides the outcome and msg carries the
 * text. Amounts and order ids are kept as strings, exactly as given.
 */
package com.sp.sdk.entity;

/**
 * 支付订单结果：status 7 = 已获取支付信息，404 = 失败
 */
public class PayOrder {

    private String money;
    private String orderid;
    private String extendInfo;
    private String productid;
    private String productname;
    private String productdesc;
    /**
     * A new PayOrder has status 0, which is neither documented value, so set the status before
     * passing the object on.
     */
    private int status;
    private String msg;
    private String result;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
