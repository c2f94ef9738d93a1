/*
 * Binds the caller's account list to a list view, each row showing a user name and a copy button
 * whose clicks go to an optional listener with the name and row position. Rows are recycled
 * through a ViewHolder kept in the view tag, and the layout and view ids are looked up by name
 * through XResourceUtil.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 历史账号列表, 每行: 用户名 + 复制按钮
 */
public class HistoryAccountAdapter extends BaseAdapter {
    private Context mContext;
    private List<Account> mAccounts;
    private OnClickCopyAccountListener mListener;

    public HistoryAccountAdapter(Context context, List<Account> accounts) {
        mContext = context;
        // Keeps the caller's list itself, so later changes to it show up in getCount and getView.
        mAccounts = accounts;
    }

    public void setOnClickAccountListener(OnClickCopyAccountListener listener) {
        mListener = listener;
    }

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
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none can be reused; a recycled row still carries its holder
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    XResourceUtil.getLayoutId(mContext, "sp_item_history_account"), parent, false);
            holder = new ViewHolder();
            holder.tvUsername = convertView.findViewById(XResourceUtil.getId(mContext, "tv_history_username"));
            holder.tvCopy = convertView.findViewById(XResourceUtil.getId(mContext, "tv_copy_account"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String username = getItem(position).getUserName();
        holder.tvUsername.setText(username);
        // Set again on every bind because a recycled row would otherwise report the name and
        // position of the account it showed before.
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after binding still gets clicks, and with
                // none set the click is ignored.
                if (mListener != null) {
                    mListener.onClickCopyAccount(username, position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvUsername;
        TextView tvCopy;
    }

    public interface OnClickCopyAccountListener {
        void onClickCopyAccount(String username, int pos);
    }
}
