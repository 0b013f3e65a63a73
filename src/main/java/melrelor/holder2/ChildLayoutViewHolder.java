package melrelor.holder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionGoodsBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Another item inside the description (type 3): picture, name and price in yuan (the bean holds
 * fen); a tap opens that item's detail page.
 */
public class ChildLayoutViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final Context context;
    private final WdImageView image;
    private final TextView name;
    private final TextView price;

    public ChildLayoutViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        image = itemView.findViewById(R.id.detail_child_img);
        name = itemView.findViewById(R.id.detail_child_name);
        price = itemView.findViewById(R.id.detail_child_price);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        final DescriptionGoodsBean goods = bean instanceof DescriptionGoodsBean ? (DescriptionGoodsBean) bean : new DescriptionGoodsBean();
        image.load(TextUtils.isEmpty(goods.itemMainPic) ? "" : goods.itemMainPic);
        name.setText(goods.itemName);
        price.setText(context.getString(R.string.wdb_goods_rmb)
                + BigDecimal.valueOf(goods.itemPrice, 2).stripTrailingZeros().toPlainString());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(goods.itemId)) {
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("product_id", goods.itemId);
                WDBRoute.goodsDetail(context, params);
            }
        });
    }
}
