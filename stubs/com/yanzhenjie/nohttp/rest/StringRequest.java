package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.IOException;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Small working replacement for NoHttp's StringRequest: url, method, headers and parameters (sent
 * in the query for GET, as a form body for POST), built into an OkHttp request.
 */
public class StringRequest {

    private final String mUrl;

    private final RequestMethod mMethod;

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public StringRequest(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * A second header of the same name replaces the first here, whereas NoHttp's addHeader keeps
     * both values.
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public void add(Map<String, Object> params) {
        mParams.putAll(params);
    }

    /**
     * The stored cookies for the url join any Cookie header given.
     */
    Request build(CookieManager cookieManager) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : mParams.entrySet()) {
            if (mMethod == RequestMethod.GET) url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            else form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        HttpUrl httpUrl = url.build();
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (mMethod == RequestMethod.POST) builder.post(form.build());
        List<String> cookies = new ArrayList<>();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            if (header.getValue() == null) continue;
            if (header.getKey().equalsIgnoreCase("Cookie")) cookies.add(header.getValue());
            else builder.addHeader(header.getKey(), header.getValue());
        }
        cookies.addAll(cookieManager.get(httpUrl.uri(), Collections.<String, List<String>>emptyMap()).get("Cookie"));
        if (!cookies.isEmpty()) builder.header("Cookie", String.join("; ", cookies));
        return builder.build();
    }
}
