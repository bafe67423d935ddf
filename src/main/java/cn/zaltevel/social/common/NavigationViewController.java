/*
 * Pages are kept in a list whose last element is the top. Pushing hides the previous top and adds
 * the new page's view to the container. Popping removes the top page's view and makes the page
 * below it visible.
 */
package cn.zaltevel.social.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of pages shown in the container: only the top page is visible.
 */
public class NavigationViewController {

    private ViewGroup mContainer;
    private List<NavigationItemViewController> mViewControllers = new ArrayList<>();

    public NavigationViewController(Activity activity, ViewGroup container, NavigationItemViewController root) {
        mContainer = container;
        pushViewController(root);
    }

    public void pushViewController(NavigationItemViewController viewController) {
        if (!mViewControllers.isEmpty()) {
            mViewControllers.get(mViewControllers.size() - 1).mNavigationView.setVisibility(View.GONE);
        }
        // This back-reference lets a page push or pop through its own stack.
        viewController.mNavigationViewController = this;
        mViewControllers.add(viewController);
        mContainer.addView(viewController.mNavigationView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void popViewController() {
        mContainer.removeView(mViewControllers.remove(mViewControllers.size() - 1).mNavigationView);
        // Popping needs two or more pages, because the page below is read after the top page is
        // removed; the root must stay.
        mViewControllers.get(mViewControllers.size() - 1).mNavigationView.setVisibility(View.VISIBLE);
    }

    public List getViewControllers() {
        return mViewControllers;
    }
}
