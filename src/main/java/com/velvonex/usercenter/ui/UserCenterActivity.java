/*
 * Shows the user center as a left tab list with one WebViewFragment per tab. onCreate reads the
 * user info, the tab list and an optional target tab from the launching intent. The adapter
 * creates each tab's fragment the first time its row is bound, and switches to it if it is the
 * target tab. A broadcast can replace the tab list, after which rebinding refreshes each
 * fragment's URL. Red dots mark tabs whose tab_point exceeds the value saved in preferences under
 * the tab's event. While the activity lives, the SDK loop runs at the normal interval, and it
 * returns to the free interval on destroy.
 */
package com.velvonex.usercenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.usercenter.bean.TabBean;
import com.velvonex.usercenter.widget.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View transparentView;
    private ListView leftBarLv;
    private UserCenterAdapter userCenterAdapter;
    private UnionUserInfo userInfo;
    private List<TabBean> tabList = new ArrayList<>();
    private List<WebViewFragment> fragmentList = new ArrayList<>();
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private Fragment curFragment;
    private UserCenterReceiver userCenterReceiver;
    /**
     * Index of the tab to open first; it stays 0 if no target tab was given or none matched.
     */
    private int targetTabPosition = 0;
    /**
     * Web view consulted by the back key; it is null until setWebView is called.
     */
    private BaseWebView webView;

    /**
     * Stamps the SDK app id and channel onto the intent's user info on every call; needs
     * initVariable to have run.
     */
    public UnionUserInfo getUserInfo() {
        userInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
        userInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
        return userInfo;
    }

    public void setWebView(BaseWebView mWebView) {
        this.webView = mWebView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the content view must exist before initVariable looks up views, and
        // initListener uses the views initVariable found.
        initView();
        initVariable();
        initListener();
        registerReceiver();

    }

    protected void initVariable() {
        userInfo = (UnionUserInfo) getIntent().getSerializableExtra("token");
        tabList = (List<TabBean>) getIntent().getSerializableExtra("tab_list");
        String targetTab = getIntent().getStringExtra("target_tab");
        LogUtil.d("userInfo = " + userInfo);
        LogUtil.d("tabList = " + tabList);
        LogUtil.d("targetTab = " + targetTab);
        // Picks the first tab whose image name contains the target text. For example, target
        // "gift" against "usercenter_button_home" and "usercenter_button_gift" gives position 1.
        if (targetTab != null) {
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).getImage_name().contains(targetTab)) {
                    targetTabPosition = i;
                    break;
                }
            }
        }

        transparentView = findViewById(R.id.dalan_uc_transparent);
        leftBarLv = (ListView) findViewById(R.id.dalan_uc_lv_left_bar);
        userCenterAdapter = new UserCenterAdapter();
        leftBarLv.setAdapter(userCenterAdapter);
        leftBarLv.setOnItemClickListener(this);
        LogUtil.d("targetTabPosition = " + targetTabPosition);
        leftBarLv.setItemChecked(targetTabPosition, true);
    }

    protected void initView() {
        setContentView(R.layout.dalan_uc_activity_user_center);
    }

    protected void initListener() {
        leftBarLv.setOnItemClickListener(this);
        transparentView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckableRelativeLayout) view).setChecked(true);
        // Uses the fragment the adapter stored at this position.
        switchFragment(fragmentList.get(position));
        UiUtil.onClick(this, view);
    }

    @Override
    public void onClick(View v) {
        if (v == transparentView) {
            this.finish();
        }
    }

    private void switchFragment(Fragment fragment) {
        if (curFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //将当前Fragment隐藏掉
            if (curFragment != null) {
                transaction.hide(curFragment);
            }
            // A fragment is added to the container on its first display and only shown afterward,
            // so a hidden tab keeps its loaded page. The add uses commitAllowingStateLoss, which
            // does not throw if state was already saved.
            if (!fragment.isAdded()) {
                transaction.add(R.id.dalan_uc_flyt, fragment).commitAllowingStateLoss();
            } else {
                transaction.show(fragment).commit();
            }
            curFragment = fragment;
        }
    }

    private void registerReceiver() {
        // Sets the SDK loop to the normal interval while the user center is open;
        // unRegisterReceiver restores the free interval.
        UnionSDK.getInstance().resetLoop(FloatWindowService.NORMAL_INTERVAL_TIME);
        userCenterReceiver = new UserCenterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UnionCode.IntentParam.getUserCenterUpdate(this));
        registerReceiver(userCenterReceiver, filter);
        LogUtil.d("registerReceiver ACITON_USER_CENTER_UPDATE");
    }

    private void unRegisterReceiver() {
        UnionSDK.getInstance().resetLoop(FloatWindowService.FREE_INTERVAL_TIME);
        if (userCenterReceiver != null) {
            unregisterReceiver(userCenterReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's history; only when none is left does it finish with
        // RESULT_OK.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * 已看过此模块时则小红点消失
     *
     * @param event
     */
    public void hideTabPoint(final String event) {
        // Only the first tab whose event matches is handled, because of the break.
        for (int i = 0; i < tabList.size(); i++) {
            if (!tabList.get(i).getEvent().equals(event)) {
                continue;
            }
            // A tab_point of -1 is never saved, and getView shows the dot for -1, so such a tab
            // keeps its dot.
            if (tabList.get(i).getTab_point() != -1) {
                PreferenceUtil.putInt(this, event, tabList.get(i).getTab_point());
            }
            final int finalI = i;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("finalI =" + finalI);
                    LogUtil.e("getChildAt =" + leftBarLv.getChildAt(finalI - leftBarLv.getFirstVisiblePosition()));
                    LogUtil.e("getChildAt =" + tabList.size());
                    // List children exist only for visible rows, so the index is offset by the
                    // first visible position. For example, tab 5 with first visible 3 is child 2.
                    // An off-screen row gives null and is skipped.
                    View row = leftBarLv.getChildAt(finalI - leftBarLv.getFirstVisiblePosition());
                    if (row != null) {
                        ImageView imageView = (ImageView) row.findViewById(R.id.dalan_uc_item_iv_ren_point);
                        imageView.setVisibility(View.GONE);
                    }
                    // Rebinding rereads the saved value in getView, so the dot stays hidden after
                    // the row is recycled.
                    userCenterAdapter.notifyDataSetChanged();
                }
            });
            break;
        }
    }

    /**
     * Replaces the whole tab list with the broadcast's list; on rebind, getView gives existing
     * fragments the new URLs.
     */
    public class UserCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("UserCenterReceiver onReceive");
            tabList = (List<TabBean>) intent.getSerializableExtra("tab_list");
            LogUtil.e(tabList.toString());
            userCenterAdapter.notifyDataSetChanged();
        }
    }

    private class UserCenterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public Object getItem(int position) {
            return tabList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = new CheckableRelativeLayout(UserCenterActivity.this);
                viewHolder = new ViewHolder();
                viewHolder.textView = ((CheckableRelativeLayout) convertView).getTextView();
                // The holder is stored under an id key because the plain tag is overwritten with
                // the event name at the end of getView.
                convertView.setTag(R.id.view_holder, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.view_holder);
            }
            viewHolder.textView.setText(tabList.get(position).getText());
            // Maps the image name to a drawable name; for example, usercenter_button_gift becomes
            // dalan_uc_selector_img_gift. An id of 0 means no such drawable, and the row gets no
            // icon.
            @SuppressWarnings("ResourceType")
            int id = getResources().getIdentifier(tabList.get(position).getImage_name().replace("usercenter_button",
                    "dalan_uc_selector_img"), "drawable", getPackageName());
            Drawable drawable = id == 0 ? null : getResources().getDrawable(id);
            //设置显示区域：getMinimumWidth()——提供原始图像的宽度；
            if (drawable != null) {
                // setCompoundDrawables draws within the drawable's bounds, so they are set to its
                // own size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            viewHolder.textView.setCompoundDrawables(null, drawable, null, null);// 设置位置 第二个参数为top
            LogUtil.d("position = " + position);
            // A row bound for the first time appends a new fragment and opens it if it is the
            // target tab; a rebound row only gets its URL refreshed.
            if (fragmentList.size() <= position) {
                WebViewFragment webViewFragment = new WebViewFragment();
                fragmentList.add(webViewFragment);
                webViewFragment.setUrl(tabList.get(position).getUrl());
                if (position == targetTabPosition) {
                    switchFragment(webViewFragment);
                }
            } else {
                WebViewFragment webViewFragment = fragmentList.get(position);
                webViewFragment.setUrl(tabList.get(position).getUrl());
            }
            int seenTabPoint = PreferenceUtil.getInt(getApplicationContext(), tabList.get(position).getEvent());
            ImageView imageView = (ImageView) convertView.findViewById(R.id.dalan_uc_item_iv_ren_point);
            // The dot shows while tab_point is above the saved value, or always for -1. For
            // example, tab_point 3 with saved 2 shows it; once hideTabPoint saves 3, it hides.
            if (tabList.get(position).getTab_point() > seenTabPoint || tabList.get(position).getTab_point() == -1) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The divider is hidden on the last row and shown on the others; both cases are set
            // because recycled views keep the visibility of their previous position.
            if (position == tabList.size() - 1) {
                convertView.findViewById(R.id.dalan_uc_item_tv_driver).setVisibility(View.GONE);
            }
            if (position != tabList.size() - 1) {
                convertView.findViewById(R.id.dalan_uc_item_tv_driver).setVisibility(View.VISIBLE);
            }
            convertView.setTag(tabList.get(position).getEvent());
            return convertView;
        }

    }

    /**
     * Caches the row's text view so recycled rows skip the lookup.
     */
    private static class ViewHolder {
        CheckedTextView textView;
    }
}
