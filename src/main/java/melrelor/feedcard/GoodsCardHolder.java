/*
 * Binds a goods card in the feed: a paged carousel of item pictures with a dot indicator, a
 * blurred copy of the current picture as the backdrop, the title, promotion and shop tags, and a
 * price line. bind takes an ItemFeedGoods, passes its picture list to setPictures and then fills
 * text and tags in bindGoodsInfo. The goods object is kept in a field that the click handlers, the
 * page listener and the detach listener all read. Each page change reloads the backdrop, and
 * detaching the pager writes the current page back into goods.pictureIndex so a later bind reopens
 * that page. setCoverUrl must run before bind to change the first picture.
 */
package melrelor.feedcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BuyerTipsItemFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;
import com.jalnelix.android.wdb.buyertip.widget.CirclePageIndicator;
import com.jalnelix.android.wdb.buyertip.widget.PageRecyclerView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.List;

import melrelor.buyertip.AppUtil2;
import melrelor.buyertip.PriceFormatter;

/**
 * 商品卡片
 */
public class GoodsCardHolder extends FeedCardHolder {
    private PageRecyclerView picPager;      //商品图片轮播
    private CirclePageIndicator picIndicator;   //商品图片轮播指示器
    private TextView titleView;     //商品标题
    private View tagsLayout;
    private FlowLayout tagFlowLayout;   //促销标签
    private WdImageView shopTagImage;   //店铺标签
    private TextView priceView;
    private TextView originPriceView;
    private ImageView bgImage;

    /**
     * Last bound goods. The click, page and detach listeners read it later, so bind must have set
     * it before any of them fire.
     */
    private ItemFeedGoods goods;
    /**
     * One-shot override for the first picture, cleared by setPictures once it has been applied.
     */
    private String coverUrl;
    /**
     * Kept so the listener from a previous bind can be removed before a new one is added.
     */
    private View.OnAttachStateChangeListener pagerAttachListener;

    /**
     * Views are looked up once here, and tapping anywhere on the card opens goods detail.
     */
    public GoodsCardHolder(ViewGroup parent, View itemView) {
        super(itemView);
        initViews(parent);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.trackClickEvent("itemcard_item");
                NullMap<String, String> paramsMap = new NullMap<>();
                paramsMap.put("product_id", goods.itemId);
                paramsMap.put("adsk", goods.adsk);
                // Routes to goods detail with the item id and adsk of the currently bound goods,
                // then flags the hosting feed activity that the user went to detail.
                WDBRoute.goodsDetail(view.getContext(),paramsMap);
                if (view.getContext() instanceof BuyerTipsItemFeedActivity) {
                    ((BuyerTipsItemFeedActivity) view.getContext()).hasGoToGoodsDetail = true;
                }
            }
        });

    }

    private void initViews(ViewGroup parent) {
        bgImage = itemView.findViewById(R.id.mp_goods_top_bg);
        picPager = itemView.findViewById(R.id.mp_feed_iv_vp);
        picPager.getRollViewInterruptHelper().setInterruptRatio(0.9f);
        picPager.getRollViewInterruptHelper().setParentView(parent);
        picIndicator = itemView.findViewById(R.id.mp_circle_indicator);
        titleView = itemView.findViewById(R.id.mp_goods_title);
        tagsLayout = itemView.findViewById(R.id.mp_tags_layout);
        tagFlowLayout = itemView.findViewById(R.id.item_tag_flow_layout);
        shopTagImage = itemView.findViewById(R.id.item_shop_tag);
        priceView = itemView.findViewById(R.id.mp_feed_item_price);
        originPriceView = itemView.findViewById(R.id.mp_feed_item_origin_price);

        Context context = itemView.getContext();
        // Pushes the carousel down by the status bar height plus 45dp. The cast assumes the pager
        // sits in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picPager.getLayoutParams();
        int statusHeight = WDBStatusBarUtils.getStatusBarHeight(context);
        layoutParams.topMargin = statusHeight + AppUtil2.DensityUtil.dpToPx(context, 45f);


        // Each page change logs a slide event and swaps the blurred backdrop to that page's
        // picture, taken from goods.itemPicList, whose first entry setPictures may have replaced
        // with the cover.
        picPager.setPageChangeListener(new PageRecyclerView.PageScrollListener() {
            @Override
            public void onPageScrolled(int position) {
                WDUT.trackClickEvent("picture_slide");
                String url = goods.itemPicList.get(position);
                loadBackground(url);
            }
        });
    }

    @Override
    public void bind(ItemFeedCardType cardType) {
        // Card types other than ItemFeedGoods are ignored, which leaves the previous content on
        // screen.
        if (cardType instanceof ItemFeedGoods) {
            goods = (ItemFeedGoods) cardType;
            setPictures(goods.itemPicList);
            bindGoodsInfo();
        }
    }

    /**
     * Only stores the URL. It takes effect at the next setPictures call with a non-empty list, so
     * call it before bind.
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Fetches the bitmap through a callback rather than into a view. Success passes the bitmap to
     * showBlurredBackground, while failure and cancel pass null so the backdrop is still reset.
     */
    private void loadBackground(String url) {
        WdFetcherBuilder
                .newBuilderWithString(url)

                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String url, Bitmap bitmap) {
                        showBlurredBackground(bitmap);
                    }

                    @Override
                    public void onFetchFailed(String s) {
                        showBlurredBackground((Bitmap) null);
                    }

                    @Override
                    public void onCanceled(String s) {
                        showBlurredBackground((Bitmap) null);
                    }
                })
                .setFetchBehavior(new FetchImgForCallback())
                .build()
                .performFetch();
    }

    private void showBlurredBackground(Bitmap originBitmap) {
        // Blurs with radius 25. When no bitmap comes back, the image is cleared and the
        // placeholder drawable is shown, so a backdrop from a recycled card does not stay visible.
        Bitmap bitmap = ImageBlurUtils.rsBlur(itemView.getContext(), originBitmap, 25f, false);
        if (bitmap == null) {
            bgImage.setImageBitmap(null);
            bgImage.setBackgroundResource(R.drawable.wdb_buyer_tips_default_place_holder);
        } else {
            bgImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置图片页
     */
    private void setPictures(List<String> pictureUrls) {
        // A null or empty list returns before anything changes, so the pager keeps whatever this
        // holder showed before.
        if (pictureUrls == null || pictureUrls.size() == 0) {
            return;
        }
        // Writes the cover into slot 0 of the goods' own picture list, so the replacement persists
        // for later binds and for the page listener. Clearing coverUrl keeps it from applying to
        // the next goods bound here.
        if (!TextUtils.isEmpty(coverUrl)) {
            pictureUrls.set(0, coverUrl);
            coverUrl = null;
        }
        loadBackground(pictureUrls.get(0));
        // Asks ancestors not to intercept the pager's touches, so the feed does not take
        // horizontal swipes.
        picPager.requestDisallowInterceptTouchEvent(true);
        picPager.setScale(0.6666667f);

        // Creates a new adapter on every bind. setData copies the URLs into the adapter's own
        // list.
        PicAdapter adapter = new PicAdapter();
        picPager.setAdapter(adapter);
        adapter.setData(pictureUrls);

        // With a single picture there is nothing to page through, so the dots are hidden.
        if (pictureUrls.size() == 1) {
            picIndicator.setVisibility(View.GONE);
        } else {
            picIndicator.setVisibility(View.VISIBLE);
        }

        picPager.setIndicator(picIndicator);
        // Restores the page saved by the detach listener below, or the goods' initial
        // pictureIndex.
        picPager.setCurrentItem(goods.pictureIndex);
        // Removing the previous listener first stops rebinds from stacking listeners, each of
        // which would write into a different goods object.
        picPager.removeOnAttachStateChangeListener(pagerAttachListener);
        pagerAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Saves the visible page when the card leaves the window.
                goods.pictureIndex = picPager.getCurrentPosition();
            }
        };
        picPager.addOnAttachStateChangeListener(pagerAttachListener);
    }

    /**
     * 绑定商品信息
     */
    public void bindGoodsInfo() {
        titleView.setText(goods.itemName);
        List<ItemPromotionBean> promotionBeanList = goods.itemPromotionList;
        List<ShopTagInfoBean> shopTagInfoBeanList = goods.shopTagInfoList;

        // Tags are rebuilt from scratch on every bind because the holder is reused across goods.
        tagFlowLayout.removeAllViews();
        shopTagImage.setVisibility(View.GONE);

        if (shopTagInfoBeanList != null && shopTagInfoBeanList.size() > 0) {
            // Only the first shop tag is shown. Its width is the 15dp base scaled by the
            // width/height ratio read from the image URL path. For example, a 60x20 path gives a
            // ratio of 3 and a width of 45dp in pixels.
            String img = shopTagInfoBeanList.get(0).logo;
            if (!TextUtils.isEmpty(img)) {
                WdImageUrl imgUrl = WdImageUrl.from(img);
                int height = imgUrl.getHeightInPath();
                int width = imgUrl.getWidthInPath();
                float ratio = width / (float)height;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shopTagImage.getLayoutParams();
                params.width = (int) (AppUtil2.DensityUtil.dpToPx(itemView.getContext(),15f) * ratio);
                shopTagImage.load(img);
                shopTagImage.setVisibility(View.VISIBLE);
            }
        }

        if (promotionBeanList != null && promotionBeanList.size() > 0) {
            // Adds one red-outlined 11sp text tag per promotion title, padded 2dp on each side and
            // filling the row height.
            for (ItemPromotionBean promotionBean : promotionBeanList) {
                String tagText = promotionBean.title;
                TextView textView = new TextView(itemView.getContext());
                textView.setText(tagText);
                textView.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_red00));
                textView.setTextSize(11);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
                textView.setPadding(AppUtil2.DensityUtil.dpToPx(itemView.getContext(), 2f), 0, AppUtil2.DensityUtil.dpToPx(itemView.getContext(), 2f), 0);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tagFlowLayout.addView(textView, params);
            }
            tagFlowLayout.setVisibility(View.VISIBLE);
        }

        // With no promotion tags and no shop tag, the tag row is removed and the title may wrap to
        // two lines. Otherwise the title is cut to one line to leave room for the row.
        if (tagFlowLayout.getChildCount() == 0 && shopTagImage.getVisibility() == View.GONE) {
            tagFlowLayout.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.GONE);
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
        } else {
            tagsLayout.setVisibility(View.VISIBLE);
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
        }

        // Prices are divided by 100 before formatting, so 1999 becomes 19.99.
        String originPriceStr = PriceFormatter.formatDouble(goods.itemOriginPrice / 100.0);
        String priceStr = PriceFormatter.formatDouble(goods.itemPrice / 100.0);
        String discountPriceStr = PriceFormatter.formatDouble(goods.itemDiscountPrice / 100.0);

        // There are three price layouts: the discount price with the original struck through when
        // they differ, cash plus points, or the original price alone. Only the first layout shows
        // the struck-through original.
        if (goods.hasDiscountPrice) {
            priceView.setText(discountPriceStr);
            if (goods.itemDiscountPrice != goods.itemOriginPrice) {
                originPriceView.setText(String.format("￥%s", originPriceStr));
                // Strike-through is added to the paint's existing flags.
                originPriceView.getPaint().setFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                originPriceView.setVisibility(View.VISIBLE);
            } else {
                originPriceView.setVisibility(View.GONE);
            }
        } else if (goods.pointItem) {
            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
            // The span ranges assume the text is priceStr, then '+', then itemPoint, then the
            // two-character suffix. With priceStr "12.50" and itemPoint "300", the text has 11
            // characters: 0–5 is 20dp bold and 5–11 is 13dp normal.
            priceBuilder.append(String.format("%s+%s积分", priceStr, goods.itemPoint));
            priceBuilder.setSpan(new AbsoluteSizeSpan(20, true),0, priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new StyleSpan(Typeface.BOLD),0, priceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new AbsoluteSizeSpan(13, true), priceStr.length(), priceStr.length()+1+goods.itemPoint.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new StyleSpan(Typeface.NORMAL), priceStr.length(), priceStr.length()+1+goods.itemPoint.length()+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceView.setText(priceBuilder);
            originPriceView.setVisibility(View.GONE);
        } else {
            // Without a discount or points, originPriceStr is the price that is shown.
            priceView.setText(originPriceStr);
            originPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * 商品图片adapter
     */
    public class PicAdapter extends RecyclerView.Adapter {
        public ArrayList<String> pictures;

        public PicAdapter() {
            pictures = new ArrayList<>();
        }

        /**
         * Null or empty input leaves the current list untouched. Otherwise the list is replaced by
         * a copy of the input.
         */
        public void setData(List<String> list) {
            if (list != null && list.size() > 0) {
                pictures.clear();
                pictures.addAll(list);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_mp_feed_goods_pic_item, parent, false);
            return new PicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PicViewHolder) {
                PicViewHolder viewHolder = (PicViewHolder) holder;
                // Passes the whole list along with this page's URL.
                viewHolder.bindPicture(pictures.get(position), pictures);
            }
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    /**
     * 商品图片viewholder
     */
    public
    class PicViewHolder extends RecyclerView.ViewHolder {
        private WdImageView image;

        private ArrayList<String> picUrls;

        /**
         * Tapping a picture page opens the same goods detail as tapping the card, using the bound
         * goods.
         */
        public PicViewHolder(final View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.content_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WDUT.trackClickEvent("itemcard_item");
                    NullMap<String, String> paramsMap = new NullMap<>();
                    paramsMap.put("product_id", goods.itemId);
                    paramsMap.put("adsk", goods.adsk);
                    WDBRoute.goodsDetail(view.getContext(), paramsMap);
                    if (view.getContext() instanceof BuyerTipsItemFeedActivity) {
                        ((BuyerTipsItemFeedActivity) view.getContext()).hasGoToGoodsDetail = true;
                    }
                }
            });
        }

        /**
         * Copies the list into picUrls, then loads this page's URL. URLs with no http or https
         * scheme, such as those beginning with //, get https: prepended first, and empty URLs are
         * loaded as given.
         */
        public void bindPicture(String picUrl, List<String> pictures) {
            picUrls = new ArrayList<>();
            picUrls.addAll(pictures);
            String url = picUrl;

            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                url = "https:" + url;
            }
            image.load(url);
        }
    }
}
