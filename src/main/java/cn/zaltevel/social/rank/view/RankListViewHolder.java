/*
 * Binds rows from fourth place down to a plain layout. The rank label is shown one-based, followed
 * by the same avatar, nickname, sex icon, level and contribution fields as the top rows.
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

public class RankListViewHolder extends ListViewHolder<RankModel> {
    /**
     * Distinct from the view types 1 and 2 used by the top rank holders.
     */
    public static final int VIEW_TYPE = 3;
    public static final int LAYOUT = R.layout.view_rank_item;
    public RankListViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setModel(final RankModel model) {
        super.setModel(model);
        ((TextView)itemView.findViewById(R.id.rank_num)).setText("NO." + (model.getRank() + 1));
        ((SimpleDraweeView)itemView.findViewById(R.id.head_pic)).setImageURI(model.getAvatar());
        ((TextView)itemView.findViewById(R.id.nickname)).setText(model.getNickname());
        ((ImageView)itemView.findViewById(R.id.sex)).setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),model.getSex() == 1 ? R.drawable.male : R.drawable.female));
        ((LevelView)itemView.findViewById(R.id.level)).setLevel(model.getLevel());
        // The span from 2 to length-2 skips the two-character prefix and suffix, so only the
        // number is golden; for diamond 7, "贡献7票票" has length 5 and only index 2 is colored.
        SpannableString spannableString = new SpannableString("贡献" + model.getDiamond() + "票票");
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(),R.color.colorGolden)),2,spannableString.length() - 2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)itemView.findViewById(R.id.coin)).setText(spannableString);
    }
}
