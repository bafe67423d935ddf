/*
 * Shows one ranking list, configured entirely by the arguments RankActivity sets: request URI, an
 * optional params map and an autoload flag. getViewHolderClass records each row's position into
 * its RankModel as its rank and picks a layout. The first row gets the top-1 holder, rows two and
 * three get the shared top-2/3 holder, and the rest get the plain row holder. Fragments that don't
 * autoload fetch their first page when their tab is selected. Tapping an avatar opens that user's
 * profile.
 */
package cn.zaltevel.social.rank;

import android.os.Bundle;
import android.view.View;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.ListFragment;
import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.rank.model.RankModel;
import cn.zaltevel.social.rank.view.RankListTop1ViewHolder;
import cn.zaltevel.social.rank.view.RankListTop23ViewHolder;
import cn.zaltevel.social.rank.view.RankListViewHolder;

import java.util.HashMap;

public class RankFragment extends ListFragment implements RankActivity.OnScrollListener {
    public static final String ARG_URI = "ARG_URI";
    public static final String ARG_PARAMS = "ARG_PARAMS";
    public static final String ARG_AUTOLOAD = "ARG_AUTOLOAD";

    @Override
    protected String getUri() {
        return getArguments().getString(ARG_URI);
    }

    @Override
    protected Class getModelClass() {
        return RankModel.class;
    }

    @Override
    protected Class getViewHolderClass(int position, Object model) {
        ((RankModel)model).setRank(position);
        if ( position == 0){
            return RankListTop1ViewHolder.class;
        }else if ( position==1 || position==2 ){
            return RankListTop23ViewHolder.class;
        }else {
            return RankListViewHolder.class;
        }
    }

    @Override
    protected boolean isAutoload() {
        return getArguments().getBoolean(ARG_AUTOLOAD);
    }

    @Override
    protected HashMap getParams() {
        // Global rankings carry no ARG_PARAMS, so the lookup yields null and an empty map is
        // returned instead.
        HashMap<String,Object> params = (HashMap)getArguments().getSerializable(ARG_PARAMS);
        if ( params == null ){
            params = new HashMap<>();
        }
        return params;
    }

    @Override
    public void OnFragmentScrollIn() {
        // Loads only while mPage is 0, so selecting a tab again after its counter has moved on
        // does not start another load.
        if ( mPage == 0){
            load();
        }
    }

    @Override
    protected boolean isDisablePullDownRefresh() {
        return true;
    }

    @Override
    protected void onViewHolderCreated(final ListViewHolder viewHolder) {
        // The model is read at click time, so a recycled holder opens the profile of the row it
        // currently shows.
        viewHolder.itemView.findViewById(R.id.head_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", ((RankModel)viewHolder.getModel()).getUid());
                AppTools.startReactActivity("UserInfo", bundle, -1);
            }
        });
    }
}
