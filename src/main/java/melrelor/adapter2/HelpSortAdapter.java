/*
 * An adapter for help-sort rows: every view type gets a HelpSortHolder inflated from one layout,
 * and convert passes each item and its position to the holder's bind. It also keeps a reference to
 * the RecyclerView it is attached to.
 */
package melrelor.adapter2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.HelpSortItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.holder3.HelpSortHolder;

public class HelpSortAdapter extends BaseQuickAdapter<HelpSortItem> {
    private RecyclerView recyclerView;

    @Override
    protected void convert(BaseViewHolder holder, HelpSortItem item, int position) {
        bindHelpSortItem(holder, item, position);
    }

    protected void bindHelpSortItem(BaseViewHolder holder, HelpSortItem item, int position) {
        // Holders that are not HelpSortHolder are left unbound.
        if (holder instanceof HelpSortHolder) {
            ((HelpSortHolder) holder).bind(item, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // viewType is not checked here, so every row, whatever its type, gets the same holder and
        // layout.
        return new HelpSortHolder(getItemView(R.layout.wdb_live_helpsort_item, parent));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored after the base class has handled the attach.
        this.recyclerView = recyclerView;
    }
}
