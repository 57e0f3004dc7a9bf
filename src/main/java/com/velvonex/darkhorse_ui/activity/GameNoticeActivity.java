/*
 * Game notice screen that turns the JSON array in the "notice_info" extra into one page per
 * element, held in parallel lists of views and titles, and shows them in a swipe-locked
 * LockableViewPager. A type 1 element gets an inflated layout with a WebView and a button that
 * opens the element's "jump_url" in another app; any other type gets a bare WebView. Pages change
 * only through the two radio-button tabs, which carry the first titles. Closing by the image or by
 * back sets RESULT_OK, and onDestroy destroys the WebView of every stored page.
 */
package com.velvonex.darkhorse_ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.LockableViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 游戏公告页面
 */
public class GameNoticeActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton mRbLeft;
    private RadioButton mRbRight;
    private RadioGroup mDarkHorseGroup;
    private LockableViewPager pager;
    /**
     * Titles and pages are added in the same loop step, so index i of each list belongs to the
     * same notice element; the adapter counts with the titles and serves views by the same index.
     */
    private ArrayList<String> titleContainer = new ArrayList<>();
    private ArrayList<View> viewContainter = new ArrayList<>();
    private ImageView closeIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_game_bulletin);
    }

    @Override
    protected void initView() {
        mRbLeft = (RadioButton) findViewById(R.id.darkhorse_btn_bulletin_left);
        mRbRight = (RadioButton) findViewById(R.id.darkhorse_btn_bulletin_right);
        mDarkHorseGroup = (RadioGroup) findViewById(R.id.darkhorse_group_tab);
        String noticeInfo = getIntent().getStringExtra("notice_info");
        LogUtil.e("noticeInfo = " + noticeInfo);
        // A JSONException on any element stops the loop; pages already built for earlier elements
        // are kept and shown.
        try {
            JSONArray noticeArray = new JSONArray(noticeInfo);

            for (int i = 0; i < noticeArray.length(); i++) {
                if (noticeArray.getJSONObject(i).getInt("type") == 1) {
                    View view = View.inflate(this, R.layout.darkhorse_viewpager_wv_btn, null);
                    WebView webView = (WebView) view.findViewById(R.id.darkhorse_wv_notice);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    // Page content comes from content_url; jump_url is read only when the button
                    // is pressed.
                    webView.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(view);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                    Button jumpUrlBtn = (Button) view.findViewById(R.id.darkhorse_btn_jump_url);
                    jumpUrlBtn.getPaint().setFakeBoldText(true);
                    // The index is copied to a final local so the listener can look up its own
                    // element later.
                    final int finalI = i;
                    jumpUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                startNoticeWebActivity(noticeArray.getJSONObject(finalI).getString("jump_url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Other types get no button; the WebView itself is the page, which onDestroy
                    // tells apart with instanceof.
                    WebView webview = new WebView(this);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setLoadWithOverviewMode(true);
                    webview.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(webview);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // WebView debugging is turned on only for debuggable builds, and only on KitKat or newer,
        // where this API exists.
        if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.KITKAT)) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        closeIv = (ImageView) findViewById(R.id.drakhorse_img_bulletin_close);
        pager = (LockableViewPager) findViewById(R.id.darkhorse_viewpager_game_bulletin1);
        // Swiping is locked, so the radio group is the only way to change page.
        pager.setSwipeLocked(true);
        // With no parsed notices neither the adapter nor the tabs are set up, leaving the pager
        // empty.
        if (viewContainter.size() > 0 && titleContainer.size() > 0) {
            pager.setAdapter(new GameBulletinPagerAdapter());
            setRadioGroupWrapper();
        }
    }

    /**
     * One title: the left tab gets the single-tab background and the right tab is hidden. Two
     * titles: the left tab is checked and both are labelled. With three or more, the tabs keep
     * their layout text and only pages 0 and 1 are reachable through the listener.
     */
    private void setRadioGroupWrapper() {
        if (titleContainer.size() == 1) {
            mRbLeft.setBackgroundResource(R.drawable.darkhorse_selector_color_bulletin_tab_only_one);
            mRbLeft.setText(titleContainer.get(0));
            mRbRight.setVisibility(View.GONE);
        } else if (titleContainer.size() == 2) {
            // The listener is attached below, so this check triggers no page change; the pager
            // already starts on page 0.
            mRbLeft.setChecked(true);
            mRbLeft.setText(titleContainer.get(0));
            mRbRight.setText(titleContainer.get(1));
        }
        mDarkHorseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == mRbLeft.getId()) {
                    pager.setCurrentItem(0);
                } else if (checkedId == mRbRight.getId()) {
                    pager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when no app does.
     */
    private void startNoticeWebActivity(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close action runs first, and UiUtil.onClick still gets the view afterwards.
        if (v.getId() == closeIv.getId()) {
            finishWithResult();
        }
        UiUtil.onClick(this, v);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the screen, so back and the close
        // icon give the caller the same RESULT_OK.
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * 设置返回结果并关闭页面
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Each page is either a WebView or a layout holding one under darkhorse_wv_notice,
        // matching the two branches in initView.
        for (View view : viewContainter) {
            WebView webView = view instanceof WebView ? (WebView) view : (WebView) view.findViewById(R.id.darkhorse_wv_notice);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Serves pages straight from viewContainter by position. The views are all created in
     * initView, so instantiateItem only attaches the stored view and returns it as its own key,
     * which isViewFromObject compares by identity.
     */
    class GameBulletinPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleContainer.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleContainer.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewContainter.get(position));
            return viewContainter.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but stays in the list, so the same instance is attached again
            // when the page comes back.
            container.removeView(viewContainter.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result is POSITION_UNCHANGED, so the pager keeps its existing pages
            // when the data set changes.
            return super.getItemPosition(object);
        }
    }
}
