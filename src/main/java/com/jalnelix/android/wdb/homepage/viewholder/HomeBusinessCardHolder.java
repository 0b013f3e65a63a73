/*
 * Binds a two-picture promotion card. It shows a title trimmed to five characters, an optional tag
 * icon, picture A, and picture B unless the card is a live card. Under each picture it shows
 * either a bold red yuan price or a plain description. When a target URL exists, tapping the click
 * area sends a "twobanner" click event and then opens the URL through HybridClient. A card whose
 * cardId equals liveCardId plays two looping Lottie animations from a bundled asset zip; for every
 * other card they are hidden and cancelled. Prices arrive in cents and pass through
 * formatPriceYuan, formatScaled and formatNumber.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BusinessItemModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBusinessCardHolder extends FeedViewHolder<BusinessItemModel> {

    private TextView titleView;

    private TextView priceOneView;

    private TextView priceTwoView;

    private WdImageView tagImg;

    private WdImageView picOne;

    private WdImageView picTwo;

    private View clickArea;

    /**
     * Set on each bind from whether frontType equals 4102. When true, the second picture is hidden
     * and never loaded.
     */
    private boolean isLiveCard;

    /**
     * Comes from the constructor and defaults to -1. It is separate from the position passed to
     * bind. When it is zero or more, the click event uses it as positionIndex and sends cardType
     * 1026 in place of getCardType().
     */
    private int position = -1;

    private LottieAnimationView animationViewOne;

    private LottieAnimationView animationViewTwo;

    /**
     * Compared with model.cardId on every bind to decide whether the two Lottie animations play.
     */
    int liveCardId = 3674117;

    /**
     * initView runs before this.position is assigned, which works because initView only looks up
     * views.
     */
    public HomeBusinessCardHolder(View itemView, int position) {
        super(itemView);
        initView(itemView);
        this.position = position;
    }

    @Override
    public void initView(View itemView) {
        titleView = itemView.findViewById(R.id.top_title);
        clickArea = itemView.findViewById(R.id.click_area);
        picOne = itemView.findViewById(R.id.pic_one);
        picTwo = itemView.findViewById(R.id.pic_two);
        tagImg = itemView.findViewById(R.id.tag_img);
        priceOneView = itemView.findViewById(R.id.tv_price_one);
        priceTwoView = itemView.findViewById(R.id.tv_price_two);
        animationViewOne = itemView.findViewById(R.id.lottie_animation_view_one);
        animationViewTwo = itemView.findViewById(R.id.lottie_animation_view_two);
    }

    @Override
    public void bind(final int position, View itemView, ViewGroup parent, final BusinessItemModel model) {
        if (model == null || model.feed == null) {
            return;
        }
        setPosition(position);
        setCardInfo(model.frontType, model.cardId);
        // Recomputed on every bind so a recycled holder does not keep the live-card state of its
        // previous model.
        isLiveCard = model.frontType == 4102;

        titleView.setText(trimTitle(model.feed.columnTitle));
        // The click listener is set only when targetUrl is non-empty. Otherwise the listener is
        // cleared on this bind.
        if (!TextUtils.isEmpty(model.feed.targetUrl)) {
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is built at tap time from the model captured by this bind. If a
                    // put throws JSONException, the stack trace is printed and the event is still
                    // sent with the keys added before the failure.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("levelIndex", getLevelIndex());
                        jsonObject.put("url", model.feed.targetUrl);
                        jsonObject.put("title", model.feed.columnTitle);
                        jsonObject.put("positionIndex", HomeBusinessCardHolder.this.position >= 0 ? HomeBusinessCardHolder.this.position : getLevelIndex());
                        jsonObject.put("cardType", HomeBusinessCardHolder.this.position >= 0 ? 1026 : getCardType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("twobanner", jsonObject);
                    HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
                }
            });
        } else {
            // Clearing the listener stops a recycled holder from opening the previous card's URL.
            clickArea.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(model.feed.columnIcon)) {
            tagImg.setVisibility(View.VISIBLE);
            // The view's aspect ratio is the inverse of the ratio WDBImageRadioUtils returns for
            // the icon URL, with 1.0f passed as its default.
            tagImg.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(model.feed.columnIcon, 1.0f));
            tagImg.load(model.feed.columnIcon);
        } else {
            tagImg.setVisibility(View.GONE);
        }
        picOne.load(model.feed.columnImgA);
        if (isLiveCard) {
            picTwo.setVisibility(View.GONE);
        } else {
            picTwo.setVisibility(View.VISIBLE);
            picTwo.load(model.feed.columnImgB);
        }
        // A price wins over a description. A positive cent value shows bold 14 sp red text;
        // otherwise a non-empty description shows normal 12 sp black01 text; otherwise the view is
        // hidden. Each branch sets typeface, size and color again because a recycled view may
        // still carry the other style.
        if (model.feed.columnAItemPrice > 0) {
            priceOneView.setTypeface(AppUtil.getWDTypeface(Typeface.BOLD));
            priceOneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            priceOneView.setText(formatPriceYuan(model.feed.columnAItemPrice));
            priceOneView.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_homepage_red));
            priceOneView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.feed.columnADesc)) {
            priceOneView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            priceOneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            priceOneView.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_homepage_black01));
            priceOneView.setText(model.feed.columnADesc);
            priceOneView.setVisibility(View.VISIBLE);
        } else {
            priceOneView.setVisibility(View.GONE);
        }
        // The B column follows the same rules as the A column above.
        if (model.feed.columnBItemPrice > 0) {
            priceTwoView.setTypeface(AppUtil.getWDTypeface(Typeface.BOLD));
            priceTwoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            priceTwoView.setText(formatPriceYuan(model.feed.columnBItemPrice));
            priceTwoView.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_homepage_red));
            priceTwoView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(model.feed.columnBDesc)) {
            priceTwoView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            priceTwoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            priceTwoView.setTextColor(itemView.getContext().getResources().getColor(R.color.wdb_homepage_black01));
            priceTwoView.setText(model.feed.columnBDesc);
            priceTwoView.setVisibility(View.VISIBLE);
        } else {
            priceTwoView.setVisibility(View.GONE);
        }

        //直播动画
        if (model.cardId == liveCardId) {
            animationViewOne.setVisibility(View.VISIBLE);
            animationViewTwo.setVisibility(View.VISIBLE);
            // The image folder is set before the animation file so Lottie can find the image
            // assets the zip refers to.
            animationViewOne.setImageAssetsFolder("images");
            animationViewTwo.setImageAssetsFolder("images");
            animationViewOne.setAnimation("images/wdb_homepage_market_live.zip");
            animationViewTwo.setAnimation("images/wdb_homepage_market_live.zip");
            animationViewOne.setRepeatCount(LottieDrawable.INFINITE);
            animationViewTwo.setRepeatCount(LottieDrawable.INFINITE);
            animationViewOne.setRepeatMode(LottieDrawable.RESTART);
            animationViewTwo.setRepeatMode(LottieDrawable.RESTART);
            animationViewOne.playAnimation();
            animationViewTwo.playAnimation();
        } else {
            animationViewOne.setVisibility(View.GONE);
            animationViewTwo.setVisibility(View.GONE);
            animationViewOne.cancelAnimation();
            animationViewTwo.cancelAnimation();
        }
    }

    /**
     * Converts a price in cents to a "¥"-prefixed yuan string.
     *
     * @param cent
     * @return
     */
    private String formatPriceYuan(long cent) {
        // Example: 2000 cents gives "20", 1990 gives "19.9", and 1999 gives 19.99, which rounds to
        // "20.0". The method returns "¥" plus that string.
        String yuanString = formatScaled(cent, 100);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("¥");
        stringBuilder.append(yuanString);
        stringBuilder.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new AbsoluteSizeSpan(14, true), 1, yuanString.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return "¥" + yuanString;
    }

    /**
     * A title longer than five characters keeps its first five. A null, empty or shorter title is
     * returned unchanged.
     */
    public String trimTitle(String columnTitle) {
        return !TextUtils.isEmpty(columnTitle) && columnTitle.length() > 5 ? columnTitle.substring(0, 5) : columnTitle;
    }

    /**
     * The long is divided by scale in double arithmetic before formatting, so 150 with scale 100
     * becomes 1.5.
     */
    public String formatScaled(long originNumber, double scale) {
        double number = originNumber / scale;
        String numberStr;
        try {
            numberStr = formatNumber(number);
        } catch (Exception ignored) {
            ignored.printStackTrace();
            // 避免程序错误
            numberStr = String.format(Locale.CHINA, "%.1f", originNumber);
        }
        return numberStr;
    }

    /**
     * A whole value is printed through a long cast with no decimals; any other value gets one
     * decimal. Locale.CHINA uses a dot as the decimal separator. Example: 12.0 gives "12" and
     * 12.54 gives "12.5".
     */
    public String formatNumber(double number) {
        if (number % 1 == 0) {
            return String.valueOf((long) number);
        } else {
            return String.format(Locale.CHINA, "%.1f", number);
        }
    }
}
