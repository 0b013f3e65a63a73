/*
 * Caches the views of a shop card row, looked up once in the constructor so binding code can set
 * them through public fields without repeated lookups. The holder has no binding logic of its own;
 * callers fill the views directly.
 */
package melrelor.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.my.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public final class ShopCardViewHolder extends BaseViewHolder {
    public WdImageView shopLogo;
    public ImageView specialIcon;
    public TextView shopNameText;
    public TextView buyTimesText;
    public TextView goodsNewsText;
    public WdImageView goodsLogo;
    public ImageView moreButton;

    /**
     * If the inflated layout lacks one of these ids, findViewById returns null and the matching
     * field stays null.
     */
    public TextView forbidText;

    public ShopCardViewHolder(View view) {
        super(view);

        shopLogo = view.findViewById(R.id.wdiv_shop_logo);
        specialIcon = view.findViewById(R.id.img_special);
        shopNameText = view.findViewById(R.id.txt_shop_name);
        buyTimesText = view.findViewById(R.id.txt_buy_times);
        goodsNewsText = view.findViewById(R.id.txt_goods_news);
        goodsLogo = view.findViewById(R.id.wdiv_goods_logo);
        moreButton = view.findViewById(R.id.btn_more);

        forbidText = view.findViewById(R.id.txt_forbid);
    }
}
