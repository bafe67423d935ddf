/*
 * Binds the second- and third-place rows to a shared layout. The rank set by RankFragment chooses
 * the medal icon and background. Avatar, nickname, sex icon, level and a contribution total with a
 * gold-colored number are filled the same way as for first place.
 */
package cn.zaltevel.social.rank.view;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.view.LevelView;
import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.rank.model.RankModel;

import com.facebook.drawee.view.SimpleDraweeView;

public class RankListTop23ViewHolder extends ListViewHolder<RankModel> {
    /**
     * Distinct from the view types 1 and 3 used by the other rank holders.
     */
    public static final int VIEW_TYPE = 2;
    public static final int LAYOUT = R.layout.view_rank_top23;
    public RankListTop23ViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setModel(final RankModel model) {
        super.setModel(model);
        ((ImageView)itemView.findViewById(R.id.rank_icon)).setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),model.getRank() == 1 ? R.drawable.rank_top2:R.drawable.rank_top3));
        ((ImageView)itemView.findViewById(R.id.rank_bg)).setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),model.getRank() == 1 ? R.drawable.rank_top2_bg:R.drawable.rank_top3_bg));
        ((SimpleDraweeView)itemView.findViewById(R.id.head_pic)).setImageURI(model.getAvatar());
        ((TextView)itemView.findViewById(R.id.nickname)).setText(model.getNickname());
        ((ImageView)itemView.findViewById(R.id.sex)).setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),model.getSex() == 1 ? R.drawable.male : R.drawable.female));
        ((LevelView)itemView.findViewById(R.id.level)).setLevel(model.getLevel());
        // The span from 2 to length-2 colors only the number: "贡献42票票" has length 6, so indices
        // 2–3 ("42") are golden.
        SpannableString spannableString = new SpannableString("贡献" + model.getDiamond() + "票票");
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(),R.color.colorGolden)),2,spannableString.length() - 2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)itemView.findViewById(R.id.coin)).setText(spannableString);
    }
}
