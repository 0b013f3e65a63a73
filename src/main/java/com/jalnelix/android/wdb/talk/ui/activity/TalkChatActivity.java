/*
 * Hosts a ConversationFragment on a chat screen backed by a ConversationViewModel, and outside
 * purple mode adds a GroupSwipeConsumer that carries an inflated talk-group view. The view model's
 * isPurpleTalk LiveData drives the rest: purple mode sets FLAG_SECURE on the window and bypasses
 * the swipe consumer's setup, touch handling, back-key handling and menu-driven group switching.
 * The constructor registers with WDMessager so the @WDSubscribe methods get events until onDestroy
 * unregisters. initViewModel has to run before initSwipeConsumer and before the touch, back and
 * event handlers, which all read viewModel. Lifecycle callbacks report the current groupId to
 * ChatStatusUtil and send local broadcasts to clear messages, refresh the list and update group
 * info.
 */
package com.jalnelix.android.wdb.talk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.gyf.immersionbar.ImmersionBar;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkConfigHolder;
import com.jalnelix.android.wdb.talk.base.BaseAc;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationFragment;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.util.ChatStatusUtil;
import com.jalnelix.android.wdb.talk.util.SoftInputUtil;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.Objects;

import org.json.JSONObject;

import melrelor.consumer.GroupSwipeConsumer;
import melrelor.listener.SwipeListenerAdapter;

@NavAuth
public class TalkChatActivity extends BaseAc {

    /**
     * Created in initViews; dispatchTouchEvent asks it whether a touch lands on its input panel.
     */
    ConversationFragment fragment;
    /**
     * The root_view whose drawing cache the swipe listener hands to the view model as the blur
     * background.
     */
    View rootView;

    /**
     * Stays null when the screen starts in purple mode, since initSwipeConsumer builds it only
     * otherwise.
     */
    GroupSwipeConsumer swipeConsumer;

    /**
     * Activity-scoped view model holding groupId, groupType, the open-conversation data and the
     * purple state; set in initViewModel.
     */
    ConversationViewModel viewModel;



    public TalkChatActivity() {
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_talk_activity_chat);

    }


    /**
     * Takes a new chat request into this instance. groupType is read from mParams and then from
     * the Intent extra, which wins. groupId works the same way: params id A with extra id B
     * switches to B. An empty final groupId keeps the current group and only reapplies the window
     * flag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        // Runs before the lookups below, which read mParams.
        initParamAndFragment(intent);
        if (mParams.containsKey("groupType")) {
            try {
                // A null or non-numeric value throws, is logged, and leaves groupType as it was.
                viewModel.groupType = Integer.parseInt(Objects.requireNonNull(mParams.get("groupType")));

            } catch (Exception e) {
                LogUtil.getLogger().e("TalkChatActivity onNewIntent parse groupType error", e);
            }
        }


        if (intent.hasExtra("groupType")) {
            try {
                // Overrides the params value; TalkConfigHolder.counter is used only when the extra
                // exists but is not an int.
                viewModel.groupType = intent.getIntExtra("groupType", TalkConfigHolder.counter);
            } catch (Exception e) {

                LogUtil.getLogger().e("TalkChatActivity onNewIntent getIntExtra groupType error", e);
            }
        }

        // Starts empty so that an id missing from both sources leads to the early return below.
        String groupId = "";
        if(mParams != null && mParams.containsKey("groupId")){
            groupId = mParams.get("groupId");
        }
        // The extra takes precedence over the params value.
        if (intent.hasExtra("groupId")) {
            groupId = intent.getStringExtra("groupId");
        }

        if (TextUtils.isEmpty(groupId)) {
            // 无切换群时仍以紫晶状态为准补齐窗口flag
            applyPurpleFlags(viewModel.getIsPurpleTalk().getValue());
            return;
        }

        viewModel.changeGroup(groupId);


    }



    /**
     * Creates a new ConversationFragment on each call and places it in chatContainer through
     * replaceFragment.
     */
    private void initViews() {
        rootView = findViewById(R.id.root_view);
        fragment = new ConversationFragment();
        replaceFragment(fragment, R.id.chatContainer);


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Purple mode skips the swipe logic, since swipeConsumer may not exist there.
        if (Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {
            return super.dispatchTouchEvent(ev);
        }

        // Decided once per gesture on ACTION_DOWN: X when the touch starts on the fragment's input
        // panel, Q otherwise; later events of the gesture pass through unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (fragment.isTouchOnInputPanel(ev)) {
                    swipeConsumer.X();
                } else {
                    swipeConsumer.Q();
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initSwipeConsumer() {

        // Checked with TRUE.equals, so a null purple state still gets the swipe consumer.
        if (!Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );


            // Inflated with no parent, so the XML root's layout params are dropped and
            // MATCH_PARENT is set on the view explicitly.
            View talkGroupView = LayoutInflater.from(this).inflate(R.layout.wdb_talk_view_container_talk_group, null);
            talkGroupView.setLayoutParams(layoutParams);
            swipeConsumer = new GroupSwipeConsumer()
                        .c(talkGroupView)
                        .Q()
                        .d(0)
                        .a(GroupSwipeConsumer.class);


            // Attaches the consumer to this activity through SmartSwipe and listens to its swipe
            // callbacks.
            SmartSwipe.a(TalkChatActivity.this)
                        .addConsumer(swipeConsumer)
                        .b(new SwipeListenerAdapter() {
                            @Override
                            public void b(SmartSwipeWrapper wrapper, SwipeConsumer cp, int direction) {
                                super.b(wrapper, cp, direction);

                                LogUtil.getLogger().d("SwipeListener onSwipeStart:" + cp.aI() + ":" + cp.aH());

                                // In the callback that logs swipe start, the keyboard is closed
                                // before the status bar is switched according to cp.aI().
                                SoftInputUtil.close(TalkChatActivity.this);

                                setStatusBar(cp.aI());

                            }


                            @Override
                            public void a(SmartSwipeWrapper wrapper, SwipeConsumer cp, int direction) {
                                LogUtil.getLogger().d("SwipeListener onSwipeOpened");

                                // The drawing cache is turned on only for this capture and
                                // destroyed right after the bitmap is passed to setBlurBackground.
                                if (rootView != null) {
                                    rootView.setDrawingCacheEnabled(true);
                                    viewModel.setBlurBackground(rootView.getDrawingCache());
                                    rootView.destroyDrawingCache();
                                }

                                // Reports an exposure of newChatList on the current page, with a
                                // NullMap as parameters.
                                WDUT.trackExposure(new NullMap(), WDUT.getCurPage(), "newChatList");

                            }

                            @Override
                            public void c(SmartSwipeWrapper wrapper, SwipeConsumer cp, int direction) {
                                LogUtil.getLogger().d("SwipeListener onSwipeClosed");


                            }

                        });





        }

    }

    /**
     * true paints the status bar with viewModel.tgColor, a color value, while false uses the white
     * color resource id. Both keep fitsSystemWindows and dark icons at 0.2f. initUI calls it with
     * false, and the swipe-start callback with cp.aI().
     */
    public void setStatusBar(boolean open) {
        if (open) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true, 0.2f)
                    .statusBarColorInt(viewModel.tgColor)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.wdb_talk_bg_white)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
        }


    }


    private void initViewModel() {

        // Scoped to this activity, so anything that gets the ConversationViewModel from this
        // activity receives the same instance.
        viewModel = new ViewModelProvider(this).get(ConversationViewModel.class);
        // Loads the opening state from the Intent, mParams and the Intent's path.
        viewModel.getInitData(getIntent(), mParams, getPath(getIntent()));
        // Applied once now, before the observer below delivers a value, so the window carries the
        // right flag from setup on.
        applyPurpleFlags(viewModel.getIsPurpleTalk().getValue());
        // Keeps FLAG_SECURE in step with later changes of the purple state.
        viewModel.getIsPurpleTalk().observe(this, this::applyPurpleFlags);
    }

    /**
     * Purple mode sets FLAG_SECURE, which blocks screenshots and display on non-secure screens;
     * any other value, null included, clears it.
     */
    void applyPurpleFlags(Boolean isPurpleTalk) {
        if (isPurpleMode(isPurpleTalk)) {
            setSecureFlag(this);
        } else {
            clearSecureFlag(this);
        }
    }

    /**
     * Same rule as applyPurpleFlags, for any activity passed in.
     */
    static void applyFlagsTo(Activity activity, Boolean isPurpleTalk) {
        if (isPurpleMode(isPurpleTalk)) {
            setSecureFlag(activity);
        } else {
            clearSecureFlag(activity);
        }
    }

    static boolean isPurpleMode(Boolean isPurpleTalk) {
        return BooleanUtils.isTrue(isPurpleTalk);
    }

    /**
     * Both setSecureFlag and clearSecureFlag do nothing when the activity or its window is null.
     */
    static void setSecureFlag(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    static void clearSecureFlag(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // 生命周期相关方法
    @Override
    protected void onStart() {
        super.onStart();
        // Passes null to ChatStatusUtil when viewModel is not set yet.
        String currentGroupId = viewModel != null ? viewModel.groupId : null;
        ChatStatusUtil.Companion.getInstance().onActivityStarted(this, currentGroupId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退出窗口时发送清除消息广播
        if (viewModel != null && !TextUtils.isEmpty(viewModel.groupId)) {
            // Sent only with a non-empty groupId; here groupType goes out as an int, while the
            // refresh broadcast sends it as a String.
            Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.msg.clear");
            intent.putExtra("groupId", viewModel.groupId);
            intent.putExtra("groupType", viewModel.groupType);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        String currentGroupId = viewModel != null ? viewModel.groupId : null;
        ChatStatusUtil.Companion.getInstance().onActivityStopped(currentGroupId);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so no subscribed event reaches the activity during teardown, then
        // clears FLAG_SECURE before super.onDestroy.
        WDMessager.getInstance().unregister(this);
        clearSecureFlag(this);
        super.onDestroy();
        // Both broadcasts go out after super.onDestroy; the refresh broadcast is delivered
        // synchronously, so its receivers run before the group-info broadcast is sent.
        sendRefreshBroadcast();
        sendGroupInfoChange();
        ChatStatusUtil.Companion.getInstance().onActivityDestroyed();
    }

    private void sendRefreshBroadcast() {
        // Skipped when the chat was opened from the recent list.
        if (viewModel.fromRecentList) {
            return;
        }

        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.msg.refresh");
        intent.setPackage(getPackageName());
        intent.putExtra("groupType", String.valueOf(viewModel.groupType));

        // sendBroadcastSync runs the matching receivers before it returns, so they finish inside
        // onDestroy.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }

    /**
     * Sent only for groupType TalkConfigHolder.counter with a non-empty groupId, loaded group info
     * and a memberCount above 0. A count of 0 sends nothing; a count of 12 goes out in the "info"
     * Bundle with groupId and groupType.
     */
    private void sendGroupInfoChange() {
        if (viewModel == null) {
            return;
        }
        if (viewModel.groupType != TalkConfigHolder.counter) {
            return;
        }
        if (TextUtils.isEmpty(viewModel.groupId)) {
            return;
        }
        if (viewModel.openConversation == null) {
            return;
        }
        if (viewModel.openConversation.localGroupInfoVo == null) {
            return;
        }
        int memberCount = viewModel.openConversation.localGroupInfoVo.memberCount;
        if (memberCount <= 0) {
            return;
        }
        Bundle mInfo = new Bundle();
        mInfo.putString("groupId", viewModel.groupId);
        mInfo.putInt("groupType", TalkConfigHolder.counter);
        mInfo.putInt("memberCount", memberCount);

        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.group.info.change");
        intent.setPackage(getPackageName());
        intent.putExtra("info", mInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    private void replaceFragment(Fragment fragment, int containerViewId) {
        // Skipped once the fragment manager is destroyed; commitAllowingStateLoss lets the commit
        // go through after state was saved, and the change is lost if that state is later
        // restored.
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerViewId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("unused")
    private void switchFragment(Fragment from, Fragment to, int containerViewId) {
        if (!getSupportFragmentManager().isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(from)
                    .replace(containerViewId, to)
                    .commitAllowingStateLoss();
        }
    }

    @WDSubscribe(route = "EVENT_MENU_ACTION")
    public void changeGroup(WDMessage wdMessage) {
        // Menu events are ignored in purple mode.
        if (Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {
            return;
        }
        if (wdMessage.getValue() instanceof ChangeGroup) {
            ChangeGroup changeGroup = (ChangeGroup) wdMessage.getValue();
            // action 1 calls K and action 0 calls N; any other value leaves the consumer alone but
            // still allows the group switch below.
            if (changeGroup.action == 1) {
                swipeConsumer.K();
            } else if (changeGroup.action == 0) {
                swipeConsumer.N();
            }

            // With an empty groupId the event only drives the consumer and the group stays the
            // same.
            if (!TextUtils.isEmpty(changeGroup.groupId) && viewModel != null) {
                viewModel.changeGroup(changeGroup.groupId);
            }
        }
    }

    @WDSubscribe(route = "EVENT_INIT_CHAT_GROUP_ACTION")
    public void initGroup(WDMessage wdMessage) {
        if (wdMessage.getValue() instanceof Boolean) {
            // Removes the swipe consumer only when the purple state is exactly FALSE and the event
            // carries false; a null purple state or a true event keeps it.
            if (Boolean.FALSE.equals(viewModel.getIsPurpleTalk().getValue()) && !(boolean) wdMessage.getValue() && swipeConsumer != null) {
                SmartSwipe.a(TalkChatActivity.this).removeConsumer(swipeConsumer);
            }
        }
    }

    @WDSubscribe(route = "purple_group_setting")
    public void purpleGroupSetting(WDMessage wdMessage) {
        try {
            if (wdMessage.getValue() instanceof JSONObject) {
                JSONObject payload = (JSONObject) wdMessage.getValue();
                // A missing key gives optString's empty default.
                String groupId = payload.optString("groupId");
                // Only the group currently shown is refreshed; any exception here, including one
                // from a null current groupId, is logged and dropped.
                if (viewModel.groupId.equals(groupId)) {
                    viewModel.refreshGroupSetting();
                }
            }
        } catch (Exception e) {
            LogUtil.getLogger().e("TalkChatActivity purpleGroupSetting error", e);
        }
    }

    @Override
    public int layoutId() {
        // Same layout that onCreate passes to setContentView.
        return R.layout.wdb_talk_activity_chat;
    }

    @Override
    public void initUI() {
        // Sets up the view model before the fragment is placed, then starts with the white status
        // bar.
        initViewModel();
        initViews();
        setStatusBar(false);
    }

    @Override
    public void initData() {
        // initSwipeConsumer reads the purple state, so viewModel must already exist;
        // ChatStatusUtil then receives the current groupId, or null.
        initSwipeConsumer();
        String currentGroupId = viewModel != null ? viewModel.groupId : null;
        ChatStatusUtil.Companion.getInstance().onActivityCreated(this, currentGroupId);
    }

    /**
     * 返回键被按下
     */
    @Override
    public void onBackPressed() {
        // Purple mode always uses the normal back action; otherwise, when aH() returns true, back
        // calls N on the consumer instead of leaving.
        if (Boolean.TRUE.equals(viewModel.getIsPurpleTalk().getValue())) {
            super.onBackPressed();
            return;
        }
        if (null != swipeConsumer && swipeConsumer.aH()) {
            swipeConsumer.N();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // ActivityStore.detectAppTask runs before the activity is finished.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start call is recorded with ActivityStore; startActivityIfNeeded records before
        // delegating, and the other two record after the launch call returns.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
