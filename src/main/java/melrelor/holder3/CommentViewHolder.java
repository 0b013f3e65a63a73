/*
 * Renders one comment row into a single TextView as a styled span string: leading badges, the user
 * name with a colon, an optional @reply target and the comment body. bind builds the text, sets
 * it, and only then installs the network image spans it created. Those spans are kept in
 * imageSpans, and each bind begins by uninstalling them, so a recycled view releases old images
 * before it shows another comment. Badges without a URL use a drawable resource. BadgeSpan and
 * SpaceSpan control badge size, vertical centering and fixed gaps.
 */
package melrelor.holder3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CheckIdentityResponse;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.purple.PurpleVBadgeRenderer;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.admin.LiveRoomState;
import melrelor.admin.WdUtils;

/**
 * Comment row: badges, user name, optional reply target and the comment text.
 */
public class CommentViewHolder extends BaseViewHolder {

    /**
     * Image spans installed by the last bind; this holder owns them, and clearSpans empties the
     * list at the start of every bind.
     */
    private final List<WDBImageSpan> imageSpans = new ArrayList<>();
    private static final int ADMIN_BADGE_SIZE_DP = 14;

    private static final int PURPLE_V_BADGE_WIDTH_DP = 18;
    private static final int PURPLE_V_BADGE_HEIGHT_DP = 14;
    private static final int BADGE_GAP_DP = 2;
    private static final int LAST_BADGE_GAP_DP = 3;

    private TextView commentView;

    public CommentViewHolder(View view) {
        super(view);
        commentView = view.findViewById(R.id.comment);
    }

    /**
     * Old spans are cleared before the null check, so binding a null comment still releases
     * earlier images but leaves the previous text in the view.
     */
    public void bind(CommentBean commentBean, int position) {
        clearSpans();
        if (commentBean == null) {
            return;
        }

        // Admin status means adminFlag == 1; the renderer decides which badges appear and in what
        // order.
        PurpleVBadgeRenderer.BadgeInfo purpleVBadgeInfo = PurpleVBadgeRenderer.createBadgeInfo(commentBean.getAdminFlag() == 1, commentBean.isPurpleVMember(), commentBean.getPurpleVIconUrl());
        String name = commentBean.getName();
        if (TextUtils.isEmpty(name)) {
            name = "微店用户";
        }

        String replyName = commentBean.getReplyUserName();
        boolean reply = !TextUtils.isEmpty(replyName);
        String commentName = commentBean.getComment();
        if (TextUtils.isEmpty(commentName)) {
            commentName = "";
        }


        SpannableStringBuilder result = new SpannableStringBuilder();
        List<WDBImageSpan> newSpans = buildBadgeSpans(result, purpleVBadgeInfo, commentBean);

        // Offsets are recorded around each piece so the color spans below cover exactly that
        // piece; the badge characters already sit at the start of the builder.
        int nameStart = result.length();
        result.append(name).append(": ");
        int nameEnd = result.length();

        int replyNameStart = -1;
        int replyNameEnd = -1;
        if (reply) {
            replyNameStart = result.length();
            result.append("@").append(replyName).append(" ");
            replyNameEnd = result.length();
        }

        int commentNameStart = result.length();
        result.append(commentName);

        int nameColor = nameColor(commentBean);
        result.setSpan(new ForegroundColorSpan(nameColor), nameStart, nameEnd, 18);
        if (reply) {
            // The reply target reuses the name color, so both names match while the body stays
            // white.
            result.setSpan(new ForegroundColorSpan(nameColor), replyNameStart, replyNameEnd, 18);
        }
        result.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), commentNameStart, result.length(), 18);


        commentView.setText(result);
        // install the image spans once the text is set
        for (WDBImageSpan span : newSpans) {
            span.install();
            // Each installed span is tracked so clearSpans can uninstall it on the next bind.
            imageSpans.add(span);
        }
    }

    private void clearSpans() {
        for (WDBImageSpan spans : imageSpans) {
            spans.unInstall();
        }
        imageSpans.clear();
    }

    /**
     * Walks the renderer's badge list in order and appends each badge as one object character with
     * a badge span. Each badge is followed by a 2 dp gap, or 3 dp after the last one, so two
     * badges give badge, 2 dp, badge, 3 dp. Only network-loaded spans are returned, for bind to
     * install.
     */
    private List<WDBImageSpan> buildBadgeSpans(SpannableStringBuilder result, PurpleVBadgeRenderer.BadgeInfo purpleVBadgeInfo, CommentBean commentBean) {
        List<WDBImageSpan> newSpans = new ArrayList<>();
        List<PurpleVBadgeRenderer.Badge> badges = purpleVBadgeInfo.getBadges();
        for (int i = 0; i < badges.size(); i++) {
            PurpleVBadgeRenderer.Badge badge = badges.get(i);
            if (badge == PurpleVBadgeRenderer.Badge.ADMIN) {
                appendBadge(result, commentBean.getAdminUrl(), R.drawable.wdb_live_icon_comment_user_admin, 14, 14, newSpans);
            } else {
                // Purple-V badges without a label get an empty URL, which makes appendBadge fall
                // back to the local purple-V drawable.
                String badgeLabel = purpleVBadgeInfo.isPurpleVWithoutLabel() ? "" : purpleVBadgeInfo.getLabel();
                appendBadge(result, badgeLabel, R.drawable.wdb_live_purple_v_badge, 18, 14, newSpans);
            }
            int gapWidth = i == badges.size() - 1 ? 3 : 2;
            appendSpace(result, gapWidth);
        }
        return newSpans;
    }

    /**
     * With a URL, the drawable from the built WDBImageSpan is sized to the dp box, wrapped in
     * BadgeSpan for layout, and collected for a later install. Without a URL the placeholder
     * resource is used instead and needs no install. If that resource cannot be loaded, the object
     * character stays in the text with no span.
     */
    private void appendBadge(SpannableStringBuilder result, String url, int placeholder, int widthDp, int heightDp, List<WDBImageSpan> newSpans) {
        int start = result.length();
        result.append('\ufffc');

        int width = WdUtils.dpToPx(commentView.getContext(), widthDp);
        int height = WdUtils.dpToPx(commentView.getContext(), heightDp);

        if (!TextUtils.isEmpty(url)) {
            WDBImageSpan imageSpan = WDBImageSpan.with(commentView)
                    .load(Uri.parse(url))
                    .showSize(width, height)
                    .analysisSizeFromUrl(false)
                    .setVerticalAlignment(102)
                    .build();
            imageSpan.getDrawable().setBounds(0, 0, width, height);
            result.setSpan(new BadgeSpan(imageSpan.getDrawable()), start, result.length(), 33);
            newSpans.add(imageSpan);
            return;
        }

        Drawable original = ContextCompat.getDrawable(commentView.getContext(), placeholder);
        if (original == null) {
            return;
        }
        Drawable drawable = original.mutate();
        drawable.setBounds(0, 0, width, height);
        result.setSpan(new BadgeSpan(drawable), start, result.length(), 33);
    }

    /**
     * Appends one object character whose SpaceSpan reports a fixed pixel width and draws nothing,
     * giving an exact gap instead of a font-dependent space.
     */
    private void appendSpace(SpannableStringBuilder result, int widthDp) {
        int start = result.length();
        result.append('\ufffc');
        result.setSpan(new SpaceSpan(WdUtils.dpToPx(commentView.getContext(), widthDp)), start, result.length(), 33);
    }

    /**
     * Names use the warm color only when three things hold: the comment's popularitySync is not
     * "1", an identity response exists, and that identity is proxy live with popularitySwitch 1
     * and is admin or proxy buyer. Every other case, including a missing identity, gives the
     * grey-blue default.
     */
    private int nameColor(CommentBean commentBean) {
        if ("1".equals(commentBean.getPopularitySync())) {
            return Color.parseColor("#B2BAD0");
        }

        CheckIdentityResponse identityResponse = LiveRoomState.getInstance().getIdentityResponse();
        if (identityResponse == null) {
            return Color.parseColor("#B2BAD0");
        }

        if (identityResponse.isProxyLive && identityResponse.popularitySwitch == 1 && (identityResponse.isAdmin || identityResponse.isProxyBuyer)) {
            return Color.parseColor("#FFD0A0");
        }

        return Color.parseColor("#B2BAD0");
    }

    private static final class SpaceSpan extends ReplacementSpan {

        private final int width;

        SpaceSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }
    }

    private static final class BadgeSpan extends ImageSpan {

        BadgeSpan(Drawable drawable) {
            super(drawable, ALIGN_BASELINE);
        }

        /**
         * When metrics are requested, they are widened so the drawable fits when centered on the
         * text's middle. For example, ascent -30, descent 8 and height 42 give a centered top of
         * -11 - 21 = -32 and a bottom of 10, so ascent becomes -32 and descent becomes 10. The
         * width always comes from the drawable bounds.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                //需要修复文字和图片的中线对齐
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int emojiHeight = getDrawable().getBounds().height();

                LayoutBounds.FontBounds fontBounds = LayoutBounds.computeBounds(
                        fmPaint.ascent,
                        fmPaint.descent,
                        fmPaint.top,
                        fmPaint.bottom,
                        emojiHeight
                );

                fm.ascent = fontBounds.ascent;
                fm.descent = fontBounds.descent;
                fm.top = fontBounds.top;
                fm.bottom = fontBounds.bottom;
            }
            return getDrawable().getBounds().width();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Uses the same centering as getSize: the drawable's top sits half its height above
            // the midpoint of ascent and descent, measured from baseline y, so the baseline
            // alignment passed to super does not decide placement.
            int transY = y + (fm.ascent + fm.descent) / 2 - b.getBounds().height() / 2;
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

    }




}
