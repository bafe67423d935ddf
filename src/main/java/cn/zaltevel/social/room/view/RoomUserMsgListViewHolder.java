/*
 * Renders one line of the room message list for chat, gift, heart and follow messages as a
 * spannable string: a level badge image, the sender's nickname tinted by level, then the message
 * text. setModel builds the string. It reads the level by reflection and redraws a shared
 * off-screen LevelView into a bitmap only when the level changes. Gift lines fetch the gift image
 * asynchronously and patch it into the same string, ignoring results that arrive after the holder
 * is rebound. A click view over the nickname is resized to the nickname's text width and reports
 * the sender's uid.
 */
package cn.zaltevel.social.room.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.view.LevelView;
import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.room.model.RoomChatMessageModel;
import cn.zaltevel.social.room.model.RoomFollowMessageModel;
import cn.zaltevel.social.room.model.RoomGiftMessageModel;
import cn.zaltevel.social.room.model.RoomHeartMessageModel;

public class RoomUserMsgListViewHolder extends ListViewHolder<Object> {

    private OnClickListener mOnClickListener;
    private LevelView mLevelView;
    /**
     * The current line's text is kept as a field so the gift image callback can add a span to it
     * after setModel returns.
     */
    private SpannableString mSpannableString;

    public RoomUserMsgListViewHolder(View itemView) {
        super(itemView);
        TextView textView = itemView.findViewById(R.id.room_user_msg_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(17);
        mLevelView = new LevelView(itemView.getContext());
        // The drawing cache lets the badge, which is not added to any view hierarchy here, be
        // rendered to a bitmap for the ImageSpan.
        mLevelView.setDrawingCacheEnabled(true);

        itemView.findViewById(R.id.room_user_msg_nickname_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener == null) {
                    return;
                }
                // Matches exact classes, so a subclass of these models gets no callback, and other
                // types are ignored.
                if (mModel.getClass() == RoomChatMessageModel.class) {
                    mOnClickListener.onClickNickname(((RoomChatMessageModel)mModel).getUid());
                }else if (mModel.getClass() == RoomGiftMessageModel.class) {
                    mOnClickListener.onClickNickname(((RoomGiftMessageModel)mModel).getUid());
                }else if (mModel.getClass() == RoomHeartMessageModel.class) {
                    mOnClickListener.onClickNickname(((RoomHeartMessageModel)mModel).getUid());
                }else if (mModel.getClass() == RoomFollowMessageModel.class) {
                    mOnClickListener.onClickNickname(((RoomFollowMessageModel)mModel).getUid());
                }
            }
        });
    }

    public void setModel(Object currendModel) {
        super.setModel(currendModel);
        TextView textView = itemView.findViewById(R.id.room_user_msg_text);

        int level = 0;
        try {
            // If the method lookup, the call or the cast fails, the exception is logged and level
            // stays 0.
            level = (int)currendModel.getClass().getMethod("getLevel").invoke(currendModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLevelView.getLevel() != level) {
            // The badge view has no parent to lay it out, so it is sized to 28 x 13 dp by hand
            // before its cache is rebuilt. The rebuild is skipped when the level is unchanged, and
            // the last bitmap is reused.
            mLevelView.layout(0, 0, AppTools.dip2px(28), AppTools.dip2px(13));
            mLevelView.setLevel(level);
            mLevelView.buildDrawingCache();
        }

        String nickname = "";
        mSpannableString = null;
        if(currendModel.getClass() == RoomChatMessageModel.class) {
            RoomChatMessageModel model = (RoomChatMessageModel) currendModel;
            // The '#' at index 0 is a placeholder that the badge ImageSpan replaces.
            mSpannableString = new SpannableString("# " + model.getNickname() + ": " + model.getMsg());
            mSpannableString.setSpan(new ImageSpan(itemView.getContext(), mLevelView.getDrawingCache(), DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The colour span covers the nickname plus the colon. For the nickname "Amy" in "#
            // Amy: hi" it spans indices 2 to 6, that is "Amy:".
            mSpannableString.setSpan(new ForegroundColorSpan(AppTools.getLevelColor(model.getLevel())), 2, 2 + model.getNickname().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            nickname = model.getNickname();
        }else if(currendModel.getClass() == RoomGiftMessageModel.class) {
            RoomGiftMessageModel model = (RoomGiftMessageModel) currendModel;
            mSpannableString = new SpannableString("# " + model.getNickname() + ": 送出  x 1");
            mSpannableString.setSpan(new ImageSpan(itemView.getContext(), mLevelView.getDrawingCache(), DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableString.setSpan(new ForegroundColorSpan(AppTools.getLevelColor(model.getLevel())), 2, 2 + model.getNickname().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            AppTools.getImage(model.getImage(), new AppTools.ImageGetterListener(){
                public void onSuccess(Bitmap bitmap) {
                    // Views are recycled, so a bitmap that arrives after setModel was called with
                    // another model is dropped rather than drawn into the new line.
                    if(mModel != currendModel) {
                        return;
                    }
                    // The image goes on index nickname length + 6. For a three-letter nickname
                    // that is index 9, the first of the two spaces after the two-character label.
                    mSpannableString.setSpan(new ImageSpan(itemView.getContext(), AppTools.zoomBitmap(bitmap, AppTools.dip2px(22), AppTools.dip2px(22)), DynamicDrawableSpan.ALIGN_BASELINE), 2 + model.getNickname().length() + 3 + 1, 2 + model.getNickname().length() + 3 + 1 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    textView.setText(mSpannableString);
                }
            });

            nickname = model.getNickname();
        }else if(currendModel.getClass() == RoomHeartMessageModel.class) {
            RoomHeartMessageModel model = (RoomHeartMessageModel)currendModel;
            mSpannableString = new SpannableString("# " + model.getNickname() + ": 送了爱心");
            mSpannableString.setSpan(new ImageSpan(itemView.getContext(), mLevelView.getDrawingCache(), DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableString.setSpan(new ForegroundColorSpan(AppTools.getLevelColor(model.getLevel())), 2, 2 + model.getNickname().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            nickname = model.getNickname();
        }else if(currendModel.getClass() == RoomFollowMessageModel.class) {
            RoomFollowMessageModel model = (RoomFollowMessageModel)currendModel;
            mSpannableString = new SpannableString("# " + model.getNickname() + ": 关注了主播");
            mSpannableString.setSpan(new ImageSpan(itemView.getContext(), mLevelView.getDrawingCache(), DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mSpannableString.setSpan(new ForegroundColorSpan(AppTools.getLevelColor(model.getLevel())), 2, 2 + model.getNickname().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            nickname = model.getNickname();
        }else{
            // Unknown model types leave the text and the click area from the previous bind
            // untouched.
            return;
        }

        textView.setText(mSpannableString);

        View nicknameClickView = itemView.findViewById(R.id.room_user_msg_nickname_click_view);
        ViewGroup.LayoutParams layoutParams = nicknameClickView.getLayoutParams();
        // The width is the measured width of a space, the nickname and ": " in the text's own
        // paint, so longer nicknames get a wider tap area.
        layoutParams.width = (int)textView.getPaint().measureText(" " + nickname + ": ");
        nicknameClickView.setLayoutParams(layoutParams);
    }

    protected ViewGroup.LayoutParams getLayoutParams(ViewGroup.LayoutParams currentLayoutParams) {
        // Ignores the current params and always fills the parent's width while wrapping the
        // height.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public interface OnClickListener{
        public void onClickNickname(int uid);
    }
}
