/*
 * Fixes the base feed view holder's item type to RecFeedItem for recommendation-feed card holders.
 */
package melrelor.recfeed;

import android.view.View;

import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import com.jalnelix.android.wdb.follow.viewHolder.BaseFeedViewHolder;

public abstract class FeedItemHolder extends BaseFeedViewHolder<RecFeedItem> {

    public FeedItemHolder(View itemView) {
        super(itemView);
    }
}
