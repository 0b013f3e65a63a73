package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Has only the AttributeSet constructor. It inflates the header and looks up its child views.
 */
public class FeedAggregationMessageHeader extends LinearLayout {
    private WdImageView editorImg;
    private TextView titleText;
    private TextView statisticsText;
    private TextView contentText;

    public FeedAggregationMessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Orientation and white background are set in code before the layout is inflated into this
        // view.
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.wdb_white));
        View.inflate(getContext(), R.layout.wdb_dynamic_aggregation_header, this);
        bindViews();
    }

    private void bindViews() {
        // The lookups only work after the inflate in initView.
        editorImg= (WdImageView) findViewById(R.id.wdb_aggregation_editor_img);
        titleText= (TextView) findViewById(R.id.wdb_aggregation_title);
        statisticsText= (TextView) findViewById(R.id.wdb_aggregation_statistics);
        contentText= (TextView) findViewById(R.id.wdb_aggregation_content);
    }

}
