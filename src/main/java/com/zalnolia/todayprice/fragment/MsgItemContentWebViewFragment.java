package com.zalnolia.todayprice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnolia.todayprice.MainActivity;
import com.zalnolia.todayprice.R;
import com.zalnolia.todayprice.base.BaseFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows a page in an embedded WebView under a "详情" header, loading the URL passed in the bundle
 * key "WebViewUrl". JavaScript is enabled, and a progress bar tracks page loading. Links clicked
 * in the page open in the same WebView. The back button returns through MainActivity.goBack.
 */
public class MsgItemContentWebViewFragment extends BaseFragment {

    @ViewInject(R.id.webview_msgitem_content)
    private WebView mWebView;
    @ViewInject(R.id.webview_progressbar)
    private ProgressBar progressBar;
    @ViewInject(R.id.back_tv)
    private TextView backTv;
    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    private String webViewUrl;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_msgitem_content_webview, container, false);
        x.view().inject(this, view);
        initListener();

        return view;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);

        if (bundle != null) {
            // Stays null when no bundle is given, and initFState then loads that null URL.
            webViewUrl = bundle.getString("WebViewUrl");
        }
    }

    @Override
    protected void initFState() {
        super.initFState();

        backTv.setVisibility(View.VISIBLE);
        titleTv.setText("详情");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value makes it visible again if hidden and
                // shows the new progress, so a second page load brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前WebView中打开链接
                view.loadUrl(url);
                // Returning true after loadUrl keeps navigation inside this WebView instead of
                // handing it to another app.
                return true;
            }
        });
        // Page loading starts here, which is why initData has nothing to do.
        mWebView.loadUrl(webViewUrl);
    }

    @Override
    protected void initData() {

    }

    private void initListener() {
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainactivity = (MainActivity) getActivity();
                mainactivity.goBack();
            }
        });
    }

    @Override
    public boolean finish() {
        return true;
    }
}
