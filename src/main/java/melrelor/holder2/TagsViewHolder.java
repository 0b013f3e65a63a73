package melrelor.holder2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionTagsBean;
import com.jalnelix.android.wdb.goods.bean.description.ItemCateBean;
import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * Category tags under the description (type 1000): a tap searches the shop for that category.
 */
public class TagsViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final Context context;
    private final String shopId;
    private final LinearLayout tags;

    public TagsViewHolder(View itemView, Context context, String shopId) {
        super(itemView);
        this.context = context;
        this.shopId = shopId;
        tags = itemView.findViewById(R.id.description_tags);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        tags.removeAllViews();
        if (!(bean instanceof DescriptionTagsBean) || ((DescriptionTagsBean) bean).getTags() == null) {
            return;
        }
        int pad = Math.round(8 * itemView.getResources().getDisplayMetrics().density);
        for (final ItemCateBean cate : ((DescriptionTagsBean) bean).getTags()) {
            if (cate == null || TextUtils.isEmpty(cate.cateName)) {
                continue;
            }
            TextView tag = new TextView(context);
            tag.setPadding(pad, pad / 2, pad, pad / 2);
            tag.setText(cate.cateName);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keyword", cate.cateName);
                    if (!TextUtils.isEmpty(shopId)) {
                        bundle.putString("shopId", shopId);
                    }
                    WDBRoute.searchGoodsResultInShop(context, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);
                }
            });
            tags.addView(tag);
        }
    }
}
