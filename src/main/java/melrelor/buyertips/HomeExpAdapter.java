/*
 * Home feed adapter whose view type is each BuyerTipsHomeExpBean's itemType: 1 builds a
 * recommendation card, 0 a liked-items row, and any other value, or a position past the data, the
 * empty/error card. Binding passes the bean's matching field only when itemType and holder class
 * agree, so the error card is never bound.
 */
package melrelor.buyertips;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.buyertip2.LikeItemsHolder;
import melrelor.buyertip2.RecommendCardHolder;

public class HomeExpAdapter extends BaseQuickAdapter{


    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        // The cast throws ClassCastException for any item that is not a BuyerTipsHomeExpBean.
        bindExp(holder, (BuyerTipsHomeExpBean) item, position);
    }

    protected void bindExp(BaseViewHolder holder, BuyerTipsHomeExpBean homeExpBean, int position) {
        // A bean whose itemType does not match the holder it was given is left unbound.
        if(homeExpBean.itemType==1 && holder instanceof RecommendCardHolder ){
            ((RecommendCardHolder) holder).bind(homeExpBean.buyerExperienceLite, position);
        }else if(homeExpBean.itemType==0 && holder instanceof LikeItemsHolder ){
            ((LikeItemsHolder) holder).bindItems(homeExpBean.itemDetails, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1)return new RecommendCardHolder(this.getItemView(R.layout.wdb_buyer_tips_recommend_item, parent));
        if(viewType==0)return new LikeItemsHolder(this.getItemView(R.layout.wdb_buyer_tips_home_glike_item, parent));
        return new BaseViewHolder(this.getItemView(R.layout.wdb_buyer_tips_empty_error_card, parent));
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Positions at or past getCount() get -1, which onCreateDefViewHolder maps to the error
        // card.
        if(position<getCount()){
            return ((BuyerTipsHomeExpBean) mData.get(position)).itemType;
        }
        return -1;
    }

    @Override
    public int getCount() {
        // A null data list counts as empty rather than throwing.
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }
}
