/*
 * Shows a web page inside the app's BaseActivity frame, with a close icon in the top bar, the page
 * title as the bar title, and a progress bar. JavaScript is on and the user agent is replaced by a
 * platform and app-version string. Progress is split across two clients: onPageStarted shows the
 * bar, onProgressChanged only raises it below 100, and onPageFinished resets and hides it. Back
 * goes back through the page history before the activity closes.
 */
package cn.zaltevel.social.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;

import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.view.WebView;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTopBarBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.top_bar_close));
        mProgressBar = findViewById(R.id.progress);//自定义的进度条样式
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.progress_bar);
        mProgressBar.setProgressDrawable(drawable);
        mWebView = findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // This replaces the whole default user agent, so pages see only "platform/2 version/"
        // followed by the app version.
        webSettings.setUserAgentString("platform/2 version/" + AppTools.getVersion(AppManager.getApplication()));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);//开始加载时设置进度条显示
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                // Resetting to 0 lets the next page start from an empty bar, since
                // onProgressChanged never lowers the value.
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);//加载完成时隐藏进度条
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                Log.i("打印日志", "网页加载失败");
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                // The top bar title follows each page title the WebView reports, including pages
                // reached through links.
                mTopBarTitle.setText(title);
            }
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (newProgress == 100) {
                    //加载完成时不更新进度，由onPageFinished隐藏进度条
                } else {
                    //进度只增不减
                    if (newProgress > mProgressBar.getProgress()){
                        mProgressBar.setProgress(newProgress);
                    }
                }
            }
        });
        // getData holds the URL, or (from Tools.startActivity) a map with its "url" entry.
        Object data = getData();
        // A map without a "url" entry gives a null URL.
        String url = data instanceof HashMap ? (String) ((HashMap) data).get("url") : (String) data;
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first, so the activity closes only from the first
        // page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web_view;
    }
}
