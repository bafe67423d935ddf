/*
 * A full-screen popup for adjusting camera beauty settings, organised as three tabs: beauty levels
 * (beauty, white, ruddy) driven by one seek bar, a choice of three beauty types, and a scrollable
 * list of twenty named filters with a strength set by the same seek bar. The constructor loads the
 * saved values from AppManager, wires every tab, item and seek-bar listener, and leaves the layout
 * as inflated until a tab is clicked. Every change ends in setConfig, which saves the six values
 * through AppManager and forwards them, with the filter turned into a Bitmap, to the registered
 * OnBeautyConfigChange. One seek bar and one highlight border are shared by all tabs; mTabIndex
 * and mBeautySelectedIndex decide which field the seek bar writes to.
 */
package cn.zaltevel.social.room.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;

import java.util.Map;

public class RoomBeautyConfigPopupWindow  extends PopupWindow {
    /**
     * Callback that setConfig invokes on every change; it is used without a null check, so
     * setOnBeautyConfigChange must be called before the user can move the seek bar or tap any tab
     * or item, or the first change throws a NullPointerException.
     */
    OnBeautyConfigChange mOnBeautyConfigChange;
    /**
     * Active tab: 0 for beauty levels, 1 for beauty type, 2 for filters. The seek-bar listener
     * reads it to decide which field a progress value updates; with 1 it updates nothing but still
     * calls setConfig.
     */
    private int mTabIndex = 0;
    private TextView mBeautyTab;
    private TextView mBeautyTypeTab;
    private TextView mFilterTab;
    private Group mBeautyGroup;
    private Group mBeautyTypeGroup;
    /**
     * Held as a plain View rather than a Group because it is the filter scroll view; only its
     * visibility is toggled.
     */
    private View mFilterGroup;
    /**
     * The single highlight frame shared by all three tabs; each selection method detaches it from
     * its current parent and re-adds it to the container of the active tab before constraining it
     * over the chosen item.
     */
    private View mSelectedBorder;
    /**
     * Beauty type chosen with the three type buttons: 0, 1 or 2. A saved value outside that range
     * is kept as is but highlights the third button.
     */
    private int mBeautyType;
    /**
     * Level values are stored as the seek-bar progress divided by 10 with integer division, so
     * progress 0 to 9 maps to 0 and progress 57 maps to 5; the bar is set back to value × 10.
     */
    private int mBeauty;
    private int mWhite;
    private int mRuddy;
    private String mFilter;
    private SeekBar mSeekBar;
    /**
     * Filter strength stored as progress / 100 in float, so progress 50 gives 0.5; setFilter
     * converts back with a truncating (int)(value × 100).
     */
    private float mFilterRadio;
    /**
     * Which beauty item the seek bar edits while mTabIndex is 0: 0 beauty, 1 white, any other
     * value ruddy.
     */
    private int mBeautySelectedIndex = 0;
    /**
     * Filter keys: one of these strings is held in mFilter, persisted through AppManager and
     * handed to AppTools.getFilterBitmap. setFilter matches them with equals, so a saved key
     * outside this set highlights nothing.
     */
    public final static String FILTER_NONE = "none";
    public final static String FILTER_BAIXI = "baixi";
    public final static String FILTER_BIAOZHUN = "biaozhun";
    public final static String FILTER_ZIRAN = "ziran";
    public final static String FILTER_YINGHONG = "yinghong";
    public final static String FILTER_YUNSHANG = "yunshang";
    public final static String FILTER_CHUNZHEN = "chunzhen";
    public final static String FILTER_BAILAN = "bailan";
    public final static String FILTER_YUANQI = "yuanqi";
    public final static String FILTER_CHAOTUO = "chaotuo";
    public final static String FILTER_XIANGFEN = "xiangfen";
    public final static String FILTER_MEIBAI = "meibai";
    public final static String FILTER_LANGMAN = "langman";
    public final static String FILTER_QINGXIN = "qingxin";
    public final static String FILTER_WEIMEI = "weimei";
    public final static String FILTER_FENNEN = "fennen";
    public final static String FILTER_HUAIJIU = "huaijiu";
    public final static String FILTER_LANDIAO = "landiao";
    public final static String FILTER_QINGLIANG = "qingliang";
    public final static String FILTER_RIXI = "rixi";


    /**
     * Builds the whole popup in one pass: view lookups, tab listeners, loading of the saved
     * config, seek-bar setup, then item listeners. No tab is activated here, so the first visible
     * state is whatever the layout defines until a tab is clicked.
     */
    public RoomBeautyConfigPopupWindow(Activity context) {
        // The inflated layout fills the whole window in both directions; the transparent area
        // around the panel is the empty_place view handled just below.
        super(context.getLayoutInflater().inflate(R.layout.view_room_beauty_config, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Tapping outside the settings panel closes the popup; nothing is saved on dismiss because
        // every change has already been saved as it happened.
        getContentView().findViewById(R.id.empty_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // These lookups run once; the tab listeners below capture the fields and only run after
        // construction, by which time mSeekBar has also been assigned.
        mBeautyTab = getContentView().findViewById(R.id.beauty_tab);
        mBeautyTypeTab = getContentView().findViewById(R.id.beauty_type_tab);
        mFilterTab = getContentView().findViewById(R.id.filter_tab);
        mBeautyGroup = getContentView().findViewById(R.id.beauty_group);
        mBeautyTypeGroup = getContentView().findViewById(R.id.beauty_type_group);
        mFilterGroup = getContentView().findViewById(R.id.filter_scrollview);
        mSelectedBorder = getContentView().findViewById(R.id.selected_border);
        // Beauty tab: moves the underline, brightens this label, shows the level controls and the
        // seek bar, and always re-selects the beauty item rather than the last edited one.
        mBeautyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before setBeautySelectedIndex so that the seek-bar callback it may trigger
                // writes into mBeauty rather than into the field of the previous tab.
                mTabIndex = 0;
                // The parent layout is cloned so that only the underline's start and end are
                // re-pointed; the rest of the header constraints are kept when the set is applied.
                ConstraintSet mConstraintSet = new ConstraintSet();
                mConstraintSet.clone((ConstraintLayout)mBeautyTab.getParent());
                mConstraintSet.connect(R.id.selected_line, ConstraintSet.START, R.id.beauty_tab, ConstraintSet.START);
                mConstraintSet.connect(R.id.selected_line, ConstraintSet.END, R.id.beauty_tab, ConstraintSet.END);
                mConstraintSet.applyTo((ConstraintLayout)mBeautyTab.getParent());
                mBeautyTab.setTextColor(Color.WHITE);
                // Unselected labels use white at alpha 128, about half opacity; the active one is
                // fully opaque white. The same pair of colours is used everywhere in this class.
                mBeautyTypeTab.setTextColor(Color.argb(128, 255, 255, 255));
                mFilterTab.setTextColor(Color.argb(128, 255, 255, 255));
                mBeautyGroup.setVisibility(View.VISIBLE);
                mBeautyTypeGroup.setVisibility(View.GONE);
                mFilterGroup.setVisibility(View.GONE);
                // Seek bar is shown for the beauty and filter tabs and hidden for the type tab,
                // which has no continuous value.
                mSeekBar.setVisibility(View.VISIBLE);
                // setBeautySelectedIndex moves the border into the level container and sets the
                // bar to mBeauty × 10; with mTabIndex already 0, any resulting progress callback
                // writes the same value back to mBeauty and calls setConfig.
                setBeautySelectedIndex(0);
            }
        });
        mBeautyTypeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before setBeautyType; while 1 the seek-bar listener changes no field, so the
                // hidden bar cannot alter levels or filter strength.
                mTabIndex = 1;
                ConstraintSet mConstraintSet = new ConstraintSet();
                mConstraintSet.clone((ConstraintLayout)mBeautyTypeTab.getParent());
                mConstraintSet.connect(R.id.selected_line, ConstraintSet.START, R.id.beauty_type_tab, ConstraintSet.START);
                mConstraintSet.connect(R.id.selected_line, ConstraintSet.END, R.id.beauty_type_tab, ConstraintSet.END);
                mConstraintSet.applyTo((ConstraintLayout)mBeautyTypeTab.getParent());
                mBeautyTab.setTextColor(Color.argb(128, 255, 255, 255));
                mBeautyTypeTab.setTextColor(Color.WHITE);
                mFilterTab.setTextColor(Color.argb(128, 255, 255, 255));
                mBeautyGroup.setVisibility(View.GONE);
                mBeautyTypeGroup.setVisibility(View.VISIBLE);
                mFilterGroup.setVisibility(View.GONE);
                // The type tab has no slider value, so the shared bar is hidden rather than left
                // showing the previous tab's value.
                mSeekBar.setVisibility(View.GONE);
                // Re-applying the current type only moves the border and highlights; it also calls
                // setConfig, so opening this tab re-sends the unchanged settings.
                setBeautyType(mBeautyType);
            }
        });
        mFilterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before setFilter, because setFilter calls setProgress and the
                // listener would otherwise store the filter strength into a beauty level. For
                // example, with mTabIndex still 0 a strength of 0.5 would set progress 50 and turn
                // mBeauty into 5.
                mTabIndex = 2;
                ConstraintSet mConstraintSet = new ConstraintSet();
                mConstraintSet.clone((ConstraintLayout) mFilterTab.getParent());
                mConstraintSet.connect(R.id.selected_line, ConstraintSet.START, R.id.filter_tab, ConstraintSet.START);
                mConstraintSet.connect(R.id.selected_line, ConstraintSet.END, R.id.filter_tab, ConstraintSet.END);
                mConstraintSet.applyTo((ConstraintLayout) mFilterTab.getParent());
                mBeautyTab.setTextColor(Color.argb(128, 255, 255, 255));
                mBeautyTypeTab.setTextColor(Color.argb(128, 255, 255, 255));
                mFilterTab.setTextColor(Color.WHITE);
                mBeautyGroup.setVisibility(View.GONE);
                mBeautyTypeGroup.setVisibility(View.GONE);
                mFilterGroup.setVisibility(View.VISIBLE);
                // Visible again here because the filter tab reuses the bar for filter strength.
                mSeekBar.setVisibility(View.VISIBLE);
                // Re-selecting the stored filter moves the border into the filter list and loads
                // its strength into the seek bar.
                setFilter(mFilter);
            }
        });
        // Saved settings come back as an untyped Map with the keys type, beauty, white, ruddy,
        // filter and filterRadio.
        Map mConfig = AppManager.getBeatyConfig();
        // The (int) casts unbox Integer values, so each of these keys must be present and hold an
        // Integer; a missing key throws NullPointerException and another type throws
        // ClassCastException during construction.
        mBeautyType = (int)mConfig.get("type");
        mBeauty = (int)mConfig.get("beauty");
        mWhite = (int)mConfig.get("white");
        mRuddy = (int)mConfig.get("ruddy");
        mFilter = (String)mConfig.get("filter");
        // Unboxes a Float; a Double or any other type stored under filterRadio fails with
        // ClassCastException.
        mFilterRadio = (float)mConfig.get("filterRadio");
        // Looked up only now, after the tab listeners that use it were attached; this works
        // because those listeners cannot run until construction finishes.
        mSeekBar = getContentView().findViewById(R.id.seek_bar);
        // Progress is set before the change listener is attached, so the initial position produces
        // no callback and does not call setConfig. Example: a saved beauty of 4 places the bar at
        // 40.
        mSeekBar.setProgress(mBeauty * 10);
        // Fires for user drags and also for programmatic setProgress calls made by the selection
        // methods; fromUser is ignored, so both kinds save the config.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Beauty tab: the value lands in whichever of the three levels is selected.
                // Progress 73 stores 7, and setting it back shows 70, so the bar snaps to
                // multiples of 10 after a reselect.
                if (mTabIndex == 0) {
                    if (mBeautySelectedIndex == 0) {
                        mBeauty = progress / 10;
                    } else if (mBeautySelectedIndex == 1) {
                        mWhite = progress / 10;
                    } else {
                        mRuddy = progress / 10;
                    }
                } else if (mTabIndex == 2) {
                   mFilterRadio = progress / 100.0f;
                }
                // Called on every progress change whatever the tab, so a full drag persists and
                // notifies the callback once per step.
                setConfig();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The three level items only switch which field the bar edits and reload its position;
        // they do not change a value by themselves.
        getContentView().findViewById(R.id.beauty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeautySelectedIndex(0);
            }
        });
        getContentView().findViewById(R.id.white).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeautySelectedIndex(1);
            }
        });
        getContentView().findViewById(R.id.ruddy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeautySelectedIndex(2);
            }
        });
        // Each type button stores its fixed index 0, 1 or 2 and saves immediately through
        // setBeautyType.
        getContentView().findViewById(R.id.smooth_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeautyType(0);
            }
        });
        getContentView().findViewById(R.id.nature_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeautyType(1);
            }
        });
        getContentView().findViewById(R.id.nazy_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBeautyType(2);
            }
        });
        // Each filter item passes its constant to setFilter, which highlights it, keeps the
        // current strength and saves. The list of items here, the constants above and the chain in
        // setFilter must all be extended together.
        getContentView().findViewById(R.id.filter_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_NONE);
            }
        });
        getContentView().findViewById(R.id.filter_baixi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_BAIXI);
            }
        });
        getContentView().findViewById(R.id.filter_biaozhun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_BIAOZHUN);
            }
        });
        getContentView().findViewById(R.id.filter_ziran).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_ZIRAN);
            }
        });
        getContentView().findViewById(R.id.filter_yinghong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_YINGHONG);
            }
        });
        getContentView().findViewById(R.id.filter_yunshang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_YUNSHANG);
            }
        });
        getContentView().findViewById(R.id.filter_chunzhen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_CHUNZHEN);
            }
        });
        getContentView().findViewById(R.id.filter_bailan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_BAILAN);
            }
        });
        getContentView().findViewById(R.id.filter_yuanqi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_YUANQI);
            }
        });
        getContentView().findViewById(R.id.filter_chaotuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_CHAOTUO);
            }
        });
        getContentView().findViewById(R.id.filter_xiangfen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_XIANGFEN);
            }
        });
        getContentView().findViewById(R.id.filter_meibai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_MEIBAI);
            }
        });
        getContentView().findViewById(R.id.filter_langman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_LANGMAN);
            }
        });
        getContentView().findViewById(R.id.filter_qingxin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_QINGXIN);
            }
        });
        getContentView().findViewById(R.id.filter_weimei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_WEIMEI);
            }
        });
        getContentView().findViewById(R.id.filter_fennen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_FENNEN);
            }
        });
        getContentView().findViewById(R.id.filter_huaijiu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_HUAIJIU);
            }
        });
        getContentView().findViewById(R.id.filter_landiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_LANDIAO);
            }
        });
        getContentView().findViewById(R.id.filter_qingliang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_QINGLIANG);
            }
        });
        getContentView().findViewById(R.id.filter_rixi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(FILTER_RIXI);
            }
        });
        // Entry and exit animation for the popup comes from a style resource and is applied once,
        // after all listeners are in place.
        setAnimationStyle(R.style.CommonAreaAnimationa);
    }

    /**
     * Receives the full settings after every change: the type and three levels as stored integers,
     * the filter already converted to a Bitmap, and the strength as a 0 to 1 style fraction.
     */
    public static interface OnBeautyConfigChange {
        public void onChange(int type, int beauty, int white, int ruddy, Bitmap filter, float filterRadio);
    }

    /**
     * Must be called before the popup can be interacted with, because setConfig calls this
     * listener unconditionally.
     */
    public void setOnBeautyConfigChange(OnBeautyConfigChange onBeautyConfigChange) {
        mOnBeautyConfigChange = onBeautyConfigChange;
    }

    /**
     * Central save point reached from the seek bar, setBeautyType and setFilter: persists the
     * current six values, then notifies the listener, in that order, so the stored config is
     * already updated when onChange runs.
     */
    private void setConfig() {
        // Stores the filter as its string key; only the callback receives the decoded bitmap.
        AppManager.setBeautyConfig(mBeautyType, mBeauty, mWhite, mRuddy, mFilter, mFilterRadio);
        // A filter Bitmap is fetched on every call, including each step of a seek-bar drag, so the
        // cost of AppTools.getFilterBitmap is paid at that rate.
        mOnBeautyConfigChange.onChange(mBeautyType, mBeauty, mWhite, mRuddy, AppTools.getFilterBitmap(mFilter), mFilterRadio);
    }

    /**
     * Chooses which beauty level the seek bar edits: moves the shared border over the chosen item,
     * loads that level into the bar and brightens its label. It does not call setConfig itself;
     * saving happens through the seek-bar listener when the progress value changes.
     */
    private void setBeautySelectedIndex(int idx) {
        // Updated first so that the setProgress below, through the listener, writes into the newly
        // selected field and not the old one.
        mBeautySelectedIndex = idx;
        ((ViewGroup)mSelectedBorder.getParent()).removeView(mSelectedBorder);
        ((ViewGroup)getContentView().findViewById(R.id.container)).addView(mSelectedBorder);
        // Labels are looked up on every call instead of being cached in fields; all three are
        // recoloured so exactly one ends up bright.
        TextView beautyText = getContentView().findViewById(R.id.beauty_text);
        TextView whiteText = getContentView().findViewById(R.id.white_text);
        TextView ruddyText = getContentView().findViewById(R.id.ruddy_text);
        // Index 0 and 1 pick beauty and white; every other value, not only 2, falls into the ruddy
        // branch.
        if (mBeautySelectedIndex == 0) {
            ConstraintSet mConstraintSet = new ConstraintSet();
            // The border's parent is now the level container, which the cast requires to be a
            // ConstraintLayout; cloning keeps the constraints of the other children.
            mConstraintSet.clone((ConstraintLayout)mSelectedBorder.getParent());
            // Clearing first drops the constraints the border carried in its previous container,
            // so only the four edges set next apply and the border exactly overlays the chosen
            // item.
            mConstraintSet.clear(R.id.selected_border);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.beauty, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.beauty, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.beauty, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.beauty, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
            // The bar is placed at level × 10 so a stored level of 3 shows as 30; this may trigger
            // the listener, which recomputes the same level and saves.
            mSeekBar.setProgress(mBeauty * 10);
            beautyText.setTextColor(Color.WHITE);
            whiteText.setTextColor(Color.argb(128, 255, 255, 255));
            ruddyText.setTextColor(Color.argb(128, 255, 255, 255));
        } else if (mBeautySelectedIndex == 1) {
            ConstraintSet mConstraintSet = new ConstraintSet();
            mConstraintSet.clone((ConstraintLayout)mSelectedBorder.getParent());
            mConstraintSet.clear(R.id.selected_border);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.white, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.white, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.white, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.white, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
            mSeekBar.setProgress(mWhite * 10);
            beautyText.setTextColor(Color.argb(128, 255, 255, 255));
            whiteText.setTextColor(Color.WHITE);
            ruddyText.setTextColor(Color.argb(128, 255, 255, 255));
        } else {
            ConstraintSet mConstraintSet = new ConstraintSet();
            mConstraintSet.clone((ConstraintLayout)mSelectedBorder.getParent());
            mConstraintSet.clear(R.id.selected_border);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.ruddy, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.ruddy, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.ruddy, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.ruddy, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
            mSeekBar.setProgress(mRuddy * 10);
            beautyText.setTextColor(Color.argb(128, 255, 255, 255));
            whiteText.setTextColor(Color.argb(128, 255, 255, 255));
            ruddyText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Stores the chosen beauty type, moves the shared border over its button, brightens its label
     * and saves. Unlike setBeautySelectedIndex it calls setConfig directly, since the seek bar is
     * not involved.
     */
    private void setBeautyType(int type) {
        mBeautyType = type;
        ((ViewGroup)mSelectedBorder.getParent()).removeView(mSelectedBorder);
        ((ViewGroup)getContentView().findViewById(R.id.container)).addView(mSelectedBorder);
        TextView smoothTypeText = getContentView().findViewById(R.id.smooth_type_text);
        TextView natureTypeText = getContentView().findViewById(R.id.nature_type_text);
        TextView nazyTypeText = getContentView().findViewById(R.id.nazy_type_text);
        // Type 0 and 1 have their own branches; any other value, including a saved value above 2,
        // highlights the third button.
        if (mBeautyType == 0) {
            ConstraintSet mConstraintSet = new ConstraintSet();
            // Same reparent, clone, clear and connect sequence as for the level items, now inside
            // the container that holds the type buttons.
            mConstraintSet.clone((ConstraintLayout)mSelectedBorder.getParent());
            mConstraintSet.clear(R.id.selected_border);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.smooth_type, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.smooth_type, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.smooth_type, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.smooth_type, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
            smoothTypeText.setTextColor(Color.WHITE);
            natureTypeText.setTextColor(Color.argb(128, 255, 255, 255));
            nazyTypeText.setTextColor(Color.argb(128, 255, 255, 255));
        } else if (mBeautyType == 1) {
            ConstraintSet mConstraintSet = new ConstraintSet();
            mConstraintSet.clone((ConstraintLayout)mSelectedBorder.getParent());
            mConstraintSet.clear(R.id.selected_border);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.nature_type, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.nature_type, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.nature_type, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.nature_type, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
            smoothTypeText.setTextColor(Color.argb(128, 255, 255, 255));
            natureTypeText.setTextColor(Color.WHITE);
            nazyTypeText.setTextColor(Color.argb(128, 255, 255, 255));
        } else {
            ConstraintSet mConstraintSet = new ConstraintSet();
            mConstraintSet.clone((ConstraintLayout)mSelectedBorder.getParent());
            mConstraintSet.clear(R.id.selected_border);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.nazy_type, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.nazy_type, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.nazy_type, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.nazy_type, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
            smoothTypeText.setTextColor(Color.argb(128, 255, 255, 255));
            natureTypeText.setTextColor(Color.argb(128, 255, 255, 255));
            nazyTypeText.setTextColor(Color.WHITE);
        }
        // Saves even when the type is unchanged, for example when the type tab is simply reopened.
        setConfig();
    }

    /**
     * Selects a filter by key: moves the shared border into the filter list, dims all twenty
     * labels, then brightens and frames the matching one, loads the stored strength into the bar
     * and saves.
     */
    private void setFilter(String filter) {
        // Stored before any lookup, so even an unknown key is saved by setConfig at the end.
        mFilter = filter;
        ((ViewGroup)mSelectedBorder.getParent()).removeView(mSelectedBorder);
        ((ViewGroup)getContentView().findViewById(R.id.filter_container)).addView(mSelectedBorder);
        ((TextView)getContentView().findViewById(R.id.filter_none_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_baixi_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_biaozhun_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_ziran_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_yinghong_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_yunshang_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_chunzhen_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_bailan_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_yuanqi_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_chaotuo_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_xiangfen_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_meibai_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_langman_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_qingxin_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_weimei_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_fennen_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_huaijiu_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_landiao_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_qingliang_text)).setTextColor(Color.argb(128, 255, 255, 255));
        ((TextView)getContentView().findViewById(R.id.filter_rixi_text)).setTextColor(Color.argb(128, 255, 255, 255));
        // A fresh set rather than a clone of the filter container, so it only carries the border's
        // four connections.
        ConstraintSet mConstraintSet = new ConstraintSet();
        // Compared with equals on mFilter, so a null filter from the saved config throws
        // NullPointerException here. A key matching no branch leaves every label dimmed and adds
        // no border constraints.
        if (mFilter.equals(FILTER_NONE)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_none, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_none, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_none, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_none, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_none_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_BAIXI)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_baixi, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_baixi, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_baixi, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_baixi, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_baixi_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_BIAOZHUN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_biaozhun, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_biaozhun, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_biaozhun, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_biaozhun, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_biaozhun_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_ZIRAN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_ziran, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_ziran, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_ziran, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_ziran, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_ziran_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_YINGHONG)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_yinghong, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_yinghong, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_yinghong, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_yinghong, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_yinghong_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_YUNSHANG)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_yunshang, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_yunshang, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_yunshang, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_yunshang, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_yunshang_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_CHUNZHEN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_chunzhen, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_chunzhen, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_chunzhen, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_chunzhen, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_chunzhen_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_BAILAN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_bailan, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_bailan, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_bailan, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_bailan, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_bailan_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_YUANQI)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_yuanqi, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_yuanqi, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_yuanqi, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_yuanqi, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_yuanqi_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_CHAOTUO)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_chaotuo, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_chaotuo, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_chaotuo, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_chaotuo, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_chaotuo_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_XIANGFEN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_xiangfen, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_xiangfen, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_xiangfen, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_xiangfen, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_xiangfen_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_MEIBAI)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_meibai, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_meibai, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_meibai, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_meibai, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_meibai_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_LANGMAN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_langman, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_langman, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_langman, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_langman, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_langman_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_QINGXIN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_qingxin, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_qingxin, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_qingxin, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_qingxin, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_qingxin_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_WEIMEI)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_weimei, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_weimei, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_weimei, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_weimei, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_weimei_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_FENNEN)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_fennen, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_fennen, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_fennen, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_fennen, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_fennen_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_HUAIJIU)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_huaijiu, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_huaijiu, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_huaijiu, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_huaijiu, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_huaijiu_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_LANDIAO)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_landiao, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_landiao, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_landiao, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_landiao, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_landiao_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_QINGLIANG)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_qingliang, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_qingliang, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_qingliang, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_qingliang, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_qingliang_text)).setTextColor(Color.WHITE);
        } else if (mFilter.equals(FILTER_RIXI)) {
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.START, R.id.filter_rixi, ConstraintSet.START);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.TOP, R.id.filter_rixi, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.END, R.id.filter_rixi, ConstraintSet.END);
            mConstraintSet.connect(R.id.selected_border, ConstraintSet.BOTTOM, R.id.filter_rixi, ConstraintSet.BOTTOM);
            ((TextView)getContentView().findViewById(R.id.filter_rixi_text)).setTextColor(Color.WHITE);
        }
        // Applied to the border's new parent, the filter container, which must be a
        // ConstraintLayout for the cast.
        mConstraintSet.applyTo((ConstraintLayout)mSelectedBorder.getParent());
        // Restores the strength rather than resetting it, so switching filters keeps the current
        // strength; 0.5 gives progress 50. With mTabIndex at 2 the listener recomputes
        // mFilterRadio from that progress and saves.
        mSeekBar.setProgress((int)(mFilterRadio * 100));
        // Saves explicitly because setProgress may not produce a callback when the bar is already
        // at that position; when it does, the config is saved twice.
        setConfig();
    }
}
