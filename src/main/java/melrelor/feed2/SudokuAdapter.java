/*
 * Shows a grid of sudoku items in two view types, an image cell and a text cell; any other type
 * falls back to the empty card. setData stores a shared SudokuParam together with the new list.
 * bindItem copies that param onto each bean as it binds, so the holders can read it from the item.
 */
package melrelor.feed2;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SudokuBaseItem;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.viewholder.BindableViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SudokuImageViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SudokuTextViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class SudokuAdapter extends BaseQuickAdapter<SudokuBaseItem> {

    /**
     * Created lazily by registerLayout; the constructor registers every type, so it is non-null by
     * the time holders are created.
     */
    protected SparseIntArray layoutIds;
    private SudokuParam sudokuParam;

    @Override
    protected void convert(BaseViewHolder helper, SudokuBaseItem item, int position) {
        bindItem(helper, (SudokuBaseItem) item, position);
    }

    @Override
    public SudokuBaseItem getItem(int position) {
        return getItemAt(position);
    }


    public SudokuAdapter(Context context) {
        mContext = context;
        registerSudokuLayouts();
        // fallback layout for unknown types
        registerLayout(9999, R.layout.wdb_homepage_empty_card);
    }

    private void registerSudokuLayouts() {
        registerLayout(8192, R.layout.wdb_homepage_sudoku_item);
        registerLayout(8193, R.layout.wdb_homepage_double11_item);
    }

    public void setData(List<SudokuBaseItem> sudokuItemList, SudokuParam sudokuParam) {
        this.sudokuParam = sudokuParam;
        // The param is stored first, so rows bound after setNewData already see it.
        super.setNewData(sudokuItemList);
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    /**
     * remove all the data
     */
    public void clearAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for an out-of-range position rather than throwing; getItem goes through this
     * too.
     */
    public SudokuBaseItem getItemAt(int position) {
        if (mData == null || position < 0 || position >= mData.size())
            return null;
        return mData.get(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // frontType picks the holder: 8192 gives the image cell, 8193 the text cell, and anything
        // else the empty card.
        return mData.get(position).frontType;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 8192:
                return new SudokuImageViewHolder(getItemView(layoutIds.get(viewType), parent));
            case 8193:
                return new SudokuTextViewHolder(getItemView(layoutIds.get(viewType), parent));
            default:
                // The fallback is a plain holder, so bindItem skips it and it shows no item data.
                return new BaseViewHolder(getItemView(layoutIds.get(9999), parent));
        }
    }

    protected void registerLayout(int type, @LayoutRes int resId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(type, resId);
    }

    /**
     * bind the item data
     */
    protected void bindItem(BaseViewHolder holder, SudokuBaseItem bean, int position) {
        if (holder instanceof BindableViewHolder) {
            // Assigned on every bind, so after setData with a new param each rebound bean carries
            // it.
            bean.sudokuParam = sudokuParam;
            ((BindableViewHolder) holder).bindData(position, holder.itemView,
                    (ViewGroup) holder.itemView.getParent(), bean);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts when rows before it change.
        return position;
    }

}
