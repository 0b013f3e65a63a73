/*
 * One row of the rolling nearby list. bindFeed shows a FeedBean's thumbnail, author-prefixed
 * content, place or distance, and relative time. clearContent wipes all four views so a row can be
 * reused blank. The lifecycle overrides reset the thumbnail's tag to an empty string when the
 * window becomes GONE, on detach, and on temporary detach.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.FeedBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import melrelor.buyertip.AppUtil2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DecimalFormat;

/**
 * 顶部我在哪儿垂直滚动条目
 */
public class NearByFeedScrollItem extends RelativeLayout {

    /**
     * feed内容
     */
    private TextView contentText;
    /**
     * feed配图
     */
    private WdImageView thumbnail;
    /**
     * 时间
     */
    private TextView timeText;
    /**
     * 地址
     */
    private TextView poiText;

    // Never runs; only keeps a reference to Predicate.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public NearByFeedScrollItem(Context context) {
        super(context);
        initView(context);
    }

    public NearByFeedScrollItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Only GONE resets the tag; INVISIBLE and VISIBLE leave it as it is.
        if (visibility == GONE) {
            //View is not visible
            thumbnail.setTag("");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thumbnail.setTag("");
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        thumbnail.setTag("");
    }


    private void initView(Context context) {
        View.inflate(context, R.layout.wdb_nearby_feed_item_layout, this);
        contentText = findViewById(R.id.wdb_feed_content);
        thumbnail = findViewById(R.id.wdb_nearby_feed_thumbnail);
        timeText = findViewById(R.id.wdb_feed_time);
        poiText = findViewById(R.id.wdb_feed_poi);
    }

    /**
     * 重置界面上的数据
     */
    public void clearContent() {
        // Each view is null-checked, so clearing works even before or without a full inflate.
        if (contentText != null) {
            contentText.setText("");
        }
        if (thumbnail != null) {
            thumbnail.setImageDrawable(null);
        }

        if (timeText != null) {
            timeText.setText("");
        }

        if (poiText != null) {
            poiText.setText("");
        }
    }

    /**
     * 绑定数据
     *
     * @param feed
     */
    public void bindFeed(FeedBean feed) {
        if (feed == null) {
            return;
        }

        // The thumbnail is requested as a square of wdb_nearby_feed_thumbnail_size pixels on each
        // side.
        int size = getResources().getDimensionPixelSize(R.dimen.wdb_nearby_feed_thumbnail_size);
        ImageFetcher.loadImage(thumbnail, feed.thumbnail, size, size);

        try {
            TextAppearanceSpan textSpan = new TextAppearanceSpan(AppUtil.getAppContext(), R.style.HomePageNearbyFeedUserNameFontStyle);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The text is cleared first because the following lines append to it rather than
            // replace it.
            contentText.setText("");

            // With a user name, the name plus ": " is styled with
            // HomePageNearbyFeedUserNameFontStyle and placed before the content; without one, only
            // the content is shown. An exception here is printed and may leave partial text.
            if (feed.user != null && !TextUtils.isEmpty(feed.user.name)) {
                builder.append(feed.user.name).append(": ");
                builder.setSpan(textSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentText.append(builder);
            }
            contentText.append(feed.content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A place name takes priority over distance; with neither, poiText keeps whatever text
            // it had.
            if (feed.place != null && !TextUtils.isEmpty(feed.place.placeName)) {
                poiText.setText(feed.place.placeName);
            } else if (!TextUtils.isEmpty(feed.distance)) {
                // Distance is an integer string in meters: 850 shows "850m", while 1234 becomes
                // 1.234 and "###.00" formats it as "1.23km". A non-integer string is caught below
                // and leaves the text unchanged.
                int distance = Integer.parseInt(feed.distance);
                if (distance < 1000) {
                    poiText.setText(distance + "m");
                } else {
                    DecimalFormat decimalFormat = new DecimalFormat("###.00");
                    poiText.setText(decimalFormat.format(((double) distance) / 1000) + "km");
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // Both times are strings parsed to long; if either is empty, or parsing fails, the old
            // time text stays.
            if (!TextUtils.isEmpty(feed.showTime) && !TextUtils.isEmpty(feed.systemTime)) {
                long time = Long.parseLong(feed.showTime);
                long smtTime = Long.parseLong(feed.systemTime);
                timeText.setText(AppUtil2.formatRelativeTime(smtTime, time));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
