/*
 * Holds login result fields as a Parcelable value that Android can flatten into a Parcel and
 * rebuild. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * CREATOR is the entry point Android uses to rebuild an instance.
 */
package com.sp.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录返回数据的实体
 */
public class LoginResult implements Parcelable {

    private double money;
    private int status;
    private String username;
    private long timestamp;
    private String session_id;
    private String token;
    private String msg;
    private boolean is_real_auth;
    private String resultStr;

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public String getResultStr() {
        return resultStr;
    }

    public boolean isIs_real_auth() {
        return is_real_auth;
    }

    public void setIs_real_auth(boolean is_real_auth) {
        this.is_real_auth = is_real_auth;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * Returning 0 declares that no special objects, such as file descriptors, are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here, not the declaration order, defines the layout: status, username, timestamp,
     * money, session_id, token, msg, is_real_auth, resultStr. A new field must be written here and
     * read at the same position in the Parcel constructor, because a mismatch shifts every later
     * read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.username);
        dest.writeLong(this.timestamp);
        dest.writeDouble(this.money);
        dest.writeString(this.session_id);
        dest.writeString(this.token);
        dest.writeString(this.msg);
        // The flag is stored as the byte 1 for true and 0 for false.
        dest.writeByte(this.is_real_auth ? (byte) 1 : (byte) 0);
        dest.writeString(this.resultStr);
    }

    public LoginResult() {
    }

    /**
     * Reads the fields in exactly the write order. Any non-zero byte is taken as true.
     */
    protected LoginResult(Parcel in) {
        this.status = in.readInt();
        this.username = in.readString();
        this.timestamp = in.readLong();
        this.money = in.readDouble();
        this.session_id = in.readString();
        this.token = in.readString();
        this.msg = in.readString();
        this.is_real_auth = in.readByte() != 0;
        this.resultStr = in.readString();
    }

    /**
     * Android looks up this field by the exact name CREATOR. newArray returns an array of the
     * requested size in which every slot is null.
     */
    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
