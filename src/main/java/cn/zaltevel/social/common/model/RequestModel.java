/*
 * Describes one network request: the endpoint path, the form parameters, the class the response is
 * parsed into, a response listener, flags for a loading indicator and for common error tips, and a
 * lazily made map of extra values. The constructor seeds every request with a platform and a
 * version parameter, and getUrl joins the server address from AppManager with the path. Callers
 * set the path and other options before the request is sent.
 */
package cn.zaltevel.social.common.model;

import android.content.Context;

import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.Network;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestModel {
    private Context mContext;
    private Map<String, Object> mParams;
    private Class mModelClass;
    private Network.NetworkResponseListener mResponseListener;
    private String mUri;
    private HashMap mExtra;
    private Boolean mShowLoading = false;
    private Boolean mUseCommonErrorTips = true;

    /**
     * The response class defaults to Object.class until setModelClass is called.
     */
    public RequestModel(Context context){
        mModelClass = Object.class;
        mContext = context;
        mParams = new HashMap();
        // Every request starts with these two parameters; a later addParam or addParams with the
        // same key replaces them, since the map keeps one value per key.
        mParams.put("platform", "2");
        mParams.put("version", AppTools.getVersion(AppManager.getApplication()));
    }

    public Context getContext() {
        return mContext;
    }

    public Boolean getUseCommonErrorTips() {
        return mUseCommonErrorTips;
    }

    public void setUseCommonErrorTips(Boolean useCommonErrorTips) {
        mUseCommonErrorTips = useCommonErrorTips;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public Map<String, Object> getParams(){
        return mParams;
    }
    public  void setModelClass(Class modelClass){
        mModelClass = modelClass;
    }
    public Class getModelClass(){
        return mModelClass;
    }

    public void setResponseListener(Network.NetworkResponseListener responseListener) {
        mResponseListener = responseListener;
    }

    public Network.NetworkResponseListener getResponseListener() {
        return mResponseListener;
    }

    public String getUrl(){
        return AppManager.getAddr() + "/" + mUri;
    }

    public void addParam(String key, Object value){
        mParams.put(key, value);
    }
    /**
     * Copies each entry of the given map into the parameters, so keys already present, including
     * "version", are overwritten. The raw Map cast lets entries go in whatever their actual key
     * and value types are.
     */
    public void addParams(HashMap params){
        Set<Map.Entry<String, String>> entrys = params.entrySet();
        for(Map.Entry entry : entrys){
            ((Map) mParams).put(entry.getKey(), entry.getValue());
        }
    }

    public void setShowLoading(Boolean showLoading) {
        mShowLoading = showLoading;
    }

    public Boolean getShowLoading() {
        return mShowLoading;
    }
    /**
     * The extra map is created on the first set, so getExtra returns null both before anything is
     * stored and for a key never set.
     */
    public void setExtra(String key, Object value){
        if(mExtra == null){
            mExtra = new HashMap();
        }
        mExtra.put(key, value);
    }
    public Object getExtra(String key){
        if(mExtra == null){
            return null;
        }
        return mExtra.get(key);
    }
}
