/*
 * Builds a fixed dialog from the sp_main_dialog layout and keeps its title, tip and three button
 * views. Callers then set texts, hide buttons and attach click listeners through the setters.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 通用提示框: 标题、提示文字, 取消/其他/确定三个按钮。
 * 按钮点击只调用设置的监听, 不会自动关闭对话框
 */
public class MainDialog extends Dialog {
    private TextView mTvTitle;
    private TextView mTvTip;
    private TextView mBtnCancel;
    private TextView mBtnOther;
    private TextView mBtnConfirm;

    public MainDialog(Context context) {
        super(context);
        // This must come before setContentView, since Android rejects window features once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves the layout's own background as the only one seen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(XResourceUtil.getLayoutId(context, "sp_main_dialog"));
        // Views are looked up by name through XResourceUtil, so each id must exist in the layout,
        // or the setters below throw on a null view.
        mTvTitle = findViewById(XResourceUtil.getId(context, "tv_main_dialog_title"));
        mTvTip = findViewById(XResourceUtil.getId(context, "tv_main_dialog_tip"));
        mBtnCancel = findViewById(XResourceUtil.getId(context, "btn_main_dialog_cancel"));
        mBtnOther = findViewById(XResourceUtil.getId(context, "btn_main_dialog_other"));
        mBtnConfirm = findViewById(XResourceUtil.getId(context, "btn_main_dialog_confirm"));
    }

    public void setTitleText(String text) {
        mTvTitle.setText(text);
    }

    public void setTipText(String text) {
        mTvTip.setText(text);
    }

    public void setCancelText(String text) {
        mBtnCancel.setText(text);
    }

    public void setOtherText(String text) {
        mBtnOther.setText(text);
    }

    public void setConfimText(String text) {
        mBtnConfirm.setText(text);
    }

    /**
     * GONE removes the button from the layout so the other buttons take its space, and passing
     * false shows it again.
     */
    public void setCancelIsGone(boolean gone) {
        mBtnCancel.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setOhterIsGone(boolean gone) {
        mBtnOther.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        mBtnCancel.setOnClickListener(listener);
    }

    public void setOnOhterListener(View.OnClickListener listener) {
        mBtnOther.setOnClickListener(listener);
    }

    /**
     * Each listener setter replaces any earlier listener on that button.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        mBtnConfirm.setOnClickListener(listener);
    }
}
