/*
 * Stand-in for the aggregator host's result listener: the host receives the plug-in's codes here.
 */
package com.gm88.gmcore.core;

public interface SDKCallBackListener {
    void onCallBack(int code, String msg);
}
