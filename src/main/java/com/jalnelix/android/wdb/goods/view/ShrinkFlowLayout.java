/*
 * Shows a list of strings as selectable text tags in a FlowLayout and folds the tags to a fixed
 * height when they wrap past maxLines. setItems inflates one TextView per string and measures each
 * one to estimate how many rows the tags need. It highlights the selected tag and builds two
 * layout params for the expand layout: WRAP_CONTENT and a fixed height taken from the first tag.
 * The touch target switches between those two params. Tapping an unselected tag moves the
 * highlight, notifies the listener and sets iconClicked, which blocks further selection until
 * setIconIsClicked(false) is called.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;

import java.util.List;

public class ShrinkFlowLayout extends LinearLayout implements View.OnClickListener{

    private Context context;

    private FlowLayout flowLayout;
    private LinearLayout expandLayout;
    private LinearLayout.LayoutParams expandedParams;
    private LinearLayout.LayoutParams collapsedParams;
    private TextView[] textViews;

    private ImageView shrinkIcon;

    private int maxLines;
    /**
     * Index of the highlighted tag; selectItem reads it to un-highlight the previous tag before
     * storing the new index.
     */
    private int selectedIndex = 0;

    /**
     * Starts at 1 because the first tag always opens a row. setItems raises it each time the
     * running width overflows.
     */
    int lineCount = 1;
    private int collapsedHeight;

    private STATE state;
    private LayoutInflater inflater;

    private OnIconItemClickListener iconItemClickListener;

    /**
     * True after a selection has been reported. While it is set, taps on unselected tags are
     * ignored.
     */
    public boolean iconClicked = false;

    private enum STATE {
        EXPAND,
        SHRINK
    }

    public ShrinkFlowLayout(Context context, int maxLines) {
        super(context);
        this.context = context;
        this.maxLines = maxLines;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wdb_goods_view_shrink_flowlayout, null);
        expandLayout = view.findViewById(R.id.expend_layout);
        flowLayout = view.findViewById(R.id.flowLayout);
        shrinkIcon = view.findViewById(R.id.shrinkIcon);
        view.findViewById(R.id.express_touch).setOnClickListener(this);
        addView(view);
    }

    /**
     * With no match, the first item is selected. With duplicates, the last match wins.
     */
    public void setItems(final List<String> items, String selectedItem) {
        // Usable row width is the screen width minus the flow layout's horizontal padding, so the
        // row estimate assumes the flow layout spans the screen.
        int screenWidth = AppUtil.getScreenWidth(flowLayout.getContext()) -
                flowLayout.getPaddingLeft() - flowLayout.getPaddingRight();
        textViews = new TextView[items.size()];

        int totalWidth = 0;
        int selectedTextViewIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            textViews[i] = (TextView) inflater.inflate(R.layout.wdb_goods_view_shrink_texticon, null);
            textViews[i].setText(items.get(i));
            textViews[i].setTextColor(Color.parseColor("#FF333333"));//默认黑色
            textViews[i].setSelected(false);//默认不被选中
            // Zero specs are UNSPECIFIED, which gives the tag's natural size before it is
            // attached.
            textViews[i].measure(0, 0);
            // Adds spacing before every tag except the first on a row. Example: usable width 300,
            // spacing 10, three tags of 120 give 120, then 250, then 380, which exceeds 300, so
            // lineCount becomes 2 and the new row starts at 120.
            totalWidth += (0 == totalWidth) ? textViews[i].getMeasuredWidth() : (textViews[i].getMeasuredWidth() + flowLayout.horizontalSpacing);
            if (totalWidth > screenWidth) {
                lineCount++;
                totalWidth = textViews[i].getMeasuredWidth();
            }

            // Compares with equals on the list element, so a null element throws here.
            if (items.get(i).equals(selectedItem)) {
                selectedIndex = i;
                selectedTextViewIndex = i;
            }

            final int position = i;
            textViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, tapping a tag changes nothing.
                    if (iconItemClickListener != null) {
                        selectItem(position);
                    }
                }
            });
            flowLayout.addView(textViews[i]);
        }
        // An empty list has no tag to highlight; otherwise index 0 is highlighted when nothing
        // matched.
        if (textViews.length > 0) {
            textViews[selectedTextViewIndex].setSelected(true);
            textViews[selectedTextViewIndex].setTextColor(Color.parseColor("#ffffff"));
        }

        // Must run after the tags are added, because calculateHeight measures the flow layout's
        // first child.
        collapsedHeight = calculateHeight(maxLines);

        expandedParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        collapsedParams = new LayoutParams(LayoutParams.MATCH_PARENT, collapsedHeight);

        // When the tags fit, the expand layout keeps the params from its XML and state stays null.
        if (lineCount <= maxLines) {
            shrinkIcon.setVisibility(GONE);
        } else {
            shrinkIcon.setVisibility(VISIBLE);
            shrink();
        }
    }

    private void clearItems(List<String> items) {

    }

    public void hideItem(int index) {
        // Indices at or beyond the array length are ignored, as is any call made before setItems.
        if (textViews != null && textViews.length > index) {
            textViews[index].setVisibility(GONE);
        }
    }

    public void setIconItemClick(OnIconItemClickListener listener) {
        iconItemClickListener = listener;
    }

    public interface OnIconItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Height is maxLines times the measured height of the first tag plus 8dp. For example, a
     * height of 30px, 2 lines and a density of 3 give 60 + 24 = 84px.
     */
    public int calculateHeight(int maxLines) {
        int height = 0;
        // With no tags the height is 0, so the result is just the 8dp padding.
        if (flowLayout.getChildAt(0) != null) {
                flowLayout.getChildAt(0).measure(0, 0);
                height = flowLayout.getChildAt(0).getMeasuredHeight();
        }
        return (maxLines * height) + AppUtil.DensityUtil.dip2px(context, 8.0F);
    }

    private void selectItem(int index) {
        // Tapping the tag that is already selected does nothing and sends no callback.
        if (!textViews[index].isSelected()) {
            if (iconClicked == true) {
                return;
            }
            //判断index是否与当前一致的，不一致才会触发请求
            textViews[index].setTextColor(Color.parseColor("#ffffff"));
            // Restores the previous tag to dark text. The listener is called before selectedIndex
            // is updated.
            textViews[selectedIndex].setTextColor(Color.parseColor("#333333"));
            textViews[index].setSelected(true);
            textViews[selectedIndex].setSelected(false);
            iconItemClickListener.onItemClick(index);
            selectedIndex = index;
            iconClicked = true;
        }
    }

    private void expand() {
        state = STATE.EXPAND;
        shrinkIcon.setImageResource(R.drawable.wdb_goods_comment_arrow_up);
        if (expandLayout != null && expandedParams != null) {
            expandLayout.setLayoutParams(expandedParams);
        }
    }

    private void shrink() {
        state = STATE.SHRINK;
        shrinkIcon.setImageResource(R.drawable.wdb_goods_comment_arrow_down);
        if (expandLayout != null && collapsedParams != null) {
            expandLayout.setLayoutParams(collapsedParams);
        }
    }

    @Override
    public void onClick(View v) {
        // A null state, as left when the tags fit, takes the else branch, so the first tap
        // collapses.
        if (state == STATE.SHRINK) {
            expand();
        } else {
            shrink();
        }
    }

    public void setIconIsClicked(boolean iconClicked) {
        this.iconClicked = iconClicked;
    }
}
