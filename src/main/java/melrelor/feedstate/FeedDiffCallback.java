/*
 * DiffUtil callback comparing two feed lists so a RecyclerView adapter can apply minimal updates.
 * The lists are supplied through setLists, and DiffUtil then queries sizes, identity and content
 * by position.
 */
package melrelor.feedstate;

import androidx.recyclerview.widget.DiffUtil;

import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;

import java.util.List;

public class FeedDiffCallback extends DiffUtil.Callback {
    private List<BaseFeedBean> oldList;
    private List<BaseFeedBean> newList;

    /**
     * Must be called before the diff is computed, because both size methods dereference these
     * lists and would fail on null.
     */
    public void setLists(List<BaseFeedBean> oldList, List<BaseFeedBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        BaseFeedBean oldItem = oldList.get(oldItemPosition);
        BaseFeedBean newItem = newList.get(newItemPosition);
        // A null entry on either side counts as a different item, which forces a remove and insert
        // rather than a bind.
        if (FollowCommonUtil.isNull(oldItem) || FollowCommonUtil.isNull(newItem)) {
            return false;
        }
        // Two items are the same only when both are BaseFollowCardFeedBean, their frontType values
        // match, and equals holds. An item of any other class is always reported as different.
        boolean oldItemType = oldItem.frontType == newItem.frontType;
        if (!(oldItem instanceof BaseFollowCardFeedBean)) {
            return false;
        }
        if (!(newItem instanceof BaseFollowCardFeedBean)) {
            return false;
        }
        if (!oldItemType) {
            return false;
        }
        // Identity rests on BaseFeedBean's equals. Content comparison is left to
        // areContentsTheSame.
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        BaseFeedBean oldItem = oldList.get(oldItemPosition);
        BaseFeedBean newItem = newList.get(newItemPosition);
        if (FollowCommonUtil.isNull(oldItem) || FollowCommonUtil.isNull(newItem)) {
            return false;
        }
        if (!(oldItem instanceof BaseFollowCardFeedBean)) {
            return false;
        }
        if (!(newItem instanceof BaseFollowCardFeedBean)) {
            return false;
        }
        BaseFollowCardFeedBean oldCardFeed = (BaseFollowCardFeedBean) oldItem;
        BaseFollowCardFeedBean newCardFeed = (BaseFollowCardFeedBean) newItem;
        // Content equality is delegated to equalsByContent. When it returns false, DiffUtil
        // reports a change at that position.
        return oldCardFeed.equalsByContent(newCardFeed);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Delegates to the default, so changed items are rebound without a partial payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
