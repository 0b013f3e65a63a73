/*
 * Renders a commodity page's comment section: a title with the total count, then either an empty
 * placeholder or the first comment with avatar, tags, model, rating, buyer name, images and shop
 * reply. bind chooses between the empty and filled states from itemDetailComment; the filled state
 * runs bindTitle and then bindFirstComment on the same bean. Subtitle taps go to
 * TitleClickListener and comment-area taps to CommentTouchListener, each given this view and the
 * item. formatTime renders both the comment and reply timestamps.
 */
package com.fenvolin.qualator.buyer.view.spu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CommentImageAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentDescBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentTag;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.view.WDHorizontalScrollView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommodityCommentView extends LinearLayout {

    private View divider;
    private TextView timeView;
    private RatingBar ratingBar;
    private TextView phoneView;
    private TextView contentView;
    private TextView tagView;
    private TextView modelView;
    private WdImageView avatarView;
    private TextView replyTimeView;
    private TextView replyContentView;
    private ImageView replyIcon;
    private WDHorizontalScrollView imageScroller;
    private RelativeLayout touchArea;
    private RelativeLayout replyLayout;
    private RelativeLayout commentArea;

    private TextView titleView;
    private TextView subTitleView;
    private ImageView arrowIcon;
    private LinearLayout emptyView;

    public CommodityCommentView(Context context) {
        super(context);
        initView();
    }

    public CommodityCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommodityCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the comment layout into this view before any lookup, so findViews can resolve the
     * child ids.
     */
    private void initView(){
        inflate(getContext(), R.layout.wdb_commodity_detail_commentlist, this);
        findViews();
    }

    private void findViews(){
        timeView = (TextView) findViewById(R.id.wdb_comment_time);
        ratingBar = (RatingBar) findViewById(R.id.wdb_comment_rating);
        contentView = (TextView) findViewById(R.id.wdb_comment_content);
        phoneView = (TextView) findViewById(R.id.wdb_comment_phone);
        tagView = (TextView) findViewById(R.id.wdb_comment_tag);
        modelView = (TextView) findViewById(R.id.wdb_comment_model);
        imageScroller = (WDHorizontalScrollView) findViewById(R.id.wdb_comment_scroller);
        touchArea = (RelativeLayout) findViewById(R.id.wdb_commodity_comment_touch);
        avatarView = (WdImageView) findViewById(R.id.user_img);
        replyIcon = (ImageView) findViewById(R.id.wdb_comment_reply_topIcon);
        replyTimeView = (TextView) findViewById(R.id.wdb_comment_reply_time);
        replyContentView = (TextView) findViewById(R.id.wdb_comment_reply_content);
        divider = findViewById(R.id.wdb_divider);
        replyLayout = (RelativeLayout) findViewById(R.id.wdb_comment_reply_layout);
        commentArea = (RelativeLayout) findViewById(R.id.wdb_commodity_comment_area);
        titleView = (TextView) findViewById(R.id.wdb_group_title);
        subTitleView = (TextView) findViewById(R.id.wdb_sub_title);
        arrowIcon = (ImageView) findViewById(R.id.wdb_group_righticon);
        emptyView = (LinearLayout) findViewById(R.id.wdb_no_comments);
    }

    /**
     * The title shows the count through a string resource. The subtitle and arrow, with their
     * click listener, appear only when the count is above zero. The visibility checks skip calls
     * that would change nothing.
     */
    private void bindTitle(final CommodityDetailBean itemDetail){
        final CommodityCommentDescBean commentDesc = itemDetail.itemDetailComment;
        titleView.setText(getResources().getString(R.string.wdb_review_all_comments,commentDesc.commentCount));
        if (commentDesc.commentCount > 0) {
            subTitleView.setOnClickListener(new TitleClickListener(this,itemDetail,commentDesc));
            if (subTitleView.getVisibility() != VISIBLE) {
                subTitleView.setVisibility(VISIBLE);
                arrowIcon.setVisibility(VISIBLE);
            }
        } else {
            if (subTitleView.getVisibility() != GONE) {
                subTitleView.setVisibility(GONE);
                arrowIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Binds element 0 of itemComments, so it relies on the list having at least one entry whenever
     * commentCount is nonzero.
     */
    private void bindFirstComment(final CommodityDetailBean itemDetail){
        CommodityCommentDescBean commentDesc = itemDetail.itemDetailComment;

        final CommodityCommentDetailBean commentDetail;
        commentDetail = commentDesc.itemComments.get(0);
        final int commentCount = commentDesc.commentCount;

        // The reply icon and layout show only for a non-empty commentReply. The reply text and
        // time are set only in that case.
        if(!TextUtils.isEmpty(commentDetail.commentReply)) {
            replyIcon.setVisibility(VISIBLE);
            replyLayout.setVisibility(VISIBLE);
            replyContentView.setText(commentDetail.commentReply);
            replyTimeView.setText(formatTime(commentDetail.replyDate));
        } else {
            replyIcon.setVisibility(GONE);
            replyLayout.setVisibility(GONE);
        }

        // Any exception in this block is printed and swallowed. Fields after the failing step keep
        // whatever they displayed before.
        try { // bind first comment
            ImageFetcher.loadImage(avatarView,commentDetail.buyerLogo);

            List<CommodityCommentTag> commentTags = commentDetail.getTags();
            if(commentTags != null && commentTags.size() > 0) {
                // The tags are joined with a separator after a fixed prefix, and deleteCharAt
                // removes the trailing separator. For example, tags A and B produce the prefix
                // followed by A、B.
                StringBuilder tagBuilder = new StringBuilder();
                tagBuilder.append("标签:  ");
                for (CommodityCommentTag tag : commentTags) {
                    tagBuilder.append(tag.getTagName()).append("、");
                }
                tagBuilder.deleteCharAt(tagBuilder.length() - 1);
                tagView.setVisibility(VISIBLE);
                tagView.setText(tagBuilder.toString());
            } else {
                tagView.setVisibility(GONE);
            }
            // When itemTypeVersion is null, the model line falls back to a fixed text.
            modelView.setText("型号: " +(commentDetail.itemTypeVersion != null ? commentDetail.itemTypeVersion : "默认"));
            timeView.setText(formatTime(commentDetail.time));

            // A score above zero is shown as the rating, so a score of 4 sets 4.0. A score of zero
            // or less hides the bar.
            float commentScore = (float)commentDetail.score;
            if (commentScore > 0){
                ratingBar.setRating(commentScore);
                if (ratingBar.getVisibility() != VISIBLE){
                    ratingBar.setVisibility(VISIBLE);
                }
            } else {
                if (ratingBar.getVisibility() != GONE){
                    ratingBar.setVisibility(GONE);
                }
            }

            String phoneNum = commentDetail.buyerPhone;
            String buyerName = commentDetail.buyerName;
            // The buyer name takes precedence over the phone number. If both are empty, the view
            // keeps its previous text.
            if (!TextUtils.isEmpty(buyerName)) {
                phoneView.setText(buyerName);
            } else if(!TextUtils.isEmpty(phoneNum)){
                phoneView.setText(phoneNum);
            }
            contentView.setText(commentDetail.comment);

            touchArea.setOnClickListener(new CommentTouchListener(this,itemDetail,commentCount));

            // Only a null image list hides the scroller. An empty list still gets an adapter and
            // stays visible.
            if(commentDetail.getImageList() == null) {
                imageScroller.setVisibility(GONE);
            } else {
                CommentImageAdapter imageAdapter = new CommentImageAdapter(getContext(),commentDetail.getImageList());
                imageScroller.setVisibility(VISIBLE);
                imageScroller.setAdapter(imageAdapter);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dereferences the response and its itemDetail without checks, so both must be non-null.
     */
    public void bind(CommodityDetailResponse itemDetailResponse){
        final CommodityDetailBean itemDetail = itemDetailResponse.itemDetail;
        CommodityCommentDescBean commentDesc = itemDetail.itemDetailComment;

        // A missing comment bean or a count of 0 shows the placeholder with a zero-count title and
        // hides the comment, reply, divider, subtitle and arrow.
        if(commentDesc == null || commentDesc.commentCount == 0) {
            titleView.setText(getResources().getString(R.string.wdb_review_all_comments,0));
            divider.setVisibility(GONE);
            subTitleView.setVisibility(GONE);
            arrowIcon.setVisibility(GONE);
            commentArea.setVisibility(GONE);
            replyIcon.setVisibility(GONE);
            replyLayout.setVisibility(GONE);
            if (emptyView.getVisibility() == GONE) {
                emptyView.setVisibility(VISIBLE);
            }
       } else {
            divider.setVisibility(VISIBLE);
            commentArea.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            bindTitle(itemDetail);
            bindFirstComment(itemDetail);
        }
    }

    /**
     * Converts epoch milliseconds in the default time zone. The year is prepended only when it
     * differs from the current year. The month gets 1 added because Calendar months start at 0.
     * Hour and minute are zero-padded, so 9:05 on the fourth of March in the current year gives
     * 3月4日 09:05.
     */
    private static String formatTime(long time) {

        Date date = new Date(time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        StringBuilder formattedTime = new StringBuilder();
        int year = calendar.get(Calendar.YEAR);
        Date currentDate = new Date();

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);
        int currentYear = currentCalendar.get(Calendar.YEAR);

        if (year != currentYear) {
            formattedTime.append(calendar.get(Calendar.YEAR)).append("年");
        }
        formattedTime.append(calendar.get(Calendar.MONTH) + 1).append("月");
        formattedTime.append(calendar.get(Calendar.DATE)).append("日 ");
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            formattedTime.append(0).append(hour).append(":");
        } else {
            formattedTime.append(hour).append(":");
        }
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            formattedTime.append(0).append(minute);
        } else {
            formattedTime.append(minute);
        }
        return formattedTime.toString();
    }
}
