/*
 * Shows a post's comments as a vertical stack of TextViews, one per BackUserCommentInfo, each
 * reading as a bold author name, an optional " 回复 " plus a bold reply target, then the trimmed
 * comment text. A shop-owner author or reply target gets an icon drawn by
 * VerticalCenteredImageSpan in front of the name. Click, long click and the "查看全部评论" link all
 * report to the CommentActionListener given to setOnReplyListener; until one is set, these taps do
 * nothing.
 */
package com.fenvolin.qualator.buyer.backuser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.List;

public class CommentLayout extends LinearLayout{

    private CommentActionListener replyListener;
    private Context context;
    /**
     * One shared LayoutParams instance with an 8dp bottom margin is given to every comment row, so
     * changing it changes the spacing of all rows at once.
     */
    private LayoutParams itemLayoutParams;

    public CommentLayout(Context context) {
        this(context, null);
    }

    public CommentLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }



    private void initLayout(){
        setOrientation(VERTICAL);
        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, 0, 0 , AppUtil.DensityUtil.dip2px(context, 8));
    }

    /**
     * 设置评论
     */
    public void setData(List<BackUserCommentInfo> commentInfos){
        // A null list leaves the current rows and visibility untouched, while an empty list hides
        // the layout and still clears the old rows.
        if(commentInfos != null){
            if(commentInfos.size() <= 0){
                setVisibility(GONE);
            }else {
                setVisibility(VISIBLE);
            }
            // Clearing first lets setData be called again, for example on a recycled view, without
            // rows piling up.
            removeAllViews();
            for(final BackUserCommentInfo info : commentInfos){
             final TextView commentText = buildCommentView(context, info);
                addView(commentText);
            }
            // The link is added only once there are five or more comments: 5 comments give 5 rows
            // plus the link, 4 give just 4 rows. It is appended after the loop, so it is always
            // the last child.
            if(commentInfos.size() >= 5 ){
                TextView  moreCommentBtn = new TextView(context);
                moreCommentBtn.setText("查看全部评论");
                moreCommentBtn.setTextSize(13);
                moreCommentBtn.setTextColor(Color.parseColor("#119AEE"));
                moreCommentBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(replyListener != null){
                            replyListener.onViewAllClick();
                        }
                    }
                });
                addView(moreCommentBtn);

            }
            invalidate();
        }
    }

    /**
     * authorInfo, replyUserInfo and content must be non-null, because their fields are read or
     * trimmed here without checks.
     */
    public TextView buildCommentView(Context context, final BackUserCommentInfo info){
        final TextView commentText = new TextView(context);
        commentText.setTextColor(Color.parseColor("#373C43"));
        commentText.setTextSize(13);
        commentText.setLineSpacing(5, 1);
        commentText.setLayoutParams(itemLayoutParams);

        commentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // The second argument receives the comment's own id, and the name and id are
                    // the comment author's, so the listener gets what it needs to reply to this
                    // comment.
                    replyListener.onClick(info.authorInfo.userId, info.id, info.authorInfo.userNickName);
                }
            }
        });

        commentText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(replyListener != null){
                    replyListener.onCommentLongClick(info.canDelete, info.id, commentText);
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });

        // This span marks a shop-owner author; a shop-owner reply target gets a span of its own.
        VerticalCenteredImageSpan span =
                new VerticalCenteredImageSpan(this.context, R.drawable.wdb_backuser_shopowner_icon);

        // An empty or null reply user id marks a top-level comment ("Name: text"); otherwise the
        // row reads "Author 回复 Target: text".
        if(TextUtils.isEmpty(info.replyUserInfo.userId)){
            SpannableString ss;
            if(info.authorInfo.shopOwner){
                // Two leading spaces: the image span covers index 0, and the second space
                // separates the icon from the name, e.g. "  Ann" draws as icon, space, "Ann".
                ss = new SpannableString("  " + info.authorInfo.userNickName);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else {
                ss = new SpannableString(info.authorInfo.userNickName);
                // The non-shop-owner name must be non-null, because its length() is read to end
                // the colour span.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, info.authorInfo.userNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            commentText.setText(ss);
            // The bold span ends with an exclusive end, so the appended ": text" does not stretch
            // it and stays in normal weight.
            commentText.append(": " + info.content.trim());
        }else {
            // The two spaces are always added, but an icon replaces the first one only when the
            // reply target is a shop owner; otherwise both stay as plain spacing.
            SpannableString replyUser = new SpannableString("  " + info.replyUserInfo.userNickName);
            replyUser.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, replyUser.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            replyUser.setSpan(new StyleSpan(Typeface.BOLD), 0, replyUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString ss;
            if(info.authorInfo.shopOwner){
                ss = new SpannableString("  " + info.authorInfo.userNickName);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }else {
                ss = new SpannableString(info.authorInfo.userNickName);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, info.authorInfo.userNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            commentText.setText(ss);
            commentText.append(" 回复 ");
            if((info.replyUserInfo.shopOwner)){
                // A new span instance is used instead of reusing span: when both names are shop
                // owners, both spans are copied into the same text, and reattaching one span
                // object would move it rather than add a second icon.
                replyUser.setSpan(new VerticalCenteredImageSpan(this.context, R.drawable.wdb_backuser_shopowner_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            commentText.append(replyUser);
            commentText.append(": " + info.content.trim());
        }
        return commentText;
    }


    /**
     * An ImageSpan that reserves a line band as tall as its drawable and draws the drawable
     * centred between the line's top and bottom.
     */
    public static class VerticalCenteredImageSpan extends ImageSpan {

        public VerticalCenteredImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            // Bounds come from the drawable ImageSpan loads from the resource, so the returned
            // width is its right edge, which is its width when the left edge is 0.
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            if (fm != null) {
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                int fontHeight = fontMetrics.bottom - fontMetrics.top;
                int drHeight = rect.bottom - rect.top;

                // With a drawable 40px tall and a font 20px tall, top=15 and bottom=25, giving
                // ascent -25 and descent 15: a 40px band centred a quarter of the font height
                // above the baseline.
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;

                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }

            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();
            // This centres the drawable in the line box: top 0, bottom 50 and a drawable 40 tall
            // give transY 5.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            // Restoring undoes the translate, so text drawn after the icon is not shifted.
            canvas.restore();
        }
    }


    /**
     * 设置评论和回复事件监听器
     * @param listener
     */
    public void setOnReplyListener(CommentActionListener listener){
        this.replyListener = listener;
    }

    public interface CommentActionListener{

        /**
         * The caller receives the author's id and name as the reply target.
         */
        void onClick(String replyUserId, long wdCircleId, String replyUserName);


        /**
         * target is the tapped row itself, and canDelete is taken unchanged from the comment data.
         */
        void onCommentLongClick(boolean canDelete, long commentId, View target);

        void onViewAllClick();
    }

}
