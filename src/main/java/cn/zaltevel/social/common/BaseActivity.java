/*
 * Abstract base for the app's screens: a subclass supplies its layout through getLayout, and
 * onCreate inflates it and wires an optional top bar with a back button, a title taken from the
 * activity title, and one right button that is either text or an image. It also keeps a lazily
 * built progress dialog that the user cannot dismiss, and shows success or error banners at the
 * top of the window. It reads the Serializable extra stored under DATA_KEY, and after a permission
 * request it records in mPermissionAllow whether every permission was granted.
 */
package cn.zaltevel.social.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.zaltevel.social.R;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.ScreenUtil;
import com.trycatch.mysnackbar.SnackbarManager;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.Serializable;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Intent extra key under which a launching screen passes its payload; getData reads it back.
     */
    public static final String DATA_KEY = "dataKey";
    /**
     * Result of the most recent permission request, written by onRequestPermissionsResult; false
     * until a request completes.
     */
    protected boolean mPermissionAllow;
    protected TextView mTopBarTitle;
    protected ImageButton mTopBarBackBtn;
    protected ImageButton mTopBarRightImageBtn;
    protected TextView mTopBarRightTextBtn;
    private KProgressHUD mLoading;
    private SnackbarManager mSnackbarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after the layout is set. Each top-bar view is optional, so a
        // layout without a top bar skips that setup.
        setContentView(getLayout());

        mTopBarBackBtn = findViewById(R.id.top_bar_back_btn);
        if (null != mTopBarBackBtn) {
            mTopBarBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A caller waiting for a result sees the back button as a cancel.
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }

        mTopBarTitle = findViewById(R.id.top_bar_title);
        if (null != mTopBarTitle) {
            mTopBarTitle.setText(getTitle());
        }

        // Text wins over the image: a non-null getRightBarBtnText means getRightBarImageDrawable
        // is never consulted. Both use the id top_bar_right_btn, so the assignment only works if the
        // layout declares the matching view type.
        if (getRightBarBtnText() != null) {
            mTopBarRightTextBtn = findViewById(R.id.top_bar_right_btn);
            if (null != mTopBarRightTextBtn) {
                mTopBarRightTextBtn.setText(getRightBarBtnText());
                mTopBarRightTextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickTopBarRightBtn();
                    }
                });
            }
        } else if (getRightBarImageDrawable() != null) {
            mTopBarRightImageBtn = findViewById(R.id.top_bar_right_btn);
            if (null != mTopBarRightImageBtn) {
                mTopBarRightImageBtn.setImageDrawable(getRightBarImageDrawable());
                mTopBarRightImageBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickTopBarRightBtn();
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Stops at the first denied permission: one alert names it and mPermissionAllow becomes
        // false. The four common permissions get fixed wording, and any other shows its raw name.
        // Only a full pass sets it true, so an empty result array also counts as allowed.
        int len = grantResults.length;
        for (int i = 0; i < len; i++) {

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    AppTools.showAlert("相机权限获取失败，请进入权限管理手动开启");
                } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                    AppTools.showAlert("麦克风权限获取失败，请进入权限管理手动开启");
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    AppTools.showAlert("SD卡存储权限获取失败，请进入权限管理手动开启");
                } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                    AppTools.showAlert("定位权限获取失败，请进入权限管理手动开启");
                } else {
                    AppTools.showAlert(permissions[i] + "权限获取失败，请进入权限管理手动开启");
                }
                mPermissionAllow = false;
                return;
            }
        }

        mPermissionAllow = true;
    }

    protected Serializable getData() {
        // Returns null when the launching intent carried no extra under DATA_KEY; callers cast the
        // result to their own model type.
        return getIntent().getSerializableExtra(DATA_KEY);
    }

    public void showLoading() {
        // No dialog is shown for an activity that is already finishing, since its window is going
        // away.
        if (isFinishing()) {
            return;
        }

        if (mLoading == null) {
            // Built on first use and reused afterwards, so repeated calls show the same spinner,
            // which only dismissLoading or onDestroy closes.
            mLoading = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false);
        }
        mLoading.show();
    }

    public void dismissLoading() {
        // Does nothing when showLoading never ran, so callers may dismiss without checking.
        if (mLoading == null) {
            return;
        }
        mLoading.dismiss();
    }

    public void showSuccessTopTips(String msg) {
        showTopTips(msg, Prompt.SUCCESS);
    }

    public void showErrorTopTips(String msg) {
        showTopTips(msg, Prompt.ERROR);
    }

    public void showTopTips(String msg, Prompt prompt) {
        if (mSnackbarManager == null) {
            mSnackbarManager = new SnackbarManager();
        }
        // The banner attaches to the window's top-level view, so it appears over the whole window
        // rather than inside the layout.
        TSnackbar snackbar = TSnackbar.make(mSnackbarManager,
                findViewById(android.R.id.content).getRootView(), msg,
                -1, 0);
        snackbar.setMinHeight(ScreenUtil.getStatusHeight(this), AppTools.dip2px(48.0F));
        snackbar.setPromptThemBackground(prompt).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity's window.
        dismissLoading();
    }

    protected abstract int getLayout();

    /**
     * Called by whichever right-bar button onCreate wired; the default does nothing.
     */
    protected void onClickTopBarRightBtn() {

    }

    /**
     * Subclasses return non-null here or from getRightBarImageDrawable to get a right-bar button;
     * both default to null, which leaves that button unwired.
     */
    protected String getRightBarBtnText() {
        return null;
    }

    protected Drawable getRightBarImageDrawable() {
        return null;
    }
}
