/*
 * Shows up to four items of a section in five prebuilt cells whose visibility and width depend on
 * the item count, and can swap the whole content for a single "more" entry. computeLayoutSizes
 * inflates the container layout into this view, keeps references to the five cells and derives a
 * square cell size. renderSection hides cells two to five, then maps each item index to a cell and
 * sizes it through bindCell. collapse replaces the children with another layout and sets
 * needsReset, so the next renderSection rebuilds the cells before binding.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class FindNearbyView extends FindBaseView {

    FindNearbyListener listener;

    private View cellOne;
    private View cellTwo;
    private View cellThree;
    private View cellFour;
    private View cellFive;

    /**
     * Set by collapse: the cells have been removed and must be inflated again before the next
     * bind.
     */
    private boolean needsReset;
    private int itemWidth;
    private int itemSpacing;

    public FindNearbyView(Context context, FindNearbyListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void computeLayoutSizes() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_find_nearby_container, this);
        cellOne = findViewById(R.id.container_one);
        cellTwo = findViewById(R.id.container_two);
        cellThree = findViewById(R.id.container_three);
        cellFour = findViewById(R.id.container_four);
        cellFive = findViewById(R.id.container_five);

        int screenWidth = AppUtil.getScreenWidth(getContext());
        int totalPadding = getResources().getDimensionPixelSize(R.dimen.padding) * 2;
        itemSpacing = getResources().getDimensionPixelSize(2131099685);
        // Three squares and two gaps across the screen, using the padding dimension rather than
        // horizontalPadding.
        itemWidth = (screenWidth - totalPadding - itemSpacing * 2) / 3;
    }

    @Override
    protected void renderSection(FindSection section) {
        // After collapse, the cell fields still point to removed views, so the container is
        // inflated again and the fields are reassigned before use.
        if(needsReset) {
            this.removeAllViews();
            this.computeLayoutSizes();
            needsReset = false;
        }

        // cellOne is not hidden here, so an empty section leaves it showing its previous content.
        cellTwo.setVisibility(GONE);
        cellThree.setVisibility(GONE);
        cellFour.setVisibility(GONE);
        cellFive.setVisibility(GONE);

        int itemCount = section.items.size();
        for (int i = 0; i < itemCount; i++) {
            View itemView = null;
            // Index 1 goes to cellTwo only when there are exactly two items, otherwise to
            // cellThree. Indices 4 and above get no cell.
            switch (i) {
                case 0:
                    itemView = cellOne;
                    break;
                case 1:
                    if(itemCount == 2) {
                        itemView = cellTwo;
                    } else {
                        itemView = cellThree;
                    }
                    break;
                case 2:
                    itemView = cellFour;
                    break;
                case 3:
                    itemView = cellFive;
                    break;
            }
            if(itemView != null && i < 4) {
                bindCell(i, itemView, section);
            }
        }
    }

    /**
     * Binds one item to a cell. The first item gets a larger title and its own subtitle when
     * present; all other cases show the zhangfu string formatted with the item's detail. The cell
     * starts as an itemWidth square and is widened by the item count.
     */
    private void bindCell(int position, View cellView, FindSection section) {
        final FindItem item = (FindItem) section.items.get(position);
        cellView.setVisibility(VISIBLE);
        cellView.setOnClickListener(new NearbyItemClickListener(this, item));
        TextView titleView = cellView.findViewById(2131296463);
        TextView subtitleView = cellView.findViewById(2131296768);
        SimpleDraweeView image = cellView.findViewById(2131296462);
        titleView.setText(item.title);
        if(position == 0) {
            titleView.setTextSize(20);
        } else {
            titleView.setTextSize(18);
        }
        if(position == 0 && !TextUtils.isEmpty(item.subtitle)) {
            subtitleView.setText(item.subtitle);
        } else {
            subtitleView.setText(getResources().getString(R.string.zhangfu, item.detail));
        }

        //动态设置布局宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cellView.getLayoutParams();
        // Falls back to new params if the cell has none.
        if(params == null) {
            params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        } else {
            params.width = itemWidth;
            params.height = itemWidth;
        }

        int itemCount = section.items.size();
        // The first cell spans all three columns for 1 item or 3 or more, and two columns for 2
        // items. The second item of three also spans two. Example with itemWidth 330 and gap 15:
        // full width 1020, double 675. For 2 items that gives 675 plus a 330 cellTwo; for 3 items,
        // 1020, then 675, then 330.
        if((position == 0 && (itemCount == 1 || itemCount > 2))) {
            params.width = itemWidth * 3 + itemSpacing * 2;
        } else if ((position == 0 && itemCount == 2) || (position == 1 && itemCount == 3)) {
            params.width = itemWidth * 2 + itemSpacing;
        }
        cellView.setLayoutParams(params);

        // Ratio is height over width, e.g. 330 / 1020 ≈ 0.32 for a full-width cell.
        ImageFetcher.load(image, item.imageUrl, (float) params.height / params.width);
    }

    @Override
    protected void collapse() {
        // Setting the flag makes the next renderSection rebuild the cells. The bg_divider
        // background set below is not reset by renderSection.
        needsReset = true;
        this.removeAllViews();

        LayoutInflater.from(getContext()).inflate(R.layout.view_find_nearby_more, this);
        this.setBackgroundColor(getResources().getColor(R.color.bg_divider));

        View divider = findViewById(2131296426);
        divider.setVisibility(VISIBLE);

        TextView titleView = findViewById(2131296769);
        titleView.setText(R.string.find_nearby_more);

        View container = findViewById(R.id.view_container);
        container.setOnClickListener(new NearbyMoreClickListener(this));
    }

}
