/*
 * Shows category entries as list rows: every row is built as a CategoryViewHolder, and convert
 * casts each item to CategoryListResponseV1.CateBean and passes it, its position and the sourceTag
 * given to the constructor to that holder's bind.
 */
package melrelor.shop2;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.response.CategoryListResponseV1;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.category.CategoryViewHolder;

public class CategoryAdapter extends BaseQuickAdapter {


    private String sourceTag;

    public CategoryAdapter(Context context,String sourceTag) {
        this.mContext = context;
        this.sourceTag=sourceTag;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        // Any item that is not a CateBean makes this cast throw a ClassCastException.
        CategoryListResponseV1.CateBean item = (CategoryListResponseV1.CateBean) o;
        bindItem(baseViewHolder, item, i);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(getItemView(R.layout.wdb_shop_category_item_view, parent),mContext);

    }
    protected void bindItem(BaseViewHolder holder, CategoryListResponseV1.CateBean item, int position) {

        // Holders of any other type are left unbound.
        if (holder instanceof CategoryViewHolder) {
            ((CategoryViewHolder) holder).bind(item,position,sourceTag);
        }

    }
}
