/*
 * Hosts the React Native component registered as "app" and shows error tips across the top of the
 * window, creating the snackbar manager on the first tip and reusing it for later ones.
 */
package cn.zaltevel.social;

import cn.zaltevel.social.common.AppTools;

import com.facebook.react.ReactActivity;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.ScreenUtil;
import com.trycatch.mysnackbar.SnackbarManager;
import com.trycatch.mysnackbar.TSnackbar;

/**
 * The React Native host of the app's main screen.
 */
public class MainActivity extends ReactActivity {

    private SnackbarManager mSnackbarManager;

    @Override
    protected String getMainComponentName() {
        return "app";
    }

    /**
     * The same red top tip as BaseActivity.showErrorTopTips.
     */
    public void showErrorTopTips(String msg) {
        if (mSnackbarManager == null) {
            mSnackbarManager = new SnackbarManager();
        }
        TSnackbar snackbar = TSnackbar.make(mSnackbarManager,
                findViewById(android.R.id.content).getRootView(), msg,
                -1, 0);
        // The tip's height is set from the status bar height and a 48dp content height, both in
        // pixels.
        snackbar.setMinHeight(ScreenUtil.getStatusHeight(this), AppTools.dip2px(48.0F));
        snackbar.setPromptThemBackground(Prompt.ERROR).show();
    }
}
