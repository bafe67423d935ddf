/*
 * Shows an overlay panel listing the admins of one room. The constructor inflates view_room_admin
 * into the given parent, sizes it to the screen below the status bar, and adds a MyListFragment
 * that loads the admins for roomUid from "room/getAdmins". show and dismiss play enter and exit
 * animations and switch visibility, which isShowing reads. Each row's cancel button posts
 * "room/unsetAdmin" for that user and, on success, removes the row and updates the panel title.
 * The fragment reaches that title through the view given to setParent.
 */
package cn.zaltevel.social.room;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;
import cn.zaltevel.social.common.ListFragment;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.common.model.UserListItemModel;
import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.room.view.RoomAdminListViewHolder;

import java.util.HashMap;

public class RoomAdminViewController {

    private View mContentView;
    private BaseActivity mContext;
    private MyListFragment mListFragment;

    public RoomAdminViewController(BaseActivity context, final ViewGroup parent, int roomUid) {
        mContext = context;

        mContentView = mContext.getLayoutInflater().inflate(R.layout.view_room_admin, null);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The empty listener consumes taps inside the content so they do not reach the backdrop
        // listener above and dismiss the panel.
        mContentView.findViewById(R.id.room_admin_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Inflated with a null root, so the view has no layout params of its own and the parent
        // supplies default ones.
        parent.addView(mContentView);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(R.id.room_admin_view, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        constraintSet.connect(R.id.room_admin_view, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.constrainWidth(R.id.room_admin_view, AppTools.getScreenWidth());
        // Height is the screen height minus the status bar, for example 1920 - 63 = 1857 pixels,
        // with the panel pinned to the parent's top left.
        constraintSet.constrainHeight(R.id.room_admin_view, AppTools.getScreenHeight() - AppTools.getStatusBarHeight());
        // The set is applied to the content view's parent, so that parent must be a
        // ConstraintLayout or the cast fails.
        constraintSet.applyTo((ConstraintLayout) mContentView.getParent());

        // A fragment that the fragment manager restored with the activity has no view in this new
        // container, so it is removed first.
        Fragment restored = mContext.getSupportFragmentManager().findFragmentById(R.id.room_admin_list_fragment_container);
        if (restored != null) {
            mContext.getSupportFragmentManager().beginTransaction().remove(restored).commitNowAllowingStateLoss();
        }
        if (mContext.getSupportFragmentManager().findFragmentById(R.id.room_admin_list_fragment_container) == null) {
            mListFragment = new MyListFragment();
            Bundle data = new Bundle();
            data.putInt(MyListFragment.ROOM_UID, roomUid);
            mListFragment.setArguments(data);
            // The add is committed asynchronously, so the fragment's view and first load come
            // later, after setParent below has handed it the panel view.
            mContext.getSupportFragmentManager().beginTransaction().add(
                    R.id.room_admin_list_fragment_container,
                    mListFragment
            ).commitAllowingStateLoss();
        }
        mListFragment.setParent(mContentView);
    }

    public void show() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_area_enter);
        mContentView.startAnimation(animation);
        mContentView.setVisibility(View.VISIBLE);

        // On the first show the fragment may not be resumed yet, since its add runs
        // asynchronously; later shows reload so the list is current.
        if (mListFragment.isResumed()) {
            mListFragment.reload();
        }
    }

    public void dismiss() {

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_area_exit);
        mContentView.startAnimation(animation);
        // Visibility switches at once while the exit animation still draws, so isShowing turns
        // false before the animation ends.
        mContentView.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return mContentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Static so the fragment manager can recreate it on its own; the room uid travels in its
     * arguments under ROOM_UID.
     */
    public static class MyListFragment extends ListFragment {

        View mParent;
        public static final String ROOM_UID = "ROOM_UID";

        @Override
        protected String getUri() {
            return "room/getAdmins";
        }

        @Override
        protected boolean isDisablePullDownRefresh() {
            return true;
        }


        @Override
        protected HashMap getParams() {
            HashMap map = new HashMap();
            // The request's uid parameter is the room uid taken from the arguments.
            map.put("uid", getArguments().getInt(ROOM_UID));
            return map;
        }

        @Override
        protected Class getModelClass() {
            return UserListItemModel.class;
        }

        @Override
        protected Class getViewHolderClass(int viewType, Object itemModel) {
            return RoomAdminListViewHolder.class;
        }

        @Override
        protected boolean isAutoload() {
            return true;
        }

        @Override
        protected void onViewHolderCreated(final ListViewHolder viewHolder) {
            // One listener is attached per created holder, and the user is read from
            // viewHolder.getModel() at click time, so it follows whichever row the holder shows
            // then.
            viewHolder.itemView.findViewById(R.id.room_admin_cancel_admin_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Button button = (Button) v;
                    // The button stays disabled while the request is pending, so a second tap
                    // cannot send it again; it is re-enabled when the response arrives, success or
                    // not.
                    button.setEnabled(false);
                    RequestModel model = new RequestModel(v.getContext());
                    model.setUri("room/unsetAdmin");
                    model.addParam("uid", ((UserListItemModel) viewHolder.getModel()).getUid());
                    model.setResponseListener(new Network.NetworkResponseListener() {
                        @Override
                        public void onFinish(int code, String msg, Object responseData) {
                            button.setEnabled(true);
                            // A non-zero code leaves the row and the title unchanged.
                            if (code != 0) {
                                return;
                            }
                            // The position is read when the response arrives, so shifts in the
                            // list since the tap are followed. The title then shows the new count
                            // over 5, for example 3 admins becoming "我的管理(2/5)".
                            mAdapter.getModels().remove(viewHolder.getAdapterPosition());
                            mAdapter.notifyDataSetChanged();
                            ((TextView) mParent.findViewById(R.id.room_admin_title)).setText("我的管理(" + mAdapter.getModels().size() + "/5)");
                        }
                    });
                    Network.post(model);
                }
            });
        }

        /**
         * Refreshes the title with the same count/5 format after each load. A fragment restored
         * with its activity loads before any controller sets mParent; it has no title to refresh
         * then, and the next controller replaces it.
         */
        @Override
        protected void onFinishRefresh() {
            if (mParent == null) {
                return;
            }
            ((TextView) mParent.findViewById(R.id.room_admin_title)).setText("我的管理(" + mAdapter.getModels().size() + "/5)");
        }

        /**
         * Called by the controller right after it creates the fragment, before the fragment's
         * first load.
         */
        public void setParent(View parent) {
            mParent = parent;
        }
    }
}
