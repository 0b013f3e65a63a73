/*
 * Vertical header view with a white background. The layout is inflated and the child views are
 * looked up once in the constructor; after that, setHeaderInfo can be called any number of times
 * to refill them.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.AggregationBannerBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The header of a tag's feeds. It inflates the header and looks up its child views; setHeaderInfo
 * shows the tag's picture, title, counts and text.
 */
public class FeedAggregationMessageHeader extends LinearLayout {
    private WdImageView editorImg;
    private TextView titleText;
    private TextView statisticsText;
    private TextView contentText;

    public FeedAggregationMessageHeader(Context context) {
        // Delegates with null attributes, so both constructors run initView once.
        this(context, null);
    }

    public FeedAggregationMessageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.wdb_white));
        View.inflate(getContext(), R.layout.wdb_dynamic_aggregation_header, this);
        bindViews();
    }

    private void bindViews() {
        editorImg= findViewById(R.id.wdb_aggregation_editor_img);
        titleText= findViewById(R.id.wdb_aggregation_title);
        statisticsText= findViewById(R.id.wdb_aggregation_statistics);
        contentText= findViewById(R.id.wdb_aggregation_content);
    }

    public void setHeaderInfo(AggregationBannerBean headerInfo) {
        // headerInfo must be non-null, because each of its fields is read without a check.
        ImageFetcher.loadImage(editorImg, headerInfo.backgroundPic);
        titleText.setText(headerInfo.title);
        // Null counts become empty strings and are joined with two spaces; trim then drops the gap
        // when one side is empty. For example, userCount "10" and feedCount null give "10  ",
        // which is shown as "10".
        statisticsText.setText(TextUtils.join("  ", new String[]{nonNull(headerInfo.userCount), nonNull(headerInfo.feedCount)}).trim());
        contentText.setText(headerInfo.content);
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

}
