/*
 * Renders similar-shop cards in a BaseQuickAdapter list. Each card shows a shop logo and name, an
 * optional repurchase rate, a favourites count, an optional review block and up to three
 * recommended items. convert casts the row data to a SimilarShop and hands it to the
 * ShopViewHolder. The holder binds each section and wires taps: the logo and enter icon open the
 * shop page, and each item slot opens the goods page. Every tap also commits a click event with
 * the same shopId, adsk and spoor values.
 */
package melrelor.order;

import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.similarshop.SimilarShopListResponse;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarShopAdapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Every row object must be a SimilarShop, or the cast fails.
        bindShop(helper, (SimilarShopListResponse.SimilarShop) item, position);
    }

    protected void bindShop(BaseViewHolder helper, SimilarShopListResponse.SimilarShop item, int positon) {
        ((ShopViewHolder) helper).bindShopInfo(item);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ShopViewHolder(mLayoutInflater.inflate(R.layout.wdb_order_item_similar_shop, parent, false));
    }

    public static class ShopViewHolder extends BaseViewHolder {

        private WdImageView shopHead;

        private TextView shopNameView;
        private TextView reBuyNameView;
        private TextView collectNameView;
        private TextView reBuyRateView;
        private TextView collectNumView;
        private ImageView enterIcon;

        private LinearLayout koubeiContent;
        private WDImageView koubeiHead;
        private TextView koubeiName;
        private TextView koubeiRelated;
        private TextView sayingView;

        private LinearLayout sayingContent;
        /**
         * Three fixed slots, built from the first three children of recommend_goods_content, so
         * the layout must provide at least three children there.
         */
        private List<RecommendItemViewHolder> itemHolders;

        public ShopViewHolder(View itemView) {
            super(itemView);

            shopHead = itemView.findViewById(R.id.shop_head);
            shopNameView = itemView.findViewById(R.id.shop_name_tv);
            reBuyNameView = itemView.findViewById(R.id.name_huitoulv_tv);
            collectNameView = itemView.findViewById(R.id.name_collect_tv);
            reBuyRateView = itemView.findViewById(R.id.num_huitoulv_tv);
            collectNumView = itemView.findViewById(R.id.num_collect_tv);
            enterIcon = itemView.findViewById(R.id.shop_enter_iv);

            koubeiContent = itemView.findViewById(R.id.koubei_content);
            koubeiHead = itemView.findViewById(R.id.wdiv_koubei_head);
            koubeiName = itemView.findViewById(R.id.tv_koubei_name);
            koubeiRelated = itemView.findViewById(R.id.tv_koubei_related);
            sayingView = itemView.findViewById(R.id.return_custom_saying_tv);
            sayingContent = itemView.findViewById(R.id.saying_content);

            LinearLayout recommendItemContent = itemView.findViewById(R.id.recommend_goods_content);

            itemHolders = new ArrayList<>();
            itemHolders.add(new RecommendItemViewHolder(recommendItemContent.getChildAt(0)));
            itemHolders.add(new RecommendItemViewHolder(recommendItemContent.getChildAt(1)));
            itemHolders.add(new RecommendItemViewHolder(recommendItemContent.getChildAt(2)));
        }

        /**
         * Every section sets its visibility both ways on each bind, so a recycled holder shows
         * nothing left over from an earlier shop.
         */
        public void bindShopInfo(final SimilarShopListResponse.SimilarShop shop) {
            shopHead.load(shop.shopLogo);
            shopNameView.setText(shop.shopName);

            // On Lollipop and later the card is clipped to a rounded outline. The second
            // setOutlineProvider replaces the first, so the outline in effect is the anonymous 6dp
            // rounded rectangle with alpha 0.3.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int radius = AppUtil.DensityUtil.dip2px(itemView.getContext(), 6);

                itemView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, 1));
                itemView.setClipToOutline(true);

                itemView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        outline.setAlpha(0.3f);
                    }
                });
            }

            // The label and the value are shown or hidden together, depending on whether the rate
            // text is non-empty.
            if (!TextUtils.isEmpty(shop.reBuyRatePercent)) {
                reBuyNameView.setVisibility(View.VISIBLE);
                reBuyRateView.setVisibility(View.VISIBLE);

                reBuyRateView.setText(shop.reBuyRatePercent);
            } else {
                reBuyNameView.setVisibility(View.GONE);
                reBuyRateView.setVisibility(View.GONE);
            }

            // One listener is shared by the logo and the enter arrow, so both lead to openShop for
            // this shop.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShop(shop);
                }
            };

            shopHead.setOnClickListener(onClickListener);
            enterIcon.setOnClickListener(onClickListener);

            // 收藏数
            StringBuilder builder = new StringBuilder();
            // Counts of 0 or below hide the favourites line. Counts up to 9999 print as is, such
            // as "9999人". Larger counts are divided by 10000 and formatted with one decimal, so
            // 12345 becomes 1.2345 and shows as "1.2万人".
            if (shop.syveVanNum > 0) {
                collectNameView.setVisibility(View.VISIBLE);
                collectNumView.setVisibility(View.VISIBLE);
                if (shop.syveVanNum > 9999) {
                    double a = shop.syveVanNum / (double) 10000;
                    builder.append(new DecimalFormat("0.0").format(a) + "万");
                } else {
                    builder.append(shop.syveVanNum);
                }
                collectNumView.setText(builder.toString() + "人");
            } else {
                collectNameView.setVisibility(View.GONE);
                collectNumView.setVisibility(View.GONE);
            }

            // The review block needs both saying and its author. The author description line is
            // hidden separately when it is empty.
            if (shop.saying != null && shop.saying.sayingAuthor != null) {
                koubeiContent.setVisibility(View.VISIBLE);

                koubeiHead.load(shop.saying.sayingAuthor.headUrl);
                koubeiName.setText(shop.saying.sayingAuthor.nickName);
                if (!TextUtils.isEmpty(shop.saying.sayingAuthor.userDes)) {
                    koubeiRelated.setVisibility(View.VISIBLE);
                    koubeiRelated.setText(shop.saying.sayingAuthor.userDes);
                } else {
                    koubeiRelated.setVisibility(View.GONE);
                }

                sayingView.setText(shop.saying.text);
            } else {
                koubeiContent.setVisibility(View.GONE);
            }

            // Slots beyond the number of shop items become INVISIBLE rather than GONE, so the
            // remaining items keep their positions. With two items, the third slot still takes up
            // space. shop.items must be non-null.
            for (int i = 0; i < itemHolders.size(); i++) {
                RecommendItemViewHolder holder = itemHolders.get(i);
                if (i < shop.items.size()) {
                    holder.rootView.setVisibility(View.VISIBLE);
                    holder.bindItem(shop.items.get(i), shop.shopId);
                } else {
                    holder.rootView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * The shop page takes the id under "shop_id", while the analytics event uses "shopId".
         * Both send the same adsk and spoor.
         */
        private void openShop(SimilarShopListResponse.SimilarShop shop) {
            Map<String, String> map = new HashMap<>();
            map.put("shop_id", shop.shopId);
            map.put("adsk", shop.adsk);
            map.put("spoor", shop.spoor);

            WDBRoute.shopDetail(itemView.getContext(), map);

            Map<String, String> attrs = new HashMap<>();
            attrs.put("shopId", shop.shopId);
            attrs.put("adsk", shop.adsk);
            attrs.put("spoor", shop.spoor);
            WDUT.commitClickEvent("similar_shops_shop", attrs);
        }

        /**
         * Wraps one recommended-item slot, found by child ids inside the given root view.
         */
        private static class RecommendItemViewHolder {
            private View rootView;
            private TextView itemNameView;
            private TextView itemPriceView;
            private ImageView robIcon;
            private WdImageView itemImage;
            private TextView tagView;

            public RecommendItemViewHolder(View rootView) {
                this.rootView = rootView;
                itemNameView = rootView.findViewById(R.id.item_name_tv);
                itemPriceView = rootView.findViewById(R.id.item_price_tv);
                robIcon = rootView.findViewById(R.id.rob_tv);
                itemImage = rootView.findViewById(R.id.item_img);
                tagView = rootView.findViewById(R.id.tag_tv);
            }

            public void bindItem(final SimilarShopListResponse.Item item, final String shopId) {
                itemImage.load(item.itemMainPic);
                itemNameView.setText(item.itemTitle);
                // itemPrice is divided by 100 as a float before PriceUtil formats it and "¥" is
                // prepended, so 1999 becomes 19.99.
                itemPriceView.setText("¥" + PriceUtil.getPriceString(item.itemPrice / (float) 100));

                if (item.tag != null) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(item.tag.name);
                    // A tag displayType of 1 selects the red background, and every other value
                    // selects orange. Without a tag the view stays INVISIBLE so the layout does
                    // not shift.
                    tagView.setBackgroundResource(item.tag.displayType == 1 ? R.drawable.wdb_order_bg_red_similar_shop_tag : R.drawable.wdb_order_bg_orange_similar_shop_tag);
                } else {
                    tagView.setVisibility(View.INVISIBLE);
                }

                // The goods page gets the item id under both "product_id" and "itemId". The click
                // event also carries the parent shop's id passed into bindItem.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<>();
                        map.put("product_id", item.itemId);
                        map.put("itemId", item.itemId);
                        map.put("adsk", item.adsk);
                        map.put("spoor", item.spoor);
                        WDBRoute.goodsDetail(rootView.getContext(), map);

                        Map<String, String> attrs = new HashMap<>();
                        attrs.put("itemId", item.itemId);
                        attrs.put("shopId", shopId);
                        attrs.put("adsk", item.adsk);
                        attrs.put("spoor", item.spoor);
                        WDUT.commitClickEvent("similar_shops_item", attrs);
                    }
                });
            }
        }
    }
}
