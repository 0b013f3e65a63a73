/*
 * Shows vote activity items. Each ActivityBean's own type field serves as its view type: 1 gets
 * the vote layout and any other value gets the "more" layout. bindVoteItem sizes type 1 and type 2
 * rows to one fifth of the screen width minus 12dp. For type 1 it also fills the avatar and
 * participant text and calls the OnVoteItemListener each time such a row is bound.
 */
package melrelor.chat;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.ui.view.NoSpaceTextView;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.ActivityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class VoteActivityAdapter extends BaseQuickAdapter {
    /**
     * May be null, in which case binding skips the callback.
     */
    OnVoteItemListener listener;

    @Override
    protected void convert(BaseViewHolder holder, Object entity, int position) {
        ActivityBean item = (ActivityBean) entity;
        bindVoteItem(holder, item, position);
    }

    public VoteActivityAdapter(OnVoteItemListener listener) {
        this.listener = listener;
    }

    protected void bindVoteItem(BaseViewHolder holder, ActivityBean item, int position) {
        int type = getDefItemViewType(position);
        if (type == 1) {
            // Example: a 1080px screen where 12dp is 36px gives (1080 − 36) / 5 = 208.8, truncated
            // to 208px per item.
            int itemWidth = (int)((AppUtil.getScreenWidth(holder.itemView.getContext()) - DestinyUtil.dpToPx(holder.itemView.getContext(), 12f)) / 5f);
            holder.itemView.getLayoutParams().width = itemWidth;

            WdImageView avatarView = holder.itemView.findViewById(R.id.iv_vote);
            ImageView checkLogo = holder.itemView.findViewById(R.id.iv_vote_top);
            NoSpaceTextView tipsView = holder.itemView.findViewById(R.id.tv_vote);
            avatarView.load(item.headImg);

            if (item.activityNumber > 0) {
                String showVote = String.valueOf(item.activityNumber);
                // Counts above 99 show as "99+"; zero or negative counts show the invitation text
                // instead of a number.
                if (item.activityNumber > 99) {
                    showVote = "99+";
                }
                tipsView.setText(String.format("%s人参与", showVote));
            } else {
                tipsView.setText("等你来投");
            }
            if (listener != null) {
                // Called on every bind of a vote row, so it fires again when a row scrolls back
                // into view.
                listener.onVoteItemBound(item);
            }
        } else if (type == 2) {
            // Type 2 rows only get the width. A type other than 1 or 2 still inflates the "more"
            // layout but keeps its inflated width.
            int itemWidth = (int)((AppUtil.getScreenWidth(holder.itemView.getContext()) - DestinyUtil.dpToPx(holder.itemView.getContext(), 12f)) / 5f);
            holder.itemView.getLayoutParams().width = itemWidth;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1, including 2, inflates the "more" layout.
        if (viewType == 1) {
            return new BaseViewHolder(getItemView(R.layout.wdb_im_group_chat_item_vote_activity, parent));
        } else {
            return new BaseViewHolder(getItemView(R.layout.wdb_im_group_chat_item_vote_activity_more, parent));
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Reads mData directly, so position must lie within the current data list, and each
        // element must be an ActivityBean.
        ActivityBean item = (ActivityBean) mData.get(position);
        return item.type;
    }

    public interface OnVoteItemListener {
        void onVoteItemBound(ActivityBean item);
    }
}
