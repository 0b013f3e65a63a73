/*
 * Renders one recommended-product ad card in a contact list through the AbsContactItemViewProxy
 * hooks. CreateView inflates the layout. bindViewHolder looks up the child views into an
 * AdsViewHolder once, and handleContact rebinds that holder for each conversation. Binding goes
 * ahead only for an IMGUFConversation whose data is an ADSRecommendBean with an itemId, and only
 * the entry at index 0 also shows the red-envelope header. bindFirstData then fills the media, top
 * tag, tag row, prices and click routing, reading imageRadius, which baseBindViewHolder sets just
 * before the call.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMConversation;
import com.fenvolin.lib.im.IMGUFConversation;
import com.fenvolin.lib.im.extension.AbsContactItemViewProxy;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.others.DensityUtil;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSRecommendBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.chatutil.RedEnvelopeViewManager;

public class CBottomADSItemViewOld extends AbsContactItemViewProxy {

    /**
     * Caches the card's child views so each rebind of a recycled row reuses them instead of
     * searching the view tree again.
     */
    private static class AdsViewHolder {
        public LinearLayout recommendItem;
        public View chatBottomAdsHead;
        public LinearLayout contactBottomAdsHeadContainer;
        public LinearLayout contactBottomRedEnvelopeContainer;

        public View firstAdsItem;
        public WdImageView itemImg;
        public CommonVideoView itemVideoPlayerView;
        public TextView tagActivity;
        public WdImageView tagActivityIcon;           // 顶部标签
        public View commonItemView;
        public TextView itemDesTxt;                   // 描述
        public LinearLayout itemTagContainer;         // 商品标签
        public TextView priceFinal;
        public TextView originalPrice;                // 原价
        public TextView adsInstalmentsPriceTv;        // 分期
        public View transactionAdTag;
    }

    /**
     * Pixel value of 6dp, recomputed on every bind before bindFirstData reads it for the image's
     * top corners.
     */
    private int imageRadius; // 圆角

    @Override
    public void handleContact(Context context, Object holder, IMConversation imConversation) {
        // The cast assumes the holder was produced by bindViewHolder; any other object throws
        // ClassCastException.
        baseBindViewHolder(context, (AdsViewHolder) holder, imConversation);
    }

    @Override
    protected View CreateView(Context context, ViewGroup parent) {
        // Inflated with no parent, so the root's layout attributes have no parent from which to
        // build LayoutParams at this point.
        return LayoutInflater.from(context).inflate(R.layout.wdb_im_item_guess_like_title, null);
    }

    @Override
    protected Object bindViewHolder(Context context, View convertView) {
        AdsViewHolder vh = new AdsViewHolder();
        baseFindView(context, vh, convertView);
        return vh;
    }

    @Override
    public boolean isFullSpan(int type, IMConversation explorerContact) {
        return false;
    }

    /**
     * Left empty; taps on the card go to the listener that bindFirstData sets on firstAdsItem.
     */
    @Override
    public void onItemClick(Context context, IMConversation explorerContact) {

    }


    /**
     * Runs once per holder and binds every field by id, so a field stays null if its id is absent
     * from the inflated layout.
     */
    private void baseFindView(final Context context, AdsViewHolder vh, View layoutView) {
        vh.recommendItem = (LinearLayout) layoutView.findViewById(R.id.recommend_item);
        vh.chatBottomAdsHead = layoutView.findViewById(R.id.layout_chat_bottom_ads_head);
        vh.contactBottomAdsHeadContainer = layoutView.findViewById(
                R.id.layout_contact_bottom_ads_head_container);
        vh.contactBottomRedEnvelopeContainer = layoutView.findViewById(
                R.id.layout_contact_bottom_red_envelope_container);

        vh.firstAdsItem = layoutView.findViewById(R.id.layout_first_ads_item);
        vh.itemImg = (WdImageView) layoutView.findViewById(R.id.item_img);
        vh.itemVideoPlayerView = (CommonVideoView) layoutView.findViewById(R.id.item_video_player_view);
        vh.tagActivity = layoutView.findViewById(R.id.tag_activity);
        vh.tagActivityIcon = layoutView.findViewById(R.id.tag_activity_icon);
        vh.itemDesTxt = layoutView.findViewById(R.id.item_des_txt);
        vh.itemTagContainer = layoutView.findViewById(R.id.item_tag_container);
        vh.priceFinal = layoutView.findViewById(R.id.price_final);
        vh.originalPrice = layoutView.findViewById(R.id.original_price);
        vh.adsInstalmentsPriceTv = layoutView.findViewById(R.id.ads_instalments_price_tv);
        vh.transactionAdTag = layoutView.findViewById(R.id.transaction_ad_tag);
        vh.commonItemView = layoutView.findViewById(R.id.common_item_view);

        // 视频播放器默认循环播放
        vh.itemVideoPlayerView.setLooping(true);
        // Player settings are applied here rather than per bind because the same player view is
        // reused across rebinds.
        vh.itemVideoPlayerView.getDefaultLogicController().setPlayUnique(false);
        vh.itemVideoPlayerView.setSpeedMod(5);
    }

    private void baseBindViewHolder(Context context, AdsViewHolder vh, IMConversation imConversation) {
        // Other conversation types return without touching any view, so a recycled row keeps
        // whatever the previous bind showed.
        if (!(imConversation instanceof IMGUFConversation)) {
            return;
        }
        IMGUFConversation imgufConversation = (IMGUFConversation) imConversation;

        // Throws ClassCastException if the conversation's data is not an ADSRecommendBean.
        ADSRecommendBean itemResBean = (ADSRecommendBean) imgufConversation.getData();

        // itemId 为空时认为无该项，隐藏后直接返回
        if (itemResBean == null || itemResBean.itemId == null) {
            // Only the card is hidden; the header keeps the visibility set by the earlier bind of
            // this row.
            vh.firstAdsItem.setVisibility(View.GONE);
            return;
        } else {
            vh.firstAdsItem.setVisibility(View.VISIBLE);
        }

        // 第一项才显示相关红包的header
        if (imgufConversation.getIndex() == 0) {
            vh.chatBottomAdsHead.setVisibility(View.VISIBLE);
            vh.contactBottomAdsHeadContainer.setVisibility(View.VISIBLE);
            changeCardShadow(context, vh.contactBottomAdsHeadContainer);
            RedEnvelopeViewManager.bindRedEnvelope(vh.chatBottomAdsHead, vh.contactBottomRedEnvelopeContainer, imgufConversation
                    .getIndex());
            RedEnvelopeViewManager.setUseCachedHolder(true);
        } else {
            vh.chatBottomAdsHead.setVisibility(View.GONE);
        }

        // For example, at a density of 3.0, 6dp gives 18px.
        imageRadius = (int) DensityUtil.dip2px(context, 6);

        // Always true at this point, since a null bean already returned above.
        if (itemResBean != null) {
            changeCardShadow(context, vh.firstAdsItem);
            bindFirstData(context, vh, itemResBean);
        }
    }

    /**
     * Acts only on API 21+, where view outlines exist. The round-rect provider is replaced
     * straight away by the anonymous provider, so the clip shape comes from the view's background
     * drawable, drawn with shadow alpha 0.3. The view therefore needs a background, or getOutline
     * throws when the outline is requested.
     */
    private void changeCardShadow(Context context, View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final float ratios = 1f;
            final int radius = AppUtil.DensityUtil.dip2px(context, 6);
            view.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius, ratios));
            view.setClipToOutline(true);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.3f);
                }
            });
        }
    }

    private void bindFirstData(final Context context, final AdsViewHolder vh, final ADSRecommendBean data) {

        // Only the two top corners are rounded, so the image sits flush against the text below it.
        vh.itemImg.setCornersRadius(imageRadius, imageRadius, 0f, 0f);

        // Video plays only when viewType is 2 and videoId is non-empty; every other case shows
        // itemMainPic.
        if (data.viewType == 2) {
            if (TextUtils.isEmpty(data.videoId)) {
                showCommodityImage(vh.itemVideoPlayerView, vh.itemImg, data);
            } else {
                showCommodityVideo(vh.itemVideoPlayerView, vh.itemImg, data);
            }
        } else {
            showCommodityImage(vh.itemVideoPlayerView, vh.itemImg, data);
        }

        if (data.topTag == null) {
            vh.tagActivity.setVisibility(View.GONE);
            vh.tagActivityIcon.setVisibility(View.GONE);
        } else {

            // showType 0 shows the text tag; any other value loads data as an icon URL.
            if (data.topTag.showType == 0) {
                vh.tagActivity.setVisibility(View.VISIBLE);
                vh.tagActivityIcon.setVisibility(View.GONE);

                vh.tagActivity.setText(data.topTag.data);
            } else {
                vh.tagActivity.setVisibility(View.GONE);
                vh.tagActivityIcon.setVisibility(View.VISIBLE);

                loadTopTagIcon(vh.tagActivityIcon, data.topTag);
            }
        }

        //商品标签
        if (data.tagList != null && data.tagList.size() > 0) {
            vh.itemDesTxt.setMaxLines(1);
            vh.itemDesTxt.setLines(1);
            vh.itemTagContainer.setVisibility(View.VISIBLE);
            vh.itemTagContainer.removeAllViews();
            for (int i = 0; i < data.tagList.size(); i++) {
                CBottomADSTagView tagView = new CBottomADSTagView(context);
                tagView.setShopTag(data.tagList.get(i));
                vh.itemTagContainer.addView(tagView);
            }
        } else {
            vh.itemDesTxt.setMaxLines(2);
            vh.itemDesTxt.setLines(2);
            vh.itemTagContainer.setVisibility(View.GONE);
        }

        //商品描述
        vh.itemDesTxt.setText(data.itemName);

        //处理商品价格
        final Typeface mn = AppUtil.getmPriceTypeface();
        vh.priceFinal.setTypeface(mn);
        //重新调整价格显示方式
        String priceSuffix = PriceUtil.getPriceString(Double.valueOf
                (data.itemPrice) / 100);
        String price = context.getString(R.string.wdb_im_money_label) + priceSuffix;
        SpannableString spannableString = new SpannableString(price);
        // For label + "19.99", the first character and ".99" are drawn at 70% size while "19"
        // stays full size; the 0..1 span assumes the label is one character.
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (price.contains(".")) {
            spannableString.setSpan(new RelativeSizeSpan(0.7f), price.indexOf("."),
                    price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        vh.priceFinal.setText(spannableString);

        //处理商品原价
        if (data.monPay > 0) {// 分期价格
            double instalmentsMonPrice = Double.valueOf(data.monPay) / 100;
            String instalmentsPriceString = PriceUtil.getPriceString(instalmentsMonPrice);
            String instalmentsPrice = String.format(context.getString(R.string.wdb_im_money_label) + "%sx%d" +
                    "期", instalmentsPriceString, data.numOfInstalments);
            vh.adsInstalmentsPriceTv.setText(instalmentsPrice);

            vh.adsInstalmentsPriceTv.setVisibility(View.VISIBLE);
            vh.originalPrice.setVisibility(View.GONE);
        } else {
            vh.adsInstalmentsPriceTv.setVisibility(View.GONE);

            // The original price is struck through only when it exceeds the current price. The
            // flag is OR'd in so the paint keeps its other flags.
            if (data.itemOriginalPrice > data.itemPrice) {
                vh.originalPrice.setVisibility(View.VISIBLE);
                vh.originalPrice.getPaint().setFlags(vh.originalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                //重新调整价格显示方式
                String priceSuffix1 = PriceUtil.getPriceString(Double.valueOf
                        (data.itemOriginalPrice) / 100);
                vh.originalPrice.setText(context.getString(R.string.wdb_im_money_label) + priceSuffix1);
            } else {
                vh.originalPrice.setVisibility(View.GONE);
            }
        }

        //处理ads广告
        if (data.adIcon == 0) {
            vh.transactionAdTag.setVisibility(View.GONE);
        } else {
            vh.transactionAdTag.setVisibility(View.VISIBLE);
        }

        //第一条数据
        vh.firstAdsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemId = data.itemId;
                Map<String, String> map = new HashMap<>();
                map.put("product_id", itemId);
                map.put("adsk", data.adsk);
                map.put("spoor", data.spoor);
                WDBRoute.goodsDetail(vh.firstAdsItem.getContext(), map);
            }
        });
    }

    private void showCommodityVideo(CommonVideoView videoView, WdImageView itemImg,
                                    ADSRecommendBean data) {
        itemImg.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoId(data.videoId, data.coverUrl);
    }

    private void showCommodityImage(CommonVideoView videoView, WdImageView itemImg,
                                    ADSRecommendBean data) {
        videoView.setVisibility(View.GONE);
        itemImg.setVisibility(View.VISIBLE);
        itemImg.load(data.itemMainPic);
    }

    /**
     * Reads the icon's size from its URL, taking the text between the first "_" and the last ".".
     * For example, "x/tag_120_36.png" gives "120_36", so width is 120 and height is 36; at density
     * 3, finalHeight is 54px and finalWidth is 54*120/36 = 180px. A string with no such "." makes
     * substring throw, non-numeric parts throw NumberFormatException, and a height of 0 throws
     * ArithmeticException. With anything other than two parts, the icon is left unloaded but still
     * visible.
     */
    private void loadTopTagIcon(WdImageView img, ADSRecommendBean.ShopTag shopTag) {
        String data = shopTag.data;
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String shopTagInfo = data.substring(data.indexOf("_") + 1, data.lastIndexOf("."));
        String[] split = shopTagInfo.split("_");
        if (split.length == 2) {
            int width = IMUtils.convertInteger(Integer.valueOf(split[0]));
            int height = IMUtils.convertInteger(Integer.valueOf(split[1]));
            int finalHeight = (int) DensityUtil.dip2px(img.getContext(), 18);
            int finalWidth = finalHeight * width / height;
            img.getLayoutParams().width = finalWidth;
            img.getLayoutParams().height = finalHeight;
            img.load(data);
        }
    }
}
