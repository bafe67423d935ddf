/*
 * Binds one row of a PK moderator list: it sets the nickname, a sex icon loaded from a drawable
 * resource URI, the avatar and the audience count. The invite button passes this row's model to an
 * OnClickInviteBtnListener.
 */
package cn.zaltevel.social.room.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.UriPathUtil;
import cn.zaltevel.social.room.model.RoomPkModeratorModel;

import com.facebook.drawee.view.SimpleDraweeView;

public class RoomPkModeratorListViewHolder extends RecyclerView.ViewHolder {

    public interface OnClickInviteBtnListener {
        public abstract void onClick(RoomPkModeratorModel roomPkModeratorModel);
    }

    /**
     * Replaced on each bind, so a click always reports the model bound most recently.
     */
    private RoomPkModeratorModel mRoomPkModeratorModel;

    private OnClickInviteBtnListener mOnClickInviteBtnListener;

    /**
     * Kept for building resource URIs for the sex icon.
     */
    private Activity mContext;

    /**
     * Inflates the row layout into the parent without attaching it, as RecyclerView requires.
     */
    public RoomPkModeratorListViewHolder(Activity context, ViewGroup parent) {
        super(context.getLayoutInflater().inflate(R.layout.view_room_pk_moderator_list_item, parent, false));
        mContext = context;
    }

    public void setRoomPkModeratorModel(RoomPkModeratorModel roomPkModeratorModel) {
        mRoomPkModeratorModel = roomPkModeratorModel;
        ((TextView)itemView.findViewById(R.id.nickname)).setText(roomPkModeratorModel.getNickname());
        // 1 picks the male icon; every other value picks the female icon.
        if (roomPkModeratorModel.getSex() == 1) {
            ((SimpleDraweeView)itemView.findViewById(R.id.sex)).setImageURI(UriPathUtil.getUriFromResource(mContext, R.drawable.male));
        }else {
            ((SimpleDraweeView)itemView.findViewById(R.id.sex)).setImageURI(UriPathUtil.getUriFromResource(mContext, R.drawable.female));
        }
        ((SimpleDraweeView)itemView.findViewById(R.id.avatar)).setImageURI(roomPkModeratorModel.getAvatar());
        ((TextView)itemView.findViewById(R.id.online_num)).setText(roomPkModeratorModel.getOnlineNum()+ "观众");
        // A new click listener is set on each bind; it reads the field when clicked, not a value
        // captured at bind time.
        itemView.findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener without a null check, so setOnClickInviteBtnListener has to
                // be called before the button can be clicked.
                mOnClickInviteBtnListener.onClick(mRoomPkModeratorModel);
            }
        });
    }

    /**
     * Can be called before or after binding, because the click handler reads this field only when
     * the button is clicked.
     */
    public void setOnClickInviteBtnListener(OnClickInviteBtnListener onClickInviteBtnListener) {
        mOnClickInviteBtnListener = onClickInviteBtnListener;
    }
}
