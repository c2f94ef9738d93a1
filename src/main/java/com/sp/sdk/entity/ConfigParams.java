/*
 * Holds the game config map and the login type together; MainController.onCreate builds it and
 * hands it to the channel's onCreate.
 */
package com.sp.sdk.entity;

import java.util.Map;

/**
 * 渠道初始化参数：游戏配置与登录方式
 */
public class ConfigParams {

    private final Map<String, String> gameConfig;
    private final int loginType;

    public ConfigParams(Map<String, String> gameConfig, int loginType) {
        this.gameConfig = gameConfig;
        this.loginType = loginType;
    }
}
