/*
 * Shows shop search results as single shop cards, shop groups or a keyword-correction row, chosen
 * by each bean's viewType. Lists passed to setNewData or addData are first stripped of beans with
 * any other viewType, so every row in mData has a type that onCreateDefViewHolder can build. The
 * keyword set through setKeyword is read at bind time and passed to the card and group holders.
 */
package melrelor.shop;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.CorrectWordHolder;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.shopcard.ShopCardHolder;
import melrelor.shopcard.ShopGroupHolder;

public class SearchShopAdapter extends BaseQuickAdapter<SearchShopBean> {
    public static final int VIEW_TYPE_CORRECTION = 1001;
    /**
     * Handed to the correction holder when it is created, so it must be set before that holder is
     * built, and later changes don't reach it.
     */
    private CorrectWordHolder.OnKeywordClickListener listener;
    private String keyword;

    public SearchShopAdapter(Context context) {
        this.mContext = context;
    }

    public void setClickListener(CorrectWordHolder.OnKeywordClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, SearchShopBean bean, int pos) {
        bindItem(viewHolder, bean, pos);
    }

    protected void bindItem(BaseViewHolder viewHolder, SearchShopBean bean, int position) {
        switch (mData.get(position).viewType) {
            case 119:
                ((ShopCardHolder) viewHolder).bindShopCard(position, bean, keyword);
                break;
            case 120:
                ((ShopGroupHolder) viewHolder).bindShopGroups(position, bean, keyword);
                break;
            case VIEW_TYPE_CORRECTION:
                ((CorrectWordHolder) viewHolder).bindWords(bean.correctionWords);
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 119:
                return new ShopCardHolder(getItemView(R.layout.wdb_search_shop_list_item, parent));
            case 120:
                return new ShopGroupHolder(getItemView(R.layout.wdb_search_shop_list_group, parent));
            case VIEW_TYPE_CORRECTION:
                return new CorrectWordHolder(parent, mLayoutInflater, listener);
        }
        return null;
    }

    @Override
    public void addData(List<SearchShopBean> newData) {
        validData(newData);
        super.addData(newData);
    }

    @Override
    public void setNewData(List<SearchShopBean> data) {
        validData(data);
        super.setNewData(data);
    }

    /**
     * 过滤不支持的布局
     *
     * @param newData 原数据
     */
    private void validData(List<SearchShopBean> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        // Removes from the caller's own list, which must therefore be modifiable. Stepping i back
        // after a removal rechecks the element that slid into slot i. For viewTypes [119, 5, 5,
        // 120], removing at 1 leaves [119, 5, 120], i returns to 1, and the second 5 is removed
        // too, giving [119, 120].
        for (int i = 0; i < newData.size(); i++) {
            if (!isValidViewType(newData.get(i))) {
                newData.remove(i);
                i--;
            }
        }
    }

    private boolean isValidViewType(SearchShopBean bean) {
        return 119 == bean.viewType ||
                120 == bean.viewType ||
                VIEW_TYPE_CORRECTION == bean.viewType;
    }

    @Override
    public int getDefItemViewType(int position) {
        return mData.get(position).viewType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Empties the list in place and refreshes every row at once.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }
}
