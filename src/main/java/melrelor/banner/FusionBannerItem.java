package melrelor.banner;

import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

/**
 * A fused-goods animation page, one per SKU material of the item.
 */
public class FusionBannerItem extends BannerItem {

    public ItemInfoResponse.FusionItemMaterialItem materialItem;

    public FusionBannerItem() {
        super(TYPE_FUSION);
    }
}
