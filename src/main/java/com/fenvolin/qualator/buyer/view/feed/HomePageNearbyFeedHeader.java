/*
 * Shows the nearby-feed header area: a vertical scroll view, the current position text, an empty
 * text and a location-failure area with a retry button. Inflating the layout wires the retry
 * button to this view. A click switches the display back to the content container and then asks
 * the registered RetryListener to retry.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;

/**
 * 首页顶部我在哪区域：展示出错信息
 */
public class HomePageNearbyFeedHeader extends RelativeLayout implements
        View.OnClickListener {

    /**
     * 顶部子容器，定位成功后显示
     */
    private View container;
    private NearbyFeedVerticalScrollView scrollView;
    /**
     * 当前位置描述
     */
    private TextView positionText;

    private View locateFailedArea;

    private TextView emptyText;
    /**
     * 重试按钮
     */
    private Button retryButton;

    private RetryListener retryListener;

    // Never runs; only keeps a reference to Predicate.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Only the layout-inflation constructor exists, so this view is built from XML with
     * attributes.
     */
    public HomePageNearbyFeedHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.wdb_home_page_nearby_feed_header_layout, this);
        scrollView = findViewById(R.id.wdb_nearby_feed_vertical_scroll);
        container = findViewById(R.id.wdb_nearby_feed_container);
        positionText = findViewById(R.id.wdb_current_position);
        locateFailedArea = findViewById(R.id.wdb_location_failed_area);
        retryButton = findViewById(R.id.retry_locate);
        emptyText = findViewById(R.id.wdb_nearby_feed_empty);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_locate: {
                // Without a listener a click changes nothing. With one, the empty text and failure
                // area hide and the container shows before onRetry runs, so the callback starts
                // from the retrying layout.
                if (retryListener != null) {
                    emptyText.setVisibility(GONE);
                    locateFailedArea.setVisibility(GONE);
                    container.setVisibility(VISIBLE);
                    retryListener.onRetry();
                }
                break;
            }
        }
    }

    /**
     * Callback for the retry button; HACK_LOADED only holds loadHack's result, which is always
     * true.
     */
    public interface RetryListener {
        boolean HACK_LOADED = loadHack();

        // Never runs its branch; only keeps a reference to Predicate.
        static boolean loadHack() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            return true;
        }

        void onRetry();
    }
}
