/*
 * Shows one item tag in a horizontal row. setTagData clears the row and adds one view chosen from
 * the tag's data: an image when the data starts with "http", a coupon icon plus text inside a
 * background container when showType is 2, or a plain text label otherwise. The image and text
 * views are fixed at 15dp high, and the coupon container is 15dp high as well.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ItemTagWrapper extends LinearLayout {
    /**
     * containRight adds a 5dp right padding; the two-argument constructor passes true.
     */
    public ItemTagWrapper(Context context, int columnNum,boolean containRight) {
        super(context);
        initLayout(columnNum,containRight);
    }

    public ItemTagWrapper(Context context, int columnNum) {
        super(context);
        initLayout(columnNum,true);
    }

    private void initLayout(int columnNum,boolean containRight) {
        setupLayout(columnNum, containRight);
    }

    private void setupLayout(int columnNum,boolean containRight) {
        int rightPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5f);
        setOrientation(HORIZONTAL);
        if (containRight) {
            this.setPadding(0, 0, rightPadding, 0);
        }
    }

    public void setTagData(GuessYouLikeItemNew.ItemTagInfo itemTagInfo) {
        // Null info or null data leaves the current children in place.
        if (itemTagInfo == null || itemTagInfo.data == null) {
            return;
        }
        // removeAllViewsInLayout skips the layout request; the addView that follows requests one.
        this.removeAllViewsInLayout();
        int height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15);
        // Width wraps the content and height is fixed at 15dp; this one object is handed to
        // whichever image or text view gets added.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        // The prefix check also matches "https" URLs, and it runs before the showType check, so an
        // image URL wins even when showType is 2.
        if (itemTagInfo.data.startsWith("http")) {
            WdImageView wdImageView = new WdImageView(AppUtil.getAppContext());
            wdImageView.setLayoutParams(params);
            wdImageView.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(itemTagInfo.data, 0.31f));
            wdImageView.load(itemTagInfo.data);
            // FIT_START aligns the image to the start of its box instead of centering it.
            wdImageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
            addView(wdImageView);
        } else if (itemTagInfo.showType == 2) {
            addCouponTag(params, itemTagInfo);
        } else {
            addTextTag(params, itemTagInfo);
        }

    }

    void addCouponTag(LayoutParams params, GuessYouLikeItemNew.ItemTagInfo tagItemInfo) {
        LinearLayout parentLayout = new LinearLayout(AppUtil.getAppContext());
        // The container gets its own wrap-width, 15dp-high params, separate from the ones passed
        // in.
        int containerHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15f);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, containerHeight);
        containerParams.rightMargin = 0;
        parentLayout.setLayoutParams(containerParams);
        parentLayout.setBackgroundResource(R.drawable.wdb_homepage_bg_discount_null_left);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        WdImageView imageView = new WdImageView(AppUtil.getAppContext());
        imageView.setAspectRatio(1.2f);
        // The image gets its own copy of the size, so the margins set below through imageParams
        // apply to the image only.
        imageView.setLayoutParams(new LayoutParams(params.width, params.height));
        LayoutParams imageParams = (LayoutParams) imageView.getLayoutParams();
        // The 3dp right margin spaces the icon from the coupon text.
        imageParams.rightMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
        imageView.setLayoutParams(imageParams);
        imageView.load(R.drawable.wdb_homepage_ic_coupon);
        imageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_START);
        parentLayout.addView(imageView);
        TextView textView = new TextView(AppUtil.getAppContext());
        // Coupon text is 9dp, one line, ellipsized at the end and vertically centered, while plain
        // text tags use 10dp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

        textView.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_homepage_red));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(tagItemInfo.data);
        // The text takes the params object passed in, since the icon was given its own copy above.
        textView.setLayoutParams(params);
        LayoutParams leftPadding = (LayoutParams) textView.getLayoutParams();
        // This sets the 1dp bottom margin on the image's own params, not on the text.
        imageParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1);
        // leftPadding is the same params object the text already had, so setting it again changes
        // no size.
        textView.setLayoutParams(leftPadding);
        AppUtil.setTypeface(Typeface.NORMAL, textView);
        parentLayout.addView(textView);
        addView(parentLayout);
    }

    void addTextTag(LayoutParams params, GuessYouLikeItemNew.ItemTagInfo itemInfo) {
        TextView textView = new TextView(AppUtil.getAppContext());
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setTextColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_homepage_red));
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(itemInfo.data);
        // A tag named "coupon" gets the cup background; any other name, including null, gets the
        // discount background.
        textView.setBackgroundResource("coupon".equals(itemInfo.name) ? R.drawable.wdb_homepage_ic_cup : R.drawable.wdb_homepage_bg_discount);
        AppUtil.setTypeface(Typeface.NORMAL, textView);
        this.addView(textView);
    }
}
