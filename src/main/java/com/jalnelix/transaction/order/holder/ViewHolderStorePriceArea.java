/*
 * Shows a horizontally scrolling list of VCardActivityInfo entries over a fixed background image.
 * The constructor creates the RecyclerView layout, its StorePriceAdapter and the background once.
 * bindPriceArea then swaps in new data, sets the list height from the entry count and scrolls back
 * to the first entry.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.adapter.StorePriceAdapter;
import com.jalnelix.transaction.vap.buy.model.VCardActivityInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 店长卡商品底价区域
 */

public class ViewHolderStorePriceArea extends RecyclerView.ViewHolder {
    private RecyclerView contentRecycler;
    private StorePriceAdapter priceAdapter;
    private WdImageView backgroundImage;
    public ViewHolderStorePriceArea(View itemView) {
        super(itemView);
        contentRecycler = itemView.findViewById(R.id.content_rcy);
        contentRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        // With clipping off, items scrolling through the padding stay drawn instead of being cut
        // off at the padding edge.
        contentRecycler.setClipToPadding(false);
        priceAdapter = new StorePriceAdapter();
        contentRecycler.setAdapter(priceAdapter);
        backgroundImage = itemView.findViewById(R.id.bg_store_price_img);
        backgroundImage.load(R.drawable.lib_transaction_bg_store_price_area);
    }

    /**
     * list must be non-null, because size() is read right after it is handed to the adapter.
     */
    public void bindPriceArea(List<VCardActivityInfo> list, StorePriceAdapter.StorePriceListener listener){
        priceAdapter.setNewData(list);
        ViewGroup.LayoutParams layoutParams = contentRecycler.getLayoutParams();
        // A single entry gets 78dp and any other count gets 98dp, converted with the app's
        // density. At density 2.0, 78dp becomes 156px.
        if (list.size() == 1) {
            layoutParams.height = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 78f);
        } else {
            layoutParams.height = (int) AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 98f);
        }
        contentRecycler.setLayoutParams(layoutParams);
        // Scrolling to the first entry keeps a recycled holder from keeping the scroll offset of
        // earlier data.
        contentRecycler.smoothScrollToPosition(0);
        priceAdapter.setListener(listener);
    }
}
