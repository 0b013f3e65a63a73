/*
 * Shows every row as a two-column BuyerTipsCardHolder card and binds it from the item cast to
 * BuyerTipsTagBean.
 */
package melrelor.buyertips;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsTagBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.feedcard.BuyerTipsCardHolder;

public class TagCardAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindTag(helper, (BuyerTipsTagBean) item, position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    protected void bindTag(BaseViewHolder holder, BuyerTipsTagBean buyerTipsTagBean, int position) {

        // Holders of any other class are left unbound.
        if (holder instanceof BuyerTipsCardHolder) {
            ((BuyerTipsCardHolder) holder).bind(buyerTipsTagBean);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every view type maps to the same layout and holder class.
        return new BuyerTipsCardHolder(this.getItemView(R.layout.wdb_buyer_tips_mp_card_two, parent));
    }
}
