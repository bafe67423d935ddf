/*
 * Renders one room event as a single line of text in the item view, which must itself be a
 * TextView. The line has the form "直播消息: " plus content chosen from the model's exact class. The
 * whole line takes one color, a default purple or a system message's own color, and the prefix is
 * then overdrawn in white.
 */
package cn.zaltevel.social.room.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.room.model.RoomPublishMessageModel;
import cn.zaltevel.social.room.model.RoomSetAdminMessageModel;
import cn.zaltevel.social.room.model.RoomSysMessageModel;
import cn.zaltevel.social.room.model.RoomTiUserMessageModel;
import cn.zaltevel.social.room.model.RoomUnpublishMessageModel;
import cn.zaltevel.social.room.model.RoomUnsetAdminMessageModel;

public class RoomMsgListViewHolder extends ListViewHolder<Object> {

    /**
     * Sets the size to 17 in scaled-pixel units, once per holder, not on each bind.
     */
    public RoomMsgListViewHolder(View view) {
        super(view);
        ((TextView)itemView).setTextSize(17);
    }

    @Override
    public void setModel(Object model) {
        super.setModel(model);
        TextView textView = (TextView)itemView;

        // Used unless a system message supplies a color that is not null.
        String color = "#D687F7";
        // Types not matched below leave this empty, so only the prefix is shown.
        String content = "";

        // Compares exact classes, so a subclass of any of these models matches no branch.
        if (model.getClass() == RoomSysMessageModel.class) {
            RoomSysMessageModel sysMessageModel = (RoomSysMessageModel)model;
            if (sysMessageModel.getColor() != null) {
                color = sysMessageModel.getColor();
            }
            // A null msg becomes the text "null" when it is joined to the prefix.
            content = sysMessageModel.getMsg();
        } else if (model.getClass() == RoomPublishMessageModel.class) {
            content = "直播开始";
        } else if (model.getClass() == RoomUnpublishMessageModel.class) {
            content = "直播结束";
        } else if (model.getClass() == RoomSetAdminMessageModel.class) {
            content = ((RoomSetAdminMessageModel)model).getNickname() + "被设置为管理员";
        } else if (model.getClass() == RoomUnsetAdminMessageModel.class) {
            content = ((RoomUnsetAdminMessageModel)model).getNickname() + "被取消管理员";
        } else if (model.getClass() == RoomTiUserMessageModel.class) {
            content = ((RoomTiUserMessageModel)model).getNickname() + "被踢出直播间";
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        textView.setTextColor(Color.parseColor(color));

        SpannableString spanString = new SpannableString("直播消息: " + content);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
        // Characters 0 to 4 cover the four-character label and its colon, so they turn white,
        // while the space and the content keep the message color.
        spanString.setSpan(span, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }
}
