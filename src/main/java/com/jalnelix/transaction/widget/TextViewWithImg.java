/*
 * Draws a row of icons loaded from URLs in front of a text by padding the text with spaces until
 * its leading blank is at least as wide as the icon row. Attributes set the text size, the colour
 * and the gap after each icon; setTextWithIcons rebuilds the icons and the padded text on every
 * call.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.List;

public class TextViewWithImg extends FrameLayout {

    private TextView textView;

    private LinearLayout iconLayout;

    /**
     * Gap in pixels placed after each icon, read from attributes when present; the default 18 is
     * also used as pixels.
     */
    private float iconLeftMargin = 18;
    /**
     * dp
     */
    private float iconSize = 14;

    public TextViewWithImg(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Attributes are read only by this constructor; the one-argument form keeps the layout's own
     * text size and colour.
     */
    public TextViewWithImg(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
        initAttrs(context, attr);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_text_imgs, this);
        textView = findViewById(R.id.item_des_text_img);
        iconLayout = findViewById(R.id.icon_ll_text_img);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.lib_transaction_TransactionTextViewWithImg);
        // Falls back to 39 px text and #333333 when the attribute is absent.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.lib_transaction_TransactionTextViewWithImg_lib_transaction_textSize, 39);
        int textColor = typedArray.getColor(R.styleable.lib_transaction_TransactionTextViewWithImg_lib_transaction_textColor, Color.parseColor("#333333"));
        iconLeftMargin = typedArray.getDimension(R.styleable.lib_transaction_TransactionTextViewWithImg_lib_transaction_iconLeftMargin, 18);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        typedArray.recycle();
    }

    public void setTextWithIcons(String desTxt, List<String> iconUrl) {
        iconLayout.removeAllViews();
        for (int i = 0; iconUrl != null && i < iconUrl.size(); i++) {
            WdImageView iconView = new com.jalnelix.android.wdb.business.ui.WDImageView(getContext());
            // Each icon is 14 dp tall with a wrapping width; its width then follows the aspect
            // ratio read from the URL, or 1.0 when none is found.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),iconSize));
            layoutParams.rightMargin = (int) iconLeftMargin;
            iconView.setLayoutParams(layoutParams);
            iconView.load(iconUrl.get(i));
            iconView.setAspectRatio(WdImageUrl.from(iconUrl.get(i)).getRatioInPath(1.0f));
            iconLayout.addView(iconView);
        }

        Paint textPaint = textView.getPaint();
        //给文字添加空串
        StringBuilder spaceBuilder = new StringBuilder();
        // Passing 0 for both specs measures without limits, which gives the icon row's natural
        // width before layout.
        iconLayout.measure(0, 0);
        // Adds spaces until they are at least as wide as the icon row; a 100 px row with 10 px
        // spaces gives 10 spaces, and an empty row gives none.
        while (iconLayout.getMeasuredWidth() - textPaint.measureText(spaceBuilder.toString()) > 0) {
            spaceBuilder.append(" ");
        }
        // desTxt must not be null, since it is trimmed here.
        spaceBuilder.append(desTxt.trim());
        textView.setText(spaceBuilder);
    }

    public TextView getTextView() {
        return textView;
    }
}
