/*
 * Shows a list of strings, one image cell per entry, each filled by a VoteImageHolder with the
 * vote image layout.
 */
package melrelor.share;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.viewholder.VoteImageHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VoteImageAdapter extends BaseQuickAdapter<String> {

    /**
     * A holder of any other class is left unbound; the string entry goes straight to the holder.
     */
    protected void bindVoteImage(BaseViewHolder helper, String groupBean, int pos) {
        if (helper instanceof VoteImageHolder) {
            VoteImageHolder imageHolder = (VoteImageHolder) helper;
            imageHolder.bindData(pos, imageHolder.itemView, (ViewGroup) imageHolder.itemView.getParent(), groupBean);
        }
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, String s, int i) {
        bindVoteImage(baseViewHolder,s,i);
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new VoteImageHolder(getItemView(R.layout.wdb_talk_vote_item_image, parent));
    }


    /**
     * One fixed type, so every entry uses the image layout.
     */
    @Override
    protected int getDefItemViewType(int position) {
        return 1;
    }


}
