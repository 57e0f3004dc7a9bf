package com.velvonex.darkhorse_ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.SlidingTabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the notices passed as a JSON array in the "notice_info" extra. Each entry becomes one
 * pager page, and its "text" field becomes the tab title.
 */
public class GameNoticeActivity01 extends BaseActivity implements View.OnClickListener {

    private TextView mTvOnlyOne;
    private ViewPager pager;
    private ImageView closeIv;
    private SlidingTabLayout tabStl;
    private ArrayList<String> titleContainer = new ArrayList<>();
    /**
     * viewContainter and titleContainer are filled together in array order. Index i in either list
     * is the same notice and the same pager position.
     */
    private ArrayList<View> viewContainter = new ArrayList<>();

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
        final String noticeInfo = getIntent().getStringExtra("notice_info");
        LogUtil.e("noticeInfo = " + noticeInfo);
        mTvOnlyOne = (TextView) findViewById(R.id.darkhorse_tv_only_one);
        tabStl = (SlidingTabLayout) findViewById(R.id.darkhorse_stl_tab);
        try {
            final JSONArray noticeArray = new JSONArray(noticeInfo);
            // With exactly one notice, its text goes into a plain label and the tab strip is made
            // invisible. INVISIBLE keeps its space. The page itself is still built by the loop
            // below.
            if (noticeArray.length() == 1) {
                mTvOnlyOne.setText(noticeArray.getJSONObject(0).getString("text"));
                mTvOnlyOne.setVisibility(View.VISIBLE);
                tabStl.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < noticeArray.length(); i++) {
                // Type 1 gets an inflated page with a WebView and a jump button. Any other type
                // gets a bare WebView, which onDestroy tells apart by its class.
                if (noticeArray.getJSONObject(i).getInt("type") == 1) {
                    View view = View.inflate(this, R.layout.darkhorse_viewpager_wv_btn, null);
                    WebView webView = (WebView) view.findViewById(R.id.darkhorse_wv_notice);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.loadUrl(noticeArray.getJSONObject(i).getString("content_url"));
                    viewContainter.add(view);
                    titleContainer.add(noticeArray.getJSONObject(i).getString("text"));
                    Button jumpUrlBtn = (Button) view.findViewById(R.id.darkhorse_btn_jump_url);
                    // Captured for the listener. "jump_url" is read from the array when the button
                    // is clicked, not while pages are built.
                    final int finalI = i;
                    jumpUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = null;
                            try {
                                content_url = Uri.parse(
                                        noticeArray.getJSONObject(finalI).getString("jump_url")
                                );
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                } else {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // WebView remote debugging is switched on only for debuggable builds. The call needs
            // KitKat or later.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        closeIv = (ImageView) findViewById(R.id.drakhorse_img_bulletin_close);
        pager = (ViewPager)findViewById(R.id.darkhorse_viewpager_game_bulletin);
        PagerAdapter mAdapter = new GameBulletinPagerAdapter();
        pager.setAdapter(mAdapter);
        tabStl.setDividerColors(getResources().getColor(R.color.darkhorse_white));
        tabStl.setSelectedIndicatorColors(getResources().getColor(R.color.darkhorse_white));
        tabStl.setBackgroundColor(getResources().getColor(R.color.darkhorse_transparent));
        tabStl.setCustomTabView(R.layout.darkhorse_item_tv_tab, R.id.tv_text);
        tabStl.setViewPager(pager);
    }

    @Override
    protected void initListener() {
        closeIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close icon finishes with RESULT_OK. The click is still passed to UiUtil.onClick
        // afterwards.
        if (v.getId() == closeIv.getId()) {
            finishWithResult();
        }
        UiUtil.onClick(this, v);
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        for (View view : viewContainter) {
            // Each page is either a bare WebView or a layout holding one by id. Each is destroyed
            // here so no WebView outlives the activity.
            WebView webView = view instanceof WebView ? (WebView) view : (WebView) view.findViewById(R.id.darkhorse_wv_notice);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pages are built once in initView and reused. instantiateItem re-attaches the same view and
     * destroyItem only detaches it, so a WebView keeps its loaded page while swiping.
     */
    class GameBulletinPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titleContainer.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The item object is the page view itself, so identity is enough.
            return view == o;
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
            container.removeView(viewContainter.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result is POSITION_UNCHANGED, so the pager never rebuilds pages after a
            // data change.
            return super.getItemPosition(object);
        }
    }

}
