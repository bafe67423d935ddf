/*
 * Popup that hosts a navigation stack whose root page is RoomPkSelectViewController, built inside
 * the popup's transform view, so that view must be a ViewGroup. back() pops one page while more
 * than one is stacked, and it dismisses the whole popup once only the root page is left.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.view.ViewGroup;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.NavigationViewController;

public class RoomPkSelectPopupViewController extends PopupViewController {

    private NavigationViewController mNavigationViewController;

    public RoomPkSelectPopupViewController(Activity activity) {
        super(activity);
        RoomPkSelectViewController roomPkSelectViewController = new RoomPkSelectViewController(mContext);
        mNavigationViewController = new NavigationViewController(mContext, (ViewGroup) mTransformView, roomPkSelectViewController);
    }

    @Override
    protected int getTransformViewLayout() {
        return R.layout.view_popup_room_pk_select;
    }

    @Override
    protected int getTransformY() {
        return -AppTools.dip2px(450);
    }


    public void back() {
        if (mNavigationViewController.getViewControllers().size() > 1) {
            mNavigationViewController.popViewController();
        } else {
            super.dismiss();
        }
    }
}
