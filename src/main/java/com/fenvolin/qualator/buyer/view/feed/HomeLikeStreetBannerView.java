/*
 * Shows a vertical block of up to three street entries, each a HomeLikeStreetItemView found in the
 * inflated layout, separated by split lines. setBannerData binds the first three streets of the
 * list. Each one gets a click tag of home_sug_street, with the current page as the row and the
 * slot index as the column. Unused slots are hidden together with the split line tied to them.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.HomeStreetDo;

import java.util.List;

public class HomeLikeStreetBannerView extends LinearLayout {

    private Context context;
    private List<HomeStreetDo> streetList;
    private HomeLikeStreetItemView[] itemViews;
    /**
     * Ids of the three item slots in display order; itemViews is sized to match.
     */
    public static final int[] itemIds = new int[] {
        R.id.wdb_item_one,
        R.id.wdb_item_two,
        R.id.wdb_item_three
    };
    private int page;

    public HomeLikeStreetBannerView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeLikeStreetBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflates with this view as the root, so the item views become children of this layout
        // and can be found by id.
        View.inflate(getContext(), R.layout.wdb_street_banner_itemview,this);
        itemViews = new HomeLikeStreetItemView[3];
        for (int i = 0; i < itemIds.length; i++) {
            itemViews[i] = (HomeLikeStreetItemView)findViewById(itemIds[i]);
        }
        setOrientation(VERTICAL);
    }

    public void setBannerData(List<HomeStreetDo> streetList) {
        // Null or empty input returns early, leaving whatever was bound before on screen.
        if (streetList == null || streetList.isEmpty()) {
            return;
        }
        this.streetList = streetList;
        if (this.streetList.size() > 0) {
            // page is read at this point, so setPage must run before setBannerData for the row
            // value to match. Streets after the third are ignored.
            itemViews[0].bind(context, streetList.get(0), new HomeLikeStreetItemView.StreetClickInfo("home_sug_street",page,0));
            itemViews[0].setVisibility(VISIBLE);
        } else {
            itemViews[0].setVisibility(GONE);
        }
        if (this.streetList.size() > 1) {
            itemViews[1].bind(context, streetList.get(1), new HomeLikeStreetItemView.StreetClickInfo("home_sug_street",page,1));
            itemViews[1].setVisibility(VISIBLE);
            // split_line1 is shown only when there is a second item, and split_line2 only when
            // there is a third.
            findViewById(R.id.split_line1).setVisibility(VISIBLE);
        } else {
            itemViews[1].setVisibility(GONE);
            findViewById(R.id.split_line1).setVisibility(GONE);
        }
        if (this.streetList.size() > 2) {
            itemViews[2].bind(context, streetList.get(2), new HomeLikeStreetItemView.StreetClickInfo("home_sug_street", page, 2));
            itemViews[2].setVisibility(VISIBLE);
            findViewById(R.id.split_line2).setVisibility(VISIBLE);
        } else {
            itemViews[2].setVisibility(GONE);
            findViewById(R.id.split_line2).setVisibility(GONE);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return true;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
