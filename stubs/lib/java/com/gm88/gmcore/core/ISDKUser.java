/*
 * Stand-in for the aggregator host's user plug-in interface: the methods a plug-in implements.
 */
package com.gm88.gmcore.core;

import com.gm88.gmcore.SDKUserInfo;

public interface ISDKUser {
    void antiAddiction();

    void bindVisitor();

    void creatRole();

    SDKUserInfo getUserInfo();

    void hideToolBar();

    boolean isLogin();

    void login();

    void loginSwitch();

    void loginVerify();

    void logout();

    void overBeginnerGuide();

    void registRealName();

    void setUserInfo(SDKUserInfo userInfo);

    void showAd(String paramString1, String paramString2);

    void showShare(String paramString1, String paramString2);

    void showToolBar();

    void showUserCenter();
}
