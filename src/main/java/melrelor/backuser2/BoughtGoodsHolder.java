/*
 * Binds one bought-goods row (image, name and price) and, on tap, logs a click event and opens the
 * goods detail page for the bound item.
 */
package melrelor.backuser2;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

public class BoughtGoodsHolder extends BaseViewHolder {

    private WdImageView itemImage;
    private TextView nameText;
    private TextView priceText;
    private BackUserFamiliarResponse.GoodInfo goodInfo;
    private String itemId;
    private String shopId;

    /**
     * The listener is attached once and reads itemId and shopId when tapped; while itemId is
     * empty, including before any bind, taps are ignored.
     */
    public BoughtGoodsHolder(View itemView) {
        super(itemView);
        itemImage = itemView.findViewById(R.id.bought_goods_iv);
        nameText = itemView.findViewById(R.id.bought_goods_name);
        priceText = itemView.findViewById(R.id.bought_goods_price);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(itemId)) {
                    NullMap<String, String> params = new NullMap<>();
                    params.put("itemId", goodInfo.itemId);
                    params.put("shopId", shopId);
                    WDUT.commitClickEvent("shop_back_item",params);

                    Map<String, String> map = new NullMap<>();
                    map.put("product_id", itemId);
                    WDBRoute.goodsDetail(v.getContext(),map);
                }
            }
        });
    }

    /**
     * A null good returns at once and leaves the previous item's image, name and price in place.
     */
    public void bindGood(BackUserFamiliarResponse.GoodInfo good, String shopId) {
        if (good == null) {
            return;
        }
        this.goodInfo = good;
        this.itemId = good.itemId;
        this.shopId = shopId;
        itemImage.load(good.itemMainPic);
        nameText.setText(good.itemName);
        // The raw itemPrice is passed through NumberParser.parseDivision with 100.0 before
        // display.
        String itemPrice = NumberParser.parseDivision(good.itemPrice, 100.0);
        // The same price string fills all three price arguments, and the point-price flag is true
        // only when isPointPrice equals 1.
        PriceUtil.setPointPrice(priceText, null, itemPrice, itemPrice, itemPrice, good.itemPoint, "￥", good.isPointPrice == 1);
    }
}
