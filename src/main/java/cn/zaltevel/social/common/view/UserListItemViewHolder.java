/*
 * Binds a UserListItemModel to the view_user_list_item row: avatar URI, nickname, sex icon, level
 * badge, signature and a playing marker. Its VIEW_TYPE and LAYOUT constants are what ListModel
 * reads by reflection to choose this holder and its layout.
 */
package cn.zaltevel.social.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.model.UserListItemModel;

import com.facebook.drawee.view.SimpleDraweeView;

public class UserListItemViewHolder extends ListViewHolder<UserListItemModel>{
    /**
     * These have to stay public static int fields, since ListModel finds them through getField,
     * which sees only public fields.
     */
    public static final int VIEW_TYPE = 1;
    public static final int LAYOUT = R.layout.view_user_list_item;

    public UserListItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void setModel(UserListItemModel userListItemModel) {
        super.setModel(userListItemModel);
        SimpleDraweeView headPic = itemView.findViewById(R.id.head_pic);
        headPic.setImageURI(userListItemModel.getAvatar());
        TextView nickname = itemView.findViewById(R.id.nickname);
        nickname.setText(userListItemModel.getNickname());
        ImageView sex = itemView.findViewById(R.id.sex);
        // Sex 1 picks the male drawable; every other value, 0 included, picks the female one.
        sex.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), userListItemModel.getSex() == 1 ? R.drawable.male : R.drawable.female));
        LevelView level = itemView.findViewById(R.id.level);
        level.setLevel(userListItemModel.getLevel());
        TextView signature = itemView.findViewById(R.id.signature);
        signature.setText(userListItemModel.getSignature());
        // Both branches set the visibility because holders are reused; without the else, a reused
        // row would keep the marker of an earlier user.
        if(userListItemModel.isPlaying()) {
            itemView.findViewById(R.id.is_playing).setVisibility(View.VISIBLE);
        }else {
            itemView.findViewById(R.id.is_playing).setVisibility(View.GONE);
        }
    }
}
