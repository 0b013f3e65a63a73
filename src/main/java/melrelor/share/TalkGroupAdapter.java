/*
 * List adapter for SpaceGroupBean entries, each shown with the group item layout and filled by a
 * TalkGroupHolder.
 */
package melrelor.share;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TalkGroupAdapter extends BaseQuickAdapter<SpaceGroupBean> {

    /**
     * A holder of any other class is left unbound. The parent passed is the item view's current
     * parent, which may be null before the view is attached.
     */
    protected void bindGroup(BaseViewHolder helper, SpaceGroupBean groupBean, int pos) {
        if (helper instanceof TalkGroupHolder) {
            TalkGroupHolder groupHolder = (TalkGroupHolder) helper;
            groupHolder.bindData(pos, groupHolder.itemView, (ViewGroup) groupHolder.itemView.getParent(), groupBean);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SpaceGroupBean spaceGroupBean, int i) {
        bindGroup(baseViewHolder,spaceGroupBean,i);
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new TalkGroupHolder(getItemView(R.layout.wdb_talk_talk_group_item, parent));
    }


    /**
     * Also true when the backing list is null, not just when it is empty.
     */
    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    /**
     * A fixed type, so every row shares the one holder kind built above.
     */
    @Override
    protected int getDefItemViewType(int position) {
        return 1;
    }


}
