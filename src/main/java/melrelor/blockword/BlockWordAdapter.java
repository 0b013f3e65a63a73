/*
 * Binds TagKeyBean items into the block-word item layout through TagKeyViewHolder.
 * onCreateDefViewHolder creates each holder and passes it the listener stored at that moment, so
 * setListener must be called before holders are created; later calls do not reach existing
 * holders. convert casts each item and hands binding to the holder.
 */
package melrelor.blockword;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.model.TagKeyBean;
import com.jalnelix.android.wdb.main.ui.widget.TagKeyViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BlockWordAdapter extends BaseQuickAdapter {
    private OnTagClickListener listener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        bindBlockWord(baseViewHolder, (TagKeyBean) o, i);
    }

    public BlockWordAdapter() {
        super(R.layout.wdb_main_view_item_block_word);
    }

    protected void bindBlockWord(BaseViewHolder holder, TagKeyBean item, int position) {
        // The cast holds because onCreateDefViewHolder is the place that creates holders for this
        // adapter, and it always builds a TagKeyViewHolder.
        final TagKeyViewHolder tagKeyViewHolder = (TagKeyViewHolder) holder;
        tagKeyViewHolder.bind(item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        TagKeyViewHolder ret = new TagKeyViewHolder(getItemView(mLayoutResId, parent));
        ret.setOnTagClickListener(listener);
        return ret;
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagClickListener {
        void onClick(TagKeyBean item);
    }

}
