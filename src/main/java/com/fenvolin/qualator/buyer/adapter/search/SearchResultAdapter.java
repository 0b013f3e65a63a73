package com.fenvolin.qualator.buyer.adapter.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.productsearch.SPUSearchItemDO;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.search.SearchCitywideDO;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the older goods search results, by their view type: 4 a goods, 5, 6 and 7 a product
 * group (SPU), 9 a shop nearby. Each row shows its picture, name and price (a shop: its place); a
 * row of another type shows nothing. Goods and product groups are the normal results.
 */
public class SearchResultAdapter extends BaseQuickAdapter<SearchItem> {

    public SearchResultAdapter(Context context) {
        super(context, R.layout.wdb_search_item_in_shop_item, null);
    }

    /** Told of a tap on a row, with the row's position among the results. */
    public void setItemClickListener(final BaseRecyclerAdapter.OnItemClickListener listener) {
        setOnRecyclerViewItemClickListener(listener == null ? null : new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        });
    }

    public List<SearchItem> getItems() {
        return getData();
    }

    /** Adds a page of rows after those shown. */
    public void updateItems(ArrayList<SearchItem> items) {
        addData(items);
    }

    public int getHeaderCount() {
        return getHeaderLayoutCount();
    }

    public int getViewType(int position) {
        return getData().get(position).getViewType();
    }

    /** The goods and product-group rows, which come before the shops of the results. */
    public int getNormalItemCount() {
        int count = 0;
        for (SearchItem item : getData()) {
            int type = item.getViewType();
            if (type >= 4 && type <= 7) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchItem row, int position) {
        WdImageView image = (WdImageView) holder.getView(R.id.item_img);
        TextView name = (TextView) holder.getView(R.id.item_name);
        TextView price = (TextView) holder.getView(R.id.item_price);
        String picture = null;
        String title = null;
        String detail = null;
        int type = row.getViewType();
        if (type == 4 && row.getItem() != null) {
            SearchItemDO goods = row.getItem();
            picture = goods.getItemMainPic();
            title = goods.getItemName();
            detail = "¥" + goods.getItemPriceFormat();
        } else if (type >= 5 && type <= 7 && row.getSpuItem() != null) {
            SPUSearchItemDO spu = row.getSpuItem();
            picture = spu.getSpuMainImg();
            title = spu.getSpuName();
            detail = "¥" + spu.getSpuPrice();
        } else if (type == 9 && row.getSearchCitywideDO() != null) {
            SearchCitywideDO shop = row.getSearchCitywideDO();
            picture = shop.getShopLogo();
            title = shop.getShopName();
            detail = shop.getPlaceName();
        }
        holder.itemView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        image.showImgWithUri(picture);
        name.setText(title);
        price.setText(detail);
    }
}
