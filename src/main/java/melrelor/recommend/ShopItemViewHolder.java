package melrelor.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A recommended shop of the search history page: logo, name and label; a tap opens the shop.
 */
public class ShopItemViewHolder extends RecyclerView.ViewHolder {

    protected final WdImageView logoView;
    protected final TextView nameView;
    protected final TextView labelView;
    protected TopicListModel.ShopListBean shop;

    public ShopItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.melrelor_recommend_shop_item, parent, false));
        logoView = itemView.findViewById(R.id.recommend_shop_logo);
        nameView = itemView.findViewById(R.id.recommend_shop_name);
        labelView = itemView.findViewById(R.id.recommend_shop_label);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shop != null && !TextUtils.isEmpty(shop.jumpUrl)) {
                    Nav.from(v.getContext()).toUri(shop.jumpUrl);
                }
            }
        });
    }

    public void bind(TopicListModel.ShopListBean shop) {
        this.shop = shop;
        if (shop == null) {
            return;
        }
        if (!TextUtils.isEmpty(shop.shopLogo)) {
            logoView.load(shop.shopLogo);
        }
        nameView.setText(shop.shopName);
        labelView.setText(shop.shopLabel);
        labelView.setTextColor(shop.specialColor ? 0xFFE4393C : 0xFF999999);
    }
}
