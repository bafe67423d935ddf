/*
 * Binds one admin-list entry: it fills the avatar, nickname, sex icon, level and signature views
 * of the item layout from a UserListItemModel. Each view is looked up with findViewById on every
 * bind.
 */
package cn.zaltevel.social.room.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.model.UserListItemModel;
import cn.zaltevel.social.common.view.LevelView;
import cn.zaltevel.social.common.view.ListViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Sex code 1 selects the male icon, and any other value, including 0, selects the female icon.
 */
public class RoomAdminListViewHolder extends ListViewHolder<UserListItemModel> {

    /**
     * Along with LAYOUT, this identifies this holder and its item layout to a list adapter.
     */
    public final static int VIEW_TYPE = 1;
    public final static int LAYOUT = R.layout.view_room_admin_list_item;

    public RoomAdminListViewHolder(View view) {
        super(view);
    }

    @Override
    public void setModel(final UserListItemModel model) {
        // Calling the parent first stores the model before the views are filled.
        super.setModel(model);
        ((SimpleDraweeView)itemView.findViewById(R.id.room_admin_head_pic)).setImageURI(model.getAvatar());
        ((TextView)itemView.findViewById(R.id.room_admin_nickname)).setText(model.getNickname());
        ((ImageView)itemView.findViewById(R.id.room_admin_sex)).setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), model.getSex() == 1 ? R.drawable.male :R.drawable.female));
        ((LevelView)itemView.findViewById(R.id.room_admin_level)).setLevel(model.getLevel());
        ((TextView)itemView.findViewById(R.id.room_admin_signature)).setText(model.getSignature());
    }
}
