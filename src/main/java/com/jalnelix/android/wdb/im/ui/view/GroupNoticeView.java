/*
 * Shows a group chat's announcement in a chat screen as two parts: a one-line tip label added to
 * topContainer, and a notice panel inflated into noticeContainer that slides up out of view when
 * closed. The constructor reads the session Bundle through bindArguments, which builds the label
 * and opens the panel only when the group has not been exited, the notice text is non-empty and
 * the top flag equals 1. refreshFromBundle reapplies a newer Bundle, reusing or removing the
 * label. onPause and onResume close and reopen the panel through showNotice, which records the
 * state, swaps the arrow icon and, on close, clears IMChatConfig's show-chat-top flag; closing for
 * group type 10 also reports the notice as read.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class GroupNoticeView {

    /**
     * Drawables placed at the right end of the tip label; updateArrowIcon uses the up arrow while
     * the panel is open and the down arrow while it is closed.
     */
    public static final int ARROW_DOWN_RES = R.drawable.wdb_im_ic_group_notice_arrow_down;
    public static final int ARROW_UP_RES = R.drawable.wdb_im_ic_group_notice_arrow_up;

    /**
     * Values for noticeState and for showNotice's argument; only STATE_SHOWN opens the panel, and
     * any other value closes it.
     */
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;

    private IMActivity activity;
    private ViewGroup topContainer;
    private ViewGroup noticeContainer;
    /**
     * Set true only at the end of bindArguments, so it stays false when binding returned early for
     * an exited group or an empty notice, and onPause and onResume then do nothing;
     * refreshFromBundle never changes it.
     */
    private boolean initialized = false;

    private boolean topTipShown = false;
    private int noticeState = STATE_HIDDEN;
    private TextView topTipView;

    /**
     * Read from the session Bundle; groupId is appended to the notice page URL and sent in the
     * read report, and groupType 10 turns on the read report when the panel closes.
     */
    String notice;
    long groupId;
    int groupType;

    private static final int TITLE_VIEW_ID = R.id.wdb_im_title_view;

    /**
     * Fixed label text used by both bindArguments and refreshFromBundle; the notice itself is
     * shown only in the panel.
     */
    public String tipText = "[\u7fa4\u516c\u544a] \u70b9\u51fb\u67e5\u770b\u7fa4\u516c\u544a";

    /**
     * Fields are assigned before binding because bindArguments adds views to topContainer and may
     * inflate into noticeContainer with activity as the context.
     */
    public GroupNoticeView(IMActivity activity, ViewGroup topContainer, ViewGroup noticeContainer, Bundle sessionParam) {
        this.activity = activity;
        this.topContainer = topContainer;
        this.noticeContainer = noticeContainer;
        bindArguments(sessionParam);
    }

    /**
     * Holds the running slide animation; only slideView assigns it, and its end callback clears
     * it.
     */
    ObjectAnimator animator;

    public void bindArguments(Bundle sessionParam) {
        notice = sessionParam.getString("key_chatac_group_notify");
        groupId = sessionParam.getLong("key_participant_id");
        final int showTop = sessionParam.getInt("key_chatac_group_notify_top");
        final String extension = sessionParam.getString("key_chatac_group_extension");
        groupType = sessionParam.getInt("key_chatac_grouptype");

        // The contact is fetched with type 1 for the group id and cast to group info; if the user
        // has left the group, no label or panel is built.
        IMChatGroupInfo info = (IMChatGroupInfo) IMContactManager.getContact(groupId, 1);
        if (info.isExitGroup()) {
            return;
        }
        if (TextUtils.isEmpty(notice)) {
            return;
        }
        // Only the exact value 1 shows the tip; a missing key reads as 0 and takes the else
        // branch.
        if (showTop == 1) {
            topTipView = new TextView(activity);
            topTipView.setId(TITLE_VIEW_ID);
            topTipView.setMaxLines(1);
            topTipView.setEllipsize(TextUtils.TruncateAt.END);
            topTipView.setText(tipText);
            topTipView.setTextColor(activity.getResources().getColor(R.color.im_chat_top_tip));
            topTipView.setTextSize(12);
            // Raw 8 px padding at creation; updateArrowIcon replaces it with 3 dp once the arrow
            // is attached.
            topTipView.setCompoundDrawablePadding(8);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Centering only takes effect when topContainer is a RelativeLayout.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topContainer.addView(topTipView, layoutParams);

            topTipShown = true;
            noticeState = STATE_SHOWN;
            IMChatConfig.setShowChatTop(true);
            // Opens the panel at once, which also puts the up arrow on the new label.
            showNotice(noticeState);
        } else {
            topTipShown = false;
            noticeState = STATE_HIDDEN;
            IMChatConfig.setShowChatTop(false);
        }
        initialized = true;
    }

    /**
     * Unlike bindArguments, this reuses an existing label and only resets its text; when the top
     * flag is no longer 1 it closes an open panel, removes the label and clears the flags.
     * groupType is not updated here, so the read report keeps using the value from binding.
     */
    public void refreshFromBundle(Bundle sessionParam) {
        notice = sessionParam.getString("key_chatac_group_notify");
        final int showTop = sessionParam.getInt("key_chatac_group_notify_top");
        final String extension = sessionParam.getString("key_chatac_group_extension");
        sessionParam.getInt("key_chatac_grouptype");

        groupId = sessionParam.getLong("key_participant_id");
        IMChatGroupInfo info = (IMChatGroupInfo) IMContactManager.getContact(groupId, 1);
        if (info.isExitGroup()) {
            return;
        }
        if (TextUtils.isEmpty(notice)) {
            return;
        }
        if (showTop == 1) {
            // Reusing the label keeps topContainer from holding two labels with the same id.
            if (topTipView == null) {
                topTipView = new TextView(activity);
                topTipView.setId(TITLE_VIEW_ID);
                topTipView.setMaxLines(1);
                topTipView.setEllipsize(TextUtils.TruncateAt.END);
                topTipView.setText(tipText);
                topTipView.setTextColor(activity.getResources().getColor(R.color.im_chat_top_tip));
                topTipView.setTextSize(12);
                topTipView.setCompoundDrawablePadding(8);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                topContainer.addView(topTipView, layoutParams);
            } else {
                topTipView.setText(tipText);
            }

            topTipShown = true;
            noticeState = STATE_SHOWN;
            IMChatConfig.setShowChatTop(true);
            showNotice(noticeState);
        } else {
            // Closing before the label is removed lets showNotice run its slide and, for group
            // type 10, the read report.
            if (noticeState == STATE_SHOWN) {
                showNotice(STATE_HIDDEN);
            }
            topContainer.removeView(topTipView);
            topTipView = null;
            noticeState = STATE_HIDDEN;
            topTipShown = false;
            IMChatConfig.setShowChatTop(false);
        }
    }

    /**
     * activity is null after onDestroy, so lifecycle calls after that return early.
     */
    public void onPause() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (topTipShown && initialized) {
            showNotice(STATE_HIDDEN);
        }
    }

    /**
     * Reopening inflates a fresh panel rather than reversing the slide.
     */
    public void onResume() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (topTipShown && initialized) {
            showNotice(STATE_SHOWN);
        }
    }

    public void onDestroy() {
        activity = null;
        IMChatConfig.setShowChatTop(false);
    }

    /**
     * showUp true selects the up arrow; both checks guard calls after onDestroy or before a label
     * exists.
     */
    private void updateArrowIcon(boolean showUp) {
        if (topTipView != null && activity != null) {
            Drawable drawable = activity.getResources().getDrawable(showUp ? ARROW_UP_RES : ARROW_DOWN_RES);
            topTipView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            topTipView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(activity, 3));
        }
    }

    private void slideView(View view, int dy) {
        // Moves the view up by its own height over 300 ms; for example, a 120 px panel ends at
        // translationY -120. The view stays in the container until the next open clears it.
        animator = ObjectAnimator.ofFloat(view, "translationY", -dy);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Opening rebuilds the panel each time: it clears noticeContainer, inflates the layout, fills
     * NoticeText with notice, wires the taps, adds the panel full-width at the top and records an
     * exposure event. Closing slides the first child away instead of removing it. Both paths end
     * by updating the arrow.
     */
    private void showNotice(int state) {
        LogUtil.getLogger().d("onShowNotice");
        this.noticeState = state;
        final boolean open = state == STATE_SHOWN;
        if (open) {
            // Needed because closing only translates the panel; without it each reopen would stack
            // another copy.
            noticeContainer.removeAllViews();
            View view = View.inflate(activity, R.layout.wdb_im_group_chat_top_view, null);
            final NoticeText noticeText = view.findViewById(R.id.tv_group_notify);
            final TextView more = view.findViewById(R.id.tv_more);
            noticeText.setText(notice);
            noticeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL comes from the config key imGroupNoticeUrl; if it is empty or
                    // missing the tap does nothing. For groupId 123, groupId=123 is appended as a
                    // query parameter.
                    String url = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "imGroupNoticeUrl", String.class);
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url)
                                .buildUpon()
                                .appendQueryParameter("groupId", "" + groupId)
                                .build();
                        Nav.from(AppUtil.getAppContext()).toUri(uri.toString());
                    }
                }
            });
            // NoticeText reports whether it cut the text short, and the "more" view is visible
            // only while it is trimmed.
            noticeText.setOnVisibleClickListener(new NoticeText.TrimStateListener() {
                @Override
                public void onTrimStateChanged(boolean trim) {
                    if(trim){
                        more.setVisibility(View.VISIBLE);
                    }else{
                        more.setVisibility(View.GONE);
                    }
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same navigation as a tap on the notice text, so both views open the same
                    // page.
                    String url = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "imGroupNoticeUrl", String.class);
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url)
                                .buildUpon()
                                .appendQueryParameter("groupId", "" + groupId)
                                .build();
                        Nav.from(AppUtil.getAppContext()).toUri(uri.toString());
                    }
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            noticeContainer.addView(view, layoutParams);
            // Exposure event for the current page with an empty JSON parameter object.
            WDUT.trackExposure(new JSONObject(), WDUT.getCurPage(), "groupTip");
        } else {
            // Nothing slides if the panel was never opened; the read report is likewise sent only
            // when a panel exists.
            if (noticeContainer.getChildCount() > 0) {
                final View view = noticeContainer.getChildAt(0);
                slideView(view, view.getHeight());
                // Group type 10 reports the notice read each time the panel closes, including when
                // the screen pauses.
                if (10 == groupType) {
                    markNoticeRead();
                }
            }
            LogUtil.getLogger().d("onHideNotice");
            IMChatConfig.setShowChatTop(false);
        }
        // Runs for both states, so the arrow always matches the state just recorded.
        updateArrowIcon(open);
    }

    /**
     * Sends groupId as the only string parameter through AresService; the callback takes no action
     * on either success or failure.
     */
    private void markNoticeRead() {
        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put("groupId", String.valueOf(groupId));
        ThorManager.getInstance().getService(AresService.class)
                .updateNoticeReadStatus(paramMap, new ThorCallback<Boolean>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Boolean result) {
                        onStatusResult(thorStatus, result);
                    }

                    @Override
                    public void onFailure(ThorException e) {

                    }

                    public void onStatusResult(ThorStatus status, Boolean result) {
                    }
                });
    }


}
