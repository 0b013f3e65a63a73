/*
 * Draws a two-stage presale progress panel. setData clears both stage columns and colours the
 * progress lines, points and stage numbers based on whether currentStage is 1. It then builds one
 * column block per price stage: the stage at index 0 goes into the first column and every later
 * stage is stacked in the second. The stage whose number equals currentStage gets the highlighted
 * text style.
 */
package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.detail.PreOrderBill;
import com.jalnelix.android.wdb.order.model.response.detail.Price;
import com.jalnelix.android.wdb.order.model.response.detail.PriceStage;

import java.util.List;

/**
 * 预售流程view
 */
public class OrderPreSaleProcessView extends FrameLayout {

    /**
     * Bound once in initViews from the inflated layout. The "1" views belong to the first stage
     * and the "2" views to the second.
     */
    TextView stageNum1, stageNum2;
    LinearLayout stepsContent1, stepsContent2;
    View line1, line2;
    View point1, point2;

    public OrderPreSaleProcessView(Context context) {
        this(context, null);
    }

    public OrderPreSaleProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderPreSaleProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_presale_info, this);
        stepsContent1 = findViewById(R.id.ll_presale_steps_content1);
        stepsContent2 = findViewById(R.id.ll_presale_steps_content2);
        stageNum1 = findViewById(R.id.tv_num1);
        stageNum2 = findViewById(R.id.tv_num2);
        line1 = findViewById(R.id.view_line1);
        line2 = findViewById(R.id.view_line2);
        point1 = findViewById(R.id.view_point1);
        point2 = findViewById(R.id.view_point2);
    }

    public void setData(PreOrderBill preOrderBill) {
        // Clearing comes first so repeated calls do not stack blocks. An empty stage list then
        // returns with the indicator styling left as it was.
        stepsContent1.removeAllViews();
        stepsContent2.removeAllViews();

        long currentStage = preOrderBill.currentStage;
        List<PriceStage> stageList = preOrderBill.priceStage;

        if (stageList == null || stageList.isEmpty()) {
            return;
        }

        int lineColor = 0xFFCACACA;
        // Only a value of exactly 1 selects first-stage styling. Any other value, including 0 or
        // 3, styles the panel as if the second stage were active.
        if (currentStage == 1) {
            stageNum1.setVisibility(View.VISIBLE);
            stageNum2.setVisibility(View.GONE);
            line1.setBackgroundColor(0XFFFF1F50);
            line2.setBackgroundColor(lineColor);
            point1.setVisibility(View.GONE);
            point2.setVisibility(View.VISIBLE);
            Drawable point2Drawable = point2.getBackground();
            if (point2Drawable != null) {
                // newDrawable().mutate() gives this view its own copy, so tinting does not change
                // other views whose drawables share the same constant state.
                Drawable wrappedDrawable = point2Drawable.getConstantState().newDrawable()
                        .mutate();
                wrappedDrawable = DrawableCompat.wrap(wrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, lineColor);
                point2.setBackground(wrappedDrawable);
            }
        } else {
            stageNum1.setVisibility(View.GONE);
            stageNum2.setVisibility(View.VISIBLE);
            line1.setBackgroundColor(0XFFFF1F50);
            line2.setBackgroundColor(0XFFFF1F50);
            point1.setVisibility(View.VISIBLE);
            point2.setVisibility(View.GONE);
            Drawable point2Drawable = point2.getBackground();
            if (point2Drawable != null) {
                Drawable wrappedDrawable = point2Drawable.getConstantState().newDrawable()
                        .mutate();
                wrappedDrawable = DrawableCompat.wrap(wrappedDrawable);
                DrawableCompat.setTint(wrappedDrawable, 0XFFFF1F50);
                point2.setBackground(wrappedDrawable);
            }
        }

        for (int i = 0; i < stageList.size(); i++) {
            PriceStage priceStage = stageList.get(i);
            // Null entries are skipped but still use up an index. If index 0 is null, the stage at
            // index 1 goes into the second column and the first stays empty.
            if (priceStage == null) continue;
            int textColor = 0xFF999999;
            int size = 13;
            Typeface typeface = Typeface.DEFAULT;
            // Example: with currentStage 2 and stages numbered 1 and 2, the first block is grey
            // 13sp and the second is red, bold and 14sp.
            if (priceStage.stage == currentStage) {
                textColor = 0xFFFF1F50;
                size = 14;
                typeface = Typeface.DEFAULT_BOLD;
            }
            if (i == 0) {
                stepsContent1.addView(createStageView(priceStage, textColor, size, typeface));
            } else {
                stepsContent2.addView(createStageView(priceStage, textColor, size, typeface));
            }
        }
    }

    /**
     * Builds a vertical block: a title row with the stage name and amount, then an optional orange
     * expiry hint, then one grey 12sp row for each non-null price line.
     */
    private LinearLayout createStageView(PriceStage stage, int textColor,
                                         int textSize, Typeface typeface) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        // Unqualified LayoutParams here means FrameLayout.LayoutParams. The parent LinearLayout
        // converts them into its own kind when the view is added.
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        String stageTitle = stage.stageName;
        String stageDesc = stage.stageAmount.amount;
        LinearLayout titleLL = createPriceRow(stageTitle, stageDesc, textColor,
                textSize, typeface);
        ll.addView(titleLL);
        if (stage.expireTimeMsg != null && !TextUtils.isEmpty(stage.expireTimeMsg)) {
            View spacer = new View(getContext());
            // A 1px-wide, 3dp-high blank view acts as the gap before the hint; each price row
            // below uses an 8dp gap.
            ll.addView(spacer, new LayoutParams(1, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3)));
            //添加时间tip
            TextView hintTv = createHintView(stage.expireTimeMsg, 0xFFFF8900);
            ll.addView(hintTv);
        }
        if (stage.price != null && stage.price.size() > 0) {
            for (Price item : stage.price) {
                if (item != null) {
                    View view = new View(getContext());
                    ll.addView(view, new LayoutParams(1, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8)));
                    LinearLayout priceLL = createPriceRow(item.name, item.amount, 0xFF999999, 12, Typeface.DEFAULT);
                    ll.addView(priceLL);
                }
            }
        }
        return ll;
    }

    private TextView createHintView(String text, int textColor) {
        TextView tip = new TextView(getContext());
        tip.setText(text);
        tip.setTextColor(textColor);
        tip.setTextSize(12);
        tip.setLines(1);
        tip.setEllipsize(TextUtils.TruncateAt.END);
        return tip;
    }


    private LinearLayout createPriceRow(String name, String price, int textColor, int textSize, Typeface typeface) {
        // Null or empty inputs become "", so a missing name or amount shows an empty cell instead
        // of "null".
        String textLeft = TextUtils.isEmpty(name) ? "" : name;
        String textRight = TextUtils.isEmpty(price) ? "" : price;
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv1 = new TextView(getContext());
        tv1.setText(textLeft);
        tv1.setLines(1);
        tv1.setTypeface(typeface);
        tv1.setEllipsize(TextUtils.TruncateAt.END);
        tv1.setTextColor(textColor);
        tv1.setTextSize(textSize);
        // A match-parent width with weight 1 lets the name take the width the amount leaves over.
        // The amount therefore sits at the right edge and a long name is cut with an ellipsis.
        ll.addView(tv1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
        // Only the name takes the typeface argument; the amount always uses the default weight.
        TextView tv2 = new TextView(getContext());
        tv2.setText(textRight);
        tv2.setLines(1);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setTextColor(textColor);
        tv2.setTextSize(textSize);
        ll.addView(tv2);
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return ll;
    }
}
