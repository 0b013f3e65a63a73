/*
 * Shows a ranking of up to three shops, each with a logo, live badge, name, score and follow
 * button, plus an optional row of update times. The constructors inflate the layout and cache
 * every child view. setActivityData then decides which rank slots are visible and hands each entry
 * to setActivityTop1, 2 or 3. Each of those caches the item, binds its views and attaches two
 * click handlers that report to the Top3ClickListener given through setOnTop3ClickListener.
 * updateFocusState later switches one slot's follow button to its followed look, found by rank or
 * by shop id.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortItem;
import com.jalnelix.android.wdb.melrelor.bean.result.ActivitySortResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ActivityTop3Layout extends LinearLayout {
    private LinearLayout rankAllLayout,top2Layout,top1Layout,top3Layout,timeLayout;
    private FrameLayout top1HeadLayout,top2HeadLayout,top3HeadLayout;
    private WdImageView top1HeadView,top2HeadView,top3HeadView,top1LiveView,top2LiveView,top3LiveView;
    private TextView top1HotView,top2HotView,top3HotView,top1NameView,top2NameView,top3NameView,updateTimeView,updateNextView;
    private TextView top1FocusView,top2FocusView,top3FocusView;
    /**
     * Items last bound to each slot, kept so updateFocusState can find a slot by shop id; each is
     * null until its slot is first bound.
     */
    private ActivitySortItem top1Item,top2Item,top3Item;

    public ActivityTop3Layout(Context context) {
        super(context);
        initViews(context);
    }

    public ActivityTop3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActivityTop3Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with this view as parent, so the layout's views become children of this
        // LinearLayout and every findViewById below can find them. All three constructors run
        // this, so the fields are set before any public method is called.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_activity_top3_view, this);
        rankAllLayout = (LinearLayout) this.findViewById(R.id.activity_sort_top3all_ll);
        top2Layout = (LinearLayout) this.findViewById(R.id.activity_sort_top2_ll);
        top2HeadLayout = (FrameLayout) this.findViewById(R.id.activity_top2_head_ll);
        top2HeadView = (WdImageView) this.findViewById(R.id.activity_top2_head);
        top2LiveView = (WdImageView) this.findViewById(R.id.activity_top2_live);
        top2NameView = (TextView) this.findViewById(R.id.activity_top2_name);
        top2HotView = (TextView) this.findViewById(R.id.activity_top2_hot);
        top2FocusView = (TextView) this.findViewById(R.id.activity_top2_focus);
        top1Layout = (LinearLayout) this.findViewById(R.id.activity_sort_top1_ll);
        top1HeadLayout = (FrameLayout) this.findViewById(R.id.activity_top1_head_ll);
        top1HeadView = (WdImageView) this.findViewById(R.id.activity_top1_head);
        top1LiveView = (WdImageView) this.findViewById(R.id.activity_top1_live);
        top1NameView = (TextView) this.findViewById(R.id.activity_top1_name);
        top1HotView = (TextView) this.findViewById(R.id.activity_top1_hot);
        top1FocusView = (TextView) this.findViewById(R.id.activity_top1_focus);
        top3Layout = (LinearLayout) this.findViewById(R.id.activity_sort_top3_ll);
        top3HeadLayout = (FrameLayout) this.findViewById(R.id.activity_top3_head_ll);
        top3HeadView = (WdImageView) this.findViewById(R.id.activity_top3_head);
        top3LiveView = (WdImageView) this.findViewById(R.id.activity_top3_live);
        top3NameView = (TextView) this.findViewById(R.id.activity_top3_name);
        top3HotView = (TextView) this.findViewById(R.id.activity_top3_hot);
        top3FocusView = (TextView) this.findViewById(R.id.activity_top3_focus);
        timeLayout = (LinearLayout) this.findViewById(R.id.activity_time_ll);
        updateTimeView = (TextView) this.findViewById(R.id.activity_time_update);
        updateNextView = (TextView) this.findViewById(R.id.activity_time_update_next);
    }

    public void setActivityData(ActivitySortResponse sortResponse) {
        // The time row appears only when both the update time and the next update time are
        // non-empty; if either is null or empty the whole row is hidden.
        if(TextUtils.isEmpty(sortResponse.getUpdateTime()) || TextUtils.isEmpty(sortResponse.getNextUpdateTime())) {
            timeLayout.setVisibility(GONE);
        } else {
            updateTimeView.setText(sortResponse.getUpdateTime());
            updateNextView.setText(sortResponse.getNextUpdateTime());
            timeLayout.setVisibility(VISIBLE);
        }
        // A null or empty rank list hides the whole ranking area; otherwise at least slot 1 is
        // filled from index 0.
        if (sortResponse.getRankList() != null && sortResponse.getRankList().size() > 0) {
            rankAllLayout.setVisibility(VISIBLE);
            int size = sortResponse.getRankList().size();
            if(size == 1) {
                top1Layout.setVisibility(VISIBLE);
                // Unused slots become INVISIBLE rather than GONE, so they keep their space and the
                // shown slots stay in place.
                top2Layout.setVisibility(INVISIBLE);
                top3Layout.setVisibility(INVISIBLE);
                setActivityTop1(sortResponse.getRankList().get(0));
            } else if(size == 2) {
                top1Layout.setVisibility(VISIBLE);
                top2Layout.setVisibility(VISIBLE);
                top3Layout.setVisibility(INVISIBLE);
                setActivityTop1(sortResponse.getRankList().get(0));
                setActivityTop2(sortResponse.getRankList().get(1));
            } else if(size == 3) {
                top1Layout.setVisibility(VISIBLE);
                top2Layout.setVisibility(VISIBLE);
                top3Layout.setVisibility(VISIBLE);
                setActivityTop1(sortResponse.getRankList().get(0));
                setActivityTop2(sortResponse.getRankList().get(1));
                setActivityTop3(sortResponse.getRankList().get(2));
            } else {
                // Four or more entries bind exactly like three: only indexes 0 to 2 are shown and
                // the rest of the list is ignored.
                top1Layout.setVisibility(VISIBLE);
                top2Layout.setVisibility(VISIBLE);
                top3Layout.setVisibility(VISIBLE);
                setActivityTop1(sortResponse.getRankList().get(0));
                setActivityTop2(sortResponse.getRankList().get(1));
                setActivityTop3(sortResponse.getRankList().get(2));
            }
        } else {
            rankAllLayout.setVisibility(GONE);
        }
    }

    /**
     * A position of 1 to 3 marks that slot directly without looking at shop. Any other value, for
     * example 0, compares shop's id with the cached items in rank order and marks only the first
     * match; nothing changes when no slot matches. On that path shop must be non-null, and each
     * cached item reached needs a non-null shop id because equals is called on it.
     */
    public void updateFocusState(ActivitySortItem shop, int position) {
        if(position == 1) {
            top1FocusView.setText("已关注");
            top1FocusView.setTextColor(Color.parseColor("#78FFFFFF"));
            top1FocusView.setBackgroundResource(R.drawable.wdb_live_activity_focus3ed_bg);
        } else if(position == 2) {
            top2FocusView.setText("已关注");
            top2FocusView.setTextColor(Color.parseColor("#78FFFFFF"));
            top2FocusView.setBackgroundResource(R.drawable.wdb_live_activity_focus3ed_bg);
        } else if(position == 3) {
            top3FocusView.setText("已关注");
            top3FocusView.setTextColor(Color.parseColor("#78FFFFFF"));
            top3FocusView.setBackgroundResource(R.drawable.wdb_live_activity_focus3ed_bg);
        } else {
            if(top1Item != null && top1Item.getShopId().equals(shop.getShopId())) {
                top1FocusView.setText("已关注");
                top1FocusView.setTextColor(Color.parseColor("#78FFFFFF"));
                top1FocusView.setBackgroundResource(R.drawable.wdb_live_activity_focus3ed_bg);
            } else if(top2Item != null && top2Item.getShopId().equals(shop.getShopId())) {
                top2FocusView.setText("已关注");
                top2FocusView.setTextColor(Color.parseColor("#78FFFFFF"));
                top2FocusView.setBackgroundResource(R.drawable.wdb_live_activity_focus3ed_bg);
            } else if(top3Item != null && top3Item.getShopId().equals(shop.getShopId())) {
                top3FocusView.setText("已关注");
                top3FocusView.setTextColor(Color.parseColor("#78FFFFFF"));
                top3FocusView.setBackgroundResource(R.drawable.wdb_live_activity_focus3ed_bg);
            }
        }
    }

    /**
     * Binds slot 1. It stores the item for updateFocusState, picks the head background from the
     * live state, loads the logo and badge, and sets the name, formatted score and follow button.
     * Both click handlers capture this item and report position 1.
     */
    private void setActivityTop1(ActivitySortItem item) {
        top1Item = item;
        // Live shops get the same head background in every slot; shops that are not live get the
        // background specific to this slot.
        if(item.isLive()) {
            top1HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
        } else {
            top1HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live_top1);
        }
        top1HeadView.load(item.getShopLogo());
        top1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives it, and a null listener just drops the tap.
                if (listener != null) {
                    listener.onItemClick(item, 1);
                }
            }
        });
        // Only live shops load the live-status drawable into the badge view.
        if(item.isLive()) {
            top1LiveView.load(R.drawable.wdb_live_activity_item_live_status);
        } else {
            top1LiveView.load("");
        }
        top1NameView.setText(item.getShopName());
        top1HotView.setText(item.getScoreFormat());
        // Text, color and background all follow isFocus, so rebinding a slot with new data also
        // restores the unfollowed look after an earlier updateFocusState.
        top1FocusView.setText(item.isFocus() ? "已关注":"关注");
        top1FocusView.setTextColor(Color.parseColor(item.isFocus() ?"#78FFFFFF":"#FF3B61"));
        top1FocusView.setBackgroundResource(item.isFocus() ? R.drawable.wdb_live_activity_focus3ed_bg : R.drawable.wdb_live_activity_focus3_bg);
        top1FocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onFocusClick(item, 1);
                }
            }
        });
    }

    /**
     * Same steps as setActivityTop1 for slot 2, with the slot 2 background when not live and
     * position 2 in both callbacks.
     */
    private void setActivityTop2(ActivitySortItem item) {
        top2Item = item;
        if(item.isLive()) {
            top2HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
        } else {
            top2HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live_top2);
        }
        top2HeadView.load(item.getShopLogo());
        top2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, 2);
                }
            }
        });
        if(item.isLive()) {
            top2LiveView.load(R.drawable.wdb_live_activity_item_live_status);
        } else {
            top2LiveView.load("");
        }
        top2NameView.setText(item.getShopName());
        top2HotView.setText(item.getScoreFormat());
        top2FocusView.setText(item.isFocus() ? "已关注":"关注");
        top2FocusView.setTextColor(Color.parseColor(item.isFocus() ?"#78FFFFFF":"#FF3B61"));
        top2FocusView.setBackgroundResource(item.isFocus() ? R.drawable.wdb_live_activity_focus3ed_bg : R.drawable.wdb_live_activity_focus3_bg);
        top2FocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onFocusClick(item, 2);
                }
            }
        });
    }

    /**
     * Same steps as setActivityTop1 for slot 3, with the slot 3 background when not live and
     * position 3 in both callbacks.
     */
    private void setActivityTop3(ActivitySortItem item) {
        top3Item = item;
        if(item.isLive()) {
            top3HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live);
        } else {
            top3HeadLayout.setBackgroundResource(R.drawable.wdb_live_activity_head_bg_live_top3);
        }
        top3HeadView.load(item.getShopLogo());
        top3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, 3);
                }
            }
        });
        if(item.isLive()) {
            top3LiveView.load(R.drawable.wdb_live_activity_item_live_status);
        } else {
            top3LiveView.load("");
        }
        top3NameView.setText(item.getShopName());
        top3HotView.setText(item.getScoreFormat());
        top3FocusView.setText(item.isFocus() ? "已关注":"关注");
        top3FocusView.setTextColor(Color.parseColor(item.isFocus() ?"#78FFFFFF":"#FF3B61"));
        top3FocusView.setBackgroundResource(item.isFocus() ? R.drawable.wdb_live_activity_focus3ed_bg : R.drawable.wdb_live_activity_focus3_bg);
        top3FocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (listener != null) {
                    listener.onFocusClick(item, 3);
                }
            }
        });
    }

    /**
     * One listener shared by all six click handlers, so replacing it also changes where taps on
     * slots that are already bound are delivered.
     */
    private Top3ClickListener listener;
    public void setOnTop3ClickListener(Top3ClickListener listener) {
        this.listener = listener;
    }

    /**
     * position is the rank, 1 to 3, of the tapped slot. onItemClick fires for a tap on the slot's
     * layout and onFocusClick for a tap on its follow button.
     */
    public interface Top3ClickListener {
        void onItemClick(ActivitySortItem item, int position);
        void onFocusClick(ActivitySortItem item, int position);
    }
}
