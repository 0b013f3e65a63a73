/*
 * Feeds a RecyclerView with ADSRecommendModel entries that are either header rows or body rows, as
 * chosen by each entry's getViewType value. getDefItemViewType and onCreateDefViewHolder map that
 * value to one of two inner holders, each with its own layout. convert casts the item and routes
 * it through bindItem to the matching holder. When the list uses a GridLayoutManager, a span
 * lookup makes every non-body row wider than a body row. The header text is chosen from the login
 * state at bind time.
 */
package melrelor.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 广告推荐
 */
public class AdsRecommendAdapter extends BaseQuickAdapter {

    /**
     * View type values returned by ADSRecommendModel.getViewType; they drive holder creation,
     * binding and span size.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_BODY = 2;

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The cast assumes every item in this adapter is an ADSRecommendModel; any other type
        // throws ClassCastException here.
        bindItem(helper, (ADSRecommendModel) item, position);
    }

    /**
     * Dispatches on the stored view type and casts the holder to the class that
     * onCreateDefViewHolder built for that type.
     */
    protected void bindItem(BaseViewHolder helper, ADSRecommendModel item, int position) {
        if (helper == null) {
            return;
        }
        // The type is read from the entry at position, the same source getDefItemViewType uses, so
        // the holder cast below matches the holder created for this row.
        int type = mData.get(position).getViewType();
        switch (type) {
            case TYPE_HEADER:
                if (item instanceof ADSRecommendModel) {
                    ((AdsHeaderHolder) helper).updateGreeting();
                }
                break;
            case TYPE_BODY:
                if (item instanceof ADSRecommendModel) {
                    ((AdsBodyHolder) helper).bindModel(item);
                }
                break;
        }
    }

    /**
     * Chooses the inflated layout and holder class by view type.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new AdsHeaderHolder(getItemView(R.layout.wdb_im_item_chat_bottom_ads_header, parent));
            case TYPE_BODY:
                return new AdsBodyHolder(getItemView(R.layout.wdb_im_item_chat_bottom_ads_body, parent));
        }
        // Any view type other than the two constants reaches this line and gets null.
        return null;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    /**
     * Installs the span rule only when the attached RecyclerView already has a GridLayoutManager;
     * other layout managers are left untouched.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            int viewType = getItemViewType(position);
                            // Any type other than TYPE_BODY takes two spans and a body row takes
                            // one. In a two-column grid, for example, the header fills a whole row
                            // and body items sit in pairs.
                            if (viewType != TYPE_BODY) {
                                return 2;
                            }
                            return 1;
                        }
                    });
        }
    }

    public class AdsHeaderHolder extends BaseViewHolder {

        public TextView messageText;

        public AdsHeaderHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.text);
        }

        /**
         * Reads the login state on every bind, so a rebind after login or logout picks the other
         * of the two fixed texts.
         */
        public void updateGreeting() {
            if (WdLogin.getInstance().isLogin()) {
                messageText.setText("大家都喜欢");
            } else {
                messageText.setText("随便逛逛");
            }
        }
    }

    public class AdsBodyHolder extends BaseViewHolder {
        public RelativeLayout itemLayout;
        public WdImageView imageView;
        public TextView descText;
        public TextView priceFinalText;
        public TextView originalPriceText;
        public View badgeView;
        public TextView titleView;
        public TextView subtitleView;
        public View transactionTag;

        /**
         * Looks up the views of the body layout once per holder.
         */
        public AdsBodyHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.recommend_item);
            imageView = (WdImageView) itemView.findViewById(R.id.item_img);
            descText = (TextView) itemView.findViewById(R.id.item_des_txt);
            priceFinalText = (TextView) itemView.findViewById(R.id.price_final);
            originalPriceText = (TextView) itemView.findViewById(R.id.original_price);
            transactionTag = itemView.findViewById(R.id.transaction_ad_tag);
        }

        public void bindModel(final ADSRecommendModel model) {
        }
    }
}
