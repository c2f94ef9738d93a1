/*
 * Drop-down list of saved accounts that are not deleted, loaded once from CommonUtil when the
 * window is built. Tapping a row reports that account to the listener and dismisses the window.
 * Tapping a row's delete marker deletes the account in storage, removes it from the list and
 * reports the account as re-read after deletion. The window dismisses itself when no rows remain.
 * Both actions go through the same OnItemClickListener callback.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 历史账号下拉列表: 点击选择账号, 点删除标记删除账号
 */
public class MultiAccountPopupWindow extends PopupWindow {
    private Activity mActivity;
    /**
     * Snapshot taken in the constructor. The adapter indexes it directly, so every removal must be
     * followed by notifyDataSetChanged.
     */
    private List<Account> mAccounts;
    private AccountAdapter mAdapter;
    private OnItemClickListener mListener;

    public MultiAccountPopupWindow(Activity activity, int width) {
        super(activity);
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(
                XResourceUtil.getLayoutId(activity, "sp_popup_multi_account"), null);
        ListView listView = view.findViewById(XResourceUtil.getId(activity, "lv_multi_account"));
        mAccounts = CommonUtil.getNotDeleteAccounts();
        mAdapter = new AccountAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list position indexes mAccounts directly, which matches getItemId returning
                // the position.
                report(mAccounts.get(position));
                dismiss();
            }
        });
        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable makes the popup take touches and the back key. Outside-touchable lets a tap
        // elsewhere close it, and the transparent background keeps the layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private void report(Account account) {
        if (mListener != null) {
            mListener.onItemClick(account);
        }
    }

    /**
     * 删除账号 (状态置为 0) 并回报该账号
     */
    private void deleteAccount(Account account) {
        // The account passed in is the instance held in mAccounts, so the remove call below finds
        // it.
        String username = account.getUserName();
        CommonUtil.deleteLoginAccount(username);
        mAccounts.remove(account);
        mAdapter.notifyDataSetChanged();
        // Reports the account loaded again by name after deleteLoginAccount, so the listener sees
        // the stored state after deletion rather than the removed list entry.
        report(CommonUtil.getLoginAccount(username));
        // An empty drop-down is closed instead of being left open.
        if (mAccounts.isEmpty()) {
            dismiss();
        }
    }

    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAccounts.size();
        }

        @Override
        public Account getItem(int position) {
            return mAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows get a new delete listener on every bind, so a recycled row deletes the
            // account it now shows, not the one it showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(
                        XResourceUtil.getLayoutId(mActivity, "sp_item_multi_account"), parent, false);
            }
            final Account account = getItem(position);
            TextView tvName = convertView.findViewById(XResourceUtil.getId(mActivity, "tv_account_name"));
            TextView tvDelete = convertView.findViewById(XResourceUtil.getId(mActivity, "tv_delete_account"));
            tvName.setText(account.getUserName());
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccount(account);
                }
            });
            return convertView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Account account);
    }
}
