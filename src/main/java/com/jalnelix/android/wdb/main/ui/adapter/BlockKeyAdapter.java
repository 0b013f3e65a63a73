/*
 * Shows TagKeyBean items in a single layout and builds each row as a BlockKeyViewHolder, which
 * draws the tag and reports clicks. The click listener only reaches a row when its holder is
 * created, so it should be set before the list first lays out.
 */
package com.jalnelix.android.wdb.main.ui.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.model.TagKeyBean;
import com.jalnelix.android.wdb.main.ui.widget.BlockKeyViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BlockKeyAdapter extends BaseQuickAdapter {

    private KeyClickListener keyClickListener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // Data entries must be TagKeyBean objects or this cast throws.
        bindItem(baseViewHolder, (TagKeyBean) o, i);
    }

    public BlockKeyAdapter() {
        super(R.layout.wdb_main_view_item_block_word);
    }

    protected void bindItem(BaseViewHolder holder, TagKeyBean item, int position) {
        // The cast holds for holders made by onCreateDefViewHolder below, which always creates a
        // BlockKeyViewHolder.
        BlockKeyViewHolder keyHolder = (BlockKeyViewHolder) holder;
        keyHolder.bind(item);

    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BlockKeyViewHolder viewHolder = new BlockKeyViewHolder(getItemView(mLayoutResId, parent));
        // Copies the current listener into the holder, so holders made before a later
        // setKeyClickListener call keep the old listener, which may be null.
        viewHolder.setClickListener(keyClickListener);
        return viewHolder;
    }

    public void setKeyClickListener(KeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    public interface KeyClickListener{
        void onClick(TagKeyBean item);
    }
}
