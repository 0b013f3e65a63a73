package melrelor.collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.my.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Holds the views of one shop card row. They are looked up once here, so the layout must contain
 * every id. A missing id leaves its field null, and a different view type makes its cast throw.
 */
public final class ShopCardViewHolder extends BaseViewHolder {
    public WdImageView shopLogo;
    public ImageView specialIcon;
    public TextView shopNameText;
    public TextView buyTimesText;
    public TextView goodsNewsText;
    public WdImageView goodsLogo;
    public ImageView moreButton;

    public TextView forbidText;

    public ShopCardViewHolder(View view) {
        super(view);

        shopLogo = (WdImageView)view.findViewById(R.id.wdiv_shop_logo);
        specialIcon = (ImageView)view.findViewById(R.id.img_special);
        shopNameText = (TextView)view.findViewById(R.id.txt_shop_name);
        buyTimesText = (TextView)view.findViewById(R.id.txt_buy_times);
        goodsNewsText = (TextView)view.findViewById(R.id.txt_goods_news);
        goodsLogo = (WdImageView)view.findViewById(R.id.wdiv_goods_logo);
        moreButton = (ImageView)view.findViewById(R.id.btn_more);

        forbidText = (TextView)view.findViewById(R.id.txt_forbid);
    }
}
