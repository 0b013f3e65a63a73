/*
 * Horizontal filter bar with four tabs (all, sales, new, price) that tracks which tab is selected
 * and a price sort direction, and reports each tab click to a listener and as a click event. A
 * click enters onClick, which sets the selected states, then setPriceLayoutSelect advances or
 * clears the shared sortType. Only after that does notifyCategory turn the clicked view into a
 * TAB_ constant and the sort into SORT_UP, SORT_DOWN or null. Repeated clicks on the price area
 * alternate UP and DOWN, and any other tab resets the sort to DEFAULT.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.shop.R;

import java.util.HashMap;

/**
 * 二级店铺的header view
 *
 */

public class ShopSecondLevelCategoryHeaderView extends LinearLayout implements View.OnClickListener {

    //标签
    public static final int TAB_ALL = 1; //全部
    public static final int TAB_SALE = 2; //销量
    public static final int TAB_NEW = 3; //新品
    public static final int TAB_PRICE = 4; //价格

    //价格排序
    public static final int SORT_UP = 1;
    /**
     * Sent as the sort argument of onCategoryChanged; an unsorted state is sent as null rather
     * than as a third constant.
     */
    public static final int SORT_DOWN = 0;

    private TextView allTab;
    private TextView saleTab;
    private TextView newTab;
    private TextView priceTab;
    private View priceLayout;
    private ImageView sortUpIcon;
    private ImageView sortDownIcon;
    /**
     * Current price sort direction; it is DEFAULT whenever a tab other than price is selected, and
     * onClick reads it after notifyCategory to choose the event parameter.
     */
    private SortType sortType;
    /**
     * Optional; while null, clicks still update selection and send click events, but no listener
     * is told.
     */
    private CategoryChangeListener categoryCallback;

    public ShopSecondLevelCategoryHeaderView(Context context) {
        this(context, null);
    }

    public ShopSecondLevelCategoryHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopSecondLevelCategoryHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in every constructor chain, so the view fields are set before any click or public
        // call reaches them.
        initViews();
    }

    private void initViews() {
        // Inflates the filter layout into this view itself, so the ids below are looked up among
        // its own children.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_second_level_filter_layout, this);

        setOrientation(LinearLayout.HORIZONTAL);

        allTab = findViewById(R.id.category_all);
        saleTab = findViewById(R.id.category_sale);
        newTab = findViewById(R.id.category_new);
        priceLayout = findViewById(R.id.category_price_layout);
        priceTab = findViewById(R.id.category_price);
        sortUpIcon = findViewById(R.id.sort_up);
        sortDownIcon = findViewById(R.id.sort_down);

        allTab.setOnClickListener(this);
        saleTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        // The click listener is set on the price container, not on priceTab, so onClick and
        // categoryIdOf match category_price_layout.
        priceLayout.setOnClickListener(this);

        //全部选项默认选中
        allTab.setSelected(true);

        resetSelection();
    }

    /**
     * Returns to the starting state with the all tab selected and sort DEFAULT; it clears
     * priceLayout's selected flag but leaves priceTab and the arrow icons as they are, which
     * selectAllTab does update.
     */
    public void resetSelection() {
        sortType = SortType.DEFAULT;
        allTab.setSelected(true);
        saleTab.setSelected(false);
        newTab.setSelected(false);
        priceLayout.setSelected(false);
    }

    private void notifyCategory(View view) {
        if (view != null && categoryCallback != null) {
            if (view == priceLayout) {
                categoryCallback.onCategoryChanged(categoryIdOf(view), toSortParam(sortType));
            } else {
                // Any tab other than price forces the sort back to DEFAULT, so the listener gets
                // null; for price it gets the direction setPriceLayoutSelect already advanced.
                sortType = SortType.DEFAULT; //排序重置
                categoryCallback.onCategoryChanged(categoryIdOf(view), toSortParam(sortType));
            }
        }
    }

    /**
     * Maps DEFAULT or null to null, UP to 1 and DOWN to 0.
     */
    public Integer toSortParam(SortType type) {
        if (type == SortType.DEFAULT) {
            return null;
        } else if (type == SortType.UP) {
            return SORT_UP;
        } else if (type == SortType.DOWN) {
            return SORT_DOWN;
        }
        return null;
    }

    /**
     * Translates a view id into a TAB_ constant; an id not listed falls back to TAB_ALL.
     */
    private int categoryIdOf(View view) {
        int id = view.getId();
        if (id == R.id.category_all) {
            return TAB_ALL;
        } else if (id == R.id.category_sale) {
            return TAB_SALE;
        } else if (id == R.id.category_new) {
            return TAB_NEW;
        } else if (id == R.id.category_price_layout) {
            return TAB_PRICE;
        } else {
            return TAB_ALL;
        }
    }

    public void setCategoryCallback(CategoryChangeListener categoryCallback) {
        this.categoryCallback = categoryCallback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.category_all) {
            allTab.setSelected(true);
            saleTab.setSelected(false);
            newTab.setSelected(false);
            setPriceLayoutSelect(false);
            notifyCategory(allTab);
            //提交一次点击，参数为全部
            WDUT.commitClickEvent("tab_all");
        } else if (id == R.id.category_sale) {
            allTab.setSelected(false);
            saleTab.setSelected(true);
            newTab.setSelected(false);
            setPriceLayoutSelect(false);
            notifyCategory(saleTab);
            //提交一次点击，参数为销量
            WDUT.commitClickEvent("tab_hot");
        } else if (id == R.id.category_new) {
            allTab.setSelected(false);
            saleTab.setSelected(false);
            newTab.setSelected(true);
            setPriceLayoutSelect(false);
            notifyCategory(newTab);
            //提交一次点击，参数为新品
            WDUT.commitClickEvent("tab_new");
        } else if (id == R.id.category_price_layout) {
            allTab.setSelected(false);
            saleTab.setSelected(false);
            newTab.setSelected(false);
            // This must run before notifyCategory so the listener sees the new direction: a first
            // price click goes DEFAULT to UP and sends (4, 1), and a second sends (4, 0).
            setPriceLayoutSelect(true);
            notifyCategory(priceLayout);
            // No event is sent for DEFAULT, which cannot occur here because nextSortType only
            // returns UP or DOWN.
            if (sortType == SortType.UP) {
                //提交一次点击 参数为价格升序
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "asc");
                WDUT.commitClickEvent("tab_price", params);
            } else if (sortType == SortType.DOWN) {
                //提交一次点击 参数为价格降序
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "desc");
                WDUT.commitClickEvent("tab_price", params);
            }
        }
    }

    /**
     * false resets the sort to DEFAULT and true advances it; the label and at most one arrow icon
     * are then highlighted to match.
     */
    private void setPriceLayoutSelect(boolean selected) {
        if (!selected) {
            sortType = SortType.DEFAULT;
        } else {
            sortType = nextSortType(sortType);
        }

        priceTab.setSelected(selected);

        if (sortType == SortType.UP) {
            sortUpIcon.setSelected(true);
            sortDownIcon.setSelected(false);
        } else if (sortType == SortType.DOWN) {
            sortUpIcon.setSelected(false);
            sortDownIcon.setSelected(true);
        } else {
            sortUpIcon.setSelected(false);
            sortDownIcon.setSelected(false);
        }
    }

    /**
     * Toggles between UP and DOWN; from DEFAULT, as on the first price click after another tab, it
     * starts at UP.
     */
    private SortType nextSortType(SortType sortType) {
        if (sortType == SortType.DOWN) {
            return SortType.UP;
        } else if (sortType == SortType.UP) {
            return SortType.DOWN;
        } else {
            return SortType.UP;
        }
    }

    /**
     * Selects the all tab and clears the price state without calling notifyCategory or sending a
     * click event, so the listener is not told.
     */
    public void selectAllTab() {
        //全部选项默认选中
        allTab.setSelected(true);
        saleTab.setSelected(false);
        newTab.setSelected(false);
        setPriceLayoutSelect(false);
    }

    public interface CategoryChangeListener {

        /**
         * id is one of the TAB_ constants; sort is SORT_UP, SORT_DOWN, or null when unsorted.
         */
        void onCategoryChanged(int id, Integer sort);

    }

    public enum SortType {
        DEFAULT, UP, DOWN
    }
}
