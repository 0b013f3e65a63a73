/*
 * Shows a vertical list of comments, one TextView per BackUserCommentInfo. Each row starts with
 * the bold author name, with a shop-owner icon when the author owns the shop. A reply adds " 回复 "
 * and the replied user's name, and every row ends with the trimmed content. setData rebuilds every
 * row on each call and appends a "view all" link when there are five or more comments. Taps, long
 * presses and the link are forwarded to OnReplyListener. VerifiedIconSpan sizes and draws the icon
 * so it sits vertically centered in the text line.
 */
package com.jalnelix.android.wdb.backuser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.List;

public class CommentLayout extends LinearLayout {
    private Context context;
    /**
     * This is the count at which the "view all" link appears, not a cap: every comment is still
     * added. Five comments show the link; four do not.
     */
    private static final int MAX_PREVIEW_COUNT = 5;
    /**
     * One params object is shared by every row and gives each row an 8dp bottom margin.
     */
    private LayoutParams itemParams;
    private OnReplyListener replyListener;

    public interface OnReplyListener {
        void onClick(String userId, long replyId, String userNickName);

        void onViewAll();

        void onCommentLongClick(boolean canDelete, long sayingId, View view);
    }

    public CommentLayout(Context context) {
        this(context, null);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        itemParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(context, 8));
    }

    public void setData(List<BackUserCommentInfo> data) {
        // A null list leaves the current rows and visibility unchanged. An empty list hides the
        // layout and clears it.
        if (data == null) {
            return;
        }

        if(data.size() <= 0) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }

        this.removeAllViews();
        for (final BackUserCommentInfo info : data) {
            addView(buildCommentView(context, info));
        }
        if (data.size() >= MAX_PREVIEW_COUNT) {
            TextView viewAll = new TextView(context);
            viewAll.setText("查看全部评论");
            viewAll.setTextSize(13);
            viewAll.setTextColor(Color.parseColor("#119AEE"));
            viewAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (replyListener != null) {
                        replyListener.onViewAll();
                    }
                }
            });
            addView(viewAll);
        }
        this.invalidate();
    }

    public TextView buildCommentView(final Context context, final BackUserCommentInfo info) {
        final TextView itemView = new TextView(context);
        itemView.setTextColor(Color.parseColor("#373C43"));
        itemView.setTextSize(13);
        itemView.setLineSpacing(5, 1);
        itemView.setLayoutParams(itemParams);

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // Passes the comment author's id and nickname plus the comment id, so the
                    // listener can reply to that author.
                    replyListener.onClick(info.authorInfo.userId, info.id, info.authorInfo.userNickName);
                }
            }
        });

        itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (replyListener != null) {
                    replyListener.onCommentLongClick(info.canDelete, info.id, itemView);
                }
                // Returning true consumes the long press.
                return true;
            }
        });

        VerifiedIconSpan verifiedIconSpan = new VerifiedIconSpan(this.context, R.drawable.wdb_backuser_shopowner_icon);
        // replyUserInfo must be non-null. An empty userId marks a top-level comment, which has no
        // reply target.
        if (TextUtils.isEmpty(info.replyUserInfo.userId)) {
            SpannableString commentAuthor;
            if (info.authorInfo.shopOwner) {
                // The first of the two leading spaces is replaced by the icon span and the second
                // leaves a gap. For example, "  Ann" has length 5: color and bold cover 0 to 5,
                // and the icon covers 0 to 1.
                commentAuthor = new SpannableString("  " + info.authorInfo.userNickName);
                commentAuthor.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")),
                        0, commentAuthor.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentAuthor.setSpan(new StyleSpan(Typeface.BOLD), 0, commentAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentAuthor.setSpan(verifiedIconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                commentAuthor = new SpannableString(info.authorInfo.userNickName);
                commentAuthor.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")),
                        0, info.authorInfo.userNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                commentAuthor.setSpan(new StyleSpan(Typeface.BOLD), 0, commentAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            itemView.setText(commentAuthor);
            itemView.append(": " + info.content.trim());
            return itemView;
        }

        SpannableString replyAuthor;
        SpannableString commentAuthor;

        // The two-space prefix is added whether or not the replied user owns the shop. The icon
        // replaces its first space only in the owner case below.
        replyAuthor = new SpannableString("  " + info.replyUserInfo.userNickName);
        replyAuthor.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")),
                0, replyAuthor.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        replyAuthor.setSpan(new StyleSpan(Typeface.BOLD), 0, replyAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (info.authorInfo.shopOwner) {
            commentAuthor = new SpannableString("  " + info.authorInfo.userNickName);
            commentAuthor.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")),
                    0, commentAuthor.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            commentAuthor.setSpan(new StyleSpan(Typeface.BOLD), 0, commentAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentAuthor.setSpan(verifiedIconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            commentAuthor = new SpannableString(info.authorInfo.userNickName);
            commentAuthor.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")),
                    0, info.authorInfo.userNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            commentAuthor.setSpan(new StyleSpan(Typeface.BOLD), 0, commentAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text is built in this order: comment author, " 回复 ", reply target, then ": " and the
        // trimmed content.
        itemView.setText(commentAuthor);
        itemView.append(" 回复 ");

        if (info.replyUserInfo.shopOwner) {
            // A new span instance is created here rather than reusing verifiedIconSpan.
            replyAuthor.setSpan(new VerifiedIconSpan(this.context, R.drawable.wdb_backuser_shopowner_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        itemView.append(replyAuthor);
        itemView.append(": " + info.content.trim());
        return itemView;
    }

    public void setOnReplyListener(OnReplyListener listener) {
        replyListener = listener;
    }

    public static class VerifiedIconSpan extends ImageSpan {

        public VerifiedIconSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top; // textsize大小
                int halfDrHeight = (rect.bottom - rect.top) / 2; // 图片高度的一半
                int quarterFontHeight = fontHeight / 4;

                // 居中
                fm.ascent = -(halfDrHeight + quarterFontHeight); // 上
                fm.top = fm.ascent;
                fm.descent = halfDrHeight - quarterFontHeight; // 下
                fm.bottom = fm.descent;
            }
            // ImageSpan sets the bounds from 0, so rect.right is the drawable width.
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();

            // rect.bottom serves as the icon height because the bounds start at 0. For example,
            // with top 0, bottom 50 and an icon 36 high, the gap is 14 and the icon is drawn from
            // y 7.
            int drHeight = (bottom - top) - rect.bottom; // 行高减去图片高度
            int centerY = top + drHeight / 2; // 图片在行内垂直居中时的顶部位置

            // save and restore keep the translate from shifting any text drawn after the icon.
            canvas.save();
            canvas.translate(x, centerY);
            d.draw(canvas);
            canvas.restore();
        }
    }
}
