/*
 * Loading dialog that shows a spinner layout with a message. It is built entirely in the
 * constructor, and setLoadingText can change the message later.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 加载中对话框: 转圈 + 文字
 */
public class MainLoadingDialog extends Dialog {
    private TextView mTvLoadingText;

    public MainLoadingDialog(Activity activity, String text) {
        super(activity);
        // Must run before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(XResourceUtil.getLayoutId(activity, "sp_loading_dialog"));
        mTvLoadingText = findViewById(XResourceUtil.getId(activity, "tv_loading_text"));
        // Neither back nor an outside tap closes it; the caller has to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setLoadingText(text);
    }

    /**
     * mTvLoadingText is found in the constructor, so the text can be changed while the dialog is
     * showing.
     */
    public void setLoadingText(String text) {
        mTvLoadingText.setText(text);
    }
}
