/*
 * Renders each comment as one styled line in a single TextView: the author's name, then for
 * replies the label " 回复 " and the reply target's name, then ": " and the trimmed content. Names
 * get a fixed colour and bold style, and a shop-owner icon span covers the first of two leading
 * spaces when that person is a shop owner. Taps and long presses on a row go to the
 * CommentActionListener, so setActionListener must be called before rows can be tapped.
 */
package melrelor.backuser;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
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

public class CommentAdapter extends BaseQuickAdapter {
    /**
     * Long press passes the bound position, the comment id, the text view to anchor a popup on,
     * and whether the comment may be deleted. Click passes the author's uid, the comment id and
     * the author's nickname.
     */
    public interface CommentActionListener {
        void onCommentLongPress(int position, long id, View anchor, boolean showDelete);
        void onCommentClick(String uid, long id, String name);
    }

    private CommentActionListener actionListener;

    /**
     * Holds the one view of a comment row; all of the comment's name and content text goes into
     * commentText.
     */
    class CommentHolder extends BaseViewHolder {
        TextView commentText;

        public CommentHolder(View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.comment_text);
            commentText.setLineSpacing(0, 1.2f);
        }

        /**
         * Chooses the reply layout when replyUserInfo.userId is non-empty, so replyUserInfo itself
         * must not be null even for a plain comment.
         */
        private void bindComment(final BackUserCommentInfo info, final int position) {
            // Made once per bind and only attached to the author name; the reply target gets its
            // own new instance below.
            CommentLayout.VerifiedIconSpan ownerSpan = new CommentLayout.VerifiedIconSpan(mContext, R.drawable.wdb_backuser_shopowner_icon);
            if(TextUtils.isEmpty(info.replyUserInfo.userId)) {
                SpannableString nameSpan;
                if (info.authorInfo.shopOwner) {
                    // The first of the two spaces is covered by the icon span over range 0..1, and
                    // the second separates the icon from the name. For "Amy" the text is "  Amy"
                    // (length 5): colour and bold cover 0..5 and the icon covers 0..1.
                    nameSpan = new SpannableString("  " + info.authorInfo.userNickName);
                    //字体颜色
                    nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, nameSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    //粗体
                    nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //认证
                    nameSpan.setSpan(ownerSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                } else {
                    // Non-owner names get no leading spaces and no icon, so the colour and bold
                    // ranges start at the first letter.
                    nameSpan = new SpannableString(info.authorInfo.userNickName);
                    //字体颜色
                    nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, info.authorInfo.userNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    //粗体
                    nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // setText then append keeps the name spans and adds plain text after them, e.g.
                // "Amy: hello".
                commentText.setText(nameSpan);
                commentText.append(": " + info.content.trim());
            }

            else {
                // The reply target always gets the two-space prefix; the icon over its first space
                // is added only further down, when the target is a shop owner.
                SpannableString replyNameSpan = new SpannableString("  " + info.replyUserInfo.userNickName);
                //字体颜色
                replyNameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, replyNameSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                //粗体
                replyNameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, replyNameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString nameSpan;
                if (info.authorInfo.shopOwner) {
                    nameSpan = new SpannableString("  " + info.authorInfo.userNickName);
                    //字体颜色
                    nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, nameSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    //粗体
                    nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //认证
                    nameSpan.setSpan(ownerSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    nameSpan = new SpannableString(info.authorInfo.userNickName);
                    //字体颜色
                    nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#373C43")), 0, info.authorInfo.userNickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    //粗体
                    nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, nameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Builds "author 回复 target: content" in three appends, so each name keeps its own
                // spans.
                commentText.setText(nameSpan);
                commentText.append(" 回复 ");
                if(info.replyUserInfo.shopOwner) {
                    replyNameSpan.setSpan(new CommentLayout.VerifiedIconSpan(mContext, R.drawable.wdb_backuser_shopowner_icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                commentText.append(replyNameSpan);
                commentText.append(": " + info.content.trim());
            }


            // A click always reports the comment's author, even when the comment is a reply to
            // someone else.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onCommentClick(info.authorInfo.userId, info.id, info.authorInfo.userNickName);
                }
            });

            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // position is the value captured at bind time, and commentText is passed as
                    // the anchor view.
                    actionListener.onCommentLongPress(position, info.id, commentText, info.canDelete);
                    return true;
                }
            });
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(getItemView(R.layout.wdb_backuser_comment_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o, int position) {
        bindViewHolder(holder, (BackUserCommentInfo) o, position);
    }

    /**
     * A null item returns early, so a recycled row keeps the text and listeners of its previous
     * comment.
     */
    protected void bindViewHolder(BaseViewHolder holder, final BackUserCommentInfo info, final int position) {
        if(info == null) {
            return;
        }
        ((CommentHolder)holder).bindComment(info, position);
    }

    /**
     * The row handlers read this field when tapped, so a new listener also applies to rows already
     * bound.
     */
    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
