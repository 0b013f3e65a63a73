/*
 * Adapts a `CommonFeedModel` to a `RecShopItemView` card. The collect listener and tracking source
 * from the constructor are handed to the card on each bind, along with the position supplied by
 * the base holder.
 */
package melrelor.circle;

import android.view.View;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.view.RecShopItemView;

public class RecShopHolder extends BaseSearchHolder {

    RecShopItemView.SyveVanListener collectListener;

    private RecShopItemView shopCard;

    private String utSource;

    public RecShopHolder(View itemView, RecShopItemView.SyveVanListener collectListener, String
            utSource) {
        super(itemView);
        this.collectListener = collectListener;
        this.utSource = utSource;
        shopCard = itemView.findViewById(R.id.user_card);
    }

    /**
     * Skips null input and beans that are not `CommonFeedModel`. The listener is set again on
     * every bind, so a recycled card keeps it.
     */
    public void bindData(BaseFeedBean recFeed) {
        if (recFeed == null || !(recFeed instanceof CommonFeedModel)) {
            return;
        }
        CommonFeedModel cardItem = (CommonFeedModel) recFeed;
        shopCard.setOnShopCollectedListener(collectListener);
        shopCard.setData(cardItem, getItemPositionForUT(), utSource);
    }
}
