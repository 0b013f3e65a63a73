/*
 * Draws a five-tab bar with an underline under the selected tab, plus a recommend button layout
 * that can be hidden. The constructors inflate the layout and route every tab's clicks to this
 * view's onClick. A click first passes the tab index (0 to 4) to the OnTabSelectListener, then
 * restyles the bar through setSelect, then logs a click event through WDUT.commitClickEvent.
 * setSelect keeps the last index in selectedIndex and skips a repeat of it. Calling setSelect from
 * outside restyles the bar without notifying the listener.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

public class GoodsDetailNavigator extends FrameLayout implements View.OnClickListener {

    /**
     * tabItem, tabShop, tabComment, tabDetail and tabSuggest are the labels tv_1 to tv_5, which
     * setSelect and onClick treat as indexes 0 to 4.
     */
    TextView tabItem;
    TextView tabShop;
    TextView tabComment;
    TextView tabDetail;
    /**
     * The underlines line_1 to line_5 follow the same index order. For indexes 0 to 4, setSelect
     * leaves exactly one of them visible.
     */
    private View tabLine1;
    private View tabLine2;
    private View tabLine3;
    private View tabLine4;
    private View tabLine5;
    TextView tabSuggest;
    /**
     * -1 means setSelect has not styled the bar yet, so the first call with a real index always
     * runs.
     */
    private int selectedIndex = -1;
    /**
     * May stay null. onClick checks it before each call.
     */
    private OnTabSelectListener tabSelectListener;
    /**
     * Found in the inflated layout. Only hideRecommendBtn uses it.
     */
    private RelativeLayout recommendBtnLayout;


    public GoodsDetailNavigator(Context context) {
        super(context);
        initView();
    }

    public GoodsDetailNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GoodsDetailNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GoodsDetailNavigator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // With attachToRoot set to true, the inflated layout becomes a child of this FrameLayout,
        // which lets the findViewById calls below reach its views.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goodsdetail_navigator, this, true);
        tabLine1 = findViewById(R.id.line_1);
        tabLine2 = findViewById(R.id.line_2);
        tabLine3 = findViewById(R.id.line_3);
        tabLine4 = findViewById(R.id.line_4);
        tabLine5 = findViewById(R.id.line_5);
        tabItem = findViewById(R.id.tv_1);
        tabShop = findViewById(R.id.tv_2);
        tabComment = findViewById(R.id.tv_3);
        tabDetail = findViewById(R.id.tv_4);
        tabSuggest = findViewById(R.id.tv_5);
        // All five tabs share this view's onClick, which tells them apart by view id.
        tabItem.setOnClickListener(this);
        tabShop.setOnClickListener(this);
        tabComment.setOnClickListener(this);
        tabDetail.setOnClickListener(this);
        tabSuggest.setOnClickListener(this);
        // At start only the first underline shows. Typefaces and colours stay as the layout sets
        // them, and selectedIndex stays -1, so a later setSelect(0) still applies the full
        // selected style.
        tabLine1.setVisibility(VISIBLE);
        tabLine2.setVisibility(GONE);
        tabLine3.setVisibility(GONE);
        tabLine4.setVisibility(GONE);
        tabLine5.setVisibility(GONE);
        recommendBtnLayout = findViewById(R.id.rl_recommend_btn);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * Restyles the bar for one tab index. Each case sets all five labels and all five underlines,
     * so the result does not depend on which tab was selected before.
     */
    public void setSelect(int index) {
        // Selecting the tab already shown does nothing. An index outside 0 to 4 is still stored
        // but matches no case, so every view keeps its last style.
        if (selectedIndex != -1 && selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        switch (index) {
            // Every case follows the same pattern. The chosen tab gets its underline, DEFAULT_BOLD
            // and colour 0xff333333. The other four get no underline, DEFAULT and colour
            // 0xff999999.
            case 0:
                tabLine1.setVisibility(VISIBLE);
                tabLine2.setVisibility(GONE);
                tabLine3.setVisibility(GONE);
                tabLine4.setVisibility(GONE);
                tabLine5.setVisibility(GONE);
                tabItem.setTypeface(Typeface.DEFAULT_BOLD);
                tabShop.setTypeface(Typeface.DEFAULT);
                tabComment.setTypeface(Typeface.DEFAULT);
                tabDetail.setTypeface(Typeface.DEFAULT);
                tabSuggest.setTypeface(Typeface.DEFAULT);
                tabItem.setTextColor(0xff333333);
                tabShop.setTextColor(0xff999999);
                tabComment.setTextColor(0xff999999);
                tabDetail.setTextColor(0xff999999);
                tabSuggest.setTextColor(0xff999999);
                break;
            case 1:
                tabLine1.setVisibility(GONE);
                tabLine2.setVisibility(VISIBLE);
                tabLine3.setVisibility(GONE);
                tabLine4.setVisibility(GONE);
                tabLine5.setVisibility(GONE);
                tabItem.setTypeface(Typeface.DEFAULT);
                tabShop.setTypeface(Typeface.DEFAULT_BOLD);
                tabComment.setTypeface(Typeface.DEFAULT);
                tabDetail.setTypeface(Typeface.DEFAULT);
                tabSuggest.setTypeface(Typeface.DEFAULT);
                tabItem.setTextColor(0xff999999);
                tabShop.setTextColor(0xff333333);
                tabComment.setTextColor(0xff999999);
                tabDetail.setTextColor(0xff999999);
                tabSuggest.setTextColor(0xff999999);
                break;
            case 2:
                tabLine1.setVisibility(GONE);
                tabLine2.setVisibility(GONE);
                tabLine3.setVisibility(VISIBLE);
                tabLine4.setVisibility(GONE);
                tabLine5.setVisibility(GONE);
                tabItem.setTypeface(Typeface.DEFAULT);
                tabShop.setTypeface(Typeface.DEFAULT);
                tabComment.setTypeface(Typeface.DEFAULT_BOLD);
                tabDetail.setTypeface(Typeface.DEFAULT);
                tabSuggest.setTypeface(Typeface.DEFAULT);
                tabItem.setTextColor(0xff999999);
                tabShop.setTextColor(0xff999999);
                tabComment.setTextColor(0xff333333);
                tabDetail.setTextColor(0xff999999);
                tabSuggest.setTextColor(0xff999999);
                break;
            case 3:
                tabLine1.setVisibility(GONE);
                tabLine2.setVisibility(GONE);
                tabLine3.setVisibility(GONE);
                tabLine4.setVisibility(VISIBLE);
                tabLine5.setVisibility(GONE);
                tabItem.setTypeface(Typeface.DEFAULT);
                tabShop.setTypeface(Typeface.DEFAULT);
                tabComment.setTypeface(Typeface.DEFAULT);
                tabDetail.setTypeface(Typeface.DEFAULT_BOLD);
                tabSuggest.setTypeface(Typeface.DEFAULT);
                tabItem.setTextColor(0xff999999);
                tabShop.setTextColor(0xff999999);
                tabComment.setTextColor(0xff999999);
                tabDetail.setTextColor(0xff333333);
                tabSuggest.setTextColor(0xff999999);
                break;
            case 4:
                tabLine1.setVisibility(GONE);
                tabLine2.setVisibility(GONE);
                tabLine3.setVisibility(GONE);
                tabLine4.setVisibility(GONE);
                tabLine5.setVisibility(VISIBLE);
                tabItem.setTypeface(Typeface.DEFAULT);
                tabShop.setTypeface(Typeface.DEFAULT);
                tabComment.setTypeface(Typeface.DEFAULT);
                tabDetail.setTypeface(Typeface.DEFAULT);
                tabSuggest.setTypeface(Typeface.DEFAULT_BOLD);
                tabItem.setTextColor(0xff999999);
                tabShop.setTextColor(0xff999999);
                tabComment.setTextColor(0xff999999);
                tabDetail.setTextColor(0xff999999);
                tabSuggest.setTextColor(0xff333333);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab runs in this order: listener, then setSelect, then the click event. A click on
        // the tab already selected still reaches the listener and is still logged, because only
        // setSelect checks for repeats.
        switch (v.getId()) {
            case R.id.tv_1:
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(0);
                }
                setSelect(0);
                WDUT.commitClickEvent("item_tab_item");
                break;
            case R.id.tv_2:
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(1);
                }
                setSelect(1);
                WDUT.commitClickEvent("item_tab_shop");
                break;
            case R.id.tv_3:
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(2);
                }
                setSelect(2);
                WDUT.commitClickEvent("item_tab_comment");
                break;
            case R.id.tv_4:
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(3);
                }
                setSelect(3);
                WDUT.commitClickEvent("item_tab_detail");
                break;
            case R.id.tv_5:
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(4);
                }
                setSelect(4);
                WDUT.commitClickEvent("item_tab_sug");
                break;
        }
    }

    /**
     * Receives the clicked tab index (0 to 4 in the order tv_1 to tv_5) before the bar has been
     * restyled.
     */
    public interface OnTabSelectListener {
        void onTabSelect(int position);
    }

    /**
     * GONE also removes the button layout's space from the bar.
     */
    public void hideRecommendBtn() {
        recommendBtnLayout.setVisibility(GONE);
    }
}
