/*
 * Binds a live-stream recommendation card (cover, live logo, shop sales line, a buyer quote, the
 * live title, a value point and a coupon badge) and opens the live URL on tap. setData with
 * isFullSpan first sets the item's side margins, then both setData overloads go to
 * setRecommendItem, which hides everything and removes the click listener when the model has no
 * live info. The nested DrawableImageSpan draws the opening quote mark of the buyer quote aligned
 * to the top of the text instead of to its baseline.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.LiveInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class LiveRoomViewHolder extends BaseRecommendViewHolder {
    protected WdImageView wdivLive;
    private WdImageView livingLogoImg;
    private TextView shopSoldTv;
    private LinearLayout buyerExperienceLl;
    private WdImageView buyerLogoImg;
    private TextView buyerNameTv;
    private TextView buyTimesTv;
    private TextView experienceContentTv;
    private TextView livingContentTv, valuePointTv;
    private WdImageView redCouponImg;

    public LiveRoomViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_item_live_room, parent, false));
        wdivLive = itemView.findViewById(R.id.pre_post_img);
        livingLogoImg = itemView.findViewById(R.id.living_logo_img);
        shopSoldTv = itemView.findViewById(R.id.tv_shop_sold);
        buyerExperienceLl = itemView.findViewById(R.id.ll_buyer_experience);
        buyerLogoImg = itemView.findViewById(R.id.img_buyer_logo);
        buyerNameTv = itemView.findViewById(R.id.tv_buyer_name);
        buyTimesTv = itemView.findViewById(R.id.tv_buy_num);
        experienceContentTv = itemView.findViewById(R.id.tv_experience_content);
        livingContentTv = itemView.findViewById(R.id.tv_living_content);
        valuePointTv = itemView.findViewById(R.id.value_point_tv);
        redCouponImg = itemView.findViewById(R.id.red_coupon_img);
    }

    @Override
    public void setData(RecommendItemModel itemModel, boolean isFullSpan) {
        // Full-span cards get 4.5dp left and right margins and others are reset to 0, which
        // matters because a recycled view can keep margins from an earlier full-span binding.
        int padding = 0;
        if (isFullSpan) {
            padding = DensityUtils.dip2px(itemView.getContext(), 4.5f);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (null != params) {
            params.leftMargin = padding;
            params.rightMargin = padding;
        } else {
            // When the view has no layout params yet, wrap-content margin params are created and
            // attached so the margins still apply.
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            params.leftMargin = padding;
            params.rightMargin = padding;
            itemView.setLayoutParams(params);
        }
        setData(itemModel);
    }

    @Override
    public void setData(RecommendItemModel itemModel) {
        setRecommendItem(itemModel);
    }

    private void setRecommendItem(final RecommendItemModel model) {
        LiveInfo liveInfo = model.liveInfo;
        // Without liveInfo the method clears the cover, texts, badge and click listener, then
        // returns.
        if (liveInfo == null) {
            wdivLive.load("");
            shopSoldTv.setVisibility(View.GONE);
            buyerExperienceLl.setVisibility(View.GONE);
            livingContentTv.setVisibility(View.GONE);
            valuePointTv.setVisibility(View.GONE);
            redCouponImg.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            return;
        }
        //直播中像或者直播预告
        wdivLive.load(liveInfo.prePost);
        livingLogoImg.load(R.drawable.wdb_common_live_icon);

        // salesAll is a nullable number and the sold line appears only above 50, so 51 shows it
        // and 50 hides it.
        if (model.salesAll != null && model.salesAll > 50) {
            shopSoldTv.setVisibility(View.VISIBLE);
            shopSoldTv.setText("店铺被" + StringUtil.getSoldNumString(model.salesAll) + "人买过");
        } else {
            shopSoldTv.setVisibility(View.GONE);
        }

        if (model.saying != null) {
            RecommendItemModel.Saying saying = model.saying;
            buyerExperienceLl.setVisibility(View.VISIBLE);
            // Without an author the avatar, name and buy-times text are cleared so values from a
            // reused view do not remain.
            if (saying.sayingAuthor != null) {
                RecommendItemModel.SayingAuthor sayingAuthor = saying.sayingAuthor;
                buyerLogoImg.load(sayingAuthor.headUrl);
                buyerNameTv.setText(sayingAuthor.nickName);
                if (!TextUtils.isEmpty(sayingAuthor.userDes)) {
                    buyTimesTv.setVisibility(View.VISIBLE);
                    buyTimesTv.setText(sayingAuthor.userDes);
                } else {
                    buyTimesTv.setVisibility(View.GONE);
                }
            } else {
                buyerLogoImg.load("");
                buyerNameTv.setText("");
                buyTimesTv.setVisibility(View.GONE);
            }

            Drawable leftDrawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_common_left_quotatio);
            // Bounds are set to the drawable's intrinsic size, the size at which the span then
            // measures and draws it.
            leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
            // The quote drawable span covers the first character of the placeholder, and the space
            // separates it from the saying text.
            SpannableStringBuilder ssb = new SpannableStringBuilder("图 ");
            ssb.append(saying.text);
            ssb.setSpan(new DrawableImageSpan(leftDrawable), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            experienceContentTv.setText(ssb);
        } else {
            buyerExperienceLl.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(liveInfo.liveTitle)) {
            livingContentTv.setVisibility(View.VISIBLE);
            livingContentTv.setText(liveInfo.liveTitle);
        } else {
            livingContentTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(liveInfo.valuePoint)) {
            valuePointTv.setVisibility(View.VISIBLE);
            valuePointTv.setText(liveInfo.valuePoint);
        } else {
            valuePointTv.setVisibility(View.GONE);
        }
        // The listener reads model.liveInfo at click time rather than the local liveInfo. The
        // click logs livecard_click with item, adsk, live title, shop id when present, spoor and
        // type 1.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(itemView.getContext()).toUri(model.liveInfo.liveUrl);
                HashMap<String, Object> mapIT = new HashMap<>();
                mapIT.put("itemId", model.itemId);
                mapIT.put("adsk", model.adsk);
                if (model.liveInfo != null) {
                    mapIT.put("liveName", model.liveInfo.liveTitle);
                }
                if (model.shopInfo != null) {
                    mapIT.put("shopId", model.shopInfo.shopId);
                }
                mapIT.put("spoor", model.spoor);
                mapIT.put("type", 1);
                WDUT.trackClickEvent("livecard_click", mapIT);
            }
        });

        if (liveInfo.couponAvailable) {
            redCouponImg.setVisibility(View.VISIBLE);
            redCouponImg.load(R.drawable.wdb_common_living_red_coupon);
        } else {
            redCouponImg.setVisibility(View.GONE);
        }
    }

    /**
     * ImageSpan that places its drawable's top at the text ascent line instead of sitting on the
     * baseline.
     */
    public static class DrawableImageSpan extends ImageSpan {

        public DrawableImageSpan(Drawable d) {
            super(d);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            // 与文字顶部对齐
            int xy = (int) y + paint.getFontMetricsInt().ascent;
            // save and restore undo the translation so later text on the canvas is drawn in the
            // right place.
            canvas.save();
            canvas.translate(x, xy);
            b.draw(canvas);
            canvas.restore();
        }

    }
}
