/*
 * Shows a list of PopAction entries: one view type, one layout, with each row filled by a
 * PopActionHolder.
 */
package melrelor.share;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.PopAction;
import com.jalnelix.android.wdb.talk.viewholder.PopActionHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class PopActionAdapter extends BaseQuickAdapter<PopAction> {

    /**
     * A holder of any other class is left unbound; the holder receives its position, its item
     * view, that view's parent and the entry.
     */
    protected void bindPopAction(BaseViewHolder helper, PopAction groupBean, int pos) {
        if (helper instanceof PopActionHolder) {
            PopActionHolder groupExtendHolder = (PopActionHolder) helper;
            groupExtendHolder.bindData(pos, groupExtendHolder.itemView, (ViewGroup) groupExtendHolder.itemView.getParent(), groupBean);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PopAction popAction, int i) {
        bindPopAction(baseViewHolder,popAction,i);

    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same popup item layout.
        return new PopActionHolder(getItemView(R.layout.wdb_talk_popup_item_view, parent));
    }


}
