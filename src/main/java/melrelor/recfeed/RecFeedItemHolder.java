/*
 * Binds one recommended-commodity card in a feed list. bindItem takes the commodity from the feed
 * item, then fills the image, title, price and sales-count views and sets a click handler that
 * sends a tracking event and opens the goods detail page. The image's aspect ratio is read from
 * its URL and kept between 0.75 and 1.0. The helpers read the commodity field that bindItem sets,
 * and bindTitle also reads the inherited data field. When the item has no commodity, the views are
 * blanked instead.
 */
package melrelor.recfeed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.Map;

import melrelor.feed.FeedCallback;

public class RecFeedItemHolder extends FeedItemHolder {
    /**
     * Upper bound for the image ratio, and the default handed to getRatioInPath; loadImage also
     * falls back to it when the URL gives no usable size.
     */
    private final static float NORMAL_RATIO = 1.0f;
    /**
     * Lower bound: applyAspectRatio raises any narrower ratio, such as 0.5, to this value.
     */
    private final static float MIN_RATIO = 0.75f;
    private TextView titleView;
    private TextView priceView;
    private TextView soldoutView;
    private WdImageView image;
    /**
     * Created lazily on the first title that has a shop flag, then reused by later binds of this
     * holder.
     */
    private WDBImageSpan shopFlagSpan;
    private FollowCommodityBean commodity;
    /**
     * Set from outside through setFeedId and used only as a tracking field on click; it stays null
     * until set.
     */
    private String feedId;

    public RecFeedItemHolder(View itemView) {
        super(itemView);
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public void bindViews(View itemView) {
        // These views are used by every bind, and bindItem dereferences them without null checks,
        // so they must be bound first.
        image = itemView.findViewById(R.id.rec_image);
        titleView = itemView.findViewById(R.id.rec_title);
        priceView = itemView.findViewById(R.id.rec_price);
        soldoutView = itemView.findViewById(R.id.rec_soldout);
    }

    @Override
    public void bindItem(int position, View parent, ViewGroup payload, RecFeedItem recFeedItem, FeedCallback callback) {
        // The helpers below assume commodity is non-null. They run only when the feed and its item
        // are present; otherwise the commodity is cleared and the views are emptied.
        super.bindItem(position, parent, payload, recFeedItem, callback);
        if(recFeedItem != null && recFeedItem.feed != null && recFeedItem.feed.item != null){
            this.commodity = recFeedItem.feed.item;
            bindAll();
            // A new listener is set on each bind that has a commodity; if a later bind clears the
            // commodity, the old listener stays, but onItemClick then returns early.
            setClickListener();
        } else {
            this.commodity = null;
            this.image.load("");
            this.titleView.setText("");
            this.priceView.setText("");
            this.soldoutView.setVisibility(View.GONE);
        }
    }

    private void bindAll() {
        loadImage(this.commodity.itemMainPic);
        bindTitle();
        bindPrice();
        bindSoldout();
    }

    private void loadImage(String imagePath) {
        // A null or empty path gives ratio 1.0 and an empty load, which replaces any image left
        // from an earlier bind.
        if (TextUtils.isEmpty(imagePath)) {
            applyAspectRatio(NORMAL_RATIO);
            this.image.load("");
            return;
        }
        // A returned value equal to the default passed in is taken to mean the path held no ratio
        // of its own.
        float aspectRatio = WdImageUrl.from(imagePath).getRatioInPath(NORMAL_RATIO);
        if (aspectRatio == NORMAL_RATIO) {
            // no ratio in the path: fall back to the w/h query parameters
            Uri uri = Uri.parse(imagePath);
            // Example: w=300 and h=600 parse to 0.5. A missing parameter keeps 1.0, and a
            // non-numeric one makes Float.valueOf throw, so the catch also leaves 1.0.
            try {
                String w = uri.getQueryParameter("w");
                String h = uri.getQueryParameter("h");
                if(w != null && h != null){
                    float fw = Float.valueOf(w);
                    float fh = Float.valueOf(h);
                    aspectRatio = fw / fh;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            applyAspectRatio(aspectRatio);
            this.image.load(imagePath);
        } else {
            applyAspectRatio(aspectRatio);
            this.image.load(imagePath);
        }
    }

    private void bindTitle() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The shop flag URL comes from the inherited data field, cast to RecFeedItem, not from the
        // commodity.
        if (!TextUtils.isEmpty(((RecFeedItem) data).feed.shopFlagUrl)) {
            if (this.shopFlagSpan == null) {
                this.shopFlagSpan = WDBImageSpan.with(titleView)
                        .setVerticalAlignment(DynamicDrawableSpan.ALIGN_BASELINE)
                        .build();
            }
            // The shared span is reloaded with the current URL on every bind, so a reused holder
            // shows the current shop's flag.
            this.shopFlagSpan.load(Uri.parse(((RecFeedItem) data).feed.shopFlagUrl));
            // placeholder character replaced by the shop flag image
            builder.append("图 ");
            // The span covers only index 0 to 1; the space that follows stays as a gap before the
            // item name.
            builder.setSpan(shopFlagSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        builder.append(this.commodity.itemName);
        this.titleView.setText(builder);
        // install is called only after the text carrying the span has been set on the view.
        if (!TextUtils.isEmpty(((RecFeedItem) data).feed.shopFlagUrl) && shopFlagSpan != null) {
            shopFlagSpan.install();
        }
    }

    private void bindPrice() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("¥");
        builder.append(this.commodity.getItemPriceFormat());
        // Example: a price format of 12.50 gives ¥12.50, six characters; the ¥ at 0..1 is 12dp,
        // the whole range 0..6 is red, and 1..6 is 16dp bold.
        builder.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#F2263F")), 0, this.commodity.getItemPriceFormat().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(16, true), 1, this.commodity.getItemPriceFormat().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 1, this.commodity.getItemPriceFormat().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AppUtil.setTypeface(1, priceView);
        this.priceView.setText(builder);
    }

    private void bindSoldout() {
        // Shown only above 10: a count of 10 hides the view, and 11 shows it with the formatted
        // count after the 销量 prefix.
        if (this.commodity.getItemSoldout() > 10L) {
            soldoutView.setText(String.format("销量%s" , FollowCommonUtil.formatCount(this.commodity.getItemSoldout())));
            soldoutView.setVisibility(View.VISIBLE);
        } else {
            soldoutView.setVisibility(View.GONE);
        }
    }

    private void setClickListener() {
        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
        // Nothing is tracked or opened unless there is a commodity with a non-empty itemId.
        if (this.commodity == null || TextUtils.isEmpty(this.commodity.itemId)) {
            return;
        }
        Map<String, Object> params = new NullMap<>(3);
        //信息流id
        params.put("feedId", feedId);
        params.put("adsk",  commodity.adsk);
        params.put("spoor", commodity.spoor);

        params.put("itemId", commodity.itemId);
        params.put("shopId", commodity.sellerId);

        params.put("feedType", 506);

        // The tracking event is sent under the name itemCard before the detail page is opened.
        WDUT.trackClickEvent("itemCard", params);

        // The route gets the item id under the key product_id, together with the same adsk and
        // spoor values as the tracking event.
        Map<String, String> item = new NullMap<>(3);
        item.put("product_id", this.commodity.itemId);
        item.put("adsk", commodity.adsk);
        item.put("spoor", commodity.spoor);
        WDBRoute.goodsDetail(v.getContext(), item);
    }

    /**
     * Clamps into [0.75, 1.0] before applying: 2.0 becomes 1.0, 0.5 becomes 0.75, and 0.8 is kept.
     */
    private void applyAspectRatio(float aspectRatio) {
        if (aspectRatio > NORMAL_RATIO) {
            aspectRatio = NORMAL_RATIO;
        } else if (aspectRatio < MIN_RATIO) {
            aspectRatio = MIN_RATIO;
        }
        this.image.setAspectRatio(aspectRatio);
    }
}
