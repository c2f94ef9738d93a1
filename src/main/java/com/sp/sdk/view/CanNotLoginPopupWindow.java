/*
 * Shows a small popup with three help entries above an anchor view; tapping an entry closes the
 * popup and opens the matching dialog for a forgotten password, a forgotten account or customer
 * service. The content is inflated from a layout found by name, and the popup takes focus and
 * closes on taps outside it.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 无法登录弹窗: 忘记密码、忘记账号、联系客服
 */
public class CanNotLoginPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity mActivity;

    public CanNotLoginPopupWindow(Activity activity, int width) {
        super(activity);
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(
                XResourceUtil.getLayoutId(activity, "sp_popup_can_not_login"), null);
        view.findViewById(XResourceUtil.getId(activity, "tv_forget_password")).setOnClickListener(this);
        view.findViewById(XResourceUtil.getId(activity, "tv_forget_account")).setOnClickListener(this);
        view.findViewById(XResourceUtil.getId(activity, "tv_customer_service")).setOnClickListener(this);
        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the back key close the popup; together with outside touches and a non-null
        // background, a tap outside dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示在 anchor 上方, 水平居中
     */
    public void showUpOnCenter(View anchor) {
        View content = getContentView();
        // Measured with unspecified bounds because the popup is not shown yet, so its content has
        // no size until now.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Example: anchor at x 100 and 400 wide with content 200 wide gives x = 100 + 200 - 100 =
        // 200, centred; y is the anchor's top minus the content height, so the popup sits just
        // above it.
        int x = location[0] + anchor.getWidth() / 2 - content.getMeasuredWidth() / 2;
        int y = location[1] - content.getMeasuredHeight();
        // With NO_GRAVITY, x and y are taken as absolute screen coordinates.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onClick(View view) {
        // Closed first so only the new dialog stays on screen; a tap on a view matching no entry
        // just closes the popup.
        dismiss();
        if (view.getId() == XResourceUtil.getId(mActivity, "tv_forget_password")) {
            new ForgetPasswordDialog(mActivity).show();
        } else if (view.getId() == XResourceUtil.getId(mActivity, "tv_forget_account")) {
            new ForgetAccountDialog(mActivity).show();
        } else if (view.getId() == XResourceUtil.getId(mActivity, "tv_customer_service")) {
            new CustomerDialog(mActivity).show();
        }
    }
}
