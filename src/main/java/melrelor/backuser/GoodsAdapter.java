/*
 * Shows a list of bought goods in rows of BoughtGoodsHolder, each inflated from
 * wdb_backuser_bought_goods_item. convert casts each item to GoodInfo and passes it, together with
 * the stored shopId, to the holder's bindGood. The shop id should be set with setShopId before
 * rows are bound.
 */
package melrelor.backuser;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.backuser.R;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.backuser2.BoughtGoodsHolder;

public class GoodsAdapter extends BaseQuickAdapter{

    /**
     * Given to every bindGood call; null until setShopId runs.
     */
    private String shopId;

    @Override
    protected void convert(BaseViewHolder holder, Object o, int position) {
        bindGoodInfo(holder, (BackUserFamiliarResponse.GoodInfo) o, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BoughtGoodsHolder(getItemView(R.layout.wdb_backuser_bought_goods_item, parent));
    }

    protected void bindGoodInfo(BaseViewHolder holder, BackUserFamiliarResponse.GoodInfo info, int position) {
        // Holders of any other type are left unbound.
        if(holder instanceof BoughtGoodsHolder) {
            ((BoughtGoodsHolder)holder).bindGood(info, shopId);
        }
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
