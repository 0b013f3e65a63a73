/*
 * Displays one discount row: the discount's logo plus the title of its checked option, with a
 * right arrow. setDataCode always shows the arrow. setData also toggles an icon, shows a dark
 * "none available" text when only unusable options exist, and shows the arrow only when there is
 * something to choose. The constructor inflates the layout and binds the child views before either
 * setter can be used.
 */
package com.jalnelix.transaction.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.BaseDiscount;
import com.jalnelix.transaction.vap.buy.model.Option;

import java.util.List;

public class DiscountItemView extends RelativeLayout {
    private TextView valueView;
    private TextView useView;
    private ImageView iconView;

    public DiscountItemView(Context context) {
        this(context, null);
    }

    public DiscountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.lib_transaction_item_view_discount, this, true);

        initViews();

    }

    private void initViews() {
        valueView = findViewById(R.id.discount_value);
        useView = findViewById(R.id.discount_use);
        iconView = findViewById(R.id.red_packe_icon);
    }

    /**
     * Shows the title of the first option with isChecked equal to 1, or empty text if none is
     * checked, and always attaches the arrow.
     */
    public void setDataCode(BaseDiscount data) {
        valueView.setText(data.getLogo());
        String discountUse = "";
        for (Option option : data.getOptionList()) {
            if (option.getIsChecked() == 1) {
                discountUse = option.getTitle();
                break;
            }
        }
        useView.setTypeface(FontUtils.getBoldFontTypeFace());

        useView.setText(discountUse);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.lib_transaction_arrow_right_gray);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        useView.setCompoundDrawables(null, null, rightDrawable, null);
    }


    /**
     * Unlike setDataCode, this checks for an empty option list and adjusts the icon, text colour
     * and arrow to what the discount offers.
     */
    public void setData(BaseDiscount data) {
        valueView.setText(data.getLogo());
        List<Option> optionList = data.getOptionList();
        String discountUse = "";
        if(!CollectionUtil.isEmpty(optionList)){
            for (Option option : optionList) {
                if (option.getIsChecked() == 1) {
                    discountUse = option.getTitle();
                    // The icon shows only when the discount's icon type is 1 and the checked
                    // option's isDiscountLine is non-zero. If options exist but none is checked,
                    // the icon's visibility is left as it was.
                    if (data.getDiscountIconType() == 1 && option.isDiscountLine!=0)
                        iconView.setVisibility(VISIBLE);
                    else
                        iconView.setVisibility(GONE);
                    break;
                }
            }
        }else{
            iconView.setVisibility(GONE);
        }

        useView.setTypeface(FontUtils.getBoldFontTypeFace());
        // With no usable but some unusable options, a message built around the logo appears in
        // opaque dark grey; otherwise the checked title appears in opaque red.
        if (CollectionUtil.isEmpty(data.getOptionList())&&!CollectionUtil.isEmpty(data.getUnOptionList())) {
            useView.setText("暂无" + data.getLogo() + "可用");
            useView.setTextColor(0xff333333);
        } else {
            useView.setText(discountUse);
            useView.setTextColor(0xfff2263f);
        }


        // The arrow appears when there are unusable options or more than one usable option. For
        // example, one usable option and no unusable ones gives no arrow, while two usable options
        // give an arrow.
        if ((!CollectionUtil.isEmpty(data.getUnOptionList()))
                || (!CollectionUtil.isEmpty(data.getOptionList()) && data.getOptionList().size() > 1)) {
            Drawable rightDrawable = getResources().getDrawable(R.drawable.lib_transaction_arrow_right_gray);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            useView.setCompoundDrawables(null, null, rightDrawable, null);
        } else {
            useView.setCompoundDrawables(null, null, null, null);
        }
    }
}
