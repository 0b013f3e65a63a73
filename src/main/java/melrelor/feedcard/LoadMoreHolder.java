/*
 * Shows the text of a load-more row in the feed. Both ItemFeedLoadMore and ItemFeedLoadMore2
 * supply loadMoreText to the same TextView, and any other card type leaves the text from the
 * previous bind.
 */
package melrelor.feedcard;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore2;

public class LoadMoreHolder extends FeedCardHolder {
    private TextView loadMoreView;

    public LoadMoreHolder(View itemView) {
        super(itemView);
        loadMoreView = itemView.findViewById(R.id.mp_load_more);
    }

    @Override
    public void bind(ItemFeedCardType cardType) {
        if (cardType instanceof ItemFeedLoadMore) {
            ItemFeedLoadMore loadMore = (ItemFeedLoadMore) cardType;
            loadMoreView.setText(loadMore.loadMoreText);
        }

        // This check is separate from the one above, so if an object matched both types, this
        // second assignment would win.
        if (cardType instanceof ItemFeedLoadMore2) {
            ItemFeedLoadMore2 loadMore = (ItemFeedLoadMore2) cardType;
            loadMoreView.setText(loadMore.loadMoreText);
        }
    }
}
