/*
 * Builds the middle of a group chat title bar and manages the stack of panels above the chat: the
 * group notice, an event progress bar and a relation link view. The single flag noticeShown
 * decides which panel wins. While it is true the notice is shown and the other two are slid away;
 * otherwise refreshTopViews shows the progress bar when it has content, or else the link view.
 * initViews must run first because it stores the activity and container that later calls use.
 * onProgressBar, onLinkView and onGroupInfo then hand in the views and data that refreshTopViews
 * arranges.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.im.ui.view.NoticeText;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkConfigHolder;
import com.jalnelix.android.wdb.talk.model.UserIdentify;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

import kotlin.Unit;

/**
 * 群聊顶部视图管理器：标题栏、群公告、活动进度条与关联视图
 */
public class GroupNoticeManager implements TalkConfigHolder.TalkCallback {

    /**
     * Arrow drawn to the right of the title's notice label: down while the notice is hidden, up
     * while it is open.
     */
    private static final int arrowDownRes = R.drawable.wdb_talk_ic_group_notice_arrow_down;
    private static final int arrowUpRes = R.drawable.wdb_talk_ic_group_notice_arrow_up;

    private boolean isMember;
    private TextView noticeTextView;
    private LinearLayout topContainer;
    private String groupId;
    private Activity activity;
    private View noticeView;
    private String bizId;
    private String talkId;
    private String noticeUrl;
    private String noticeContent;
    private boolean topNotice;
    private EventProgressBarView progressBarView;
    private ChatActivityLinkView linkView;
    private GroupExtraInfoBean.RelationInfo relationInfo;
    private ObjectAnimator slideAnimator;
    /**
     * True while the notice panel is open. onStart sets it, onRefresh clears it, and
     * refreshTopViews reads it to decide the other panels.
     */
    private boolean noticeShown = false;

    @Override
    public void initViews(Activity activity,
                          CommonTitlebar titlebar,
                          LinearLayout container,
                          OpenConversation openConversation) {

        this.activity = activity;
        topContainer = container;
        // topNotice must be assigned before buildNormalTitleView runs, because that method reads
        // it to show or hide the notice label.
        topNotice = openConversation.localGroupInfoVo.topNotice;
        noticeUrl = openConversation.localGroupInfoVo.noticeUrl;
        noticeContent = openConversation.localGroupInfoVo.groupNotice;

        View middleContainer;
        // Purple chats never show a notice. noticeShown is still false here, so this call only
        // refreshes the icon, and on the hidden label.
        if (openConversation.isPurpleTalk()) {
            middleContainer = buildPurpleTitleView(openConversation);
            setNoticeVisible(false);
        } else {
            middleContainer = buildNormalTitleView(openConversation);
            groupId = openConversation.localGroupInfoVo.groupId;

            if (topNotice) {
                // The last notice seen is stored per group id and replaced by the current one. The
                // panel opens automatically only when nothing was stored or the text changed, so
                // each notice opens by itself once.
                String lastNotice = FileUtil.loadString(activity, groupId + "");
                FileUtil.saveString(activity, groupId + "", noticeContent);
                noticeShown = TextUtils.isEmpty(lastNotice) || !lastNotice.equals(noticeContent);

                setNoticeVisible(topNotice && noticeShown);
                // 设置开关
                titlebar.getMiddleLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title toggles the panel: onStart when it is closed,
                        // onRefresh when it is open.
                        setNoticeVisible(!noticeShown);
                    }
                });
            } else {
                setNoticeVisible(false);
            }
        }

        titlebar.getMiddleLayout().removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the new title view is left in the middle layout. The refresh then arranges the
        // panels for the current noticeShown state.
        titlebar.getMiddleLayout().addView(middleContainer, layoutParams);
        refreshTopViews();
    }

    private View buildNormalTitleView(OpenConversation openConversation) {

        View normalView = LayoutInflater.from(activity).inflate(R.layout.wdb_talk_common_titlebar, null);
        normalView.findViewById(R.id.purple_group_title_layout).setVisibility(View.GONE);
        normalView.findViewById(R.id.normal_group_title_layout).setVisibility(View.VISIBLE);

        TextView tv_title = normalView.findViewById(R.id.tv_title);
        TextView tv_count = normalView.findViewById(R.id.tv_count);
        noticeTextView = normalView.findViewById(R.id.tv_group_notice);
        // The notice label appears only for groups with topNotice, so the arrow icon set later is
        // only seen there.
        noticeTextView.setVisibility(topNotice ? View.VISIBLE : View.GONE);
        StringBuffer groupMemberCount = new StringBuffer();
        groupMemberCount.append("(");
        // Member count is formatted by TalkUtils.getWNum and wrapped in parentheses beside the
        // group name.
        groupMemberCount.append(TalkUtils.getWNum(openConversation.localGroupInfoVo.memberCount, true));
        groupMemberCount.append(")");
        tv_count.setText(groupMemberCount.toString());
        tv_title.setText(openConversation.localGroupInfoVo.groupName);

        return normalView;
    }

    private View buildPurpleTitleView(OpenConversation openConversation) {

        View purpleView = LayoutInflater.from(activity).inflate(R.layout.wdb_talk_common_titlebar, null);
        purpleView.findViewById(R.id.purple_group_title_layout).setVisibility(View.VISIBLE);
        purpleView.findViewById(R.id.normal_group_title_layout).setVisibility(View.GONE);

        TextView purpleGroupName = purpleView.findViewById(R.id.purple_group_name);
        View purpleMemberDayLayout = purpleView.findViewById(R.id.purple_member_day_count_layout);
        TextView purpleMemberDays = purpleView.findViewById(R.id.purple_member_day_count);

        // Owners see only the group name, with a fallback title when it is empty. Other members
        // also get the membership-day line when the count is above zero.
        if (openConversation.userInfoVo.userRole == UserIdentify.GROUP_OWNER.code()) {
            purpleMemberDayLayout.setVisibility(View.GONE);
            purpleGroupName.setTextSize(17);
            if (!TextUtils.isEmpty(openConversation.localGroupInfoVo.groupName)) {
                purpleGroupName.setText(openConversation.localGroupInfoVo.groupName);
            } else {
                purpleGroupName.setText("会员消息");
            }
        } else {
            purpleGroupName.setTextSize(17);
            if (!TextUtils.isEmpty(openConversation.localGroupInfoVo.groupName)) {
                purpleGroupName.setText(openConversation.localGroupInfoVo.groupName);
            }

            if (openConversation.bizInfoVo != null
                    && openConversation.bizInfoVo.purpleMemberDays > 0) {
                purpleMemberDays.setText(String.format("已陪伴%s天", openConversation.bizInfoVo.purpleMemberDays));
                purpleMemberDayLayout.setVisibility(View.VISIBLE);
            } else {
                purpleMemberDayLayout.setVisibility(View.GONE);
            }
        }

        noticeTextView = purpleView.findViewById(R.id.tv_group_notice);
        noticeTextView.setVisibility(View.GONE);

        return purpleView;
    }

    /**
     * Maps a wanted state onto the callbacks: true re-inflates and opens the notice through
     * onStart, false closes it through onRefresh.
     */
    private void setNoticeVisible(boolean visible) {
        if (visible) {
            onStart();
        } else {
            onRefresh();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Re-applies the current state. An open notice is rebuilt; a closed one only gets its icon
        // refreshed.
        setNoticeVisible(noticeShown);
    }

    @Override
    public void onRefresh() {
        // The flag is cleared before the slide starts, so the refreshTopViews run at the end of
        // the animation takes the closed branch and can bring back the progress bar or link view.
        if (noticeShown) {
            noticeShown = false;
            if (noticeView != null) {
                animateNoticeUp(noticeView);
            }
            LogUtil.getLogger().d("onHideNotice");
        }
        updateNoticeIcon(noticeShown);
    }

    @Override
    public void onShow() {
        if (noticeTextView == null || activity == null) {
            return;
        }

        // Hides the panel directly, without touching noticeShown or the arrow icon.
        if (noticeView != null) {
            noticeView.setVisibility(View.GONE);
        }
    }

    private void animateNoticeUp(View noticeView) {
        final int viewHeight = noticeView.getHeight();
        final View postMsgView = noticeView.findViewById(R.id.view_post_msg);
        // Slides the panel up by the height of its view_post_msg child when that exists, otherwise
        // by the whole panel height. The panel stays in the container until showNoticeView removes
        // it.
        slideAnimator =
                ObjectAnimator.ofFloat(noticeView,
                        "translationY",
                        postMsgView != null ? -postMsgView.getHeight() : -viewHeight);
        // Held in a field only while it runs; the end callback sets it back to null.
        slideAnimator.setDuration(300);
        slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideAnimator = null;
                if (postMsgView != null) {
                    postMsgView.setVisibility(View.INVISIBLE);
                }
                refreshTopViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        slideAnimator.start();
    }

    @Override
    public void onStart() {
        LogUtil.getLogger().d("onShowNotice");
        // The flag is set before the icon update and the panel hiding, so both see the open state.
        noticeShown = true;
        // 显示Notice图层
        showNoticeView();
        // 更新Notice图标
        updateNoticeIcon(noticeShown);
        // 隐藏活动图层
        hideProgressBar();
        // 隐藏关联认购层
        hideLinkView();
    }

    private void showNoticeView() {
        // 先移除先前存在的图层
        if (noticeView != null) {
            // Only one notice panel may exist, so the old one is removed before a fresh one is
            // inflated.
            topContainer.removeView(noticeView);
        }
        // 加载出布局
        noticeView = View.inflate(activity, R.layout.wdb_talk_group_chat_top_view, null);
        bindNoticeView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // Index 0 puts the notice first in the container, above whatever panels were added
        // earlier.
        topContainer.addView(noticeView, 0, layoutParams);
    }

    private void bindNoticeView() {
        NoticeText tvGroupNotify = noticeView.findViewById(R.id.tv_group_notify);
        final TextView moreView = noticeView.findViewById(R.id.tv_more);

        tvGroupNotify.setText(noticeContent);
        tvGroupNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav.from(AppUtil.getAppContext()).toUri(noticeUrl);
            }
        });

        // The "more" link is shown only while NoticeText reports the notice as ellipsized; tapping
        // it opens the same noticeUrl as tapping the text.
        tvGroupNotify.setOnVisibleClickListener(new NoticeText.TrimStateListener() {
            @Override
            public void onTrimStateChanged(boolean isEllipsis) {
                if (isEllipsis) {
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    moreView.setVisibility(View.GONE);
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Nav.from(AppUtil.getAppContext()).toUri(noticeUrl);
            }
        });
    }

    @Override
    public void onProgressBar(EventProgressBarView progressBar) {
        progressBarView = progressBar;
        // When the user closes the progress bar, a refresh lets the link view take its place.
        progressBarView.setOnCloseListener(this::onProgressClosed);
    }

    private Unit onProgressClosed() {
        // 刷新界面
        refreshTopViews();
        // The method returns Unit to match the Kotlin close listener; it returns null instead of a
        // Unit value.
        return null;
    }

    @Override
    public void onLinkView(ChatActivityLinkView chatActivityLinkView) {
        linkView = chatActivityLinkView;
        chatActivityLinkView.hideCallback = this::onLinkClosed;
    }

    private void onLinkClosed() {
        // 清除关联数据
        relationInfo = null;
        // 刷新界面
        refreshTopViews();
    }

    @Override
    public void onGroupInfo(GroupExtraInfoBean groupExtraInfo, String talkId, String bizId, boolean isMember) {
        this.talkId = talkId;
        this.bizId = bizId;
        this.isMember = isMember;
        // 关联购买信息
        if (groupExtraInfo != null
                && groupExtraInfo.relationInfo != null
                && groupExtraInfo.relationInfo.showBindRelationDialog) {
            this.relationInfo = groupExtraInfo.relationInfo;
        }
        // 活动信息
        if (groupExtraInfo == null || groupExtraInfo.progressInfo == null) {
            if (progressBarView != null) {
                progressBarView.setVisibility(View.GONE);
            }
        } else if (progressBarView != null) {
            progressBarView.bind(groupExtraInfo.progressInfo, bizId);
        }
        // 刷新界面
        refreshTopViews();
    }

    /**
     * 刷新界面
     */
    private void refreshTopViews() {
        // The order of priority is notice, then progress bar, then link view; at most one of them
        // is left showing.
        if (noticeShown) {
            hideProgressBar();
            hideLinkView();
        } else {
            updateNoticeIcon(false);
            if (progressBarView != null) {
                progressBarView.refreshVisibility();
                // Each refresh that finds the bar visible plays the slide-in again.
                if (progressBarView.getVisibility() == View.VISIBLE) {
                    animateIn(progressBarView);
                }
            }
            // The link view appears only when there is no progress bar or the bar ended up hidden
            // after refreshVisibility.
            if (progressBarView == null || progressBarView.getVisibility() != View.VISIBLE) {
                showLinkView();
            } else {
                hideLinkView();
            }
        }
    }

    private void hideProgressBar() {
        animateOut(progressBarView);
    }

    private void animateOut(final View v) {
        // A missing or already hidden view just becomes GONE, with no animation.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
            return;
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(
                v,
                "translationY",
                0,
                -v.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                v.setVisibility(View.GONE);
                // Translation is reset after hiding, so the next slide-in starts from the normal
                // position.
                v.setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    private void animateIn(final View v) {
        // 需要在绘制时展示动画
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        ViewTreeObserver observer = v.getViewTreeObserver();
        // Height is zero before layout, so the slide waits for the next pre-draw pass. The
        // listener removes itself so it runs only once, and returning true lets that frame draw.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                v.setTranslationY(-v.getHeight());
                ObjectAnimator
                        .ofFloat(v, "translationY", -v.getHeight(), 0)
                        .setDuration(200)
                        .start();
                return true;
            }
        });
    }

    /**
     * Works like animateOut for the link view: a visible view slides up by its height over 200 ms,
     * then becomes GONE with translation reset.
     */
    private void hideLinkView() {
        // 可见时以动画隐藏
        if (linkView != null && linkView.getVisibility() == View.VISIBLE) {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(
                    linkView,
                    "translationY",
                    0,
                    -linkView.getHeight());
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    linkView.setVisibility(View.GONE);
                    linkView.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        } else {
            if (linkView != null) {
                linkView.setVisibility(View.GONE);
            }
        }
    }

    private void showLinkView() {
        // 没有需要关联的信息
        if (linkView == null
                || relationInfo == null
                || !relationInfo.showBindRelationDialog) {
            hideLinkView();
            return;
        }
        // 已经在显示了
        if (linkView.getVisibility() == View.VISIBLE) {
            // 刷新
            linkView.setLinkInfo(
                    talkId,
                    bizId,
                    relationInfo.bindRelationDialogUrl);
            return;
        }
        // 刷新数据
        linkView.setLinkInfo(
                talkId,
                bizId,
                relationInfo.bindRelationDialogUrl);
        // 显示
        linkView.setVisibility(View.VISIBLE);
        // 动画
        ViewTreeObserver observer = linkView.getViewTreeObserver();
        // As in animateIn, the slide down waits until layout gives the view a real height.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                linkView.getViewTreeObserver().removeOnPreDrawListener(this);
                linkView.setTranslationY(-linkView.getHeight());
                ObjectAnimator
                        .ofFloat(linkView, "translationY", -linkView.getHeight(), 0)
                        .setDuration(200)
                        .start();
                return true;
            }
        });
    }

    @Override
    public void onHide() {
    }

    private void updateNoticeIcon(boolean isShown) {
        // Guards against calls that come before initViews or on a layout without the label.
        if (noticeTextView == null || activity == null) {
            return;
        }
        Drawable drawableRight = activity.getResources().getDrawable(isShown ? arrowUpRes : arrowDownRes);
        noticeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        // Icon padding is 3 dp converted to pixels for the current screen density.
        noticeTextView.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(activity, 3));
    }
}
