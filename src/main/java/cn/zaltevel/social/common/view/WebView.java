/*
 * WebView that, before loading a URL, copies the cookies NoHttp's cookie store holds for that URI
 * into the platform CookieManager, so the page gets the same cookies as the app's HTTP requests.
 * If the URL cannot be parsed as a URI, the copying is skipped and the page still loads.
 */
package cn.zaltevel.social.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yanzhenjie.nohttp.NoHttp;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class WebView extends android.webkit.WebView {
    public WebView(@NonNull Context context) {
        super(context);
    }

    public WebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void loadUrl(@NonNull String url) {

        URI tmpUri = null;
        try {
            tmpUri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(tmpUri != null) {
            CookieStore cookieStore = NoHttp.getInitializeConfig().getCookieStore();
            List<HttpCookie> cookies = cookieStore.get(tmpUri);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Each cookie is set under its domain as a name=value string with path and domain
            // attributes, so the web view scopes it the same way.
            for (HttpCookie cookie : cookies) {
                cookieManager.setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath() + "; domain=" + cookie.getDomain());
            }
            // Syncs the cookie manager before the load starts, so the first request of the page
            // carries the copied cookies.
            CookieSyncManager.createInstance(NoHttp.getContext()).sync();
        }
        super.loadUrl(url);
    }
}
