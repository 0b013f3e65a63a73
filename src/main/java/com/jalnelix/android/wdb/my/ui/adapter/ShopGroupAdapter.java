/*
 * Lists ShopGroup entries; each row shows the group name, a shop count with a suffix, and either
 * the logo of the group's first shop or a placeholder. A tap on a row passes the bound group and
 * its position to the listener given to setListener, if one is set at click time.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopGroupAdapter extends BaseQuickAdapter {

    /**
     * Receives the group and the adapter position captured when the row was bound.
     */
    public static interface ShopGroupClickListener {
        void onClick(ShopGroup shopGroup, int pos);
    }

    private ShopGroupClickListener listener;

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindShopGroup(holder, (ShopGroup) item, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ShopGroupViewHolder(getItemView(R.layout.wdb_my_layout_select_classify_item, parent));
    }

    protected void bindShopGroup(BaseViewHolder holder, final ShopGroup shopGroup, final int position) {
        // A null group binds nothing, so the row keeps the views set by its previous bind.
        if (shopGroup == null) {
            return;
        }
        ShopGroupViewHolder shopGroupViewHolder = (ShopGroupViewHolder) holder;
        // String.valueOf turns a null group name into the text null instead of throwing.
        shopGroupViewHolder.shopName.setText(String.valueOf(shopGroup.getGroupName()));
        shopGroupViewHolder.shopNum.setText(String.valueOf(shopGroup.getEleNum()) + "家");
        // getShops must not return null. The first shop is cast to WeiSyveVanItemBean for its
        // logo, which is shown only when the list is non-empty and the count is not 0; otherwise
        // the placeholder drawable shows.
        if (!shopGroup.getShops().isEmpty() && shopGroup.getEleNum() != 0) {
            ((ShopGroupViewHolder) holder).shopPhoto.showImgWithUri(String.valueOf(((WeiSyveVanItemBean) shopGroup.getShops().get(0)).shopLogo));
        } else {
            ((ShopGroupViewHolder) holder).shopPhoto.showImgWithResId(R.drawable.wdb_my_default_place_holder);
        }
        // The listener field is read at click time, so setListener may be called after binding,
        // while the position stays fixed at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(shopGroup, position);
                }
            }
        });
    }

    public static final class ShopGroupViewHolder extends BaseViewHolder {

        public WdImageView shopPhoto;

        private TextView shopName;

        private TextView shopNum;

        public ShopGroupViewHolder(View itemView) {
            super(itemView);
            shopPhoto = itemView.findViewById(R.id.img_shop_photo);
            shopName = itemView.findViewById(R.id.tv_shop_name);
            shopNum = itemView.findViewById(R.id.tv_shop_num);
        }
    }

    public void setListener(ShopGroupClickListener listener) {
        this.listener = listener;
    }
}
