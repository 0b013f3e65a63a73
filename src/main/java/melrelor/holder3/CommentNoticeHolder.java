/*
 * Fills one live-comment notice row with a member badge, the notice text and an entry animation
 * that plays once. bind asks PurpleVBadgeRenderer for badge info built from the comment's flags,
 * then writes the views found in the constructor. The CommentBean records whether its animation
 * has run, so that state survives view recycling.
 */
package melrelor.holder3;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVBadgeRenderer;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CommentNoticeHolder extends BaseViewHolder {
    private TextView noticeText;
    private WdImageView purpleVIcon;
    public CommentNoticeHolder(View itemView) {
        super(itemView);
        noticeText=itemView.findViewById(R.id.wdb_live_share_follow_notice_text);
        purpleVIcon = itemView.findViewById(R.id.wdb_live_share_follow_notice_purple_v_icon);
    }

    public void bind(CommentBean comment) {
        if(comment==null) return;

        // If the badge is not flagged, the icon is hidden. If it is flagged with no label, the
        // bundled drawable is shown. Otherwise the label is passed to WdImageView.load as the
        // image source.
        PurpleVBadgeRenderer.BadgeInfo badgeInfo = PurpleVBadgeRenderer.createPurpleVBadgeInfo(comment.isPurpleVMember(), comment.getPurpleVIconUrl(),comment.isMergedNotice());
        if (badgeInfo.isPurpleV()) {
            purpleVIcon.setVisibility(View.VISIBLE);
            if (badgeInfo.isPurpleVWithoutLabel()) {
                purpleVIcon.setImageResource(R.drawable.wdb_live_purple_v_badge);
            } else {
                purpleVIcon.load(badgeInfo.getLabel());
            }
        } else {
            purpleVIcon.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty is true for null as well as "", so a missing notice clears the text
        // instead of leaving the text of a recycled row.
        String noticeStr = TextUtils.isEmpty(comment.getNoticeText())?"":comment.getNoticeText();
        noticeText.setText(noticeStr);
        if (!comment.isNoticeEnterAnimationPlayed()) {
            // The flag is set before the animation starts. A later rebind of the same comment, for
            // example after scrolling, skips the entry effect.
            comment.setNoticeEnterAnimationPlayed(true);
            // Stops any animation still running on the reused view before the new set starts.
            itemView.clearAnimation();
            // With true, both loaded animations share the set's interpolator while they run
            // together.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.wdb_live_msg_anim));
            animationSet.addAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.wdb_live_msg_anim1));
            itemView.startAnimation(animationSet);
        }
    }
}
