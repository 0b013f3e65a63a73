/*
 * Shows a list of strings, one text cell per entry, each filled by a VoteTextHolder with the vote
 * text layout.
 */
package melrelor.share;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.viewholder.VoteTextHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VoteTextAdapter extends BaseQuickAdapter<String> {

    /**
     * A holder of any other class is left unbound; the string entry goes straight to the holder.
     */
    protected void bindVoteText(BaseViewHolder helper, String groupBean, int pos) {
        if (helper instanceof VoteTextHolder) {
            VoteTextHolder imageHolder = (VoteTextHolder) helper;
            imageHolder.bindData(pos, imageHolder.itemView, (ViewGroup) imageHolder.itemView.getParent(), groupBean);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s, int i) {
        bindVoteText(baseViewHolder,s,i);
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new VoteTextHolder(getItemView(R.layout.wdb_talk_vote_item_text, parent));
    }


    /**
     * One fixed type, so every entry uses the text layout.
     */
    @Override
    protected int getDefItemViewType(int position) {
        return 1;
    }

}
