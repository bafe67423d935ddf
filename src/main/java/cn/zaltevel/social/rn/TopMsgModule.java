/*
 * Shows a short top-of-screen prompt from JavaScript through the module "TopMsg", in a success or
 * error style. Both public methods go through show, which creates one SnackbarManager on first use
 * and reuses it for every later prompt.
 */
package cn.zaltevel.social.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.ScreenUtil;
import com.trycatch.mysnackbar.SnackbarManager;
import com.trycatch.mysnackbar.TSnackbar;

public class TopMsgModule extends ReactContextBaseJavaModule {

    private SnackbarManager mSnackbarManager;

    public TopMsgModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TopMsg";
    }

    @ReactMethod
    public void showSuccess(String msg) {
        show(msg, Prompt.SUCCESS);
    }

    @ReactMethod
    public void showError(String msg) {
        show(msg, Prompt.ERROR);
    }

    public void show(String msg, Prompt prompt) {
        if (mSnackbarManager == null) {
            mSnackbarManager = new SnackbarManager();
        }
        // Without a current activity there is no view to attach to, so the message is dropped.
        if (getCurrentActivity() == null) {
            return;
        }
        TSnackbar snackbar = TSnackbar.make(mSnackbarManager, getCurrentActivity().findViewById(android.R.id.content).getRootView(), msg, -1, 0);
        // The prompt's minimum height is taken from the status bar and action bar heights.
        snackbar.setMinHeight(ScreenUtil.getStatusHeight(getReactApplicationContext()), ScreenUtil.getActionBarHeight(getReactApplicationContext()));
        snackbar.setPromptThemBackground(prompt).show();
    }
}
