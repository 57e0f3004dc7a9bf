/*
 * Extends WebView with a JavaScript bridge, page settings, and URL and error handling, all applied
 * from every constructor. tel: and weixin: links are handed to the system as ACTION_VIEW intents
 * instead of being loaded. When a main-frame page fails, the view hides itself and shows an
 * optional no-network image and reload button. The failing URL is kept in failingUrl, and the
 * button reloads it and restores the page. The error views must be supplied through the setters
 * before an error occurs.
 */
package com.velvonex.usercenter.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

public class BaseWebView extends WebView {
    /**
     * Shown together with noNetIv on a load error; it must be set whenever an image view is set,
     * since the error handlers use it without a null check.
     */
    private Button reloadBtn;
    private ImageView noNetIv;
    /**
     * Last main-frame URL that failed to load; the reload button loads it.
     */
    private String failingUrl;
    public Button getReloadBtn() {
        return reloadBtn;
    }

    public void setReloadBtn(Button reloadBtn) {
        this.reloadBtn = reloadBtn;
    }

    public ImageView getNoNetIv() {
        return noNetIv;
    }

    public void setNoNetIv(ImageView noNetIv) {
        this.noNetIv = noNetIv;
    }

    /**
     * Alias of getNoNetIv: both accessor pairs read and write the same noNetIv field.
     */
    public ImageView getImageView() {
        return noNetIv;
    }

    public void setImageView(ImageView imageView) {
        this.noNetIv = imageView;
    }

    public BaseWebView(Context context) {
        super(context);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    /**
     * Registers the JS bridge with a reference back to this view. Then turns on JavaScript,
     * cookies, app cache and wide-viewport overview scaling so pages fit the screen.
     */
    private void initWebview() {
        UserCenterJsInterface userCenterJsInterface = new UserCenterJsInterface();
        userCenterJsInterface.setWebView(this);
        addJavascriptInterface(userCenterJsInterface, UserCenterJsInterface.INTERFACE_NAME);
        WebSettings webSettings = getSettings();
        webSettings.setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS打开新窗口
        webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        // Remote content debugging is enabled only from KitKat on, and only when the app is marked
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chrome://inspect调试Android webview页面
            int flag = getContext().getApplicationInfo().flags;
            if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                setWebContentsDebuggingEnabled(true);
            }
        }
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                LogUtil.d("shouldOverrideUrlLoading = " + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Only a missing handler is caught here; it is logged and the link is still
                    // consumed.
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("weixin:")) {
                    // Any launch failure, not just a missing handler, shows a short toast and
                    // still consumes the link.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(i);
                        return true;
                    } catch (Exception e) {
                        UiUtil.showShortToast(getContext(), "请先安装微信");
                        e.printStackTrace();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same scheme handling as the string overload, using the request URL; below
                // Lollipop it returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("shouldOverrideUrlLoading = " + request.getUrl().toString());
                    final String url = request.getUrl().toString();
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            view.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.startsWith("weixin:")) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getContext().startActivity(i);
                            return true;
                        } catch (Exception e) {
                            UiUtil.showShortToast(getContext(), "请先安装微信");
                            e.printStackTrace();
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    LogUtil.d("request++++++++++++++++++++" + request.getUrl());
                    // Failures of sub-resources such as images, scripts or inner frames are
                    // ignored, so a single broken resource does not replace the page with the
                    // error view.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    // Below Lollipop this branch is skipped, so failingUrl keeps its previous
                    // value.
                    failingUrl = request.getUrl().toString();
                }
                // Hides the page. The error views and reload listener are only set up when an
                // image view was supplied.
                setVisibility(GONE);
                if (getImageView() != null) {
                    getImageView().setVisibility(VISIBLE);
                    getReloadBtn().setVisibility(VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d("failingUrl++++++++++++++++++++" + failingUrl);
                BaseWebView.this.failingUrl = failingUrl;
                setVisibility(GONE);
                if (getImageView() != null) {
                    getImageView().setVisibility(VISIBLE);
                    getReloadBtn().setVisibility(VISIBLE);
                    initListener();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


        });
    }

    /**
     * Runs on each error; setOnClickListener replaces the earlier listener, so only one is ever
     * attached.
     */
    private void initListener() {
        getReloadBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the stored URL and shows the page again. The error views become
                // INVISIBLE rather than GONE, so they keep their layout space.
                loadUrl(failingUrl);
                setVisibility(View.VISIBLE);
                getImageView().setVisibility(View.INVISIBLE);
                getReloadBtn().setVisibility(View.INVISIBLE);
            }
        });
    }
}
