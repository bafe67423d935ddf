/*
 * Navigation page that lists moderators available for a PK and lets the user invite one or open
 * the PK settings page. The constructor wires the settings button and a RecyclerView whose adapter
 * reads mPkAvailableList. It then sends a GET request whose success handler replaces that list and
 * refreshes the adapter. Inviting makes no server call here; it sends a local broadcast carrying
 * the chosen moderator's uid for a receiver elsewhere to act on.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.NavigationItemViewController;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.room.model.RoomPkModeratorModel;
import cn.zaltevel.social.room.view.RoomPkModeratorListViewHolder;

import java.util.ArrayList;

public class RoomPkSelectViewController extends NavigationItemViewController {

    /**
     * Action of the local broadcast sent when an invite button is tapped; receivers must register
     * for this exact string.
     */
    public static final String ROOM_CLICK_PK_INVITE_BROADCAST = "ROOM_CLICK_PK_INVITE_BROADCAST";

    /**
     * Empty until the request succeeds, so the list shows no rows at first.
     */
    private ArrayList<RoomPkModeratorModel> mPkAvailableList = new ArrayList<>();

    public RoomPkSelectViewController(Activity activity) {
        super(activity);

        mView.findViewById(R.id.pk_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomPkSettingViewController roomPkSettingViewController = new RoomPkSettingViewController(mContext);
                // Pushed onto the same stack this page lives in, so going back returns here.
                getNavigationViewController().pushViewController(roomPkSettingViewController);
            }
        });

        RecyclerView recyclerView = mView.findViewById(R.id.pk_available_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RoomPkModeratorListViewHolder viewHolder = new RoomPkModeratorListViewHolder(mContext, parent);
                viewHolder.setOnClickInviteBtnListener(new RoomPkModeratorListViewHolder.OnClickInviteBtnListener() {
                    @Override
                    public void onClick(RoomPkModeratorModel model) {
                        Intent pkInviteIntent = new Intent(ROOM_CLICK_PK_INVITE_BROADCAST);
                        // Only the uid travels with the broadcast, under the extra key "uid".
                        pkInviteIntent.putExtra("uid", model.getUid());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(pkInviteIntent);
                    }
                });
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                ((RoomPkModeratorListViewHolder) holder).setRoomPkModeratorModel(mPkAvailableList.get(position));
            }

            @Override
            public int getItemCount() {
                return mPkAvailableList.size();
            }
        });

        RequestModel requestModel = new RequestModel(mContext);
        requestModel.setUri("pk/getAviableList");
        requestModel.setModelClass(RoomPkModeratorModel.class);
        requestModel.setResponseListener(new Network.NetworkResponseListener<ArrayList>() {
            @Override
            public void onSuccess(ArrayList response) {
                // The list is replaced rather than appended to; its elements are read as
                // RoomPkModeratorModel at bind time, the class given to the request.
                mPkAvailableList = response;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        // Sent once per page instance, from the constructor; nothing here reloads the list later.
        Network.get(requestModel);

    }

    @Override
    protected int getLayout() {
        return R.layout.view_room_pk_select;
    }

}
