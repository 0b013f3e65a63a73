/*
 * Supplies row views for a detail feed on top of the parent feed adapter. The parent is asked
 * first for a holder, and only when it returns null does this class build one of its own six
 * holder kinds by view type. Each row's view type comes from the item itself, except that
 * half-span items whose dataType is 1 are redirected to view type 4115 so they use the two-column
 * card holder. Binding is passed straight through to the parent's convertItem.
 */
package melrelor.buyertips;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.FeedCardAdapter;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.feedcard.BuyerTipsCardHolder;
import melrelor.feedcard.BuyerTipsCardHolder2;
import melrelor.feedcard.HorizontalTipsHolder;
import melrelor.feedcard.PersonHeaderHolder;
import melrelor.feedcard.RecTitleHolder2;
import melrelor.feedcard.TipsDetailHolder;

public class DetailFeedAdapter extends FeedCardAdapter {


    @Override
    protected void convert(BaseViewHolder holder, ItemFeedCardType item, int position) {
        // Delegates so that any binding added to convertItem below also applies to rows bound
        // through convert.
        convertItem(holder, (ItemFeedCardType) item, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        ItemFeedCardType item=mData.get(position);
        // The dataType check only applies to ItemFeedCardHalfSpan items; any other item, or a
        // half-span item with another dataType, keeps the view type it reports.
        if(item instanceof ItemFeedCardHalfSpan && ((ItemFeedCardHalfSpan)item).dataType==1){
            return 4115;
        }
        return mData.get(position).getViewType();
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The parent gets the first chance, so a type it already handles never reaches the
        // branches below; adding a branch here for such a type has no effect.
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        } else if (viewType == 4104) {
            holder = new TipsDetailHolder(parent, getItemView(R.layout.wdb_buyer_tips_feed_detail_head, parent));
            // Full span makes the row cross all columns of a staggered layout; the card types 4102
            // and 4115 stay at single span so they sit side by side.
            setFullSpan(holder, true);
        } else if (viewType == 4105) {
            holder = new RecTitleHolder2(this.getItemView(R.layout.wdb_buyer_tips_mp_feed_rec_title_view, parent));
            setFullSpan(holder, true);
        } else if (viewType == 4102) {
            holder = new BuyerTipsCardHolder2(this.getItemView(R.layout.wdb_buyer_tips_feed_detail_tips_card, parent));
            setFullSpan(holder, false);
        }
        else if(viewType == 4114){
            holder = new HorizontalTipsHolder(this.getItemView(R.layout.wdb_buyer_tips_detail_feed_horizontal, parent),parent);
            setFullSpan(holder, true);
        }else if(viewType == 4115){
            holder =new BuyerTipsCardHolder(this.getItemView(R.layout.wdb_buyer_tips_mp_card_two,parent));
            setFullSpan(holder,false);
        }else if(viewType == 4116){
            holder = new PersonHeaderHolder(this.getItemView(R.layout.wdb_buyer_tips_detail_personinfo_card,parent));
            setFullSpan(holder,true);
        }
        // A view type matched by neither the parent nor any branch returns null here.
        return holder;
    }

    @Override
    protected void convertItem(BaseViewHolder helper, ItemFeedCardType item, int position) {
        super.convertItem(helper, item, position);
    }
}
