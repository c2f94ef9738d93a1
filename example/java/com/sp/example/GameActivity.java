/*
 * A minimal game Activity that forwards its lifecycle and results to SPGameController and records
 * each callback as a line. print writes the line to stdout and appends it to results, and printed
 * is how a caller learns that an asynchronous SDK call finished, by scanning those lines for a
 * prefix. onCreate starts SDK init and registers the logout listener. Each public action method
 * starts one SDK call whose callback prints a fixed prefix such as "login:" or "pay:".
 */
package com.sp.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * The short game: its Activity calls SPGameController as a game does and prints every callback's result.
 */
public class GameActivity extends Activity {
    /**
     * Lines are kept in the order they were printed and are never cleared, so a prefix once seen
     * stays matched for the rest of the run.
     */
    public final List<String> results = new ArrayList<>();

    void print(String line) {
        System.out.println("[game] " + line);
        results.add(line);
    }

    /**
     * This is a linear scan by prefix: "login:" matches "login: status=0 ..." but not "logout".
     */
    public boolean printed(String prefix) {
        for (String line : results) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The init callback is the only signal that init finished, and callers wait on its "init:"
        // line.
        SPGameController.getInstance().onCreate(this, savedInstanceState, 0, new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                print("init: " + code + " " + msg);
            }
        });
        // Registered in onCreate, so a logout the SDK starts on its own, such as after a password
        // change, reaches the game as a "logout" line.
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                print("logout");
            }
        });
    }

    public void login() {
        SPGameController.getInstance().login(new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                print("login: status=" + result.getStatus() + " username=" + result.getUsername() + " token=" + result.getToken()
                        + " timestamp=" + result.getTimestamp());
            }
        });
    }

    public void setGameData(String serverId, String roleName, String level, int dataType) {
        GameData data = new GameData();
        data.setServerid(serverId);
        data.setRoleName(roleName);
        data.setLevel(level);
        // The line is printed right after the call, not from a callback, so it does not show that
        // the SDK accepted the data.
        SPGameController.getInstance().setGameData(data, dataType);
        print("game data: type=" + dataType + " server=" + serverId);
    }

    public void pay(String productName, String price, String cpOrder) {
        // The description is built as "one " plus the product name, for example "one gems". Price
        // and order id pass through as strings.
        SPGameController.getInstance().pay(productName, "one " + productName, price, cpOrder, new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                print("pay: status=" + order.getStatus() + " order=" + order.getOrderid() + " money=" + order.getMoney()
                        + " msg=" + order.getMsg());
            }
        });
    }

    public void certificationInfo() {
        SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int type, int age, String msg) {
                print("certification info: type=" + type + " age=" + age + " msg=" + msg);
            }
        });
    }

    public void showCertification() {
        SPGameController.getInstance().showCertification(new CertificationCallback() {
            @Override
            public void onResult(int code, String desc) {
                print("certification: " + code + " " + desc);
            }
        });
    }

    public void exitGame() {
        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                print("exit: " + code + " " + msg);
            }
        });
    }

    public void logout() {
        SPGameController.getInstance().logout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls super first and then forwards to the SDK with this Activity.
        SPGameController.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPGameController.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SPGameController.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPGameController.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPGameController.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unlike the other lifecycle methods, the SDK is called before super here.
        SPGameController.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SPGameController.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SPGameController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the SDK receives the permission result, and super is not called.
        SPGameController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back press first, and then super finishes the Activity as usual.
        SPGameController.getInstance().onBackPressed(this);
        super.onBackPressed();
    }
}
