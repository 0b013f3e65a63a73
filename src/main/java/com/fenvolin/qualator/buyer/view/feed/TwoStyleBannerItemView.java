/*
 * Banner item that inflates a layout of a picture, a label name, a label description and a divider
 * into itself and keeps references to those children.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class TwoStyleBannerItemView extends RelativeLayout {

    private WdImageView picture;
    private TextView labelName;
    private TextView labelDes;
    private View divider;

    public TwoStyleBannerItemView(Context context) {
        super(context);
        initViews(context);
    }

    public TwoStyleBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors call this, so the children exist whether the view is built in code or from
     * XML. inflate attaches the layout to this RelativeLayout.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.wdb_find_under_line_banner, this);
        picture = findViewById(R.id.wdb_find_banner_under_label_pic);
        labelName = findViewById(R.id.wdb_find_banner_under_label_name);
        labelDes = findViewById(R.id.wdb_find_banner_under_label_des);
        divider = findViewById(R.id.wdb_divider);
    }

}
