/*
 * Builds a "more" card view: it inflates a layout, optionally forces the inner root to fixed pixel
 * dimensions, pads itself and lets children draw into that padding, and forwards taps to an
 * OnCardMoreClickListener. Size can instead come from a ratio field held by the parent
 * FollowRatioLayout. On Lollipop and later the root's outline is derived from its background.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;

public class FollowFeedCardMoreView extends FollowRatioLayout {
    private View rootView;
    private TextView moreText;
    private int fixedWidth, fixedHeight;
    private OnCardMoreClickListener clickListener;

    public FollowFeedCardMoreView(Context context) {
        this(context, 0, 0);
    }

    /**
     * ratio is assigned after the delegated constructor has already inflated the layout, and the
     * fixed size stays 0 so no explicit size is applied.
     */
    public FollowFeedCardMoreView(Context context, float ratio) {
        this(context, 0, 0);
        this.ratio = ratio;
    }

    public FollowFeedCardMoreView(Context context, int fixedWidth, int fixedHeight) {
        super(context);
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
        initView(context);
    }

    public FollowFeedCardMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OnCardMoreClickListener getOnCardMoreClickListener() {
        return clickListener;
    }

    /**
     * A null listener removes the view's click listener but keeps the previously stored one, which
     * the getter still returns.
     */
    public void setOnCardMoreClickListener(OnCardMoreClickListener onCardMoreClickListener) {
        if (onCardMoreClickListener == null) {
            setOnClickListener(null);
            return;
        }
        clickListener = onCardMoreClickListener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_more_feed_layout, this, true);
        rootView = findViewById(R.id.root);
        // Both dimensions must be non-zero; the single-argument and ratio constructors pass 0 and
        // 0, so they keep the layout's own size.
        if (fixedWidth != 0 && fixedHeight != 0) {
            rootView.getLayoutParams().height = fixedHeight;
            rootView.getLayoutParams().width = fixedWidth;
        }
        // Children may draw into the padding: 4dp left and right, 6dp on top and none at the
        // bottom.
        setClipToPadding(false);
        int hor = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4);
        int ver = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
        setPadding(hor, ver, hor, 0);


        // On Lollipop and later the outline copies the root's background drawable shape with alpha
        // 0.3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    Drawable drawable = view.getBackground();
                    drawable.getOutline(outline);
                    outline.setAlpha(0.3f);
                }
            });
        }

        moreText = findViewById(R.id.more_text);
    }

    public void setMoreText(String text) {
        moreText.setText(text);
    }

    public interface OnCardMoreClickListener {
        void onClick(View view);
    }

}
