/*
 * Renders a shop's list of items that cannot be bought. The header shows their count, and a "look
 * more" link opens InvalidGoodsDialogActivity with the full list. The items go either into a
 * horizontal RecyclerView or into two fixed item views. The nested InvalidItemAdapter feeds
 * InvalidItemViewHolder, which shows each item's image and, from its first head icon, either a tag
 * image or a tag text. Views are looked up once in the constructor and bind can run again on a
 * recycled holder, so each branch sets the visibility of every view it switches.
 */
package melrelor.deliveryholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.InvalidGoodsDialogActivity;
import com.jalnelix.transaction.vap.buy.model.InvalidItemInfo;
import com.jalnelix.transaction.vap.buy.model.ItemNameHeadIconModel;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.widget.InvalidItemView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

public class InvalidGoodsViewHolder extends RecyclerView.ViewHolder {
    public TextView headText;
    public TextView lookMoreText;
    public RecyclerView invalidItemsRecycler;
    public LinearLayout invalidItemsLayout;
    public InvalidItemView firstItemView;
    public InvalidItemView secondItemView;

    public InvalidGoodsViewHolder(View itemView) {
        super(itemView);
        headText = itemView.findViewById(R.id.invalid_shop_head_tv);
        lookMoreText = itemView.findViewById(R.id.look_more_tv);
        invalidItemsRecycler = itemView.findViewById(R.id.invalid_items_recycle_view);
        invalidItemsLayout = itemView.findViewById(R.id.invalid_items_ll);
        firstItemView = itemView.findViewById(R.id.commodity_one);
        secondItemView = itemView.findViewById(R.id.commodity_two);
    }

    public void bind(final ShopInfo shopInfo){
        // The header reads "the following items (N in total) cannot be bought", where N is the
        // size of the invalid item list.
        headText.setText("以下商品(共" + shopInfo.getInvalidItemInfoList().size() + "件)无法购买");
        lookMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context must be an Activity for this cast to succeed.
                InvalidGoodsDialogActivity.startDiscountDialogActivity((Activity) v.getContext(), shopInfo.getInvalidItemInfoList());
            }
        });
        ArrayList<InvalidItemInfo> invalidItemInfoList = shopInfo.getInvalidItemInfoList();
        // More than two items switch to the horizontal scrolling list. With three items, for
        // example, the fixed-view container is hidden and all three scroll.
        if(invalidItemInfoList.size() > 2){
            invalidItemsRecycler.setVisibility(View.VISIBLE);
            invalidItemsLayout.setVisibility(View.GONE);
            // A fresh layout manager and adapter are set on each bind, and the adapter receives
            // the shop's list itself.
            invalidItemsRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            InvalidItemAdapter invalidItemAdapter = new InvalidItemAdapter();
            invalidItemAdapter.setItems(shopInfo.getInvalidItemInfoList());
            invalidItemsRecycler.setAdapter(invalidItemAdapter);
        } else {
            invalidItemsRecycler.setVisibility(View.GONE);
            invalidItemsLayout.setVisibility(View.VISIBLE);
            // Exactly two items fill both fixed views; otherwise only the first item is shown and
            // the second view is hidden.
            if (invalidItemInfoList.size() == 2){
                firstItemView.setVisibility(View.VISIBLE);
                secondItemView.setVisibility(View.VISIBLE);
                firstItemView.setData(invalidItemInfoList.get(0));
                secondItemView.setData(invalidItemInfoList.get(1));
            } else {
                firstItemView.setVisibility(View.VISIBLE);
                secondItemView.setVisibility(View.GONE);
                firstItemView.setData(invalidItemInfoList.get(0));
            }
        }
    }

    /**
     * Holder for one cell of the horizontal invalid-item list, binding the item image and at most
     * one tag.
     */
    public static class InvalidItemViewHolder extends RecyclerView.ViewHolder{
        WdImageView iconImage;
        TextView tagText;
        WdImageView tagImage;
        public InvalidItemViewHolder(View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.invalid_item_img);
            tagText = itemView.findViewById(R.id.tag_tv);
            tagImage = itemView.findViewById(R.id.iv_tag);
        }

        public void bindItem(InvalidItemInfo itemInfo){
            iconImage.load(itemInfo.getItemHeadImg());
            // Only the first head icon is used; with no icons, both tag views are hidden.
            if(itemInfo.getAheadIconList() != null && itemInfo.getAheadIconList().size() > 0){
                ItemNameHeadIconModel itemNameHeadIconModel = itemInfo.getAheadIconList().get(0);
                //先展示URL 后展示text
                if(!TextUtils.isEmpty(itemNameHeadIconModel.url)){
                    tagImage.setVisibility(View.VISIBLE);
                    tagImage.load(itemNameHeadIconModel.url);
                    // The width-to-height ratio comes from the image URL's path. The tag is then
                    // sized to a 14dp height and that height times the ratio, so a ratio of 2
                    // where 14dp is 42px gives 84x42px.
                    float widthHeightRatio = WdImageUrl.from(itemNameHeadIconModel.url).getRatioInPath(1f);
                    tagImage.setAspectRatio(widthHeightRatio);
                    ViewGroup.LayoutParams layoutParams = tagImage.getLayoutParams();
                    int tagImageHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14f);
                    layoutParams.width = (int) (tagImageHeight * widthHeightRatio);
                    layoutParams.height = tagImageHeight;
                    tagImage.setLayoutParams(layoutParams);
                    tagText.setVisibility(View.GONE);
                } else if(!TextUtils.isEmpty(itemNameHeadIconModel.text)) {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(itemNameHeadIconModel.text);
                    tagImage.setVisibility(View.GONE);
                } else {
                    tagText.setVisibility(View.GONE);
                    tagImage.setVisibility(View.GONE);
                }

            } else {
                tagText.setVisibility(View.GONE);
                tagImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter over InvalidItemInfo that inflates one invalid-item cell per position and hands
     * binding to InvalidItemViewHolder.
     */
    public static class InvalidItemAdapter extends RecyclerView.Adapter{
        List<InvalidItemInfo> items = new ArrayList<>();
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewInflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_transaction_invalid_item_layout, parent, false);
            return new InvalidItemViewHolder(viewInflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((InvalidItemViewHolder) holder).bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps a reference to the caller's list, not a copy, then redraws all rows.
         */
        public void setItems(List<InvalidItemInfo> items){
            this.items = items;
            notifyDataSetChanged();
        }
    }

}
