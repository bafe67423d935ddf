/*
 * Shows a ranking screen with three tabs (daily, weekly and total lists), each backed by a
 * RankFragment whose request URI and parameters depend on the ranking type. onCreate reads "type"
 * and, for room rankings, "roomUid" from the launch data. It must do so before building
 * RankPagerAdapter, because the adapter's constructor reads mType and mRoomUid to choose each
 * fragment's arguments. Only the daily fragment autoloads. The other two load when their page is
 * selected, through OnScrollListener. getNavigator builds the MagicIndicator tab strip, and
 * ViewPagerHelper keeps it in step with the pager.
 */
package cn.zaltevel.social.rank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class RankActivity extends BaseActivity {

    /**
     * Type codes compared against the "type" value in the launch data; any value other than 0 or 2
     * is handled like 1 by the adapter's else branches.
     */
    public static int TYPE_TOTAL_MODERATOR = 0;
    public static int TYPE_TOTAL_USER = 1;
    public static int TYPE_ROOM_USER = 2;

    private ViewPager mViewPager;
    /**
     * Its length drives both the pager's page count and the indicator's tab count, so it must stay
     * equal to the three fragments the adapter builds.
     */
    private String[] mTabStrings = {"日榜", "周榜", "总榜"};
    private RankPagerAdapter mPagerAdater;
    /**
     * Must be set before RankPagerAdapter is constructed; mRoomUid is only meaningful when mType
     * is TYPE_ROOM_USER.
     */
    private int mType;
    private int mRoomUid;

    @Override
    protected int getLayout() {
        return R.layout.activity_rank;
    }

    /**
     * Called by the page-change listener when a page is selected; every fragment the adapter
     * returns is cast to this interface, so each must implement it.
     */
    public interface OnScrollListener{
        void OnFragmentScrollIn();
    }

    /**
     * Holds prebuilt fragments in a list and returns them by index instead of creating them in
     * getItem.
     */
    public class RankPagerAdapter extends FragmentStatePagerAdapter{
        private ArrayList<Fragment> mFragments = new ArrayList<>();
        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
            // An empty fragment list means a fresh start, so three new fragments are built;
            // otherwise the fragments the manager already holds (for example after the activity is
            // recreated) are reused in the order it reports them.
            List<Fragment> fragments = fm.getFragments();
            if ( fragments.size() == 0){
                RankFragment dayFragment = new RankFragment();
                {
                    Bundle bundle = new Bundle();
                    // Room rankings pass a params map carrying roomUid; the two global types set
                    // no params, so RankFragment.getParams falls back to an empty map.
                    if ( mType == TYPE_ROOM_USER ){
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("roomUid", mRoomUid);
                        bundle.putSerializable(RankFragment.ARG_PARAMS, params);
                        bundle.putString(RankFragment.ARG_URI, "rank/getDayRankList");
                    }else if ( mType == TYPE_TOTAL_MODERATOR ){
                        bundle.putString(RankFragment.ARG_URI, "rank/getModeratorDayRankList");
                    }else {
                        bundle.putString(RankFragment.ARG_URI, "rank/getUserDayRankList");
                    }
                    // Only the daily list loads by itself; the weekly and total fragments wait for
                    // OnFragmentScrollIn.
                    bundle.putBoolean(RankFragment.ARG_AUTOLOAD, true);
                    dayFragment.setArguments(bundle);
                }
                RankFragment weekFragment = new RankFragment();
                {
                    Bundle bundle = new Bundle();
                    if ( mType == TYPE_ROOM_USER ){
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("roomUid", mRoomUid);
                        bundle.putSerializable(RankFragment.ARG_PARAMS, params);
                        bundle.putString(RankFragment.ARG_URI, "rank/getWeekRankList");
                    }else if ( mType == TYPE_TOTAL_MODERATOR ){
                        bundle.putString(RankFragment.ARG_URI, "rank/getModeratorWeekRankList");
                    }else {
                        bundle.putString(RankFragment.ARG_URI, "rank/getUserWeekRankList");
                    }
                    weekFragment.setArguments(bundle);
                }
                RankFragment totalFragment = new RankFragment();
                {
                    Bundle bundle = new Bundle();
                    if ( mType == TYPE_ROOM_USER ){
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("roomUid", mRoomUid);
                        bundle.putSerializable(RankFragment.ARG_PARAMS, params);
                        bundle.putString(RankFragment.ARG_URI, "rank/getTotalRankList");
                    }else if ( mType == TYPE_TOTAL_MODERATOR ){
                        bundle.putString(RankFragment.ARG_URI, "rank/getModeratorTotalRankList");
                    }else {
                        bundle.putString(RankFragment.ARG_URI, "rank/getUserTotalRankList");
                    }
                    totalFragment.setArguments(bundle);
                }

                // Indexes 0, 1 and 2 match the order of mTabStrings.
                mFragments.add(0,dayFragment);
                mFragments.add(1,weekFragment);
                mFragments.add(2,totalFragment);
            }else {
                mFragments.addAll(fragments);
            }
        }

        @Override
        public int getCount() {
            return mTabStrings.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch data is expected to be a map containing "type", and "roomUid" for room
        // rankings.
        HashMap hashMap = (HashMap) getData();
        // "type" may arrive boxed as a Double, which is truncated (2.0 becomes 2); otherwise the
        // cast to int requires an Integer.
        if ( hashMap.get("type").getClass() == Double.class ){
            mType = ((Double)hashMap.get("type")).intValue();
        }else {
            mType = (int) hashMap.get("type");
        }

        // roomUid is read only for room rankings.
        if ( mType == TYPE_ROOM_USER ){
            // Reading through Number accepts any boxed numeric type, so 1234.0 and 1234 both give
            // 1234.
            mRoomUid = ((Number) hashMap.get("roomUid")).intValue();
        }

        // Type 0 and type 1 get their own titles; every other value, including TYPE_ROOM_USER,
        // gets the third title.
        if ( mType == TYPE_TOTAL_MODERATOR ){
            mTopBarTitle.setText("明星榜");
        }else if ( mType == TYPE_TOTAL_USER ){
            mTopBarTitle.setText("财富榜");
        }else {
            mTopBarTitle.setText("贡献榜");
        }
        mViewPager = findViewById(R.id.rank_pager);
        // A limit of 2 keeps all three pages attached, so moving from the first tab to the last
        // does not destroy and recreate the loaded fragments.
        mViewPager.setOffscreenPageLimit(2);
        mPagerAdater = new RankPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdater);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((OnScrollListener)mPagerAdater.getItem(position)).OnFragmentScrollIn();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        MagicIndicator magicIndicator = findViewById(R.id.rank_indicator);
        magicIndicator.setNavigator(getNavigator());
        // Forwards pager scroll and selection events to the indicator so the tab highlight follows
        // swipes.
        ViewPagerHelper.bind(magicIndicator,mViewPager);
    }

    /**
     * Adjust mode spreads the tab titles evenly across the strip's width rather than letting it
     * scroll.
     */
    private CommonNavigator getNavigator(){
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTabStrings.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title fades between the normal and selected colors as the pager scrolls
                // toward or away from its tab.
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(RankActivity.this, R.color.colorMainText));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(RankActivity.this, R.color.colorPrimary));
                colorTransitionPagerTitleView.setText(mTabStrings[index]);
                colorTransitionPagerTitleView.setTextSize(15);
                // Tapping a title selects the matching page; the final index is captured per tab.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A primary-colored underline 2dp tall marks the selected tab.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setColors(ContextCompat.getColor(RankActivity.this, R.color.colorPrimary));
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context,2));
                return linePagerIndicator;
            }
        });
        return commonNavigator;
    }

}
