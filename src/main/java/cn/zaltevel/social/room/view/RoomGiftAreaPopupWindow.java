/*
 * Shows a popup gift panel at full screen width and 270dp tall. The gifts are split into pages of
 * eight, and each page is a four-column grid RecyclerView held in a ViewPager, with a circle
 * indicator beneath it. Selection is tracked in two places: the popup keeps the highlighted
 * holder, and each gift model carries a "selected" flag in its extra map, so a recycled holder
 * shows the right icon when it is rebound. The send button passes the selected gift to
 * GiftAreaListener. The coin balance is refreshed from AppManager each time the popup is shown, or
 * set directly through updateMyDiamond. Nothing appears in the pager until setGiftModels has been
 * called.
 */
package cn.zaltevel.social.room.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.ScaleCircleNavigator;
import cn.zaltevel.social.common.SimpleRecycleViewItemClickListener;
import cn.zaltevel.social.common.view.ListViewHolder;
import cn.zaltevel.social.room.model.RoomInfoModel;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class RoomGiftAreaPopupWindow extends PopupWindow {
    private Activity mContext;
    /**
     * One prebuilt RecyclerView per page, indexed by pager position; instantiateItem reads these
     * views and does not create them.
     */
    private ArrayList<View> mPagerViewList = new ArrayList<>();
    /**
     * Shared by every page adapter: page i shows entries i*8 through i*8+7.
     */
    private ArrayList<RoomInfoModel.GiftModel> mGiftModels = new ArrayList<>();
    /**
     * Stays null until the first page binds its first item, or after setGiftModels resets it.
     */
    private GiftItemViewHolder mSelectedGiftItemViewHolder;

    private ViewPager mViewPager;

    /**
     * Can be null, in which case clicks on the send button and coin area are ignored.
     */
    private GiftAreaListener mListener;

    public interface GiftAreaListener {
        void onClickSendGiftBtn(RoomInfoModel.GiftModel giftModel);
        void onClickCoinArea();
    }

    public RoomGiftAreaPopupWindow(Activity context) {
        // The content view is inflated without a parent and sized to the screen width and 270dp
        // converted to pixels.
        super(context.getLayoutInflater().inflate(R.layout.view_room_gift_area, null), AppTools.getScreenWidth(), AppTools.dip2px(270));

        mContext = context;

        setAnimationStyle(R.style.CommonAreaAnimationa);

        mViewPager = getContentView().findViewById(R.id.pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Rounds up to whole pages: 17 gifts give ceil(2.125) = 3 pages, and 0 gifts give
                // 0 pages.
                return (int) Math.ceil(mGiftModels.size()/8f);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is returned as the key object, which is why
                // isViewFromObject compares by identity.
                container.addView(mPagerViewList.get(position));
                return mPagerViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only detached here; it stays in mPagerViewList, so it can be added
                // again later.
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Pages of an earlier gift list are dropped, so the pages built from the new one
                // are shown.
                return mPagerViewList.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        getContentView().findViewById(R.id.send_gift_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a gift has been selected.
                if (mListener != null && mSelectedGiftItemViewHolder != null) {
                    mListener.onClickSendGiftBtn(mSelectedGiftItemViewHolder.getModel());
                }
            }
        });

        getContentView().findViewById(R.id.gift_area_coin_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickCoinArea();
                }
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The balance shown is read from AppManager each time the popup opens.
        super.showAtLocation(parent, gravity, x, y);
        ((TextView)getContentView().findViewById(R.id.coin_text)).setText(String.valueOf(AppManager.getMyUserInfo().getDiamond()));
    }

    public void setGiftModels(ArrayList<RoomInfoModel.GiftModel> giftModels) {
        mGiftModels = giftModels;
        // 一页最多放8个
        mPagerViewList.clear();
        // The new list's first gift gets the default selection, and an empty list empties the pager.
        mSelectedGiftItemViewHolder = null;
        // This runs after the page list has been cleared, so the pager drops the old pages before
        // the new ones are built.
        mViewPager.getAdapter().notifyDataSetChanged();
        // Uses the same page count as getCount, so each page gets exactly one RecyclerView.
        for (int i = 0; i < Math.ceil(mGiftModels.size()/8f); i++) {
            final RecyclerView recyclerView = new RecyclerView(mContext);
            // Four columns, so a full page of eight gifts fills two rows.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
            // The page index tells the adapter its offset into mGiftModels.
            recyclerView.setAdapter(new GiftRecycleViewAdapter(i));
            recyclerView.addOnItemTouchListener(new SimpleRecycleViewItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position) {
                    GiftItemViewHolder giftItemViewHolder = (GiftItemViewHolder) recyclerView.getChildViewHolder(view);
                    // Tapping the gift that is already selected changes nothing but still consumes
                    // the tap.
                    if (mSelectedGiftItemViewHolder == giftItemViewHolder) {
                        return true;
                    } else {
                        // The new holder is highlighted and the old one cleared before the
                        // reference moves, so only one icon stays visible.
                        giftItemViewHolder.setSelected(true);
                        mSelectedGiftItemViewHolder.setSelected(false);
                        mSelectedGiftItemViewHolder = giftItemViewHolder;
                        return true;
                    }
                }
            });

            mPagerViewList.add(recyclerView);
            // The adapter is notified after each page is added, so the pager's count and its list
            // of views are updated together.
            mViewPager.getAdapter().notifyDataSetChanged();
        }

        MagicIndicator indicator = getContentView().findViewById(R.id.gift_pager_indicator);
        ScaleCircleNavigator circleNavigator = new ScaleCircleNavigator(mContext);
        // One dot per page, computed with the same rounding as getCount.
        circleNavigator.setCircleCount((int)Math.ceil(mGiftModels.size()/8f));
        circleNavigator.setNormalCircleColor(Color.DKGRAY);
        circleNavigator.setSelectedCircleColor(Color.WHITE);
        // The dot radii are half of a 5.5dp and a 6dp diameter.
        circleNavigator.setMinRadius(AppTools.dip2px(5.5f)/2);
        circleNavigator.setMaxRadius(AppTools.dip2px(6f)/2);
        indicator.setNavigator(circleNavigator);
        // Binding makes the dots follow page swipes.
        ViewPagerHelper.bind(indicator, mViewPager);
    }

    public void setListener(GiftAreaListener listener) {
        mListener = listener;
    }

    /**
     * Shows the given value as is, without reading AppManager.
     */
    public void updateMyDiamond(int diamond) {
        ((TextView)getContentView().findViewById(R.id.coin_text)).setText(String.valueOf(diamond));
    }

    /**
     * Keeps each gift's selection in the model's extra map under "selected", so the icon follows
     * the model and not the recycled holder.
     */
    class GiftItemViewHolder extends ListViewHolder<RoomInfoModel.GiftModel> {

        GiftItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setModel(RoomInfoModel.GiftModel model) {
            super.setModel(model);

            // Only the first bind of a model creates the flag, so a flag that was set earlier is
            // kept when the model is bound again.
            if (mModel.getExtra() == null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("selected", false);
                mModel.setExtra(map);
            }

            ((SimpleDraweeView)this.itemView.findViewById(R.id.gift_image)).setImageURI(model.getImage());
            ((TextView)this.itemView.findViewById(R.id.price)).setText(String.valueOf(model.getPrice()));
            ((TextView)this.itemView.findViewById(R.id.name)).setText(String.valueOf(model.getName()));

            // INVISIBLE, not GONE, keeps the icon's space in the layout, so the item does not
            // shift when selection changes.
            boolean selected = (boolean)mModel.getExtra().get("selected");
            if (selected) {
                this.itemView.findViewById(R.id.selected_icon).setVisibility(View.VISIBLE);
            }else {
                this.itemView.findViewById(R.id.selected_icon).setVisibility(View.INVISIBLE);
            }
        }

        public void setSelected(boolean selected) {
            // Returns early when the flag already matches, so the view and the map are left alone.
            if ((boolean)mModel.getExtra().get("selected") == selected) {
                return;
            }
            if (selected) {
                this.itemView.findViewById(R.id.selected_icon).setVisibility(View.VISIBLE);
            }else {
                this.itemView.findViewById(R.id.selected_icon).setVisibility(View.INVISIBLE);
            }
            // Writing to the model lets a later rebind restore this state.
            mModel.getExtra().put("selected", selected);
        }
    }

    class GiftRecycleViewAdapter extends RecyclerView.Adapter {
        /**
         * The page number; it fixes this adapter's offset into mGiftModels.
         */
        private int mIndex;

        public GiftRecycleViewAdapter(int index) {
            mIndex = index;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftItemViewHolder(mContext.getLayoutInflater().inflate(R.layout.view_room_gift_area_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GiftItemViewHolder giftItemViewHolder = (GiftItemViewHolder)holder;
            // The position is offset by page: page 1, position 2 binds gift 1*8+2 = 10.
            giftItemViewHolder.setModel(mGiftModels.get(mIndex*8+position));
            // Only the first gift of page 0 gets the default selection, and only while nothing
            // else is selected.
            if (mIndex == 0 && position == 0 && mSelectedGiftItemViewHolder == null) {
                giftItemViewHolder.setSelected(true);
                mSelectedGiftItemViewHolder = giftItemViewHolder;
            }
        }

        @Override
        public int getItemCount() {
            // With 10 gifts, page 1 has (1+1)*8 = 16 > 10, so it shows 10%8 = 2 items; with 16
            // gifts, page 1 has 16 > 16, which is false, so it shows 8.
            return ((mIndex+1)*8 > mGiftModels.size()) ? mGiftModels.size()%8 : 8;
        }
    }
}
