/*
 * Turns the account input row of the login and one-key-register screens into a component: it finds
 * the field, the clear icon and the dropdown arrow in the host activity, and loads saved accounts
 * from UserDao ordered by time. Clicking the arrow opens a PopupWindow list of those accounts;
 * picking one hands it to the reset listener, and the per-row delete confirms through a dialog
 * before removing the account from the database and the in-memory list. initVariable must run
 * before initView and initListener, because both use the views and the account list it loads. The
 * text watcher shows and hides the clear icon as the field fills and empties.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.DimensionUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.present.LoginPresent;

import java.util.List;

/**
 * Bound to a single activity; all views are looked up in that activity's layout, not inflated
 * here.
 */
public class AccountEditText extends IComponentEditText implements TextWatcher, View.OnClickListener {

    private LinearLayout mLlytAccount;
    private EditText mEtxAccount;
    private ImageView mIvClearAccount;
    private ImageView mIvShowAccount;
    /**
     * Saved accounts, newest first, loaded once in initVariable; removals in the delete dialog
     * change this same list, and getUserInfos exposes it.
     */
    private List<UserInfo> userInfos;
    private AccountAdapter accountAdapter;
    /**
     * Tracks whether this class opened the popup and has not closed it itself, so the next arrow
     * click closes it instead of building a new one.
     */
    private Boolean isPopupWindowShow = false;
    private PopupWindow popupWindow;
    private OnResetAccountInfoListener onResetAccountInfoListener;
    /**
     * Reuses the reset interface; it is called only when the account in the field is deleted and
     * no saved accounts remain.
     */
    private OnResetAccountInfoListener onClearAccountInfoListener;
    private Activity mActivity;

    public AccountEditText(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mLlytAccount = (LinearLayout) mActivity.findViewById(R.id.darkhorse_llyt_account);
        mEtxAccount = (EditText) mActivity.findViewById(R.id.darkhorse_etx_account);
        mIvClearAccount = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_clear_account);
        mIvShowAccount = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_show_account);
        userInfos = UserDao.getInstance(mActivity).findAllByTimeOrder();
        mIvShowAccount.setTag("sdk_second_accountlogin_account_dropdown");
        // On the register screen the field accepts only ASCII letters and digits through a key
        // listener, while still reporting a plain text input type to the keyboard.
        if (mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName())) {
            mIvClearAccount.setTag("sdk_first_accountregister_account_delete");
            mEtxAccount.setKeyListener(new NumberKeyListener() {
                protected char[] getAcceptedChars() {
                    char[] numberChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                    return numberChars;
                }

                @Override
                public int getInputType() {
                    return android.text.InputType.TYPE_CLASS_TEXT;
                }
            });
        } else if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            // On the login screen the delete and dropdown tags are replaced only on a repeat
            // visit, not the first.
            if (!getBaseActivity().isFirstIn()) {
                mIvClearAccount.setTag("sdk_second_accountlogin_account_delete");
                mIvShowAccount.setTag("sdk_second_accountlogin_account_list_delete");
            }
        }
    }

    @Override
    protected void initView() {
        // The dropdown arrow is shown only on a repeat visit to LoginActivity with at least one
        // saved account; otherwise it keeps the visibility the layout gives it.
        if (!LoginPresent.isFirstIn(mActivity)) {
            if (mActivity instanceof LoginActivity) {
                if (userInfos != null && userInfos.size() > 0) {
                    mIvShowAccount.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        mIvClearAccount.setOnClickListener(this);
        mIvShowAccount.setOnClickListener(this);
        mEtxAccount.addTextChangedListener(this);
    }

    @Override
    public EditText getEditText() {
        return mEtxAccount;
    }

    @Override
    public void setViewVisibility(@IdRes int res, int visibility) {
        mActivity.findViewById(res).setVisibility(visibility);
    }

    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        // Does not register the listener; clearing is handled in onClick.
        return null;
    }


    @Override
    public void onClick(View v) {
        // Every click first goes to UiUtil.onClick with the view, before the clear or dropdown
        // action runs.
        UiUtil.onClick(mActivity, v);
        int id = v.getId();
        if (id == mIvClearAccount.getId()) {
            // Clearing the text also fires afterTextChanged, which hides the icon again.
            mEtxAccount.setText("");
            mIvClearAccount.setVisibility(View.GONE);
        } else if (id == mIvShowAccount.getId()) {
            showRecentlyList();
        }
    }


    /**
     * Closes the list if this class marked it open, or else builds a fresh popup each time, so the
     * adapter always reflects the current userInfos.
     */
    private void showRecentlyList() {

        if (popupWindow != null && isPopupWindowShow) {
            isPopupWindowShow = false;
            popupWindow.dismiss();
        } else {
            mIvShowAccount.setImageResource(R.drawable.darkhorse_arrow_up);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.darkhorse_lv_account, null);
            ListView accountLv = view.findViewById(R.id.darkhorse_lv_account);
            accountLv.setVerticalScrollBarEnabled(false);
            accountAdapter = new AccountAdapter(mActivity, userInfos);
            accountLv.setAdapter(accountAdapter);
            // The adapter's own item callback is the per-row delete action and opens the confirm
            // dialog; the ListView row click below selects the account.
            accountAdapter.setOnItemClickListener(position -> showSureDialog(position));
            accountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onResetAccountInfoListener != null) {
                        onResetAccountInfoListener.onResetAccountInfo(userInfos.get(position));
                    }
                    isPopupWindowShow = false;
                    popupWindow.dismiss();
                }
            });
            // Height is rows times 45dp plus 2px per row, capped at three and a half rows so a
            // fourth is half visible as a scroll hint. For 2 accounts: 2 × 45dp + 4px; for 6
            // accounts: 3.5 × 45dp + 7px.
            double size;
            if (userInfos.size() < 4) {
                size = userInfos.size();
            } else {
                size = 3.5;
            }
            popupWindow = new PopupWindow(view, DimensionUtil.dip2px(304, mActivity),
                    (int) (DimensionUtil.dip2px(45, mActivity) * size + 2 * size));
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // 设置点击空白处时，隐藏掉pop窗口
            popupWindow.setOutsideTouchable(true);
            // The white background set above is replaced with null right away, so the popup ends
            // with no background drawable.
            popupWindow.setBackgroundDrawable(null);
            // The popup is anchored on screen just under the account row: the row's screen x, and
            // its screen y plus its measured height plus a 5dp gap.
            int[] location = new int[2];
            mLlytAccount.getLocationOnScreen(location);
            // 显示PopupWindow
            popupWindow.showAtLocation(mLlytAccount,
                    Gravity.RIGHT | Gravity.TOP,
                    location[0],
                    location[1] + mLlytAccount.getMeasuredHeight() +
                            DimensionUtil.dip2px(5, mActivity));
            isPopupWindowShow = true;
            // The arrow flips up when the list opens and back down on any dismissal, including an
            // outside touch.
            popupWindow.setOnDismissListener(() -> mIvShowAccount.setImageResource(R.drawable.darkhorse_arrow_down));
        }

    }

    /**
     * Confirms deletion of the account at position; position indexes userInfos as it is at the
     * moment the dialog opens.
     */
    private void showSureDialog(int position) {
        UserDao userDao = UserDao.getInstance(mActivity);
        final Dialog dialog = new Dialog(mActivity, R.style.sure_dialog);
        dialog.setContentView(R.layout.darkhorse_sure_dialog);
        dialog.setCancelable(false);
        RelativeLayout rlSureRoot = (RelativeLayout) dialog.findViewById(R.id.drakhorse_sure_root);
        TextView tvSure = (TextView) dialog.findViewById(R.id.drakhorse_tv_sure);
        TextView tvCancle = (TextView) dialog.findViewById(R.id.drakhorse_tv_cancle);
        TextView tvContent = (TextView) dialog.findViewById(R.id.drakhorse_content);
        tvContent.setText("确定要删除帐号" + userInfos.get(position).getUserAccount());
        // In portrait the dialog root is narrowed to 265dp; in landscape it keeps its layout
        // width.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams layoutParams = rlSureRoot.getLayoutParams();
            layoutParams.width = DimensionUtil.dip2px(265, mActivity);
            rlSureRoot.setLayoutParams(layoutParams);
        }
        tvSure.setOnClickListener(v -> {
            dialog.dismiss();
            userDao.delete(userInfos.get(position).getUserAccount());
            // Removing the last saved account hides the dropdown arrow and closes the list.
            if (userInfos.size() == 1) {
                mIvShowAccount.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
            String inputAccount = mEtxAccount.getText().toString().trim();
            String curAccount = userDao.findPassword(UserDao.CUR_ACCOUNT);
            // Read before the removal below, because after remove(position) that index points at
            // the next account.
            UserInfo deleteUserInfo = userInfos.get(position);

            // If the deleted account is the one typed in the field, the list closes and the field
            // is refilled with the newest remaining account, or the clear listener gets the
            // deleted account when none remain.
            if (deleteUserInfo.getUserAccount().equals(inputAccount)) {
                isPopupWindowShow = false;
                popupWindow.dismiss();
                userInfos.remove(position);
                if (userInfos.size() > 0) {
                    if (onResetAccountInfoListener != null) {
                        onResetAccountInfoListener.onResetAccountInfo(userInfos.get(0));
                    }
                } else {
                    if (onClearAccountInfoListener != null) {
                        onClearAccountInfoListener.onResetAccountInfo(deleteUserInfo);
                    }
                }
            } else {
                userInfos.remove(position);
            }
            // When the deleted account was the stored current account, the current account is
            // blanked and then set to the newest remaining one, if any.
            if (deleteUserInfo.getUserAccount().equals(curAccount)) {
                userDao.update(UserDao.CUR_ACCOUNT, "");
                if (userInfos.size() > 0) {
                    userDao.update(UserDao.CUR_ACCOUNT, userInfos.get(0).getUserAccount());
                }
            }
            accountAdapter.notifyDataSetChanged();
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_yes", mActivity));
            // With 1 to 3 accounts left and the list still open, it shrinks to the new row count;
            // for 4 or more the 3.5-row height stays as is.
            if (userInfos.size() < 4 && userInfos.size() > 0) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    double size;
                    if (userInfos.size() < 4) {
                        size = userInfos.size();
                    } else {
                        size = 3.5;
                    }
                    popupWindow.update(DimensionUtil.dip2px(304, mActivity),
                            (int) (DimensionUtil.dip2px(45, mActivity) * size + 2 * size));
                }
            }
        });
        tvCancle.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_no", mActivity));
            dialog.dismiss();
        });
        dialog.show();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Shows the clear icon only as the field goes from empty to holding text, that is, when
        // the old text is empty and characters are being inserted.
        if (TextUtils.isEmpty(s) && after != 0) {
            mIvClearAccount.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Hides the clear icon whenever an edit leaves the field empty, including a paste over all
        // the text or the clear click.
        if (TextUtils.isEmpty(s)) {
            mIvClearAccount.setVisibility(View.GONE);
        }
    }

    public interface OnResetAccountInfoListener {
        void onResetAccountInfo(UserInfo userInfo);
    }

    public void setOnResetAccountInfoListener(OnResetAccountInfoListener onResetAccountInfoListener) {
        this.onResetAccountInfoListener = onResetAccountInfoListener;
    }

    public void setOnClearAccountInfoListener(OnResetAccountInfoListener onClearAccountInfoListener) {
        this.onClearAccountInfoListener = onClearAccountInfoListener;
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    /**
     * Assumes the host activity is a BaseActivity; initVariable calls this only when the class
     * name matches LoginActivity.
     */
    private BaseActivity getBaseActivity() {
        return (BaseActivity) mActivity;
    }

    /**
     * The popup's position is computed only when it is shown, so after a rotation an open list is
     * dismissed and rebuilt 300 ms later, once the new layout has placed the account row.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (mEtxAccount != null) {
                popupWindow.dismiss();
                isPopupWindowShow = false;
                mEtxAccount.postDelayed(() -> showRecentlyList(), 300);
            }
        }
    }
}
