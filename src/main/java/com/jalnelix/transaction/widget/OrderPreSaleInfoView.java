/*
 * Draws a pre-sale order's stages into a container inflated from a layout, marking the current
 * stage and, once past the first stage, adding a delivery-address card. bind clears old rows,
 * picks the step image from the current stage number, then builds one vertical column per non-null
 * stage with createStageView. Each column stacks a title row from createRowView, sub-info lines
 * from createAmountText and price-detail rows from createRowView again. The current stage gets a
 * highlight colour and 14sp text, while the others share a grey 13sp style. Gaps between parts are
 * empty Views sized with dip2px rather than margins.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.PreSaleInfo;

import java.util.HashMap;

/**
 * @description: 预售填充
 **/
public class OrderPreSaleInfoView extends FrameLayout {
    /**
     * Shows one of two step images, chosen in bind from the current stage number.
     */
    ImageView currentStepImage;
    /**
     * Receives every stage column, spacer and the address card; bind empties it first.
     */
    LinearLayout stepsContent;

    public OrderPreSaleInfoView(Context context) {
        this(context,null);
    }

    public OrderPreSaleInfoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OrderPreSaleInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children directly, so the following
        // findViewById calls find them.
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_order_presale_info, this);
        currentStepImage = findViewById(R.id.iv_current_step);
        stepsContent = findViewById(R.id.ll_presale_steps_content);
    }

    /**
     * Safe to call repeatedly on the same instance because it rebuilds all rows; the step image is
     * only set once the stage list is known to be non-empty.
     */
    public void bind(PreSaleInfo preSaleInfo,ConfirmOrderRespProxyDTO.BuyerAddress address, View.OnClickListener addressClickListener) {
       stepsContent.removeAllViews(); //移除上次的view，避免复用时残留上次的信息
        // Clearing has already happened, so an early return leaves the container with no rows.
        if (preSaleInfo == null || preSaleInfo.stageInfos == null || preSaleInfo.stageInfos.isEmpty()) {
            return;
        }

        int currentStep = preSaleInfo.currentStage; //当前步骤
        // Stage 1 gets the first image; any other value, including 0, gets the second.
        if (currentStep == 1) {
            currentStepImage.setImageResource(R.drawable.lib_transaction_order_presale1);
        } else {
            currentStepImage.setImageResource(R.drawable.lib_transaction_order_presale2);
        }

        for (int i = 0; i < preSaleInfo.stageInfos.size(); i++) {
            com.jalnelix.transaction.vap.buy.model.PreSaleInfo.PreSaleStageInfo stage = preSaleInfo.stageInfos.get(i);
            if (stage == null) {
                continue;
            }

            // Example: with currentStage 2 and stages numbered 1 and 2, stage 1 stays grey at 13sp
            // while stage 2 takes the highlight colour at 14sp.
            int color = Color.parseColor("#999999");
            int textSize = 13;
            if (stage.stage == currentStep) {
                color = Color.parseColor("#FF1F50");
                textSize = 14;
            }

            // The flag is true only for the current stage when it is beyond stage 1, which enables
            // the zero-amount suffix.
            LinearLayout stageContent = createStageView(stage, color, textSize, stage.stage == currentStep && currentStep > 1);
            stepsContent.addView(stageContent);
            // 第一阶段后还有更多阶段时，加间隔
            if (i == 0 && preSaleInfo.stageInfos.size() > 1) {
                View segmentView = new View(getContext());
                // The spacer is 1dp wide and 12dp high and is added only after index 0, so with
                // three stages there is no gap between the second and third.
                segmentView.setLayoutParams(new LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12)));
                stepsContent.addView(segmentView);
            }
        }

        // The stage list is already known to be non-empty here; the address card appears only from
        // stage 2 on.
        if (address != null && currentStep > 1) {
            View segmentView = new View(getContext());
            segmentView.setLayoutParams(new LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8)));
            stepsContent.addView(segmentView);
            // The card is added before bind, and bind reads the address fields directly, which the
            // null check above allows.
            AddressView addressView = new AddressView(getContext());
            stepsContent.addView(addressView);
            addressView.bind(address, addressClickListener);

            // Each bind that shows the card logs one exposure event, so binding again logs again.
            WDUT.trackExposure(new HashMap<>(), WDUT.getCurrentPage(), "modifyAddress");
        }

    }

    /**
     * Returns a vertical, full-width column for one stage; showModifyAddress only controls the
     * zero-amount suffix.
     */
    private LinearLayout createStageView(com.jalnelix.transaction.vap.buy.model.PreSaleInfo.PreSaleStageInfo stage, int color, int textSize, boolean showModifyAddress) {
        LinearLayout stageContent = new LinearLayout(getContext());
        stageContent.setOrientation(LinearLayout.VERTICAL);
        stageContent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // May be null; createRowView then turns it into an empty string and shows no amount.
        String amount = stage.stageAmount;
        if (showModifyAddress) { //当进入本阶段时,价格为0 则拼接文字 -- 无需支付
            // Example: "0.00" parses to 0 and becomes "0.00(无需支付)"; "12.5" stays as is; null or
            // non-numeric text throws, is caught, and leaves the amount unchanged.
            try {
                if (Float.parseFloat(stage.stageAmount) == 0) {
                    amount += "(无需支付)";
                }
            } catch (Exception e) {
                //ignore
            }
        }
        LinearLayout stageTitleLayout = createRowView(stage.stageName, amount, color, textSize);
        stageContent.addView(stageTitleLayout);
        // Each sub-info line is preceded by a spacer 1px wide and 3dp high; null entries are
        // skipped along with their spacer.
        if (stage.subInfos != null && stage.subInfos.size() > 0) {
            for (com.jalnelix.transaction.vap.buy.model.PreSaleInfo.PreSaleStageInfo.SubInfos subInfo : stage.subInfos) {
                if (subInfo == null) {
                    continue;
                }
                View segmentView = new View(getContext());
                segmentView.setLayoutParams(new LayoutParams(1, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3)));
                stageContent.addView(segmentView);
                int subTextColor = Color.parseColor("#999999");
                // Type 2 uses an accent colour; every other type stays grey.
                if (subInfo.type == 2) {
                    subTextColor = Color.parseColor("#FF8900");
                }
                TextView textView = createAmountText(subInfo.text, subInfo.logo, subTextColor);
                stageContent.addView(textView);
            }
        }

        // Price details follow all sub-infos, each after an 8dp spacer, as grey 12sp
        // name-and-amount rows.
        if (stage.priceDetails != null && stage.priceDetails.size() > 0) {
            for (com.jalnelix.transaction.vap.buy.model.PreSaleInfo.PreSaleStageInfo.PriceDetail priceDetail : stage.priceDetails) {
                if (priceDetail == null) {
                    continue;
                }
                View segmentView = new View(getContext());
                segmentView.setLayoutParams(new LayoutParams(1, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8)));
                stageContent.addView(segmentView);
                LinearLayout priceDetailLayout = createRowView(priceDetail.name, priceDetail.amount, Color.parseColor("#999999"), 12);
                stageContent.addView(priceDetailLayout);
            }
        }
        return stageContent;
    }

    private TextView createAmountText(String content, String logo, int color) {
        TextView amountText = new TextView(getContext());
        // An empty or null logo gives plain text and skips image loading entirely.
        if (TextUtils.isEmpty(logo)) {
            amountText.setText(content);
        } else {
            WDBImageSpan imageSpan = WDBImageSpan.with(amountText)
                    .setVerticalAlignment(102)
                    .build();
            // The image is fetched from the logo URL into the span.
            imageSpan.load(Uri.parse(logo));

            // The first character is only a placeholder that the image span covers; the space
            // after it becomes the gap before the text.
            String result = "图 " + content;

            SpannableString ss = new SpannableString(result);
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Stretching that space to twice its width widens the gap between icon and text.
            ss.setSpan(new ScaleXSpan(2), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            amountText.setText(ss);
            imageSpan.install();
        }

        amountText.setTextColor(color);
        amountText.setTextSize(12);
        amountText.setLines(1);
        amountText.setEllipsize(TextUtils.TruncateAt.END);
        return amountText;
    }

    /**
     * Builds a horizontal row with the name on the left and an optional price on the right; null
     * or empty inputs become empty strings.
     */
    private LinearLayout createRowView(String name, String amount, int color, int textSize) {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        if (TextUtils.isEmpty(amount)) {
            amount = "";
        }
        LinearLayout itemRow = new LinearLayout(getContext());
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView itemName = new TextView(getContext());
        itemName.setText(name);
        itemName.setLines(1);
        itemName.setEllipsize(TextUtils.TruncateAt.END);
        itemName.setTextColor(color);
        itemName.setTextSize(textSize);
        // Weight 1 lets the name absorb the remaining width and ellipsize, leaving the price at
        // its natural width at the end.
        LinearLayout.LayoutParams itemNameLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        itemRow.addView(itemName, itemNameLP);

        // Example: amount "12.50" shows "¥12.50"; an empty amount adds no price view at all.
        if (!TextUtils.isEmpty(amount)) {
            TextView itemAmount = new TextView(getContext());
            itemAmount.setText("¥" + amount);
            itemAmount.setLines(1);
            itemAmount.setEllipsize(TextUtils.TruncateAt.END);
            itemAmount.setTextColor(color);
            itemAmount.setTextSize(textSize);
            itemRow.addView(itemAmount);

            // Only rows with a price set their own full-width LayoutParams here; rows without one
            // get the parent's defaults when added.
            itemRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return itemRow;

    }

    /**
     * A rounded card asking the buyer to confirm the delivery address: a title row with a location
     * icon, prompt and edit icon, then a two-line address and a one-line name and phone.
     */
    public class AddressView extends LinearLayout {
        TextView addressText;
        TextView nameText;
        public AddressView(Context context) {
            this(context, null);
        }

        public AddressView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AddressView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        /**
         * address must be non-null since its fields are read without a check.
         */
        public void bind(ConfirmOrderRespProxyDTO.BuyerAddress address, OnClickListener listener) {
            addressText.setText(TextUtils.isEmpty(address.address_str) ? "" : address.address_str);
            String nameStr = "";
            if (!TextUtils.isEmpty(address.buyer_name)) {
                // Names longer than five characters are cut, so "ABCDEFG" becomes "ABCDE...".
                if (address.buyer_name.length() > 5) {
                    nameStr = address.buyer_name.substring(0, 5) + "...";
                } else {
                    nameStr = address.buyer_name;
                }
            }
            // The phone follows after two spaces; with no name the text starts with those two
            // spaces.
            if (!TextUtils.isEmpty(address.phone)) {
                nameStr += "  " + address.phone;
            }
            nameText.setText(nameStr);

            // The whole card becomes the click target; a null listener leaves it without a
            // handler.
            this.setOnClickListener(listener);
        }

        private void initViews() {
            // Top and bottom padding are 10dp, left and right 12dp.
            int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10);
            int leftPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12);
            setPadding(leftPadding, padding, leftPadding, padding);
            setOrientation(LinearLayout.VERTICAL);

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(getResources().getDimension(R.dimen.lib_transaction_space_16));
            background.setColor(Color.parseColor("#FAFAFA"));
            this.setBackground(background);

            LinearLayout titleLayout = new LinearLayout(getContext());
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.CENTER);
            ImageView leftImage = new ImageView(getContext());
            leftImage.setImageResource(R.drawable.lib_transaction_address_icon);
            titleLayout.addView(leftImage, new LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 13), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15)));

            View segmentView = new View(getContext());
            segmentView.setLayoutParams(new LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8), 1));
            titleLayout.addView(segmentView);

            TextView titleText = new TextView(getContext());
            titleText.setText("请确认收货地址");
            titleText.setTextColor(Color.parseColor("#FF1F50"));
            titleText.setTextSize(14);
            LayoutParams titleTextLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // LayoutParams here is LinearLayout's, so weight 1 stretches the prompt and pushes the
            // edit icon to the right end of the row.
            titleTextLP.weight = 1;
            titleLayout.addView(titleText, titleTextLP);

            ImageView rightImage = new ImageView(getContext());
            rightImage.setImageResource(R.drawable.lib_transaction_address_edit);
            titleLayout.addView(rightImage, new LayoutParams(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 14)));

            // The title row is fixed at 19dp high.
            LinearLayout.LayoutParams titleLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 19));
            addView(titleLayout, titleLayoutLP);

            segmentView = new View(getContext());
            segmentView.setLayoutParams(new FrameLayout.LayoutParams(1, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8)));
            addView(segmentView);

            addressText = new TextView(getContext());
            addressText.setTextSize(13);
            // Always reserves two lines, even for a short address.
            addressText.setLines(2);
            addressText.setTextColor(Color.parseColor("#404040"));
            addView(addressText);

            nameText = new TextView(getContext());
            nameText.setTextSize(12);
            nameText.setLines(1);
            nameText.setTextColor(Color.parseColor("#999999"));
            addView(nameText);
        }
    }


}
