/*
 * Binds the first-place row: avatar, nickname, sex icon, level and the contribution total. In that
 * total only the number is drawn in the golden color.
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

public class RankListTop1ViewHolder extends ListViewHolder<RankModel> {
    /**
     * Distinct from the view types 2 and 3 used by the other rank holders.
     */
    public static final int VIEW_TYPE = 1;
    public static final int LAYOUT = R.layout.view_rank_top1;
    public RankListTop1ViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setModel(final RankModel model) {
        super.setModel(model);
        ((SimpleDraweeView)itemView.findViewById(R.id.head_pic)).setImageURI(model.getAvatar());
        ((TextView)itemView.findViewById(R.id.nickname)).setText(model.getNickname());
        ((ImageView)itemView.findViewById(R.id.sex)).setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),model.getSex() == 1 ? R.drawable.male : R.drawable.female));
        ((LevelView)itemView.findViewById(R.id.level)).setLevel(model.getLevel());
        // The text is a two-character prefix, the number and a two-character suffix, so a span
        // from 2 to length-2 covers exactly the number: for diamond 150, "贡献150票票" has length 7
        // and the span covers indices 2–4, "150".
        SpannableString spannableString = new SpannableString("贡献" + model.getDiamond() + "票票");
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(),R.color.colorGolden)),2,spannableString.length() - 2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)itemView.findViewById(R.id.coin)).setText(spannableString);
    }
}
