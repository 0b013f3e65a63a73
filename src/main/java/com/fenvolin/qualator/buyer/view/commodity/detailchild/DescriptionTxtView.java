/*
 * Shows one block of description text: initView inflates the layout and finds its text view, and
 * bindText fills that view with the bean's text.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionTxtBean;

public class DescriptionTxtView extends LinearLayout {

    private TextView text;

    public DescriptionTxtView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.commodity_description_txt_view, this);
        text = findViewById(R.id.description_txt);
    }

    public void bindText(DescriptionTxtBean bean) {
        // A null bean or empty text hides the whole view. Otherwise the text is set, but the
        // visibility stays as it was.
        if(bean == null || TextUtils.isEmpty(bean.text)){
            setVisibility(GONE);
        } else {
            text.setText(bean.text);
        }
    }
}
