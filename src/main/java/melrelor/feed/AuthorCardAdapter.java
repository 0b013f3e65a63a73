/*
 * Shows at most one author card inside a vlayout DelegateAdapter. setCardData stores the feed
 * bean, its card list and the header flag. The single holder is then inflated and bound from those
 * stored values.
 */
package melrelor.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.viewHolder.AuthorCardViewHolder;

import java.util.List;

/**
 * 作者卡片Adapter
 */
public class AuthorCardAdapter extends DelegateAdapter.Adapter {

    /**
     * True only when a feed bean exists and the list has at least one entry; getItemCount turns
     * this into 1 or 0 rows.
     */
    private boolean hasCard = false;
    private List<BaseFollowCardFeedBean> cardList;
    private BaseFollowCardFeedBean feedBean;
    private boolean showHeader;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardViewHolder((AuthorCardViewHolder) holder, position);
    }

    public void setCardData(BaseFollowCardFeedBean feedBean, List<BaseFollowCardFeedBean> list, boolean showHeader) {
        this.feedBean = feedBean;
        this.cardList = list;
        this.showHeader = showHeader;
        // For example, a non-null bean with an empty or null list still gives hasCard false, so
        // the card is hidden.
        if (feedBean == null) {
            hasCard = false;
        } else {
            hasCard = (list == null || list.size() == 0) ? false : true;
        }
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        if (hasCard) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // SingleLayoutHelper lays out the lone row this adapter can report.
        return new SingleLayoutHelper();
    }

    public AuthorCardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_vh_dync_content_author_card, parent, false);
        return new AuthorCardViewHolder(view, parent);
    }

    public void bindCardViewHolder(AuthorCardViewHolder holder, int position) {
        // position is not used; the one row is always bound from the fields last set by
        // setCardData.
        holder.bind(feedBean, cardList, showHeader);
    }

}
