/*
 * Shows a group-buy offer card: the constructors inflate the layout, look up its views and save
 * the default text colours, and bindGroup fills them from a DescriptionGroupBean. The bean's
 * status picks the look. Statuses 3 and 4 grey the card out, show the sold-out overlay and remove
 * click handling. Status 1 and 2 each get their own price colour, button background and button
 * text. A null bean hides the card.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGroupBean;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class DescriptionGroupView extends RelativeLayout {

    private WdImageView groupImage;
    private TextView groupTitle;
    private TextView groupNum ;
    private TextView groupPrice;
    private TextView originalPrice;
    private TextView goButton;
    private RelativeLayout soldOutView;
    private TextView errorText;
    /**
     * Text colours read from the inflated layout in initView. bindGroup restores the title and
     * count colours from these after a greyed-out status overwrote them.
     */
    private ColorStateList titleColors;
    private ColorStateList numColors;

    public DescriptionGroupView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.commodity_description_group_view, this);
        setBackgroundColor(getResources().getColor(R.color.wdb_background));

        groupImage = findViewById(R.id.group_img);
        groupTitle = findViewById(R.id.group_title);
        groupNum = findViewById(R.id.group_num);
        groupPrice = findViewById(R.id.item_price);
        originalPrice = findViewById(R.id.item_original_price);
        goButton = findViewById(R.id.go_group);
        soldOutView = findViewById(R.id.soldout_view);
        errorText = findViewById(R.id.error_txt);
        titleColors = groupTitle.getTextColors();
        numColors = groupNum.getTextColors();
    }

    public void bindGroup(DescriptionGroupBean bean) {
        if (bean == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(bean.itemImg)) {
            ImageFetcher.displayImage(groupImage, bean.itemImg);
        }
        if (!TextUtils.isEmpty(bean.itemName)) {
            groupTitle.setText(bean.itemName);
        }
        // A count of zero or less leaves the label as it was; for example, 3 becomes "3" followed
        // by the fixed suffix.
        if (bean.grouponNum > 0) {
            groupNum.setText(String.valueOf(bean.grouponNum) + "人拼团价");
        }
        if (!TextUtils.isEmpty(bean.getPrice())) {
            // Unlike the original price, this price is shown exactly as the bean gives it, with
            // only the currency sign in front.
            groupPrice.setText(getContext().getString(R.string.wdb_rmb) + bean.getPrice());
        }
        if (!TextUtils.isEmpty(bean.getOriginalPrice())) {
            originalPrice.setText("");
            originalPrice.setVisibility(VISIBLE);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spannableStringBuilder.append(getContext().getString(R.string.wdb_rmb)).append(bean.getOriginalPrice());
            // The strikethrough spans the whole builder, so the currency sign is crossed out too.
            spannableStringBuilder.setSpan(
                    strikethroughSpan,
                    0,
                    spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPrice.setText(spannableStringBuilder);
        } else {
            originalPrice.setVisibility(GONE);
        }
        // Statuses 3 and 4 each get their own overlay text. Both greyed-out states return early
        // with the card and button click listeners set to null, so tapping does nothing.
        if (bean.status == 3 || bean.status == 4) {
            soldOutView.setVisibility(VISIBLE);
            errorText.setText(bean.status == 3 ? "已结束" : "已删除");
            groupTitle.setTextColor(getResources().getColor(R.color.wdb_gray23));
            groupNum.setTextColor(getResources().getColor(R.color.wdb_gray27));
            groupPrice.setTextColor(getResources().getColor(R.color.wdb_gray27));
            goButton.setText(getResources().getString(R.string.wdb_go_group_buy));
            goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.description_group_btn_pressed));
            goButton.setOnClickListener(null);
            setOnClickListener(null);
            return;
        } else {
            // Clears the greyed-out state that an earlier bind with status 3 or 4 may have left.
            soldOutView.setVisibility(GONE);
            goButton.setEnabled(true);
            groupTitle.setTextColor(titleColors);
            groupNum.setTextColor(numColors);
        }

        // Only statuses 1 and 2 set the price colour and button here. Any other status keeps
        // whatever colour and button the view already had.
        if (bean.status == 1) {
            groupPrice.setTextColor(getResources().getColor(R.color.wdb_red00));
            goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.description_group_btn_normal));
            goButton.setText(getResources().getString(R.string.wdb_go_group_buy));
        } else if (bean.status == 2) {
            groupPrice.setTextColor(getResources().getColor(R.color.commodity_detail_timer_green));
            goButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_description_group_btn_green));
            goButton.setText(getResources().getString(R.string.wdb_group_not_start));
        }

        // The card becomes clickable only when the bean carries an H5 URL.
        if (!TextUtils.isEmpty(bean.grouponItemH5Url)) {
            setOnClickListener(new GroupClickListener(this, bean));
        }
    }
}
