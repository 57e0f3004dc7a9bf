/*
 * Shows a list of saved UserInfo accounts, one row each, and passes taps on a row's delete icon,
 * by position, to an OnItemClickListener. The list is held by reference, so after changing it the
 * owner must call notifyDataSetChanged for the rows to update.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.darkhorse_res.R;

import java.util.List;

/**
 * 已保存帐号的下拉列表: 每行帐号 + 删除按钮.
 */
public class AccountAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<UserInfo> mUserInfos;
    private OnItemClickListener mOnItemClickListener;

    public AccountAdapter(Activity activity, List<UserInfo> userInfos) {
        mActivity = activity;
        mUserInfos = userInfos;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mUserInfos == null ? 0 : mUserInfos.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is supplied.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.darkhorse_item_account, parent, false);
        }
        TextView tvAccount = convertView.findViewById(R.id.drakhorse_tv_item);
        ImageView ivDelete = convertView.findViewById(R.id.drakhorse_img_close);
        tvAccount.setText(getItem(position).getUserAccount());
        // A new listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first built for. With no listener set, delete taps do nothing.
        ivDelete.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }

    /**
     * 删除按钮被点击.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
