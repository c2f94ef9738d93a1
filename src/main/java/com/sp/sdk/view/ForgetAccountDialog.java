/*
 * Shows the accounts recorded as deleted for the current game id, so a user who forgot a username
 * can copy one to the clipboard, or open a customer-service dialog instead. processLogic loads the
 * list through CommonUtil.getDeletedAccount. It then either binds the list to the FixListView
 * through HistoryAccountAdapter, or hides the list block and shows a tip. Clicks from the back
 * icon and the contact link all go to onClick, which tells them apart by view ids resolved by name
 * through XResourceUtil.
 */
package com.sp.sdk.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.HistoryAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class ForgetAccountDialog extends BaseDialog {
    private TextView mTvContactService;
    private FixListView mLvHistoryAccount;
    private LinearLayout mLlAccountContent;
    private TextView mTvTitle;
    private TextView mTvHistoryTip;
    private ImageView mIvBack;
    /**
     * The constructor's context is kept because it is needed for the adapter, string lookups, the
     * clipboard service and the customer-service dialog.
     */
    private Context mContext;
    private HistoryAccountAdapter mHistoryAccountAdapter;


    public ForgetAccountDialog(Context context) {
        super(context, true);
        mContext=context;
    }

    @Override
    protected void findViewById() {
        mTvContactService = findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
        mLvHistoryAccount = findViewById(XResourceUtil.getId(getContext(), "lv_history_account"));
        mLlAccountContent = findViewById(XResourceUtil.getId(getContext(), "ll_account_content"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvHistoryTip=findViewById(XResourceUtil.getId(getContext(),"tv_history_tip"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));

        // The title is set here because tv_title can only be found once the sp_forget_account
        // layout has been loaded.
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"forget_username")));
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_forget_account");
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by resource name on every click, so the layout must define views with
        // exactly these names or nothing matches.
        if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }else if (view.getId()==XResourceUtil.getId(getContext(),"tv_contact_service")){
            // A new CustomerDialog is created on each tap and opens over this one, which stays
            // showing.
            CustomerDialog customerDialog=new CustomerDialog(mContext);
            customerDialog.show();
        }
    }

    @Override
    protected void processLogic() {
        // Integer.parseInt throws NumberFormatException if the game id is null or not a decimal
        // integer, so the game params must hold a numeric id before this dialog runs.
        int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
        List<Account> accountList=CommonUtil.getDeletedAccount(gameId);
        // Both a null list and an empty list take the else branch, hiding the list and showing the
        // not-logged-in tip.
        if (accountList!=null&&accountList.size()>0){
             mHistoryAccountAdapter=new HistoryAccountAdapter(mContext,accountList);
             mHistoryAccountAdapter.setOnClickAccountListener(new HistoryAccountAdapter.OnClickCopyAccountListener() {
                 @Override
                 public void onClickCopyAccount(String username, int pos) {
                     ToastUtils.toastShort(mContext,"账号已复制在剪切板中");
                     ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                     // The confirmation toast is shown before the copy happens; the clipboard
                     // receives the username of the tapped row.
                     clipboard.setText(username);
                 }
             });
             mLvHistoryAccount.setAdapter(mHistoryAccountAdapter);
         }else {
             mLlAccountContent.setVisibility(View.GONE);
             // setText with an int resolves it as a string resource id, so the tip text comes from
             // the you_not_login_in_this_phone resource.
             mTvHistoryTip.setText(XResourceUtil.getStringId(mContext,"you_not_login_in_this_phone"));
         }

    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }
}
