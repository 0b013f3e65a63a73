package melrelor.holder2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.description.BaseDescriptionBean;
import com.jalnelix.android.wdb.goods.bean.description.DescriptionImgBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Picture of the description (type 2), as wide as the row and as high as its size asks; a tap is
 * tracked with the shop and item it belongs to.
 */
public class ImgViewHolder extends RecyclerView.ViewHolder implements DescriptionItemBinder {
    private final WdImageView image;
    private final String shopId;
    private final String itemId;

    public ImgViewHolder(View itemView, Context context, String shopId, String itemId) {
        super(itemView);
        this.shopId = shopId;
        this.itemId = itemId;
        image = itemView.findViewById(R.id.description_img);
    }

    @Override
    public void bind(int position, View itemView, BaseDescriptionBean bean, int spacing) {
        DescriptionHolders.applySpacing(itemView, spacing);
        final DescriptionImgBean img = bean instanceof DescriptionImgBean ? (DescriptionImgBean) bean : new DescriptionImgBean();
        image.setAspectRatio(img.width > 0 && img.height > 0 ? img.width * 1.0f / img.height : 1.0f);
        image.load(TextUtils.isEmpty(img.url) ? "" : img.url);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> args = new HashMap<>();
                args.put("shop_id", shopId);
                args.put("item_id", itemId);
                args.put("url", img.url);
                WDUT.commitClickEvent("item_desc_pic", args);
            }
        });
    }
}
