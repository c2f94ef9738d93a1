/*
 * Gives SDK dialogs a shared setup: at construction the window gets no title and a transparent
 * background, and onCreate runs the subclass hooks in a fixed order, then may widen the window to
 * a fraction of screen width. Subclasses must set content in loadLayout before findViewById looks
 * up views, and attach listeners only once those views exist.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 对话框基类: 无标题、透明窗口背景; onCreate 中依次调用
 * loadLayout、findViewById、setListener、processLogic
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    /**
     * 窗口宽度占屏幕宽度的比例, 0 表示不改变
     */
    private float mWidthScale = 0f;

    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        // Window features must be requested before any content is set, so this runs in the
        // constructor, ahead of onCreate.
        initWindow();
        setCancelable(cancelable);
    }

    public BaseDialog(Context context, float widthScale) {
        super(context);
        initWindow();
        // Used for width-scaled dialogs; cancelable keeps the Dialog default.
        mWidthScale = widthScale;
        //整屏宽的对话框, 点外部不关闭
        setCanceledOnTouchOutside(false);
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout();
        findViewById();
        setListener();
        processLogic();
        // Applied after the hooks so it overrides the content's size; e.g. a 1080-pixel-wide
        // screen with scale 0.8 gives an 864-pixel-wide window whose height wraps its content.
        if (mWidthScale > 0) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            getWindow().setLayout((int) (screenWidth * mWidthScale), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 按布局文件名设置内容
     */
    protected void setContentView(String layoutName) {
        // An unknown name gives id 0, which setContentView cannot inflate.
        setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
    }

    /**
     * 加载布局
     */
    protected abstract void loadLayout();

    /**
     * 查找控件
     */
    protected abstract void findViewById();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 业务逻辑
     */
    protected abstract void processLogic();
}
