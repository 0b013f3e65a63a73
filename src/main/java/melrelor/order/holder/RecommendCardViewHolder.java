/*
 * Binds a recommendation card in the order list: a guide header with a title and promotion text,
 * and up to three recommended items, each with a picture and a price. bindItems is the entry
 * point; it first fills the header through bindGuide, then wires the close icon and the three
 * fixed item slots built in the constructor. Tapping an item opens its goods detail, and tapping
 * the card opens the guide's jump URL with the item ids appended. The close icon reports to the
 * OnCloseListener and sets BaseOrderFragment.showRecommend, a static flag, to false. Each tap also
 * sends a tracking event.
 */
package melrelor.order.holder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RecommendCardViewHolder extends RecommendItemHolder {

    /**
     * 关闭监听器
     */
    public interface OnCloseListener {
        void onClose(RecommendItemListModel model, int position);
    }

    private OnCloseListener listener;
    private ImageView closeIcon;
    private TextView titleTv;
    private TextView promotionLeftTv;
    private TextView promotionNumTv;
    private TextView promotionRightTv;
    private TextView subPromotionTv;
    /**
     * Exactly three slots, filled in the constructor from fixed view ids; bindItems never changes
     * the count.
     */
    private List<ItemHolder> items;

    public RecommendCardViewHolder(View itemView, OnCloseListener listener) {
        super(itemView);
        this.listener = listener;
        closeIcon = itemView.findViewById(R.id.iv_close);
        titleTv = itemView.findViewById(R.id.tv_title);
        promotionLeftTv = itemView.findViewById(R.id.tv_promotion_left);
        promotionNumTv = itemView.findViewById(R.id.tv_promotion_num);
        promotionRightTv = itemView.findViewById(R.id.tv_promotion_right);
        subPromotionTv = itemView.findViewById(R.id.tv_sub_promotion);
        items = new ArrayList<ItemHolder>();

        items.add(new ItemHolder((WdImageView) itemView.findViewById(R.id.wdiv_item0), (TextView) itemView.findViewById(R.id.tv_price0)));
        items.add(new ItemHolder((WdImageView) itemView.findViewById(R.id.wdiv_item1), (TextView) itemView.findViewById(R.id.tv_price1)));
        items.add(new ItemHolder((WdImageView) itemView.findViewById(R.id.wdiv_item2), (TextView) itemView.findViewById(R.id.tv_price2)));
    }

    @Override
    public void bindItems(final RecommendItemListModel model) {
        bindGuide(model);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing: there is no callback, no flag change
                // and no tracking.
                if (listener != null) {
                    listener.onClose(model, getLayoutPosition());
                    BaseOrderFragment.showRecommend = false;

                    //埋点
                    WDUT.trackClickEvent("adskcard_close");
                }
            }
        });

        // i is declared outside the loop so that the second loop carries on from the first slot
        // left unfilled.
        int i;
        for (i = 0; i < items.size(); i++) {
            // orderRecommendItemModelList must be non-null. With more than three models only the
            // first three are shown; with fewer, the loop stops early.
            if (i >= model.orderRecommendItemModelList.size()) {
                break;
            }

            final RecommendItemModel itemModel = model.orderRecommendItemModelList.get(i);
            items.get(i).image.setVisibility(View.VISIBLE);
            items.get(i).price.setVisibility(View.VISIBLE);
            items.get(i).image.load(itemModel.itemMainPic);
            // The listener is replaced on each bind, so a recycled card opens the item now in that
            // slot.
            items.get(i).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("product_id", itemModel.itemId);
                    maps.put("adsk", itemModel.adsk);
                    maps.put("spoor", itemModel.spoor);
                    WDBRoute.goodsDetail(itemView.getContext(), maps);

                    Map data = new HashMap();
                    data.put("shopId", "" + itemModel.sellerId);
                    data.put("itemId", "" + itemModel.itemId);
                    data.put("adsk", "" + itemModel.adsk);
                    data.put("spoor", "" + itemModel.spoor);
                    WDUT.commitClickEvent("adskcard_item", data);
                }
            });
            // For example, itemPrice 1250 leaves a remainder of 50, so 12.5 is formatted as ￥12.5;
            // 1299 gives 12.99, which "#0.0" rounds to ￥13.0; 1200 leaves no remainder, and the
            // else branch shows the value divided by 100.
            if (itemModel.itemPrice % 100 != 0) { //判断每一个itemModel里面的itemPrice,保留一位有效小数
                DecimalFormat df = new DecimalFormat("#0.0");
                items.get(i).price.setText("￥" + df.format(Double.parseDouble(itemModel.itemPrice / 100.0 + "")));
            } else {
                items.get(i).price.setText("￥" + itemModel.itemPrice / 100);
            }
        }

        // Slots past the last model are INVISIBLE, not GONE, so with two items the third slot
        // keeps its space and the row layout stays fixed.
        for (; i < items.size(); i++) {
            items.get(i).image.setVisibility(View.INVISIBLE);
            items.get(i).price.setVisibility(View.INVISIBLE);
        }
    }

    private void bindGuide(final RecommendItemListModel model) {
        // With no guide info, the header views keep whatever text a previous bind set, and the
        // card's click listener is not replaced.
        if (model.recommendGuideInfo == null) {
            return;
        }

        titleTv.setText(model.recommendGuideInfo.title);
        try {
            // Removes every non-digit, so the number is all the digits in the text joined
            // together.
            Pattern p = Pattern.compile("[^0-9]");//需要匹配的字符
            String promotionText = model.recommendGuideInfo.promotionText == null ? "" : model.recommendGuideInfo.promotionText;
            String promotionNum = p.matcher(promotionText).replaceAll("").trim();
            // For example, in "Save 10 now" the digits "10" are found at index 5, giving left
            // "Save ", number "10" and right " now". When digits appear in two places, as in "Save
            // 5 of 10", the joined "510" is not in the text, so the whole text goes to the left
            // view and the other two are cleared.
            if (!TextUtils.isEmpty(promotionNum) && promotionText.contains(promotionNum)) {
                int index = promotionText.indexOf(promotionNum);
                int end = index + promotionNum.length();
                SpannableString spannableString = new SpannableString(promotionText);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(24, true);
                spannableString.setSpan(absoluteSizeSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                promotionLeftTv.setText(promotionText.substring(0, index));
                promotionRightTv.setText(promotionText.substring(end, promotionText.length()));
                promotionNumTv.setText(promotionNum);
            } else {
                promotionLeftTv.setText(promotionText);
                promotionRightTv.setText("");
                promotionNumTv.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try block, so it is set even when the promotion split throws.
        subPromotionTv.setText(model.recommendGuideInfo.subPromotionText);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item ids are joined with underscores; for example, ids 11, 22 and 33 give
                // "11_22_33".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < model.orderRecommendItemModelList.size(); i++) {
                    if (i != 0) {
                        builder.append("_");
                    }
                    builder.append(model.orderRecommendItemModelList.get(i).itemId);
                }

                //params
                if (model.recommendGuideInfo.jumpUrl == null) {
                    // Without a jump URL, the tap neither navigates nor tracks.
                    return;
                }
                try {
                    URI u = new URI(model.recommendGuideInfo.jumpUrl);
                    String query = u.getRawQuery();
                    // The five-argument URI constructor quotes characters that are illegal in a
                    // query, and getRawQuery returns that quoted form, e.g.
                    // "itemId=11_22&source=wd_order_top_glike".
                    String modify = new URI(null, null, null, "itemId=" + builder + "&source=wd_order_top_glike", null).getRawQuery();
                    if (query == null) {
                        query = modify;
                    } else {
                        query += "&" + modify;
                    }

                    // Rebuilt from the raw parts so existing escapes stay as they are; the new
                    // parameters are quoted on their own. A URISyntaxException skips both
                    // navigation and tracking.
                    StringBuilder raw = new StringBuilder();
                    if (u.getScheme() != null) {
                        raw.append(u.getScheme()).append(':');
                    }
                    if (u.getRawAuthority() != null) {
                        raw.append("//").append(u.getRawAuthority());
                    }
                    if (u.getRawPath() != null) {
                        raw.append(u.getRawPath());
                    }
                    // query is never null here, so a '?' is always added; a fragment such as "#f"
                    // is kept after the query.
                    raw.append('?').append(query);
                    if (u.getRawFragment() != null) {
                        raw.append('#').append(u.getRawFragment());
                    }
                    u = new URI(raw.toString());
                    Nav.from(itemView.getContext()).toUri(u.toString());

                    //埋点
                    Map param = new HashMap();
                    param.put("url", "" + u.toString());
                    WDUT.commitClickEvent("adskcard_url", param);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs one slot's picture with its price view; the constructor argument named content is
     * stored as price.
     */
    private static class ItemHolder {
        public WdImageView image;
        public TextView price;

        public ItemHolder(WdImageView image, TextView content) {
            this.image = image;
            this.price = content;
        }
    }
}
