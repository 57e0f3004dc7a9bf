/*
 * Shows one web page inside UserCenterActivity. It inflates the layout, and once the activity
 * exists it wires the WebView to its no-network image and reload button, loads the URL given
 * through setUrl, and registers the WebView with the activity. When the fragment is shown again it
 * registers its WebView once more, so after a switch the activity points at the visible page's
 * WebView.
 */
package com.velvonex.usercenter.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.darkhorse_res.R;

public class WebViewFragment extends Fragment {
    private View view;
    private BaseWebView webView;
    private UserCenterActivity activity;
    private ImageView noNetIv;
    private Button reloadBtn;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Must be set before onActivityCreated, because initVariable loads it only once, there.
     */
    private String url;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dalan_uc_fragment_webview, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so view is already inflated when initVariable calls
        // findViewById.
        initVariable();
        initView();
        initListener();
    }

    private void initVariable(){
        activity = (UserCenterActivity)getActivity();
        webView = (BaseWebView) view.findViewById(R.id.dalan_uc_wb);
        noNetIv = (ImageView) view.findViewById(R.id.dalan_uc_iv_no_net);
        reloadBtn = (Button) view.findViewById(R.id.dalan_uc_btn_reload);
        webView.setImageView(noNetIv);
        webView.setReloadBtn(reloadBtn);
        webView.loadUrl(getUrl());
        activity.setWebView(webView);
    }

    private void initView(){

    }

    private void initListener(){

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched by show and hide get this callback instead of a new lifecycle, and
        // only the fragment that becomes visible registers its WebView again.
        if (!hidden) {
            activity.setWebView(webView);
        }
        super.onHiddenChanged(hidden);
    }
}
