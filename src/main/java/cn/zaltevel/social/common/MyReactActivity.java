package cn.zaltevel.social.common;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * Hosts the React Native screen named by the COMPONENT extra, with the PARAMS bundle as its props.
 */
public class MyReactActivity extends ReactActivity {

    public static final String COMPONENT = "component";
    public static final String PARAMS = "params";

    @Override
    protected String getMainComponentName() {
        return getIntent().getStringExtra(COMPONENT);
    }

    @Override
    protected Bundle getLaunchOptions() {
        return getIntent().getBundleExtra(PARAMS);
    }
}
