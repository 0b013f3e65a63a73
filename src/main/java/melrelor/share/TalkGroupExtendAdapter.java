/*
 * List adapter for SpaceExtendBean entries, each shown with the extended group item layout and
 * filled by a TalkGroupExtendHolder.
 */
package melrelor.share;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceExtendBean;
import com.jalnelix.android.wdb.talk.viewholder.TalkGroupExtendHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class TalkGroupExtendAdapter extends BaseQuickAdapter<SpaceExtendBean> {

    /**
     * A holder of any other class is left unbound. The holder gets its position, its item view,
     * that view's parent and the bean.
     */
    protected void bindGroupExtend(BaseViewHolder helper, SpaceExtendBean groupBean, int pos) {
        if (helper instanceof TalkGroupExtendHolder) {
            TalkGroupExtendHolder groupExtendHolder = (TalkGroupExtendHolder) helper;
            groupExtendHolder.bindData(pos, groupExtendHolder.itemView, (ViewGroup) groupExtendHolder.itemView.getParent(), groupBean);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SpaceExtendBean spaceGroupBean, int i) {
        bindGroupExtend(baseViewHolder,spaceGroupBean,i);
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new TalkGroupExtendHolder(getItemView(R.layout.wdb_talk_talk_group_extend_item, parent));
    }


    /**
     * Counts a null backing list as empty, so callers need no separate null check.
     */
    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    /**
     * Always 1, so all rows use the single holder type created above.
     */
    @Override
    protected int getDefItemViewType(int position) {
        return 1;
    }


}
