/*
 * Lays out label chips in wrapping rows and manages a single selection among them. setLabels
 * replaces all children with one TextView per label, written as #name#, plus an optional trailing
 * add button. onMeasure and onLayout place children left to right with 25px gaps, starting a new
 * row when the next child would cross the right padding. Tapping a label toggles it through
 * selectLabel, which recolors chips and reports the chosen id and name, or 0 and an empty name on
 * deselect, to LabelClickListener; the add button calls labelAdd.
 */
package com.jalnelix.expcommunity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;

import java.util.List;

public class LabelLayout extends LinearLayout {
    private List<LabelBean> labels;
    private LabelClickListener listener;
    private LayoutInflater inflater;
    /**
     * Index at which onLayout stops placing children; 0 disables the cutoff.
     */
    private int hiddenIndex;
    /**
     * Parallel to labels, so selectLabel can index both with the same position.
     */
    private TextView[] labelViews;
    private TextView addLabelView;
    /**
     * 99 means no label is selected.
     */
    private int selectedIndex = 99;
    /**
     * Pixel spacing used identically by measure and layout, so both agree on where rows break.
     */
    private int rowSpacing = 25;
    private int columnSpacing = 25;

    public LabelLayout(Context context) {
        super(context);
        init();
    }

    public LabelLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Horizontal orientation matters only when the width is unspecified and measuring falls back
     * to LinearLayout.
     */
    private void init() {
        inflater = LayoutInflater.from(getContext());
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //宽度不受限制时交给父类测量
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int childCount = getChildCount();

        // Available content width; for example a 500px width with 10px padding on each side gives
        // 480.
        int maxRowWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineUsedWidth = 0;
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        //记录所有行的高度
        int totalHeight = 0;

        //调用子View的measure确定他们的大小
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
             //忽略不可见的View的布局
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            //这里给每个View赋予的宽度，但View里面可能嵌套View;也就是说maxRowWidth用于布局每个View(或ViewGroup)的
            child.measure(MeasureSpec.makeMeasureSpec(maxRowWidth, MeasureSpec.AT_MOST), 0);

            //获取内容子View的宽高（width_content）
            final int childWidth = child.getMeasuredWidth();
            // The height spec 0 passed above is UNSPECIFIED, so each child takes its natural
            // height.
            final int childHeight = child.getMeasuredHeight();

            // lineWidth starts at the left padding, so the test compares the child's right edge to
            // paddingLeft plus the content width. With 200px children in the 480 example, the
            // first ends at 210 and the second at 435, both within 490, but the third would end at
            // 660 and wraps. A child is measured at most 480 wide, so it always fits alone on a
            // row.
            lineUsedWidth = lineWidth + childWidth;
            if (lineUsedWidth > maxRowWidth+ getPaddingLeft()) {//另起一行
                totalHeight = totalHeight + rowSpacing + lineHeight;
                lineWidth = getPaddingLeft();
                lineHeight = 0;
            }
            // Column spacing is reserved ahead of the next child on the same row, never after the
            // last one.
            lineWidth = lineWidth + childWidth + columnSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Row heights plus one rowSpacing between consecutive rows plus vertical padding; with no
        // visible children only the padding remains.
        totalHeight = totalHeight + lineHeight + getPaddingTop() + getPaddingBottom();
        //宽度需要加上PaddingLeft和PaddingRight
        maxRowWidth = maxRowWidth + getPaddingLeft() + getPaddingRight();
        // Width is always the full spec size, even when the rows are narrower.
        setMeasuredDimension(maxRowWidth, totalHeight);

    }

    /**
     * 对子View进行定位
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Row breaks repeat the measure rule, so children land on the rows onMeasure counted for
        // the same width.
        int maxRowWidth = r - l - getPaddingLeft() - getPaddingRight();//子View的摆放宽度最大处
        int lineUsedWidth;
        int lineWidth = getPaddingLeft();
        int lineHeight = 0;
        int childLeft;
        int childTop = getPaddingTop();


        for (int index = 0; index < childCount; index++) {
            //从hiddenIndex开始不再摆放
            if(hiddenIndex !=0 && index == hiddenIndex){
                break;
            }

            View child = getChildAt(index);
            //忽略不可见的View的布局
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            //获取内容子View的宽高（width_content）
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            lineUsedWidth = lineWidth + childWidth;
            if (lineUsedWidth > maxRowWidth + getPaddingLeft()) {//另起一行
                childTop = childTop + rowSpacing + lineHeight;
                lineWidth =getPaddingLeft();
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);

            // lineWidth already includes this child, so subtracting its width gives the left edge:
            // with 10px padding the first chip on a row starts at 10 and the next 200px chip at
            // 235.
            childLeft = lineWidth - childWidth;
            int childRight = childLeft + childWidth;
            int childBottom = childTop + childHeight;
            lineWidth += columnSpacing;
            child.layout(childLeft,childTop,childRight,childBottom);

        }
    }

    /**
     * Rebuilds every child; with no labels only the optional add button is added.
     */
    public void setLabels(List<LabelBean> labels, boolean showAdd) {

        removeAllViews();
        if (labels == null || labels.isEmpty()) {
        } else {
            this.labels = labels;
            labelViews = new TextView[labels.size()];
            // A new list starts with nothing selected.
            selectedIndex = 99;
            for (int i = 0; i < labels.size(); i++) {
                labelViews[i] = (TextView) inflater.inflate(R.layout.view_label_texticon , null);
                labelViews[i].setText("#" + labels.get(i).name + "#");
                labelViews[i].setTextColor(Color.parseColor("#666666"));
                labelViews[i].setSelected(false);
                final int index = i;
                labelViews[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored until a listener is set, so the selection never changes
                        // without being reported.
                        if (listener != null) {
                            selectLabel(index);
                        }
                    }
                });
                addView(labelViews[i]);
            }
        }
        // Added last, so the add button always follows the labels in the flow.
        if (showAdd) {
            addLabelView = (TextView) inflater.inflate(R.layout.view_label_texticon, null);
            addLabelView.setTextColor(Color.parseColor("#999999"));
            addLabelView.setText("+ 新建分类");
            addLabelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.labelAdd();
                    }
                }
            });
            addView(addLabelView);
        }
    }

    /**
     * Tapping an unselected label deselects the previous one and reports the new one; tapping the
     * selected one clears it and reports 0 and an empty name. Tapping label 1, then label 3, then
     * label 3 again reports label 1, then label 3 with label 1 turned grey, then 0 and "".
     */
    private void selectLabel(int i) {
        if (!labelViews[i].isSelected()) {
            if (selectedIndex != 99) {
                labelViews[selectedIndex].setTextColor(Color.parseColor("#666666"));
                labelViews[selectedIndex].setSelected(false);

            }
            selectedIndex = i;
            // White text marks the selected chip; unselected chips use the grey also set in
            // setLabels.
            labelViews[selectedIndex].setTextColor(Color.parseColor("#ffffff"));
            labelViews[selectedIndex].setSelected(true);
            listener.labelCheck(labels.get(selectedIndex).id,labels.get(selectedIndex).name);
        } else {
            labelViews[i].setTextColor(Color.parseColor("#666666"));
            labelViews[i].setSelected(false);
            listener.labelCheck(0, "");
        }
    }

    public void setLabelClickListener(LabelClickListener listener) {
        this.listener = listener;
    }

    /**
     * labelCheck receives id 0 and an empty name when the selection is cleared.
     */
    public interface LabelClickListener {
        void labelCheck(long id, String label);

        void labelAdd();
    }

}
