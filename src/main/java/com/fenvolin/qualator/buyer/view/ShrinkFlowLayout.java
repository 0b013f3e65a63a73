/*
 * Holds a flow layout of text tags that can be collapsed to maxLines rows and expanded again by
 * tapping a touch area; one tag at a time is marked selected. setTags inflates one text view per
 * string, counts the rows they would fill across the screen width, selects the tag equal to the
 * given one, and collapses the block when the rows exceed maxLines. Tag taps go through
 * onItemClicked, which moves the selection and reports it to IconClickListener. Further changes
 * are then blocked until setIconIsClicked(false) resets iconClicked. lineCount is not reset in
 * setTags, so it keeps counting across calls.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.List;

public class ShrinkFlowLayout extends LinearLayout implements
        View.OnClickListener {

    private LayoutInflater inflater;
    private FlowLayout flowLayout;
    private ImageView shrinkIcon;
    private Context context;
    /**
     * Number of rows shown while collapsed.
     */
    private int maxLines;
    private LinearLayout expandLayout;
    private LayoutParams expandedParams;
    private LayoutParams shrunkParams;
    /**
     * Null until shrink or expand runs; a tap while it is null collapses the block.
     */
    private STATE state;
    /**
     * Pixel height of the collapsed block, from measureHeight.
     */
    private int shrinkHeight;
    private TextView[] itemViews;
    /**
     * Index of the selected tag; it stays 0 when no tag matches.
     */
    private int selectedIndex = 0;
    int lineCount = 1;
    /**
     * Once a tap is reported, other tag taps are ignored until setIconIsClicked resets this.
     */
    public boolean iconClicked = false;
    private Logger logger;


    private enum STATE {
        EXPAND, SHRINK,
    }

    public ShrinkFlowLayout(Context context, int maxLines) {
        super(context);
        this.context = context;
        this.maxLines = maxLines;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_shrink_flowlayout, null);
        expandLayout = view.findViewById(R.id.expend_layout);
        flowLayout = view.findViewById(R.id.flowLayout);
        shrinkIcon = view.findViewById(R.id.shrinkIcon);
        // Only this touch area toggles the block; the arrow icon has no listener.
        view.findViewById(R.id.express_touch).setOnClickListener(this);
        addView(view);
        logger = new Logger("comment");
    }

    public void setTags(List<String> list, String tag) {
        // Available width is the screen width minus the flow layout's side padding.
        int screenWidth = AppUtil.getScreenWidth(flowLayout.getContext()) - flowLayout.getPaddingLeft() - flowLayout.getPaddingRight();
        int currentLineWidth = 0;
        int tagPos = 0;
        itemViews = new TextView[list.size()];
        for (int i = 0; i < list.size(); i++) {
            itemViews[i] = (TextView) inflater.inflate(R.layout.view_shrink_texticon, null);
            itemViews[i].setText(list.get(i));
            itemViews[i].setTextColor(Color.parseColor("#FF373C43"));
            itemViews[i].setSelected(false);
            itemViews[i].measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // count the lines the tags take on screen
            if (currentLineWidth == 0) {
                // The first tag of a row adds no spacing.
                currentLineWidth += itemViews[i].getMeasuredWidth();
            } else {
                currentLineWidth += itemViews[i].getMeasuredWidth() + flowLayout.horizontalSpacing;
            }
            // Example: available width 300, spacing 10, tags of 120 each give 120, then 250, then
            // 380, which starts row 2 holding just the third tag.
            if (currentLineWidth > screenWidth) {
                lineCount += 1;
                currentLineWidth = 0;
                currentLineWidth += itemViews[i].getMeasuredWidth();
            }
            // If several tags match, the last one wins; if none match, tag 0 is selected.
            if (list.get(i).equals(tag)) {
                tagPos = selectedIndex = i;
            }
            final int position =  i;
            itemViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while no listener is set.
                    if (listener != null) {
                        onItemClicked(position);
                    }
                }
            });
            flowLayout.addView(itemViews[i]);
        }
        // An empty list selects nothing.
        if (itemViews.length > 0) {
            itemViews[tagPos].setSelected(true);
            itemViews[tagPos].setTextColor(getResources().getColor(R.color.wdb_white));
        }
        // Runs after the children are added because it measures the first tag.
        shrinkHeight = measureHeight(maxLines);
        expandedParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shrunkParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shrinkHeight);
        // Collapses only when the counted rows exceed maxLines; otherwise the arrow is hidden.
        if (lineCount <= maxLines) {
            shrinkIcon.setVisibility(GONE);
        } else {
            shrinkIcon.setVisibility(VISIBLE);
            shrink();
        }

    }

    /**
     * An index beyond the array is ignored; hiding a tag does not change lineCount or the
     * collapsed height.
     */
    public void hideItem(int index) {
        if (itemViews != null && itemViews.length > index) {
            itemViews[index].setVisibility(View.GONE);
        }
    }

    private IconClickListener listener;

    public interface IconClickListener {
        public void iconClick(int position);
    }

    public void setIconItemClick(IconClickListener listener) {
        this.listener = listener;
    }

    /**
     * Example: a first tag 60px tall, maxLines 2 and density 3 give 24 + 120 = 144px; with no
     * children the result is just the 8dp padding.
     */
    public int measureHeight(int maxLines) {
        int height = 0;
        if (flowLayout.getChildAt(0) != null) {
            flowLayout.getChildAt(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            height = flowLayout.getChildAt(0).getMeasuredHeight();
        }
        int tagTopPadding = AppUtil.DensityUtil.dip2px(context, 8);
        return tagTopPadding + maxLines * height;
    }

    private void onItemClicked(int position) {
        // Tapping the tag that is already selected only logs.
        if (!itemViews[position].isSelected()) {
            if (!iconClicked) {
                itemViews[position].setTextColor(getResources()
                        .getColor(R.color.wdb_white));
                itemViews[selectedIndex].setTextColor(Color.parseColor("#373C43"));
                itemViews[position].setSelected(true);
                itemViews[selectedIndex].setSelected(false);
                // The listener is called after the colours and flags swap; the click handler has
                // already checked it is not null.
                listener.iconClick(position);
                selectedIndex = position;
                iconClicked = true;
            }
        } else {
            logger.d("do nothing");
        }
    }

    private void expand() {
        state = STATE.EXPAND;
        shrinkIcon.setImageResource(R.drawable.wdb_comment_arrow_up);
        // Before setTags the params are null and the size is left unchanged.
        if (expandLayout != null && expandedParams != null) {
            expandLayout.setLayoutParams(expandedParams);
        }
    }

    private void shrink() {
        state = STATE.SHRINK;
        shrinkIcon.setImageResource(R.drawable.wdb_comment_arrow_down);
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

    public void setIconIsClicked(boolean isClicked) {
        iconClicked = isClicked;
    }
}
