/*
 * Runs one chat conversation screen: it takes a ConversationViewModel scoped to the host activity,
 * subscribes to its LiveData streams, and turns each emission into changes to a pull-to-refresh
 * message list, the input panel, the title bar, dialogs and an at-mention notice banner. initUI
 * must run before initData, because it assigns viewModel, which initData uses at once. The notice
 * banner works as a queue held by the view model: show a config, scroll to its message or
 * navigate, highlight it, then remove it and show the next. The stickToBottom flag is shared by
 * the scroll listener, the keyboard and panel callbacks and the live-message observer to decide
 * whether new messages auto-scroll. onDestroy undoes every registration that initUI and initData
 * make.
 */
package com.jalnelix.android.wdb.talk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkConfigHolder;
import com.jalnelix.android.wdb.talk.base.BaseFragment;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.model.GroupAtBean;
import com.jalnelix.android.wdb.talk.model.GroupConfigBean;
import com.jalnelix.android.wdb.talk.model.GroupState;
import com.jalnelix.android.wdb.talk.model.PanelConfigBean;
import com.jalnelix.android.wdb.talk.model.UIAction;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.HistoryMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.LiveMessageList;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.ui.ext.core.ConversationExtManager;
import com.jalnelix.android.wdb.talk.ui.view.ChatActivityLinkView;
import com.jalnelix.android.wdb.talk.ui.view.ConversationInputPanel;
import com.jalnelix.android.wdb.talk.ui.view.EmojiableTextView;
import com.jalnelix.android.wdb.talk.ui.view.EventProgressBarView;
import com.jalnelix.android.wdb.talk.ui.view.InputAwareLayout;
import com.jalnelix.android.wdb.talk.ui.view.KeyboardAwareLinearLayout;
import com.jalnelix.android.wdb.talk.ui.view.animator.ViewAnimator;
import com.jalnelix.android.wdb.talk.ui.view.animator.listener.AnimationEndListener;
import com.jalnelix.android.wdb.talk.ui.view.dialog.NormalDialog;
import com.jalnelix.android.wdb.talk.util.MilestoneEffectHelper;
import com.jalnelix.android.wdb.talk.util.SoftInputUtil;
import com.jalnelix.android.wdb.talk.util.TalkEventReporter;
import com.jalnelix.android.wdb.webview.plugin.DynamicPluginManager;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import melrelor.share.MessageAdapter2;

/**
 * Receives input panel state and panel callbacks, keyboard-shown events from the input-aware
 * layout, and pull-to-refresh callbacks from the list, all registered on itself in initViews.
 */
public class ConversationFragment extends BaseFragment implements ConversationInputPanel.StateChangeListener,
        ConversationInputPanel.InputPanelListener, KeyboardAwareLinearLayout.OnKeyboardHiddenListener,
        KeyboardAwareLinearLayout.OnKeyboardShownListener, OnRefreshListener {

    /**
     * Obtained through ViewModelProvider with the activity as owner, so it belongs to the activity
     * and not to this fragment; it stays null until observeViewModel runs.
     */
    private ConversationViewModel viewModel;
    private ConversationInputPanel inputPanel;
    private InputAwareLayout inputAwareLayout;
    private MessageAdapter2 messageAdapter;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    /**
     * Banner views for group notices; noticeContainer also carries the current GroupConfigBean as
     * its tag for the click handler.
     */
    private View noticeContainer;
    private WdImageView noticeIcon;
    private EmojiableTextView noticeTitle, noticeMessage;
    CommonTitlebar titleBar;
    /**
     * Created on first use in showNormalDialog and reused for later dialogs.
     */
    NormalDialog normalDialog;
    private WdImageView backgroundImage;

    /**
     * Starts true; the scroll listener recomputes it each time scrolling goes idle, and the
     * keyboard and panel callbacks force it back to true; the live-message observer auto-scrolls
     * only while it is true.
     */
    private boolean stickToBottom = true;
    /**
     * Built in code and kept out of the layout until groupExtraInfoObserver adds it to the parent
     * of contentLayout.
     */
    private ChatActivityLinkView linkView;
    /**
     * Like linkView, created hidden and added to the tree only when group extra info carries
     * progressInfo; released in onDestroy.
     */
    private EventProgressBarView progressBarView;
    private View contentLayout;
    /**
     * Attached in initViews, resumed and stopped with onResume and onPause, and detached in
     * onDestroy, so its effects run only while the fragment is resumed.
     */
    private MilestoneEffectHelper milestoneHelper;
    private LinearLayout contentContainer;

    @Override
    public int getLayoutId() {
        return R.layout.wdb_talk_fragment_chat;
    }

    @Override
    public void initUI() {
        // observeViewModel assigns viewModel, which the listeners built in initViews and the call
        // in initData rely on.
        observeViewModel();
        initViews();
    }

    @Override
    public void initData() {
        // true marks the first entry; the loading layout's retry calls the same method with false.
        viewModel.enterConversationPage(true);
        // The handler hides the link view and unregisters the bridge, so it fires at most once per
        // registration; onDestroy removes it again in case it never fired.
        DynamicPluginManager.getInstance().addCallbackBridge("updateSpaceGroup", (spaceId, groupId) -> {
            onSpaceGroupUpdated(spaceId, groupId);
        });
    }

    private void onSpaceGroupUpdated(String spaceId, String groupId) {
        if (linkView != null) {
            linkView.setVisibility(View.GONE);
        }
        DynamicPluginManager.getInstance().removeCallbackBridge("updateSpaceGroup");
    }

    /**
     * Needs initViews to have run, since inputPanel and titleBar are read without null checks; the
     * result says whether the event point lands inside the input panel's hit rectangle after the
     * offset explained below.
     */
    public boolean isTouchOnInputPanel(MotionEvent ev) {
        Rect panelRect = new Rect();
        inputPanel.getHitRect(panelRect);
        //在panel之上才拦截
        Rect rootRect = new Rect();
        getView().getRootView().getHitRect(rootRect);
        // getHitRect is in the panel parent's coordinates, so the event's y is shifted up by the
        // title bar height and by the status bar height before the test. Only x and the shifted y are
        // compared.
        return panelRect.contains((int) ev.getX(), (int) (ev.getY() - titleBar.getHeight() - ImmersionBar.getStatusBarHeight(this)));
    }

    /**
     * Every observer registered here has a matching removeObserver in onDestroy, so adding a
     * stream means adding it in both places. The fragment is the lifecycle owner.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(getActivity()).get(ConversationViewModel.class);
        viewModel.getMessageHistoryLD().observe(this, messageHistoryObserver);
        viewModel.getMessageLiveLD().observe(this, messageLiveObserver);
        viewModel.getMessageUpdateLD().observe(this, updateObserver);
        viewModel.getMessageQuoteLD().observe(this, quoteObserver);
        viewModel.getGroupAtLD().observe(this, groupAtObserver);
        viewModel.getOpenConversationLD().observe(this, openConversationObserver);
        viewModel.getInGroupLD().observe(this, inGroupObserver);
        viewModel.getConversationStateLD().observe(this, conversationStateObserver);
        viewModel.getUiLD().observe(this, uiObserver);
        viewModel.getDispersedLD().observe(this, dispersedObserver);
        viewModel.getMessageRefreshLD().observe(this, messageRefreshObserver);
        viewModel.getPanelConfigLD().observe(this, panelConfigObserver);
        viewModel.getGroupExtraInfoLD().observe(this, groupExtraInfoObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (milestoneHelper != null) {
            milestoneHelper.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (milestoneHelper != null) {
            milestoneHelper.stop();
        }
    }

    /**
     * The view model is activity-scoped, so besides telling it the page is left, each observer is
     * removed explicitly here. Bridge removal, extension and progress bar release, and milestone
     * detach run first, while the views still exist.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DynamicPluginManager.getInstance().removeCallbackBridge("updateSpaceGroup");
        inputPanel.releaseExtension();
        progressBarView.release();
        if (milestoneHelper != null) {
            milestoneHelper.detach();
        }
        viewModel.leaveConversationPage(true);
        viewModel.getMessageHistoryLD().removeObserver(messageHistoryObserver);
        viewModel.getMessageLiveLD().removeObserver(messageLiveObserver);
        viewModel.getMessageUpdateLD().removeObserver(updateObserver);
        viewModel.getMessageQuoteLD().removeObserver(quoteObserver);
        viewModel.getGroupAtLD().removeObserver(groupAtObserver);
        viewModel.getOpenConversationLD().removeObserver(openConversationObserver);
        viewModel.getInGroupLD().removeObserver(inGroupObserver);
        viewModel.getConversationStateLD().removeObserver(conversationStateObserver);
        viewModel.getUiLD().removeObserver(uiObserver);
        viewModel.getDispersedLD().removeObserver(dispersedObserver);
        viewModel.getMessageRefreshLD().removeObserver(messageRefreshObserver);
        viewModel.getPanelConfigLD().removeObserver(panelConfigObserver);
        viewModel.getGroupExtraInfoLD().removeObserver(groupExtraInfoObserver);
    }

    /**
     * Needs the fragment's view to exist, because every view is looked up through getView().
     */
    private void initViews() {
        contentContainer = getView().findViewById(R.id.contentContainer);
        loadingLayout = getView().findViewById(R.id.loadingLayout);
        contentLayout = getView().findViewById(R.id.contentLayout);
        inputAwareLayout = getView().findViewById(R.id.input_aware_layout);
        recyclerView = getView().findViewById(R.id.recyclerView);
        backgroundImage = getView().findViewById(R.id.talk_bg_image);

        // The optional global callback gets the link view before it has a parent, so it can
        // configure it ahead of groupExtraInfoObserver placing it.
        linkView = new ChatActivityLinkView(getContext());
        linkView.setVisibility(View.GONE);
        if (TalkConfigHolder.callback != null) {
            TalkConfigHolder.callback.onLinkView(linkView);
        }
        progressBarView = new EventProgressBarView(getContext());
        progressBarView.setVisibility(View.GONE);

        noticeContainer = getView().findViewById(R.id.ll_notice_container);
        noticeIcon = getView().findViewById(R.id.ic_notice_icon);
        noticeTitle = getView().findViewById(R.id.tv_notice_title);
        noticeMessage = getView().findViewById(R.id.tv_notice_message);
        inputPanel = getView().findViewById(R.id.inputPanelView);
        titleBar = getView().findViewById(R.id.chatTitleBar);

        // The panel is attached to the input-aware layout before its state and input listeners are
        // set.
        inputPanel.attach(this, inputAwareLayout);
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object extra) {
                viewModel.enterConversationPage(false);
            }
        });
        // Only the keyboard-shown listener is registered here.
        inputAwareLayout.addOnKeyboardShownListener((KeyboardAwareLinearLayout.OnKeyboardShownListener) this);
        inputPanel.setOnConversationInputPanelStateChangeListener(this);
        inputPanel.setOnInputPanelListener(this);

        messageAdapter = new MessageAdapter2(this);
        // Only the start edge can be pulled, so a pull at the top triggers onPullDownToRefresh,
        // which loads older history; onPullUpToRefresh stays empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(this);
        // Visible ranges are passed to onExposureTriggered, which reports one exposure event per
        // message in the range through reportExposure.
        recyclerView.setTriggerRecycleToReportListener((ExposureReportListener) (start, end) -> {
            onExposureTriggered(start, end);
        }, 500);

        // The helper reads the adapter's current list through the supplier on each use, so it sees
        // messages added after this point; its effect player forwards to showTrickUrl.
        milestoneHelper = new MilestoneEffectHelper(getActivity(), recyclerView.getContentView(), () -> {
            return getMessages();
        });
        milestoneHelper.attach();
        milestoneHelper.setEffectPlayer((x, y) -> {
            return showTrickUrl(x, y);
        });

        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled, so the flag is not changed in the middle of a
                // drag or fling.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!recyclerView.canScrollVertically(1)) { //1为检测是否能向下滚动 false表示已经滚动到底部
                            stickToBottom = true;
                        } else {
                            stickToBottom = false;
                        }
                        break;
                }
            }
        });

        // A single tap, or a scroll step larger than 5 dp, collapses the input panel so the list
        // gets more room; for example, at a density of 3 the threshold is 15 px, so a step of 20
        // px resets the input and a step of 10 px does not.
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogUtil.getLogger().d("CommonMessageHolder head onSingleTapUp--");
                //单击
                inputPanel.resetInput();
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogUtil.getLogger().d("CommonMessageHolder head onScroll==" + distanceY);
                if (Math.abs(distanceY) > AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5)) {
                    inputPanel.resetInput();
                    if (TalkConfigHolder.callback != null) {
                        TalkConfigHolder.callback.onUserInteraction();
                    }
                }
                //滚动
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        };
        GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), simpleOnGestureListener);
        // Returning false lets the detector only watch the events; the RecyclerView still scrolls
        // and handles item clicks itself.
        recyclerView.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        // Back closes the soft input first; if onBackPressed throws, the activity is finished
        // directly so the back tap still leaves the screen.
        titleBar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                SoftInputUtil.close(getActivity());
                try {
                    getActivity().onBackPressed();
                } catch (Throwable e) {
                    getActivity().finish();
                }
            }
        });
    }

    private void onExposureTriggered(int start, int end) {
        reportExposure(start, end);
    }

    /**
     * Raw List from the adapter; reportExposure casts its items to Message.
     */
    private List getMessages() {
        return messageAdapter.getData();
    }

    /**
     * Returns null in place of Unit to match the Kotlin function type the milestone helper
     * expects.
     */
    private static Unit showTrickUrl(Activity x, String y) {
        SybeZa.INSTANCE.showTrickUrl(x, y);
        return null;
    }

    /**
     * Slides the target along x by the given distance over 800 ms and then sets it to GONE.
     * hideNotice passes the banner's width, so it leaves to the right, and showGroupNotice resets
     * translationX to 0 before the banner is reused.
     */
    private void hideWithAnimation(View target, int distance) {
        ViewAnimator
                .animate(new View[]{target})
                .translationX(distance)
                .duration(800)
                .onEnd(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        LogUtil.getLogger().d("animToRight onAnimationEnd");
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    //消息出现一半或长时间不消失，进行消失
    private void showGroupNotice(GroupConfigBean config, boolean autoHide) {
        // With autoHide, the banner stays hidden when the mention is already on screen: with
        // visible positions 10 to 25, position 18 hides it and returns before any content or timer
        // is set, while position 5 shows it. Any exception is caught and printed, so a bad config
        // does not crash the screen.
        try {
            noticeContainer.setTranslationX(0f);
            if (autoHide) {
                int start = recyclerView.getContentView().getFirstVisiblePosition();
                int end = recyclerView.getContentView().getLastVisiblePosition();
                LogUtil.getLogger().d("@---initGroupConfig" + start + ":" + end + "==" + config.position);
                if (config.position >= start && config.position <= end) {
                    // 消息在可见位置
                    noticeContainer.setVisibility(View.GONE);
                    return;
                } else {
                    noticeContainer.setVisibility(View.VISIBLE);
                }
            } else {
                noticeContainer.setVisibility(View.VISIBLE);
            }
            noticeIcon.load(config.icon);
            // Type 1 shows only the title, in the message view at 13 sp in the link color; every
            // other type shows the title line plus content at 12 sp.
            if (config.type == 1) {
                noticeTitle.setVisibility(View.GONE);
                noticeMessage.setText(config.title);
                noticeMessage.setTextSize(13f);
                noticeMessage.setTextColor(getResources().getColor(R.color.wdb_talk_system_message_link));
            } else {
                noticeTitle.setVisibility(View.VISIBLE);
                noticeTitle.setText(config.title);
                noticeMessage.setText(config.content);
                noticeMessage.setTextSize(12f);
                noticeMessage.setTextColor(getResources().getColor(R.color.wdb_talk_333));
            }
            noticeContainer.setTag(config);
            noticeContainer.setOnClickListener(v -> {
                onNoticeClick(v);
            });
            // Clearing any earlier pending hide before posting gives each showing a fresh 10000 ms
            // timer, so an old timer cannot hide a newer notice early.
            noticeContainer.removeCallbacks(hideNoticeRunnable);
            noticeContainer.postDelayed(hideNoticeRunnable, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The config comes from the banner's tag set in showGroupNotice. Type 1 makes it current and
     * scrolls to its message; any other type opens referenceUrl and moves the queue on.
     */
    private void onNoticeClick(View v) {
        if (TalkConfigHolder.callback != null) {
            TalkConfigHolder.callback.onUserInteraction();
        }
        GroupConfigBean config = (GroupConfigBean) v.getTag();
        TalkEventReporter.instance.reportAtClick(config, viewModel.groupId);
        if (recyclerView != null) {
            if (config.type == 1) {
                viewModel.setCurrentGroupConfig(config);
                scheduleGroupNotice();
            } else {
                Nav.from(getContext()).toUri(config.referenceUrl);
                showNextNotice();
            }
        }
    }

    /**
     * Drops the current config from the view model's queue and shows the next one without the
     * visibility check, or slides the banner away when the queue is empty.
     */
    private void showNextNotice() {
        viewModel.removeCurrentGroupConfig();
        GroupConfigBean groupConfig = viewModel.getNextGroupConfig();
        if (groupConfig != null) {
            showGroupNotice(groupConfig, false);
        } else {
            hideNotice();
        }
    }

    /**
     * Kept in a field so removeCallbacks in showGroupNotice cancels the same instance that was
     * posted.
     */
    Runnable hideNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            hideNotice();
        }
    };

    /**
     * Does nothing if the banner is not visible.
     */
    private void hideNotice() {
        if (noticeContainer != null && noticeContainer.getVisibility() == View.VISIBLE) {
            hideWithAnimation(noticeContainer, noticeContainer.getWidth());
        }
    }

    private Observer<HistoryMessageList> messageHistoryObserver = new Observer<HistoryMessageList>() {
        @Override
        public void onChanged(HistoryMessageList messageHistoryList) {
            LogUtil.getLogger().d("<> messageHistoryObserver");
            // Ending the refresh first means the pull indicator stops on every path, including the
            // early returns below.
            recyclerView.onRefreshComplete();
            // An empty or null first page still replaces the adapter data and returns early,
            // skipping any notice.
            if (messageHistoryList.isFirstPage) {// 刷新的是第一页的内容
                if (messageHistoryList.allMessages == null || messageHistoryList.allMessages.size() == 0) {
                    messageAdapter.setNewData(messageHistoryList.allMessages);
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getContentView().getLayoutManager();
                if (layoutManager != null) {
                    // Stack-from-end makes the new list lay out anchored at the bottom; it is
                    // turned off again after the scroll to the last item, so later prepends and
                    // appends lay out normally.
                    layoutManager.setStackFromEnd(true);
                }
                messageAdapter.setNewData(messageHistoryList.allMessages);
                recyclerView.getContentView().post(() -> {
                    scrollToPosition(messageHistoryList.allMessages.size() - 1, false);
                    if (layoutManager != null) {
                        layoutManager.setStackFromEnd(false);
                    }
                    // A second post queues the notice check after the scroll, and autoHide
                    // suppresses the banner when the mentioned message is already visible.
                    recyclerView.getContentView().post(() -> {
                        GroupConfigBean config = viewModel.getNextGroupConfig();
                        if (config != null) {
                            showGroupNotice(config, true);
                        }
                    });
                });
            } else { // 刷新的是非首页
                // An empty older page means there is nothing more to search, so the current
                // mention is dropped and the next one is shown.
                if (messageHistoryList.changeMessages == null || messageHistoryList.changeMessages.size() == 0) {
                    showNextNotice();
                    return;
                }
                // After prepending older messages, the scroll to the current mention is retried,
                // because it may now be loaded.
                messageAdapter.prependMessages(messageHistoryList.changeMessages);
                scheduleGroupNotice();
            }
        }
    };

    /**
     * Posting defers the scroll until the list has handled its latest data change; with no current
     * config the banner is slid away.
     */
    private void scheduleGroupNotice() {
        if (viewModel.getGroupConfig() != null) {
            recyclerView.getContentView().post(() -> {
                scrollToGroupPosition();
            });
        } else {
            // 没有 atID了
            hideNotice();
        }
    }

    /**
     * The target is the config's position when positive, else the view model's position. Position
     * 0 counts as not found, just like -1.
     */
    private void scrollToGroupPosition() {
        //滚动到@的消息并且逐渐消除提示
        if (viewModel.getGroupConfig() != null) {
            int position = -1;
            if (viewModel.getGroupConfig().position > 0) {
                position = viewModel.getGroupConfig().position;
            } else {
                position = viewModel.getPosition();
            }
            if (position > 0) {
                // The offset is 0, which is not positive, so scrollToPositionWithOffset takes the
                // smooth-scroll branch. The highlight is posted to run after the scroll starts.
                scrollToPositionWithOffset(position, 0, true);
                int targetPosition = position;
                recyclerView.getContentView().post(() -> {
                    scheduleHighlight(targetPosition);
                });
            } else {
                // 加载跟多的历史
                scrollToPositionWithOffset(0, 0, true);
                boolean hasMore = viewModel.loadHistoryMessageByAT(position, false);
                if (!hasMore) {
                    showNextNotice();
                }
            }
        }
    }

    private void scheduleHighlight(int position) {
        highlightItem(position);
    }

    /**
     * Asks the adapter to animate the item at the position, then after 1000 ms removes this config
     * and shows the next, so a chain of mentions is walked one per second.
     */
    private void highlightItem(int position) {
        LogUtil.getLogger().d("atItemAnimator--send-" + position);
        messageAdapter.setItemAnimator(position);
        recyclerView.getContentView().postDelayed(() -> {
            showNextNotice();
        }, 1000);
    }


    private Observer<LiveMessageList> messageLiveObserver = new Observer<LiveMessageList>() {

        @Override
        public void onChanged(LiveMessageList messageLiveList) {
            // The refresh indicator is ended before the empty check, so an empty live list still
            // stops it.
            recyclerView.onRefreshComplete();
            LogUtil.getLogger().d("loadNewMessage-->" + messageLiveList.toString());
            if (messageLiveList.allMessages == null || messageLiveList.allMessages.size() <= 0) {
                return;
            }
            // Just the new message is appended when exactly one change is present and it has the
            // same server id as the last message; for example, all [a,b,c] with change [c] appends
            // c, while change [b] or two changes replaces the whole list.
            if (messageLiveList.changeMessages != null && messageLiveList.changeMessages.size() == 1 && messageLiveList.allMessages.get(messageLiveList.allMessages.size() - 1).getServerMsgId() == messageLiveList.changeMessages.get(0).getServerMsgId()) {//本地追加的
                messageAdapter.appendMessages(messageLiveList.changeMessages);
                // The 100 ms delay lets the list lay out the new items before scrolling; it
                // scrolls only if the user was at the bottom and the list asks for it.
                recyclerView.getContentView().postDelayed(() -> {
                    if (stickToBottom && messageLiveList.scrollToFirst) {
                        scrollToPosition(messageAdapter.getData().size() - 1, true);
                    }
                }, 100);
            } else {
                messageAdapter.setNewData(messageLiveList.allMessages);
                recyclerView.getContentView().postDelayed(() -> {
                    if (stickToBottom && messageLiveList.scrollToFirst) {
                        scrollToPosition(messageAdapter.getData().size() - 1, true);
                    }
                }, 100);
            }
        }
    };

    /**
     * Each updated message goes to the adapter's updateMessage.
     */
    private Observer<Message> updateObserver = new Observer<Message>() {
        @Override
        public void onChanged(Message message) {
            appendMessage(message);
        }
    };

    private Observer<Message> quoteObserver = new Observer<Message>() {
        @Override
        public void onChanged(Message message) {
            inputPanel.showQuote(message);
        }
    };

    /**
     * A null emission is ignored; otherwise the mention is inserted into the input panel.
     */
    private Observer<GroupAtBean> groupAtObserver = new Observer<GroupAtBean>() {
        @Override
        public void onChanged(GroupAtBean groupAtBean) {
            if (groupAtBean != null) {
                inputPanel.insertMention(groupAtBean);
            }
        }
    };

    private void appendMessage(Message message) {
        messageAdapter.updateMessage(message);
    }

    Observer<OpenConversation> openConversationObserver = openConversation -> {
        // Emissions without localGroupInfoVo are ignored. Clearing the input and the right title
        // widgets first keeps repeated emissions from stacking icons.
        if (openConversation != null && openConversation.localGroupInfoVo != null) {
            inputPanel.clearAll();
            titleBar.getRightLayout().removeAllViews();

            // 紫气东来
            if (Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {
                VIcon icon = new VIcon(getContext(), null);
                icon.setIconData("&#xe744;");
                icon.setColor(Color.BLACK);
                icon.setSize(24);

                titleBar.addWidget(CommonTitlebar.Position.Right, icon, v -> {
                    openGroupSettings(openConversation, v);
                });

                String url = openConversation.localGroupInfoVo.bgImg;
                // With no background URL, the list gets a fixed background color and the image is
                // hidden; with a URL, the list is transparent so the image shows through.
                if (TextUtils.isEmpty(url)) {
                    recyclerView.setBackgroundColor(Color.parseColor("#bff8f8f8"));
                    backgroundImage.setVisibility(View.GONE);
                } else {
                    recyclerView.setBackgroundColor(0);
                    backgroundImage.setVisibility(View.VISIBLE);
                }
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(openConversation.localGroupInfoVo.bgImg)
                        .setAutoPlayAnimations(true)
                        .build();
                backgroundImage.setController(controller);
                // View.setForeground exists only from API 23, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    backgroundImage.setForeground(new ColorDrawable(0x08000000));
                }
            } else {
                titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_talk_ic_titlebar_more, v -> {
                    openSpaceGroup(openConversation, v);
                });
                // The group-switch icon is added only when spaceSource is not 4, and the same case
                // decides whether true or false is posted with the init event.
                if (openConversation.spaceInfoVo.spaceSource != 4) {
                    titleBar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wdb_talk_ic_titlebar_group, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hideKeyboard();
                            WDUT.trackClickEvent("moreGroup", new HashMap(1));
                            ChangeGroup changeGroup = new ChangeGroup();
                            changeGroup.action = 1;
                            WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
                        }
                    });
                    WDMessager.getInstance().post("EVENT_INIT_CHAT_GROUP_ACTION", true);
                } else {
                    WDMessager.getInstance().post("EVENT_INIT_CHAT_GROUP_ACTION", false);
                }
            }
            LogUtil.getLogger().d("refreshConversation");
            if (TalkConfigHolder.callback != null) {
                LogUtil.getLogger().d("refreshConversation chatTitleEventListener");
                // The global callback, when present, can add its own views to the title bar and
                // content container after the widgets above are set.
                TalkConfigHolder.callback.initViews(getActivity(), titleBar, contentContainer, openConversation);
            }
            trackConversationPage(openConversation);
        }
    };

    /**
     * Navigates only when a settings URL is present, using the application context.
     */
    private static void openGroupSettings(OpenConversation openConversation, View v) {
        if (!TextUtils.isEmpty(openConversation.localGroupInfoVo.groupSettingUrl)) {
            Nav.from(Globals.getApplication()).toUri(openConversation.localGroupInfoVo.groupSettingUrl);
        }
    }

    /**
     * Requires permission 1 and a spaceGroupUrl entry in the synchronously read talkGroupConfig
     * map; the target is that value with the group id appended, so prefix P and group id 42 give
     * P42.
     */
    private void openSpaceGroup(OpenConversation openConversation, View v) {
        boolean hasPermission = hasPermission(1);
        if (hasPermission) {
            Map map = ConfigCenter.getInstance().getConfigSync(Globals.getApplication(), "talkGroupConfig", Map.class);
            if (map != null && map.containsKey("spaceGroupUrl")) {
                String helpUrl = (String) map.get("spaceGroupUrl") + openConversation.localGroupInfoVo.groupId;
                Nav.from(Globals.getApplication()).toUri(helpUrl);
            }
        }
    }

    /**
     * View-model params go in first, so the group and space keys put after them replace any
     * entries with the same names.
     */
    private void trackConversationPage(OpenConversation openConversation) {
        Map<String, String> properties = new HashMap<>();
        if (viewModel.mParams != null && !viewModel.mParams.isEmpty()) {
            properties.putAll(viewModel.mParams);
        }
        if (openConversation.localGroupInfoVo != null) {
            properties.put("groupName", openConversation.localGroupInfoVo.groupName);
            properties.put("groupId", openConversation.localGroupInfoVo.groupId);
            properties.put("groupType", String.valueOf(openConversation.localGroupInfoVo.groupType));
        }
        if (openConversation.spaceInfoVo != null) {
            properties.put("spaceId", openConversation.spaceInfoVo.spaceId);
            properties.put("spaceName", openConversation.spaceInfoVo.spaceName);
        }
        WDUT.appendPageProperty(ConversationFragment.this, properties);
    }

    /**
     * 上报曝光
     */
    private void reportExposure(int start, int end) {
        LogUtil.getLogger().d("report--" + start + ":" + end);
        // The loop stops at whichever comes first, end or the adapter size, so a range past the
        // data is cut short; start 3, end 10 with 6 messages reports positions 3, 4 and 5.
        for (int position = start; position <= end && position < messageAdapter.getData().size(); position++) {
            Message message = (Message) messageAdapter.getData().get(position);
            HashMap<String, String> properties = new HashMap<>(5);
            properties.put("msgType", String.valueOf(message.getMessageType().getValue()));
            properties.put("subType", String.valueOf(message.getMessageSubType()));
            properties.put("msgId", String.valueOf(message.getServerMsgId()));
            WDUT.trackExposure(properties, "newChat", "cardMsg");
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // false is passed through to the view model.
        viewModel.loadHistoryMessage(false);
    }

    @Override
    public void onPullUpToRefresh() {

    }

    /**
     * The single dialog gets new content and a new confirm target on each call. It is shown only
     * when there is an activity and the dialog is not already added, visible or being removed,
     * since showing a fragment that is already added fails.
     */
    private void showNormalDialog(String spaceUrl, String msg) {
        if (normalDialog == null) {
            normalDialog = new NormalDialog();
        }
        normalDialog.setContent(msg).setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                Nav.from(getContext()).toUri(spaceUrl);
            }
        });

        if (getActivity() != null //
                && !normalDialog.isAdded() //
                && !normalDialog.isVisible() //
                && !normalDialog.isRemoving()) {
            normalDialog.show(getActivity().getSupportFragmentManager(), "NormalDialog");
        }
    }

    /**
     * A new dialog each time; its common button navigates only when spaceUrl is non-empty.
     */
    private void showNoticeDialog(final String spaceUrl, String message, String buttonLeft, String buttonRight) {
        CommonDialog.newInstance()
                .setBodyText(message)
                .setLeftButtonText(buttonLeft)
                .setCommonButtonText(buttonRight)
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(spaceUrl)) {
                            return;
                        }
                        Nav.from(getContext()).toUri(spaceUrl);
                    }
                })
                .showDialog(getContext());
    }

    /**
     * 显示入群弹窗
     */
    private void showEnterGroupDialog() {
        if (inputPanel != null) {
            inputPanel.showEnterGroupDialog();
        }
    }

    private Observer<GroupState> inGroupObserver = new Observer<GroupState>() {
        @Override
        public void onChanged(GroupState groupState) {
            inputPanel.setEnableSendMsg(groupState);
        }
    };

    /**
     * 1 shows content, 2 shows loading, 3 shows the error view with retry; any other value leaves
     * the layout unchanged.
     */
    Observer<Integer> conversationStateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            if (integer == 1) {
                loadingLayout.showNormal();
            } else if (integer == 3) {
                loadingLayout.showError();
            } else if (integer == 2) {
                loadingLayout.showLoading();
            }
        }
    };

    /**
     * Dispatches on the action code. Plain toasts are skipped when the message is empty, while
     * TOAST_AND_NAV navigates even when its message is empty.
     */
    Observer<UIAction> uiObserver = new Observer<UIAction>() {
        @Override
        public void onChanged(UIAction uiAction) {
            if (uiAction.code() == UIAction.TOAST.code()) {
                if (!TextUtils.isEmpty(uiAction.message())) {
                    ToastManager.appDefaultToast(getContext(), uiAction.message());
                }
            } else if (uiAction.code() == UIAction.SHOW_ENTER_GROUP_DIALOG.code()) {
                // 暂时没权限
                showEnterGroupDialog();
            } else if (uiAction.code() == UIAction.NORMAL_DIALOG.code()) {
                showNormalDialog(uiAction.url(), uiAction.message());
            } else if (uiAction.code() == UIAction.TOAST_AND_NAV.code()) {
                if (!TextUtils.isEmpty(uiAction.message())) {
                    ToastManager.appDefaultToast(getContext(), uiAction.message());
                }
                Nav.from(getContext()).toUri(uiAction.url());
            } else if (uiAction.code() == UIAction.NOTICE_DIALOG.code()) {
                showNoticeDialog(uiAction.url(), uiAction.message(), uiAction.getLeftBtnText(), uiAction.getRightBtnText());
            }
        }
    };

    /**
     * True means the conversation is gone, so the host activity is closed; false is ignored.
     */
    Observer<Boolean> dispersedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean dispersed) {
            if (dispersed) {
                getActivity().finish();
            }
        }
    };

    Observer<Boolean> messageRefreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean refresh) {
            if (refresh) {
                refreshMessages();
            }
        }
    };

    Observer<PanelConfigBean> panelConfigObserver = new Observer<PanelConfigBean>() {

        @Override
        public void onChanged(PanelConfigBean bean) {
            // A missing or empty panel config clears the extension manager by passing null. The
            // input panel rebuilds its extension helper afterwards, so it picks up the new
            // configuration.
            if (bean != null && bean.panelConfig != null && bean.panelConfig.size() > 0) {
                ConversationExtManager.getInstance().configure(bean.panelConfig);
            } else {
                ConversationExtManager.getInstance().configure(null);
            }
            if (inputPanel != null) {
                inputPanel.initExtensionHelper();
            }
        }
    };

    private void refreshMessages() {
        messageAdapter.notifyDataSetChanged();
    }

    Observer<GroupExtraInfoBean> groupExtraInfoObserver = new Observer<GroupExtraInfoBean>() {
        @Override
        public void onChanged(GroupExtraInfoBean groupExtraInfoBean) {
            // In the mode flagged by getIsPurpleTalk, the link view is hidden and no extra-info
            // views are added.
            if (viewModel.getIsPurpleTalk() != null
                    && Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {
                linkView.setVisibility(View.GONE);
                return;
            }
            if (groupExtraInfoBean != null && groupExtraInfoBean.progressInfo != null) {
                // contentLayout's parent must be a FrameLayout. The null-parent check adds each
                // view at most once, pinned to the top at full width, even when this observer
                // fires many times.
                if (progressBarView.getParent() == null) {
                    FrameLayout parent = (FrameLayout) contentLayout.getParent();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.TOP;
                    parent.addView(progressBarView, layoutParams);
                }
                if (TalkConfigHolder.callback != null) {
                    TalkConfigHolder.callback.onProgressBar(progressBarView);
                }
            }
            if (linkView.getParent() == null) {
                FrameLayout parent = (FrameLayout) contentLayout.getParent();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.TOP;
                parent.addView(linkView, layoutParams);
            }
            if (TalkConfigHolder.callback != null) {
                // Each step is null-checked, so a missing conversation or self info counts as not
                // group master.
                boolean isGroupMaster = viewModel.conversation != null //
                        && viewModel.conversation.getMSelfInfo() != null //
                        && viewModel.conversation.getMSelfInfo().isGroupMaster();
                TalkConfigHolder.callback.onGroupInfo(groupExtraInfoBean, viewModel.spaceId, viewModel.groupId, isGroupMaster);
            }
        }
    };

    public void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The check is exact equality on the whole soft-input mode value; when it matches, nothing
        // is closed.
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view != null)
            SoftInputUtil.close(getActivity().getCurrentFocus());
    }

    @Override
    public void onKeyboardHidden() {
        inputPanel.onStop();
    }

    /**
     * Forcing stickToBottom and scrolling to the last message after 100 ms keeps the newest
     * message visible above the keyboard.
     */
    @Override
    public void onKeyboardShown() {
        inputPanel.onBackPressed();
        stickToBottom = true;
        recyclerView.getContentView().postDelayed(() -> {
            scrollToLastMessage();
        }, 100);
    }

    /**
     * Targets itemCount - 1 without animation, through scrollToPosition.
     */
    private void scrollToLastMessage() {
        scrollToPosition(messageAdapter.getItemCount() - 1, false);
    }

    /**
     * Same as the keyboard case: the list jumps to its last item once the panel has taken its
     * space.
     */
    @Override
    public void onPanelShown() {
        stickToBottom = true;
        recyclerView.getContentView().postDelayed(() -> {
            scrollToLastMessageLater();
        }, 100);
    }

    private void scrollToLastMessageLater() {
        scrollToPosition(messageAdapter.getItemCount() - 1, false);
    }

    @Override
    public void onPanelHidden() {
    }

    /**
     * Clears any pending mention state in the view model after a send.
     */
    @Override
    public void onMessageSent() {
        viewModel.clearGroupAt();
    }

    /**
     * Input is allowed only with permission 2, checked by the view model.
     */
    @Override
    public boolean isInputAllowed() {
        return viewModel.checkPermission(2);
    }

    /**
     * After a quote preview appears, the last message is scrolled back into view after 100 ms.
     */
    @Override
    public void onQuoteShown() {
        recyclerView.getContentView().postDelayed(() -> {
            scrollToLastMessageDeferred();
        }, 100);
    }

    private void scrollToLastMessageDeferred() {
        scrollToPosition(messageAdapter.getItemCount() - 1, false);
    }

    public void setInputText2(String text) {
        inputPanel.setInputText(text);
    }

    /**
     * Integer.MIN_VALUE is never positive, so the offset branch is skipped and only the smooth
     * flag decides how it scrolls.
     */
    private void scrollToPosition(int index, boolean smooth) {
        scrollToPositionWithOffset(index, Integer.MIN_VALUE, smooth);
    }

    /**
     * Only a positive offset uses scrollToPositionWithOffset. Smooth scrolling goes through the
     * pull-to-refresh wrapper, and an instant jump goes through the layout manager. With any other
     * layout manager nothing happens.
     */
    private void scrollToPositionWithOffset(int position, int offset, boolean smooth) {
        if (recyclerView.getContentView().getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getContentView().getLayoutManager();
            if (offset > 0) {
                layoutManager.scrollToPositionWithOffset(position, offset);
            } else if (smooth) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes at or above 32768 are offered to the input panel's extension helper first; a
        // handled result returns, an unhandled one is only logged, and lower codes get only the
        // base handling.
        if (requestCode >= 32768) {//外挂自定义的requestCode
            if (inputPanel.extensionHelper.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
            LogUtil.getLogger().d("extension can not handle " + requestCode);
        }
    }

    public boolean hasPermission(int permission) {
        return viewModel.checkPermission(permission);
    }
}
