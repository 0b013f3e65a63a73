/*
 * A horizontal tab row of four filters: all, hot, discount and price, where the price tab also
 * cycles a sort direction. A click goes through onClick, which sets the selected states. It then
 * calls setPriceLayoutSelect, which updates sortType and the arrow icons, and
 * notifyCategorySelected, which passes a numeric code and the sort type to the SortChangeListener.
 * sortType is shared by these steps and is DEFAULT whenever a tab other than price is chosen.
 * resetSelection restores the initial all-selected state without notifying the listener.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.shop.R;

public class ShopCategoryHeaderViewV1 extends LinearLayout implements View.OnClickListener {

    private TextView allButton, hotButton, discountButton;
    private View priceLayout;
    private TextView priceText;
    private ImageView sortUpIcon, sortDownIcon;
    /**
     * This is DEFAULT unless the price tab is active; it becomes UP or DOWN only through
     * setPriceLayoutSelect(true).
     */
    private SortType sortType;

    private SortChangeListener categoryCallback;

    public ShopCategoryHeaderViewV1(Context context) {
        this(context, null);
    }

    public ShopCategoryHeaderViewV1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopCategoryHeaderViewV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_shop_category_header_layout, this);
        setOrientation(LinearLayout.HORIZONTAL);
        allButton = findViewById(R.id.category_all);
        hotButton = findViewById(R.id.category_hot);
        discountButton = findViewById(R.id.category_discount);
        priceLayout = findViewById(R.id.category_price_layout);
        priceText = findViewById(R.id.category_price);
        sortUpIcon = findViewById(R.id.sort_up);
        sortDownIcon = findViewById(R.id.sort_down);

        allButton.setOnClickListener(this);
        hotButton.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        allButton.setSelected(true);
        // The view starts in the all-tab state with sortType DEFAULT and both arrows off. No
        // callback can be set yet, so nothing is notified.
        resetSelection();

    }

    public void resetSelection() {
        sortType = SortType.DEFAULT;
        allButton.setSelected(true);
        hotButton.setSelected(false);
        discountButton.setSelected(false);
        priceLayout.setSelected(false);
        setPriceLayoutSelect(false);
    }

    /**
     * When the view or the callback is null, nothing is reported, although onClick has already
     * changed the selection.
     */
    private void notifyCategorySelected(View view) {
        if (view != null && categoryCallback != null) {

            // The price tab passes on the direction just chosen by setPriceLayoutSelect; any other
            // tab reports DEFAULT.
            if (view == priceLayout) {
                categoryCallback.onCategorySelected(categoryCodeOf(view), sortType);
            } else {
                sortType = SortType.DEFAULT;
                categoryCallback.onCategorySelected(categoryCodeOf(view), sortType);
            }

        }
    }

    public SortType getSortType() {
        return sortType;
    }

    /**
     * map the category view to its category code
     *
     * @param view the category view
     * @return the category code
     */
    private int categoryCodeOf(View view) {
        // Codes are all 6, hot 1, discount 7 and price 5; an unknown id falls back to the all
        // tab's code.
        int viewId = view.getId();
        if (viewId == R.id.category_all) {
            return 6;
        }
        if (viewId == R.id.category_hot) {
            return 1;
        }
        if (viewId == R.id.category_discount) {
            return 7;
        }
        if (viewId == R.id.category_price_layout) {
            return 5;
        }
        return 6;//  6 is all category
    }

    public void setCategoryCallback(SortChangeListener categoryCallback) {
        this.categoryCallback = categoryCallback;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.category_all) {
            allButton.setSelected(true);
            hotButton.setSelected(false);
            discountButton.setSelected(false);
            setPriceLayoutSelect(false);
            notifyCategorySelected(allButton);
        } else if (viewId == R.id.category_hot) {
            allButton.setSelected(false);
            hotButton.setSelected(true);
            discountButton.setSelected(false);
            setPriceLayoutSelect(false);
            notifyCategorySelected(hotButton);
        } else if (viewId == R.id.category_discount) {
            allButton.setSelected(false);
            hotButton.setSelected(false);
            discountButton.setSelected(true);
            setPriceLayoutSelect(false);
            notifyCategorySelected(discountButton);

        } else if (viewId == R.id.category_price_layout) {
            allButton.setSelected(false);
            hotButton.setSelected(false);
            discountButton.setSelected(false);
            // Each click on price advances the direction, so repeated clicks alternate UP, DOWN,
            // UP. Coming from another tab, it starts again at UP, because that tab reset sortType
            // to DEFAULT.
            setPriceLayoutSelect(true);
            notifyCategorySelected(priceLayout);
        }
    }

    private void setPriceLayoutSelect(boolean select) {

        // Deselecting clears the direction, so the next selection starts from UP.
        if (!select) {
            sortType = SortType.DEFAULT;
        } else {
            sortType = nextSortType(sortType);
        }

        priceText.setSelected(select);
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
     * The cycle runs DEFAULT to UP, UP to DOWN and DOWN to UP, so DEFAULT is never returned.
     */
    private SortType nextSortType(SortType current) {
        if (current == SortType.DOWN) {
            return SortType.UP;
        } else if (current == SortType.UP) {
            return SortType.DOWN;
        }
        return SortType.UP;
    }

    public enum SortType {
        DEFAULT,
        UP,
        DOWN
    }

    /**
     * Receives the code of the chosen tab together with the current sort type.
     */
    public interface SortChangeListener {

        /**
         * when {@link #sortType} is not DEFAULT, the {@link #categoryCode} must be 5, this is
         * {@link #categoryCodeOf} mapping's feature, map {@link #priceLayout} to Code 5
         *
         * @param categoryCode the category code
         * @param sortType     the sort level
         */
        void onCategorySelected(int categoryCode, SortType sortType);
    }
}
