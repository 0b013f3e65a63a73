/*
 * Renders comment entries as a single styled TextView line each. The author's nickname is dark and
 * bold, preceded by a shop-owner icon when the author owns the shop. A reply reads as author, " 回复
 * ", the replied-to nickname and then the content. Taps and long presses are passed to the
 * CommentActionListener with the comment's data.
 */
package com.jalnelix.android.wdb.backuser.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentInfo;
import com.jalnelix.android.wdb.backuser.view.CommentLayout;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class BackUserDetailAdapter extends BaseQuickAdapter {
    /**
     * Must be set before rows can be tapped, because the click handlers call it without a null
     * check.
     */
    private CommentActionListener listener;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object o, int position) {
        bindComment(viewHolder, (BackUserCommentInfo) o, position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout, so the view type is ignored.
        return new CommentViewHolder(getItemView(R.layout.wdb_backuser_comment_item, parent));
    }

    protected void bindComment(BaseViewHolder viewHolder, BackUserCommentInfo item, int position) {
        // Null items are skipped. The cast below relies on onCreateDefViewHolder always returning
        // a CommentViewHolder.
        if (item == null) {
            return;
        }
        ((CommentViewHolder) viewHolder).bindComment(item, position);
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public interface CommentActionListener {
        void onCommentClick(String userId, long id, String nickName);

        void onCommentLongClick(int position, long id, View anchor, boolean canDelete);
    }

    class CommentViewHolder extends BaseViewHolder {
        TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.comment_text);
            // Adds a 1.2 line-height multiplier so wrapped comments read more loosely.
            contentView.setLineSpacing(0, 1.2f);
        }

        private void bindComment(final BackUserCommentInfo info, final int position) {
            // Applied over the first character of a two-space prefix, so that space is drawn as
            // the icon and the second space separates it from the name.
            CommentLayout.CommentIconSpan span = new CommentLayout.CommentIconSpan(mContext, R.drawable.wdb_backuser_shopowner_icon);
            // An empty reply user id marks a top-level comment; any other value makes this a
            // reply. replyUserInfo itself must be non-null in both cases.
            if (TextUtils.isEmpty(info.replyUserInfo.userId)) {
                SpannableString spannableString1;
                if (info.authorInfo.shopOwner) {
                    spannableString1 = new SpannableString("  " + info.authorInfo.userNickName);
                    spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString1.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Without the shop-owner prefix, the colour span covers exactly the nickname.
                    spannableString1 = new SpannableString(info.authorInfo.userNickName);
                    spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, info.authorInfo.userNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.setText(spannableString1);
                // Content is trimmed and appended after ": " without any spans, so it keeps the
                // view's default style.
                contentView.append(": " + info.content.trim());
            } else {
                // The replied-to nickname always carries the two-space prefix. The icon is placed
                // on it further down only when that user owns the shop; otherwise the spaces stay
                // blank.
                SpannableString spannableString1 = new SpannableString("  " + info.replyUserInfo.userNickName);
                spannableString1.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, spannableString1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString spannableString2;
                if (info.authorInfo.shopOwner) {
                    spannableString2 = new SpannableString("  " + info.authorInfo.userNickName);
                    spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, spannableString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString2.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString2 = new SpannableString(info.authorInfo.userNickName);
                    spannableString2.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, info.authorInfo.userNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The author's name is shown first, then the reply label and the replied-to name
                // are appended to it.
                contentView.setText(spannableString2);
                contentView.append(" 回复 ");
                if (info.replyUserInfo.shopOwner) {
                    // A new icon span is created here because span is already attached to the
                    // author's text.
                    spannableString1.setSpan(new CommentLayout.CommentIconSpan(mContext, R.drawable.wdb_backuser_shopowner_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentView.append(spannableString1);
                contentView.append(": " + info.content.trim());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap passes the author's id, the comment id and the author's nickname.
                    listener.onCommentClick(info.authorInfo.userId, info.id, info.authorInfo.userNickName);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the TextView as the anchor along with canDelete. Returning true
                    // consumes the long press so the click listener does not also fire.
                    listener.onCommentLongClick(position, info.id, contentView, info.canDelete);
                    return true;
                }
            });
        }
    }
}
