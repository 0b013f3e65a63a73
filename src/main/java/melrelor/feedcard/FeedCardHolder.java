/*
 * Base feed holder whose bind does nothing; subclasses such as BuyerTipsCardHolder override it to
 * fill views.
 */
package melrelor.feedcard;

import android.view.View;

import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class FeedCardHolder extends BaseViewHolder {

    public FeedCardHolder(View itemView) {
        super(itemView);
    }

    public void bind(ItemFeedCardType cardType) {

    }
}
