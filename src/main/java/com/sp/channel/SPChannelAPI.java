/*
 * Acts as the SP channel adapter that the master SDK drives through `IChannelAPI`. `onCreate`
 * stores the activity, config and init callback, then reports success with code 1 before
 * returning. Every lifecycle hook only records the latest `Activity`, which `exit` uses to host
 * its confirmation dialog. `login` and `pay` hand their work to `MasterAPI` and pass the result on
 * through a callback saved in a field. `logout` just fires the listener registered through
 * `setLogoutListener`.
 */
package com.sp.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;

public class SPChannelAPI implements IChannelAPI {

    /**
     * 当前渠道是否初始化成功
     */
    private boolean isChannelInit = false;
    private ConfigParams mConfigParams;
    /**
     * Overwritten by every lifecycle callback, so it always refers to the most recently reported
     * `Activity`. `exit` builds its dialog on it, which means `exit` needs `onCreate` or a
     * lifecycle hook to have run first.
     */
    private Activity mGameActivity;
    private InitCallback mChInitCallback;
    /**
     * 当前后缀渠道的登录回调
     */
    private LoginCallback mChLoginCallback;


    /**
     * 当前后缀渠道的支付回调
     */
    private PayCallback mChPayCallback;

    /**
     * 当前后缀渠道的游戏数据
     */
    private GameData mXGameData;

    /**
     * 当前后缀渠道的登出回调
     */
    private LogoutCallback mChLogoutCallback;


    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState, ConfigParams configParams,
            final InitCallback initCallback) {

        this.mGameActivity = activity;
        this.mConfigParams = configParams;
        this.mChInitCallback = initCallback;
        // The init callback fires synchronously during `onCreate`, before the channel does any
        // other work. A null `initCallback` would throw here.
        mChInitCallback.onResult(1, "初始化成功");
    }

    @Override
    public void onResume(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void onBackPressed(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void pay(String price, String extendInfo, String productId, String productName, final PayCallback payCallback) {
        this.mChPayCallback = payCallback;
        // The caller's callback is kept in a field rather than captured. If `pay` is called again
        // before the first order returns, both results go to the newer callback.
        MasterAPI.getInstance().reqPayOrder(price, extendInfo, productId, productName, new PayCallback() {
            @Override
            public void onResult(PayOrder payOrder) {
                if (mChPayCallback != null) {
                    mChPayCallback.onResult(payOrder);
                }
            }
        });
    }

    @Override
    public void exit(final ExitListener chExitListener) {
        final MainDialog md = new MainDialog(mGameActivity);
        md.setCancelIsGone(true);
        md.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        md.setCancelText("继续游玩");
        md.setOtherText("继续游玩");
        md.setConfimText("休息一下");
        // The cancel and the other button send the same 404 result, so the listener cannot tell
        // which one was pressed. Only confirm reports 1.
        md.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chExitListener.onExit(404, "取消退出");
                md.dismiss();
            }
        });

        md.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chExitListener.onExit(404, "取消退出");
                md.dismiss();
            }
        });

        md.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chExitListener.onExit(1, "退出游戏");
                md.dismiss();
            }
        });
        md.setCancelable(true);
        md.show();


    }


    @Override
    public void onRestart(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void onDestroy(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        this.mGameActivity = activity;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        this.mGameActivity = activity;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        this.mGameActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        this.mGameActivity = activity;
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutCallback) {
        this.mChLogoutCallback = logoutCallback;
    }

    /**
     * Without any request, it answers at once with fixed values: type 11, age 18 and an adult
     * message. A null callback is ignored.
     */
    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        if (callback != null) {
            int type = 11;
            int age = 18;
            String message = "已成年";
            callback.onResult(type, age, message);
        }
    }


    @Override
    public void login(final LoginCallback loginCallback) {

        this.mChLoginCallback = loginCallback;
        // The login is verified by `MasterAPI` under the `sp` code. As with `pay`, the result goes
        // to whichever callback the latest `login` call stored.
        MasterAPI.getInstance().verificationLogin(new CPParams("sp"), new LoginCallback() {
            @Override
            public void onResult(LoginResult loginResult) {
                if (mChLoginCallback != null) {
                    mChLoginCallback.onResult(loginResult);
                }
            }
        });
    }

    /**
     * Does not call `MasterAPI` itself; it only notifies the listener set by `setLogoutListener`.
     * If none was set, it does nothing.
     */
    @Override
    public void logout() {
        if (mChLogoutCallback != null) {
            mChLogoutCallback.onResult();
        }
    }

    @Override
    public void setGameData(GameData data) {
        this.mXGameData = data;
    }
}
