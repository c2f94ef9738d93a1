/*
 * Stand-in for the aggregator host's user bean: it only holds the values set on it.
 */
package com.gm88.gmcore;

public class SDKUserInfo {
    private String biliUsername;
    private String biliUsernick;
    private String accessToken;
    private String token;
    private String uid;

    public SDKUserInfo() {
    }

    public String getBiliUsername() {
        return biliUsername;
    }

    public void setBiliUsername(String biliUsername) {
        this.biliUsername = biliUsername;
    }

    public String getBiliUsernick() {
        return biliUsernick;
    }

    public void setBiliUsernick(String biliUsernick) {
        this.biliUsernick = biliUsernick;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
