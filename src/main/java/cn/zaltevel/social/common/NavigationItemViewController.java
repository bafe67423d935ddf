/*
 * Builds its whole view tree in the constructor: a vertical layout holding a 44dp bar, with a
 * centred black title and a 44dp image button at the end, and the subclass's layout below it.
 * NavigationViewController adds mNavigationView to its container and sets
 * mNavigationViewController on push, so a page can reach its stack only after it has been pushed.
 */
package cn.zaltevel.social.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One page of a NavigationViewController: a title bar (title, right image button hidden until a
 * page shows it) above the page's own layout.
 */
public abstract class NavigationItemViewController {

    protected Activity mContext;
    protected View mView;
    protected TextView mTitle;
    protected ImageView mRightImageBtn;
    LinearLayout mNavigationView;
    NavigationViewController mNavigationViewController;

    public NavigationItemViewController(Activity activity) {
        mContext = activity;
        mNavigationView = new LinearLayout(activity);
        mNavigationView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout bar = new FrameLayout(activity);
        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(17);
        mTitle.setGravity(Gravity.CENTER);
        bar.addView(mTitle, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mRightImageBtn = new ImageView(activity);
        mRightImageBtn.setScaleType(ImageView.ScaleType.CENTER);
        mRightImageBtn.setVisibility(View.GONE);
        bar.addView(mRightImageBtn, new FrameLayout.LayoutParams(AppTools.dip2px(44), AppTools.dip2px(44), Gravity.END));
        mNavigationView.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, AppTools.dip2px(44));
        // getLayout() runs inside this constructor, before any subclass field initializers. The
        // layout id it returns must not depend on those fields.
        mView = activity.getLayoutInflater().inflate(getLayout(), mNavigationView, false);
        mNavigationView.addView(mView);
    }

    protected abstract int getLayout();

    public NavigationViewController getNavigationViewController() {
        return mNavigationViewController;
    }
}
