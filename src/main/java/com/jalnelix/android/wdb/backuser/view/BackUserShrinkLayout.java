/*
 * Shows a strip of selectable tags that can collapse to a set number of rows. setTags adds one
 * text view per tag to a FlowLayout and selects the first one. A global-layout listener then
 * compares the content height with maxLines rows; when the content is taller, it shows the toggle
 * icon and collapses the layout. Tapping the touch area switches between the expanded and
 * collapsed states by swapping the layout params of the container. A tag tap moves the single
 * selection, tracked by selectedIndex, and notifies the registered listener.
 */
package com.jalnelix.android.wdb.backuser.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.FlowLayout;

import java.util.List;

import melrelor.share.ActivityFinder;

public class BackUserShrinkLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private int maxLines;
    private FlowLayout flowLayout;
    private OnTagClickListener clickListener;
    private LinearLayout expandLayout;
    private ImageView shrinkIcon;
    /**
     * Holds the height of maxLines rows plus 10dp. shrunkParams uses it as the collapsed height.
     */
    private int expandedHeight;
    private LayoutParams expandedParams;
    private LayoutParams shrunkParams;
    /**
     * Starts at 0 to match setTags, which marks the first tag as selected.
     */
    private int selectedIndex = 0;
    private List<ListSayingResponse.Tag> tags;
    /**
     * Null until the first shrink or expand. onClick treats null like EXPAND, so the first toggle
     * collapses the strip.
     */
    private STATE state;

    private enum STATE {
        EXPAND, SHRINK
    }

    private LayoutInflater inflater;
    private TextView[] tagViews;

    public interface OnTagClickListener {
        void onTagClick(int index);
    }

    private Logger logger;

    public BackUserShrinkLayout(Context context, int maxLines) {
        super(context);
        this.context = context;
        this.maxLines = maxLines;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent and then added as the only child of this layout.
        View parent = inflater.inflate(R.layout.wdb_backuser_view_shrink_flowlayout, null);
        expandLayout = parent.findViewById(R.id.expend_layout);
        flowLayout = parent.findViewById(R.id.flowLayout);
        shrinkIcon = parent.findViewById(R.id.shrinkIcon);
        parent.findViewById(R.id.express_touch).setOnClickListener(this);
        addView(parent);
        logger = new Logger("comment");
    }

    public void setTags(List<ListSayingResponse.Tag> tags) {
        this.tags = tags;
        // tags must hold at least one entry, because the first view is selected after the loop.
        tagViews = new TextView[tags.size()];

        for (int i = 0; i < tags.size(); i++) {
            tagViews[i] = (TextView) inflater.inflate(R.layout.wdb_backuser_view_shrink_texticon, null);
            // The label is the tag name, a space, and the count as formatted by
            // ActivityFinder.formatCount.
            tagViews[i].setText(tags.get(i).tagName + " " + ActivityFinder.formatCount(tags.get(i).sayingNum));
            tagViews[i].setTextColor(Color.parseColor("#666666"));
            tagViews[i].setSelected(false);
            final int index = i;
            tagViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap changes the selection only while a listener is registered, because
                    // selectTag calls the listener without a null check.
                    if (clickListener != null) {
                        selectTag(index);
                    }
                }
            });
            flowLayout.addView(tagViews[index]);
        }
        tagViews[0].setSelected(true);
        tagViews[0].setTextColor(Color.WHITE);
        // The params depend on measured child heights, so they are built only after layout. While
        // the content fits, the listener is not removed and the check runs again on later layouts.
        flowLayout.getViewTreeObserver()
                  .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                      @Override
                      public void onGlobalLayout() {
                          expandedHeight = computeHeight(maxLines);
                          expandedParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                          shrunkParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandedHeight);
                          // For example, with maxLines 2, a child height of 40 px and 10dp equal
                          // to 30 px, the limit is 110 px. A 150 px container shows the icon and
                          // collapses to 110 px.
                          if (expandLayout.getHeight() <= expandedHeight) {
                              shrinkIcon.setVisibility(GONE);
                          } else {
                              getViewTreeObserver().removeGlobalOnLayoutListener(this);
                              shrinkIcon.setVisibility(VISIBLE);
                              shrink();
                          }
                      }
                  });
    }

    /**
     * Does nothing before setTags, or when the index is not below the tag count.
     */
    public void hideTag(int index) {
        if (tagViews != null && tagViews.length > index) {
            tagViews[index].setVisibility(GONE);
        }
    }

    public int computeHeight(int lines) {
        return lines * flowLayout.getChildHeight() + AppUtil.DensityUtil.dip2px(context, 10);
    }

    /**
     * A tap on the tag that is already selected does nothing. Otherwise the colors and selected
     * flags are swapped between the old and new tag, and the listener is told before selectedIndex
     * moves.
     */
    private void selectTag(int index) {
        if (!tagViews[index].isSelected()) {
            tagViews[index].setTextColor(Color.WHITE);
            tagViews[selectedIndex].setTextColor(Color.parseColor("#666666"));
            tagViews[index].setSelected(true);
            tagViews[selectedIndex].setSelected(false);
            clickListener.onTagClick(index);
            selectedIndex = index;
        } else {
            logger.v("do nothing");
        }
    }

    /**
     * Params stay null until the first layout check. Until then, toggling only changes the state
     * and the icon.
     */
    private void expand() {
        state = STATE.EXPAND;
        shrinkIcon.setImageResource(R.drawable.wdb_backuser_comment_arrow_up);
        if (expandLayout != null && expandedParams != null) {
            expandLayout.setLayoutParams(expandedParams);
        }
    }

    private void shrink() {
        state = STATE.SHRINK;
        shrinkIcon.setImageResource(R.drawable.wdb_backuser_comment_arrow_down);
        if (expandLayout != null && shrunkParams != null) {
            expandLayout.setLayoutParams(shrunkParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (state == STATE.SHRINK) {
            expand();
        } else {
            shrink();
        }
    }

    /**
     * Call only after setTags, because tagViews is read without a null check. An index out of
     * range skips the text update but still invalidates the view.
     */
    public void updateTagText(int index, int newText) {
        if (index >= 0 && index < tagViews.length) {
            tagViews[index].setText(tags.get(index).tagName + " " + ActivityFinder.formatCount(newText));
        }
        this.invalidate();
    }

    public void setIconItemClick(OnTagClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
