/*
 * Builds a horizontally scrolling strip of filter chips for search results: image chips for
 * activity tags and text chips for head tips, with selected chips drawn before unselected ones. A
 * tap toggles the chip in the view's own lists (and, for activity tags, in the tag id lists of the
 * shared SearchFilterInfo), rebuilds the whole strip through showNavTips, then calls the
 * registered TipsTxtClickListener. Each accepted tap sets isLoadNavData, which blocks all later
 * taps until the caller clears it with setLoadNavData(false). setFilterInfo must be called before
 * any activity tag is clicked, because clickActivityTag writes into it.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.ActivityTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vertical layout holding a 1dp divider above a horizontal scroll view whose inner row holds the
 * chips.
 */
@Deprecated
public class SearchHorizontalTipView extends LinearLayout {

    /**
     * Horizontal row inside the scroll view; every rebuild empties it and adds all chips again.
     */
    private LinearLayout container;
    private TipsTxtClickListener tipsTxtClickListener;
    /**
     * Set to true by each accepted tap and never cleared inside this class; while true, every chip
     * tap returns at once.
     */
    private boolean isLoadNavData = false;
    /**
     * Candidate text tips in display order; tapping a tip moves it within this list.
     */
    private ArrayList<String> headTips = new ArrayList<>();
    /**
     * Text tips that are currently selected, newest first, because a selection is inserted at
     * index 0.
     */
    private ArrayList<String> selectedHeadTips = new ArrayList<>();
    private SearchFilterInfo filterInfo;
    private List<ActivityTag> selectedActivityTags = new ArrayList<>();
    /**
     * Activity tags offered as image chips; selectedActivityTags holds those toggled on, in the
     * order they were tapped.
     */
    private List<ActivityTag> activityTags = new ArrayList<>();

    public SearchHorizontalTipView(Context context) {
        super(context);
        init();
    }

    public SearchHorizontalTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchHorizontalTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Divider must be added before the scroll view so the vertical layout stacks it on top.
        setBackgroundColor(getResources().getColor(R.color.wdb_search_background));
        setOrientation(VERTICAL);
        addDividerView();
        initScrollView();
    }

    private void addDividerView() {
        View dividerV = new View(getContext());
        // The divider gets no background of its own, so it shows as a 1dp band of the strip's
        // background colour above the chips.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getContext(), 1));
        addView(dividerV, layoutParams);
    }

    private void initScrollView() {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        // No fading edge and no scroll bar, so the chips scroll with no visual decoration.
        scrollView.setFadingEdgeLength(0);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(scrollView, layoutParams);

        container = new LinearLayout(getContext());
        container.setOrientation(HORIZONTAL);
        // FrameLayout params are used because HorizontalScrollView lays out its child as a
        // FrameLayout.
        FrameLayout.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 21dp left inset for the first chip; with clipping to padding turned off, chips stay
        // drawn while scrolled through that inset.
        container.setPadding(DensityUtils.dip2px(getContext(), 21), 0, 0, 0);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setClipToPadding(false);

        scrollView.addView(container, scrollLayoutParams);
    }

    public void hideNavTips() {
        container.removeAllViews();
        setVisibility(GONE);
    }

    /**
     * Selected chips are added first so they always lead the row; the strip is made visible even
     * when no chip gets added.
     */
    public void showNavTips() {
        container.removeAllViews();
        showSelectedTips();
        showUnselectedTips();
        setVisibility(View.VISIBLE);
    }

    /**
     * Selects only a tag that is offered and not already selected, then goes through
     * clickActivityTag so the tap lock, tracking and listener all apply.
     */
    public void selected(final ActivityTag activityTag) {
        if (!selectedActivityTags.contains(activityTag) && activityTags.contains(activityTag))
            clickActivityTag(activityTag);
    }

    /**
     * Selected tags show selectImgUrl and unselected ones show imgUrl; the aspect ratio is the
     * inverse of the ratio WDBImageRadioUtils gives for that same URL.
     */
    private View getActivityTagView(final ActivityTag activityTag) {
        final boolean selected = selectedActivityTags.contains(activityTag);
        WDImageView imageView = new WDImageView(getContext());
        imageView.showImgWithUri(selected ? activityTag.selectImgUrl : activityTag.imgUrl);
        imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Every chip receives the same cached LayoutParams object from getNormalTipLayoutParams.
        imageView.setLayoutParams(getNormalTipLayoutParams());
        imageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(selected ? activityTag.selectImgUrl : activityTag.imgUrl, 1));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickActivityTag(activityTag);
            }
        });
        return imageView;
    }

    /**
     * Toggles one activity tag: when selecting, it records the tag, adds its ids to the filter and
     * logs a click; when deselecting, it removes the tag and its ids, then in both cases rebuilds
     * the strip and notifies the listener.
     */
    public void clickActivityTag(ActivityTag activityTag) {
        if (isLoadNavData == true) {
            return;
        }
        isLoadNavData = true;
        boolean selected = selectedActivityTags.contains(activityTag);
        // Creates the id lists on first use; filterInfo itself must already be set, or this line
        // fails.
        if(filterInfo.itemActivityTagIdList == null) {
            filterInfo.itemActivityTagIdList = new ArrayList<String>();
        }
        if(filterInfo.shopActivityTagIdList == null) {
            filterInfo.shopActivityTagIdList = new ArrayList<String>();
        }

        if (!selected) {
            selectedActivityTags.add(activityTag);
            // An id is added only if it is non-empty and not already present, so a tag with item
            // id "a" and an empty shop id adds just "a" to the item list.
            if(!(filterInfo.itemActivityTagIdList.contains(activityTag.itemActivityTagId)) && !(TextUtils.isEmpty(activityTag.itemActivityTagId))) {
                filterInfo.itemActivityTagIdList.add(activityTag.itemActivityTagId);
            }
            if(!(filterInfo.shopActivityTagIdList.contains(activityTag.shopActivityTagId)) && !(TextUtils.isEmpty(activityTag.shopActivityTagId))) {
                filterInfo.shopActivityTagIdList.add(activityTag.shopActivityTagId);
            }
            Map<String, String> trackInfo = new HashMap<>();
            trackInfo.put("labelName",activityTag.name);
            WDUT.commitClickEvent("SS_active_label",trackInfo);
        } else {
            selectedActivityTags.remove(activityTag);
            // Each remove drops a single matching entry; an id that was never added leaves the
            // list unchanged.
            filterInfo.itemActivityTagIdList.remove(activityTag.itemActivityTagId);
            filterInfo.shopActivityTagIdList.remove(activityTag.shopActivityTagId);
        }
        // The strip is rebuilt before the listener runs, so the listener sees the new chip layout.
        showNavTips();
        if (tipsTxtClickListener != null) {
            tipsTxtClickListener.onClick();
        }
    }

    /**
     * Adds unselected chips: each activity tag that is not selected, in activityTags order, then
     * text tips, but only while fewer than three tips are selected.
     */
    private void showUnselectedTips() {
        if (!CollectionUtil.isEmpty(activityTags)) {
            for (int i = 0;i < activityTags.size(); i++) {
                ActivityTag tag = activityTags.get(i);
                if (!selectedActivityTags.contains(tag)) {
                    View view = getActivityTagView(tag);
                    container.addView(view);
                }
            }
        }
        if (selectedHeadTips.size() >= 3) {
            return;
        }
        int size = 0;
        for (int i = 0; i < headTips.size(); i++) {
            // Caps selected plus added unselected tips at 12: with 1 tip selected, at most 11
            // unselected tips are added before the loop breaks.
            if ((selectedHeadTips.size() + size) <= 11) {
                setVisibility(View.VISIBLE);
                final String mTxString = headTips.get(i);
                if (!selectedHeadTips.contains(mTxString)) {
                    size++;
                    View view = getHeadTip(mTxString);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isLoadNavData == true) {
                                return;
                            }
                            isLoadNavData = true;
                            Map<String, String> trackInfo = new HashMap<>();
                            trackInfo.put("labelName",mTxString);
                            trackInfo.put("confirm","1");
                            WDUT.commitClickEvent("SS_label",trackInfo);
                            // A newly selected tip goes to the front of both lists, so it leads
                            // the selected chips and keeps the front position in headTips.
                            selectedHeadTips.add(0, mTxString);
                            if (headTips.contains(mTxString)) {
                                headTips.remove(mTxString);
                                headTips.add(0, mTxString);
                            }
                            showNavTips();
                            if (tipsTxtClickListener != null) {
                                tipsTxtClickListener.onClick();
                            }
                        }
                    });
                    container.addView(view);

                }
            } else {
                break;
            }
        }
    }

    /**
     * Adds every selected activity tag and then every selected text tip; getHeadTip gives these
     * tips the selected style because they are in selectedHeadTips.
     */
    private void showSelectedTips() {
        if (!CollectionUtil.isEmpty(selectedActivityTags)) {
            for (int i = 0; i < selectedActivityTags.size(); i++) {
                ActivityTag tag = selectedActivityTags.get(i);
                View view = getActivityTagView(tag);
                container.addView(view);
            }
        }

        for (int i = 0; i < selectedHeadTips.size(); i++) {
            setVisibility(View.VISIBLE);
            final String mTxString = selectedHeadTips.get(i);
            View view = getHeadTip(mTxString);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoadNavData == true) {
                        return;
                    }
                    isLoadNavData = true;

                    Map<String, String> trackInfo = new HashMap<>();
                    trackInfo.put("labelName",mTxString);
                    trackInfo.put("confirm","0");
                    WDUT.commitClickEvent("SS_label",trackInfo);

                    // Puts a deselected tip back into headTips right after the tips still
                    // selected, for example headTips [B, A, x] with selection [B, A]: tapping A
                    // gives selection [B] and headTips [B, A, x] again.
                    if (selectedHeadTips != null && selectedHeadTips.contains(mTxString)) {
                        selectedHeadTips.remove(mTxString);
                        headTips.remove(mTxString);
                        if (headTips.size() >= selectedHeadTips.size()) {
                            headTips.add(selectedHeadTips.size(), mTxString);
                        }
                    }
                    showNavTips();
                    selectedHeadTips.remove(mTxString);
                    if (tipsTxtClickListener != null) {
                        tipsTxtClickListener.onClick();
                    }
                }
            });
            container.addView(view);
        }
    }

    public boolean isSelected(ActivityTag activityTag) {
        if(CollectionUtil.isEmpty(selectedActivityTags))
            return false;
        return selectedActivityTags.contains(activityTag);
    }

    /**
     * Text colour and background follow whether the tip is in selectedHeadTips at the moment the
     * chip is built; text is 12sp with 12dp horizontal and 6dp vertical padding.
     */
    private View getHeadTip(String txString) {
        TextView mTxtView = new TextView(getContext());
        mTxtView.setTextSize(12);
        mTxtView.setText(txString);

        if(selectedHeadTips.contains(txString)) {
            mTxtView.setTextColor(getResources().getColor(R.color.wdb_search_red00));
            mTxtView.setBackgroundDrawable(getNormalTipSelectedBg(true));
        } else {
            mTxtView.setTextColor(getResources().getColorStateList(R.color.wdb_search_history_textview));
            mTxtView.setBackgroundDrawable(getNormalTipSelectedBg(false));
        }

        mTxtView.setGravity(Gravity.CENTER);
        mTxtView.setFocusable(true);
        mTxtView.setLayoutParams(getNormalTipLayoutParams());
        mTxtView.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 12), AppUtil.DensityUtil.dip2px(getContext(), 6), AppUtil.DensityUtil.dip2px(getContext(), 12), AppUtil.DensityUtil.dip2px(getContext(), 6));

        return mTxtView;
    }

    private Drawable getNormalTipSelectedBg(boolean selected) {
            return getResources().getDrawable(selected ? R.drawable.wdb_search_bg_search_nav_tips_selected : R.drawable.wdb_search_bg_search_nav_tips_unselected);
    }

    /**
     * Built on first use and then returned to every chip: 27dp high, with the right margin from
     * the wdb_search_dp03 dimension and no other margins.
     */
    LayoutParams lp;
    private LinearLayout.LayoutParams getNormalTipLayoutParams() {
        if (lp != null) {
            return lp;
        }

        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(getContext(), 27));
        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.wdb_search_dp03), 0);
        return lp;
    }

    public TipsTxtClickListener getTipsTxtClickListener() {
        return tipsTxtClickListener;
    }

    public void setTipsTxtClickListener(TipsTxtClickListener tipsTxtClickListener) {
        this.tipsTxtClickListener = tipsTxtClickListener;
    }

    public boolean isLoadNavData() {
        return isLoadNavData;
    }

    /**
     * The caller must pass false after handling a tap, or every later chip tap is ignored.
     */
    public void setLoadNavData(boolean loadNavData) {
        isLoadNavData = loadNavData;
    }

    public ArrayList<String> getHeadTips() {
        return headTips;
    }

    /**
     * The given list is kept as is, so tapping a tip reorders the caller's own list.
     */
    public void setHeadTips(ArrayList<String> headTips) {
        this.headTips = headTips;
    }

    public ArrayList<String> getSelectedHeadTips() {
        return selectedHeadTips;
    }

    public void setSelectedHeadTips(ArrayList<String> selectedHeadTips) {
        this.selectedHeadTips = selectedHeadTips;
    }

    public SearchFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(SearchFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setActivityTags(List<ActivityTag> activityTags) {
        this.activityTags = activityTags;
    }
    /**
     * True when there are at least four head tips or any selected tip, activity tag or selected
     * tag; three head tips and nothing else gives false.
     */
    public boolean shouldShow(){
        return getHeadTips().size()>=4||!CollectionUtil.isEmpty(getSelectedHeadTips())||!CollectionUtil.isEmpty(activityTags)||!CollectionUtil.isEmpty(selectedActivityTags);
    }

    /** tag View点击事件监听 **/
    public interface TipsTxtClickListener {
        /**
         * Called after every accepted chip tap, once the strip has been rebuilt.
         */
        void onClick();
    }

}
