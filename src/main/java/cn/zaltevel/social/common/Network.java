/*
 * Sends GET or POST string requests through one shared NoHttp queue and hands the server's JSON
 * reply to the listener carried by the RequestModel. init must run before get or post, because
 * request adds to the queue it creates. Each request carries the WebView CookieManager cookies for
 * the app domain. The reply's errCode, errMsg and data are read, and data is turned into the model
 * class with Gson. The listener gets onSuccess only for errCode 0, then onFinish on every path
 * that reaches it. Loading and error tips appear only when the context is a BaseActivity.
 */
package cn.zaltevel.social.common;

import android.content.Context;
import android.webkit.CookieManager;

import cn.zaltevel.social.common.model.RequestModel;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    private static RequestQueue mQueue;

    public static void init(Context context) {
        NoHttp.initialize(context);
        mQueue = NoHttp.newRequestQueue();
    }

    public static void get(RequestModel requestModel) {
        request(requestModel, 0);
    }

    public static void post(RequestModel requestModel) {
        request(requestModel, 1);
    }


    /**
     * A requestType of 0 gives GET and any other value gives POST. For a null or non-BaseActivity
     * context, both UI flags are switched off first; these are the flags that guard every cast to
     * BaseActivity below and in the listener.
     */
    private static void request(RequestModel requestModel, int requestType) {
        if (requestModel.getContext() == null || !BaseActivity.class.isAssignableFrom(requestModel.getContext().getClass())) {
            requestModel.setShowLoading(false);
            requestModel.setUseCommonErrorTips(false);
        }
        StringRequest request = new StringRequest(requestModel.getUrl(), requestType == 0 ? RequestMethod.GET : RequestMethod.POST);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(AppManager.getDomain());
        request.addHeader("Cookie", cookies);
        Map<String, Object> params = requestModel.getParams();
        if (params != null) {
            request.add(params);
        }
        if (requestModel.getShowLoading()) ((BaseActivity) requestModel.getContext()).showLoading();
        // The 0 is the "what" value passed back to each listener callback, which ignores it.
        mQueue.add(0, request, getResponseListener(requestModel));
    }

    private static OnResponseListener getResponseListener(final RequestModel requestModel) {
        return new OnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                if (requestModel.getShowLoading()) ((BaseActivity) requestModel.getContext()).dismissLoading();
                String jsonString = response.get();
                // A null or empty body ends with code -10000 and that body as the message. The
                // error tip appears only when a listener is set, because the return comes first.
                if (jsonString == null || jsonString.length() == 0) {
                    if (requestModel.getResponseListener() == null) return;
                    if (requestModel.getUseCommonErrorTips()) ((BaseActivity) requestModel.getContext()).showErrorTopTips(response.get());
                    requestModel.getResponseListener().onFinish(-10000, response.get(), null);
                } else {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // getInt and getString throw JSONException when errCode or errMsg is
                        // absent, so such a reply takes the same catch path as a body that is not
                        // JSON.
                        int errCode = json.getInt("errCode");
                        String errMsg = json.getString("errMsg");
                        // A missing "data" gives null and skips parsing. A JSON null gives
                        // JSONObject.NULL, which, like a string or a number, gives a null model.
                        Object data = json.opt("data");
                        Object model = null;
                        if (data != null) {
                            model = generateModel(data, requestModel.getModelClass());
                        }

                        // 如果返回非成功码则提示错误
                        if (errCode != -100 && errCode != 0 && requestModel.getUseCommonErrorTips()) {
                            ((BaseActivity) requestModel.getContext()).showErrorTopTips(errMsg);
                        }
                        // Error tips above are shown before this check, so they still appear when
                        // nobody listens. Code -100 shows no tip but is still reported as a
                        // failure.
                        if (requestModel.getResponseListener() == null) return;
                        // For example, errCode 0 with an object in data gives onSuccess(model),
                        // then onFinish(0, errMsg, model). Any other code, such as 5, clears the
                        // model, so onFinish gets null.
                        if (errCode == 0) requestModel.getResponseListener().onSuccess(model);
                        else model = null;
                        requestModel.getResponseListener().onFinish(errCode, errMsg, model);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (requestModel.getUseCommonErrorTips()) ((BaseActivity) requestModel.getContext()).showErrorTopTips(jsonString);
                        if (requestModel.getResponseListener() == null) return;
                        requestModel.getResponseListener().onFinish(-10000, jsonString, null);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                if (requestModel.getShowLoading()) ((BaseActivity) requestModel.getContext()).dismissLoading();
                if (requestModel.getUseCommonErrorTips()) ((BaseActivity) requestModel.getContext()).showErrorTopTips("网络请求失败");
                if (requestModel.getResponseListener() == null) return;
                requestModel.getResponseListener().onFinish(-10000, "网络请求失败", null);
            }

            @Override
            public void onFinish(int what) {
            }

            @Override
            public void onStart(int what) {
            }
        };
    }

    /**
     * The class check is exact. A JSONObject gives one classType instance. A JSONArray gives an
     * ArrayList of classType, and elements that fail to read are skipped. Any other value gives
     * null, which every listener's type accepts.
     */
    private static Object generateModel(Object data, Class classType) {
        Object model = null;
        Gson gson = new Gson();
        if (data.getClass() == JSONObject.class) {
            // Each JSON value is turned back into text so Gson can read it into classType.
            model = gson.fromJson(data.toString(), classType);
        } else if (data.getClass() == JSONArray.class) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                try {
                    Object object = gson.fromJson(((JSONArray) data).get(i).toString(), classType);
                    list.add(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            model = list;
        }
        return model;
    }

    /**
     * Both methods are empty by default, so a subclass overrides only the callbacks it needs. For
     * errCode 0, onSuccess runs before onFinish with the same model.
     */
    public static abstract class NetworkResponseListener<T> {
        public void onSuccess(T model) {

        }

        public void onFinish(int errCode, String errMsg, T model) {

        }
    }
}
