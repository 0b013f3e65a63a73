/*
 * A fixed-size "more" card with a shadow background; its text and click handler are set from
 * outside. The constructor fixes the size from the given width and height or, if either is zero,
 * from dimension resources. It also adds an 18dp right margin.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * 更多view
 */
public class FeedCardMoreView extends LinearLayout {

    private int cardWidth = 0;
    private int cardHeight = 0;
    private TextView moreText;
    private CardMoreClickListener listener;

    public FeedCardMoreView(Context context) {
        // Passing 0 and 0 makes initView take both sizes from resources.
        this(context, 0, 0);
    }

    public FeedCardMoreView(Context context, int cardWidth, int cardHeight) {
        super(context);
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        initView(context);
    }

    public FeedCardMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardMoreClickListener getOnCardMoreClickListener() {
        return listener;
    }

    public void setOnCardMoreClickListener(CardMoreClickListener listener) {
        // Null removes the click handler, so taps do nothing. Otherwise the wrapper reads the
        // listener field at tap time.
        if (listener == null) {
            setOnClickListener(null);
        } else {
            this.listener = listener;
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FeedCardMoreView.this.listener != null) {
                        FeedCardMoreView.this.listener.onClick(v);
                    }
                }
            });
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_single_tag_more, this, true);
        // If either size is zero, both come from resources, so a partial size such as 100 by 0 is
        // discarded; the XML constructor always reaches this branch because both fields start at
        // 0.
        if (cardWidth == 0 || cardHeight == 0) {
            // getDimension returns pixels as a float, and rounding turns 90.6 into 91.
            cardWidth = Math.round(getResources().getDimension(R.dimen.wdb_single_tag_width));
            cardHeight = Math.round(getResources().getDimension(R.dimen.wdb_single_tag_height));
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        } else {
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
        }
        // The cast needs MarginLayoutParams, which the LinearLayout.LayoutParams created above is.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.rightMargin = AppUtil.DensityUtil.dip2px(getContext(), 18f);
        setLayoutParams(layoutParams);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.single_tag_shadow));
        final int padding = AppUtil.DensityUtil.dip2px(getContext(), 4.0f);
        setPadding(padding, padding, 0, padding);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        moreText = findViewById(R.id.more_text);
    }

    public void setMoreText(String text){
        moreText.setText(text);
    }

    public interface CardMoreClickListener {
        void onClick(View v);
    }
}
