/*
 * Runs one chat screen. It reads the launch parameters from intent extras, or from the query of a
 * route URI, and then hosts one of five fragment kinds, chosen by the click type and the
 * sub-account id, normally inside im_id_chat_ac_container. Each init method removes whatever
 * fragments the previous intent created, builds the new fragment's argument bundle and registers a
 * listener. Through that listener the fragment drives the toolbar title, subtitle, typing status,
 * no-disturb icon and menu. Host hooks read from IMChatConfig supply toolbar menus, extra tab
 * pages around a normal chat, a collapsible top panel for groups and title-click behaviour.
 * initView must run before initData, because initData writes into the toolbar views initView
 * creates; when the chain-shop refresh dialog is shown instead, no views are built and a broadcast
 * closes the activity.
 */
package com.fenvolin.lib.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvolin.lib.im.ChainShopRefreshManager;
import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMClientConfManager;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.search.IMSearchChatFragment;
import com.fenvolin.lib.im.ui.subaccount.SubAccountChatFragment;
import com.fenvolin.lib.im.ui.wechatmsg.WeChatAppFragment;
import com.fenvolin.lib.im.ui.wechatmsg.WeChatFragment;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.fenvolin.lib.im.util.others.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends IMActivity, whose toolbar (getToolBar) receives the custom title view and the menu
 * items. The fields below hold the parsed launch parameters and the fragments created for them,
 * and each new intent that reaches the dispatch overwrites them.
 */
public class IMChatActivity extends IMActivity {
    private RelativeLayout mTopContentContainer;
    /**
     * Chat kind. 0 takes the single-chat paths (single no-disturb icon, title hook, buyer id in
     * the menu) and 1 takes the group paths (group contact lookups, group menu, top panel);
     * resetView treats any non-zero value like 1.
     */
    private int mChatType;
    private int mMessageSourceType;
    /**
     * Fragment that receives forwarded onActivityResult calls. Each init method except
     * initLiveGroup sets it, and the tab pager moves it to the selected page.
     */
    private Fragment mCurrFragment;
    private ChatFragment mChatFragment;
    private LiveGroupFragment mLiveGroupFragment;
    private WeChatFragment mWeChatFragment;
    private WeChatAppFragment mWeChatAppFragment;
    private long mToUid;
    /**
     * Decides which fragment initData creates: 2 (the default when absent) gives a normal or
     * sub-account chat, 3 a live group, 4 WeChatFragment and 5 WeChatAppFragment. Any other value
     * leaves the current fragments in place.
     */
    private int mClickType;
    private String productID;
    private String productName;
    private String productLink;
    private String price;
    private String productUrl;
    private int mUserSourceType;
    private long mToRealUid;
    private String mTitle;
    /**
     * Non-zero only when a search message id is supplied; it switches the normal chat to
     * IMSearchChatFragment and is passed on as key_search_msg_id.
     */
    private long mSearchMsgId;
    private int mConsultSourceFrom;
    private TextView mTitleView;
    private ImageView mSingleNodisturbImageView;
    private ImageView mGroupNodisturbImageView;
    private RelativeLayout mTitleIconContainer;
    private List<String> returnVisitImages;
    private String returnVisitId;
    private String returnVisitType;
    private String returnVisitInfo;
    private String returnVisitDesc;
    private String returnVisitJump;
    private String returnVisitBuyerId;
    private String returnVisitShopId;
    private String returnVisitFrom;
    private LinearLayout titleLayout;

    // 子账号会话
    private long mSubUid;
    private SubAccountChatFragment mSubAccountChatFragment;

    /**
     * Latest no-disturb state reported through onTitleChange. While it is set, typing status is
     * not shown, and it is passed to the menu callbacks as key_chatac_disturb.
     */
    private boolean isDisturb;
    private int mIsShopToShop;
    /**
     * Host hook that may supply extra tab names and fragments shown beside a normal chat; it is
     * read once in initView.
     */
    private IMChatConfig.ChatMoreFragmentCallback moreFragmentCallback;
    // 更多会话Fragments
    private LinearLayout mMoreFragmentLayout;
    private TabLayout mMoreFragmentTabLayout;
    private ViewPager mMoreFragmentViewPager;
    private List<String> mTabList;
    private List<Fragment> mFragmentList;
    private RelativeLayout mTopTitleContainer;
    private ImageView mOfficalImageView;
    private TextView mSubTitleView;
    private TextView mInputStatusView;
    /**
     * Whether the live-group menu shows its detail item. It starts true and is replaced whenever
     * LiveGroupFragment calls onRefreshMenu.
     */
    private boolean isShowDetail = true;
    private RelativeLayout mOfficalImageLayout;
    /**
     * Position of the selected page in the more-fragment pager, sent with the tab-change
     * broadcast.
     */
    private int mCurrIndex = 0;

    /**
     * Top-panel hook for group chats, chosen by group type in initChatTop. It stays null until a
     * fragment calls onSetupTop for a group with a registered hook, and it is told onFinish in
     * onDestroy.
     */
    private IMChatConfig.ChatTopEventListener mChatTopEventListener;
    /**
     * Points at the single or the group no-disturb icon, whichever resetView picked for the
     * current mChatType; the title callbacks toggle only this one.
     */
    private ImageView mNodisturbImageView;
    /**
     * Starts empty, but initData overwrites it with getStringExtra, which yields null when the
     * extra is absent.
     */
    private String mMessageSourceID = "";
    // 切店刷新广播
    private ChainShopBroadcastReceiver mChainShopRefreshReceiver;
    /**
     * Host hook for the toolbar menu and for back handling, read in initView. When the host has
     * set none, no normal or sub-account menu is built and back goes straight to the default
     * handling.
     */
    IMChatConfig.ChatToolbarMenuCallback menuCallback;
    /**
     * When showRefreshDialog reports a dialog, the activity waits for one of two broadcasts that
     * finish it and never builds its views. Otherwise the title view is built and then the launch
     * intent is parsed, in that order because initData writes into views that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChainShopRefreshManager.getInstance().showRefreshDialog(this)) {
            mChainShopRefreshReceiver = new ChainShopBroadcastReceiver();
            // Both the go-home action and the refresh-complete action reach
            // ChainShopBroadcastReceiver, which handles them alike by finishing this activity.
            IntentFilter filter = new IntentFilter(IMUtils.ActionUtil.notifyChainShopRefreshGoHomeAction(this));
            filter.addAction(IMUtils.ActionUtil.notifyChainShopRefreshCompleteAction(this));
            registerReceiver(mChainShopRefreshReceiver, filter);
        } else {
            initView();
            initData(getIntent());
        }
    }

    /**
     * A non-null mTitleView shows that initView has run, meaning onCreate took the normal path; an
     * activity waiting on the refresh dialog ignores new intents. Otherwise the new intent is
     * parsed, and its fragment replaces the current one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mTitleView != null) {
            initData(intent);
        }
    }

    /**
     * Inflates the main layout into the supplied parent and keeps the top-panel container and the
     * more-fragment pager views, which the init methods use later.
     */
    @Override
    public void createContentView(ViewGroup parent) {
        LayoutInflater.from(this).inflate(R.layout.lib_im_chat_activity_main, parent);
        mTopContentContainer = findViewById(R.id.lib_im_chat_top_content_container);
        mMoreFragmentLayout = findViewById(R.id.im_id_chat_more_fragment_layout);
        mMoreFragmentTabLayout = findViewById(R.id.im_id_chat_more_fragment_tab_layout);
        mMoreFragmentViewPager = findViewById(R.id.im_id_chat_more_fragment_view_pager);
    }

    /**
     * Builds the custom title (name, subtitle, official label, both no-disturb icons, typing
     * status) and puts it into the toolbar, then reads the menu hook and the more-fragment hook
     * from IMChatConfig.
     */
    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout
            .lib_im_chat_title_layout, null);
        titleLayout = view.findViewById(R.id.lib_im_chat_title_base_container);

        mTitleIconContainer = (RelativeLayout) view.findViewById(R.id
                .lib_im_chat_title_left_icon_container);
        mTitleView = view.findViewById(R.id.lib_im_chat_title_name);
        mSubTitleView = view.findViewById(R.id.lib_im_chat_subtitle_name);
        mTopTitleContainer = view.findViewById(R.id.lib_im_chat_top_title_container);
        // With the centred-title option, the title row is centred horizontally instead of keeping
        // the gravity from its layout.
        if (IMChatConfig.mToolbarCenterTitle) {
            titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        mOfficalImageLayout = view.findViewById(R.id.lib_im_chat_title_official_mark_layout);
        // The official label view comes from the registered image loader. With no loader,
        // mOfficalImageView stays null and every label-loading block below is skipped.
        if (IMLoadImageUtil.getImageLoader()!=null) {
            mOfficalImageView = IMLoadImageUtil.getImageLoader().createImageView(this);
            mOfficalImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mOfficalImageLayout.addView(mOfficalImageView, mParams);
        }
        mSingleNodisturbImageView = view.findViewById(R.id.lib_im_chat_title_nodisturb_single);
        mGroupNodisturbImageView = view.findViewById(R.id.lib_im_chat_title_nodisturb_group);
        mInputStatusView = view.findViewById(R.id.lib_im_chat_input_status);
        getToolBar().addView(view);
        menuCallback = IMChatConfig.getChatActivityToolbarMenu();
        moreFragmentCallback = IMChatConfig.getChatActivityMoreFragmentCallback();
    }
    /**
     * Clears what the previous conversation left in the title: name text, subtitle, label, typing
     * status and both no-disturb icons. It must run after mChatType is parsed, because it also
     * picks which icon mNodisturbImageView refers to.
     */
    private void resetView() {
        mTitleView.setText("");
        mSubTitleView.setVisibility(View.GONE);
        if (mOfficalImageLayout!=null){
            mOfficalImageLayout.setVisibility(View.GONE);
        }
        mInputStatusView.setVisibility(View.GONE);

        mSingleNodisturbImageView.setVisibility(View.GONE);
        mGroupNodisturbImageView.setVisibility(View.GONE);
        if (mChatType == 0) {
            mNodisturbImageView = mSingleNodisturbImageView;
        } else {
            mNodisturbImageView = mGroupNodisturbImageView;
        }
        mNodisturbImageView.setVisibility(View.GONE);
    }

    /**
     * Parses every launch parameter into fields, resets the title and creates the fragment for
     * mClickType. Each numeric parameter is first read as a typed extra; if that read gives its
     * absent value, it is read as a string, which is the form route query parameters take.
     */
    private void initData(Intent intent) {
        // A route (chat_view?key_to_userid=...) carries the launch parameters in its query; they are read as
        // the string extras below.
        android.net.Uri route = intent.getData();
        // Extras already present win over query parameters of the same name, so the URI cannot
        // override an explicit extra. Only hierarchical URIs are read, because
        // getQueryParameterNames throws UnsupportedOperationException for opaque ones.
        if (route != null && route.isHierarchical()) {
            for (String name : route.getQueryParameterNames()) {
                if (!intent.hasExtra(name)) {
                    intent.putExtra(name, route.getQueryParameter(name));
                }
            }
        }
        // For the long ids, 0 counts as absent, so the string extra is tried next, and an empty or
        // missing string leaves 0. A string that is not a decimal number makes Long.valueOf throw
        // NumberFormatException, and this method does not catch it.
        mToUid = intent.getLongExtra("key_to_userid", 0);
        if (mToUid == 0) {
            String toUid = intent.getStringExtra("key_to_userid");
            if (TextUtils.isEmpty(toUid)) {
                mToUid = 0;
            } else {
                mToUid = IMUtils.convertLong(Long.valueOf(toUid));
            }
        }

        // The real uid, the sub-account id and the search message id follow the same
        // typed-then-string pattern, with 0 as the absent value.
        mToRealUid = intent.getLongExtra("key_to_real_uid", 0);
        if (mToRealUid == 0) {
            String toRealUid = intent.getStringExtra("key_to_real_uid");
            if (TextUtils.isEmpty(toRealUid)) {
                mToRealUid = 0;
            } else {
                mToRealUid = IMUtils.convertLong(Long.valueOf(toRealUid));
            }
        }
        mSubUid = intent.getLongExtra("key_sub_user_id", 0);
        if (mSubUid == 0) {
            String subUid = intent.getStringExtra("key_sub_user_id");
            if (TextUtils.isEmpty(subUid)) {
                mSubUid = 0;
            } else {
                mSubUid = IMUtils.convertLong(Long.valueOf(subUid));
            }
        }
        mSearchMsgId = intent.getLongExtra("key_search_msg_id", 0);
        if (mSearchMsgId == 0) {
            String searchMsgId = intent.getStringExtra("key_search_msg_id");
            if (TextUtils.isEmpty(searchMsgId)) {
                mSearchMsgId = 0;
            } else {
                mSearchMsgId = IMUtils.convertLong(Long.valueOf(searchMsgId));
            }
        }

        // For int parameters, -1 marks absent. Defaults when neither form is present: chat type 0,
        // shop-to-shop 0, click type 2, user source 1, consult source 0, message source type 0.
        // Example: for a route with key_chat_type=1, getIntExtra returns -1 because the extra is a
        // string, and then the string "1" parses to 1.
        mChatType = intent.getIntExtra("key_chat_type",
            -1);
        if (mChatType == -1) {
            String chatType = intent.getStringExtra("key_chat_type");
            if (TextUtils.isEmpty(chatType)) {
                mChatType = 0;
            } else {
                mChatType = IMUtils.convertInteger(Integer
                        .valueOf(chatType));
            }
        }

        mIsShopToShop = intent.getIntExtra("key_is_shop_to_shop_chat", -1);
        if (mIsShopToShop == -1) {
            String isShopToShop = intent.getStringExtra("key_is_shop_to_shop_chat");
            if (TextUtils.isEmpty(isShopToShop)) {
                mIsShopToShop = 0;
            } else {
                mIsShopToShop = IMUtils.convertInteger(Integer
                        .valueOf(isShopToShop));
            }
        }

        // The title may be null. It is shown only when non-empty, and the fragment can replace it
        // later through onTitleChange.
        mTitle = intent.getStringExtra("key_title");
        mClickType = intent.getIntExtra("key_item_click_type", -1);
        if (mClickType == -1) {
            String clickType = intent.getStringExtra("key_item_click_type");
            if (TextUtils.isEmpty(clickType)) {
                // An absent click type falls back to 2, the normal or sub-account chat.
                mClickType = 2;
            } else {
                mClickType = IMUtils.convertInteger(Integer
                        .valueOf(clickType));
            }
        }

        mUserSourceType = intent.getIntExtra("key_user_source_type", -1);
        if (mUserSourceType == -1) {
            String userSource = intent.getStringExtra("key_user_source_type");
            if (TextUtils.isEmpty(userSource)) {
                mUserSourceType = 1;
            } else {
                mUserSourceType = IMUtils.convertInteger(Integer
                        .valueOf(userSource));
            }
        }

        mConsultSourceFrom = intent.getIntExtra("key_consult_from_source", -1);
        if (mConsultSourceFrom == -1) {
            String consultSource = intent.getStringExtra("key_consult_from_source");
            if (TextUtils.isEmpty(consultSource)) {
                mConsultSourceFrom = 0;
            } else {
                mConsultSourceFrom = IMUtils.convertInteger(Integer
                        .valueOf(consultSource));
            }
        }
        mMessageSourceType = intent.getIntExtra("message_source_type",-1);
        if (mMessageSourceType == -1) {
            String messageSourceType = intent.getStringExtra("message_source_type");
            if (TextUtils.isEmpty(messageSourceType)) {
                mMessageSourceType = 0;
            } else {
                mMessageSourceType = IMUtils.convertInteger(Integer.valueOf(messageSourceType));
            }
        }
        mMessageSourceID = intent.getStringExtra("message_source_id");
        // With no extras at all, the method stops here, before resetView and before any fragment
        // is created. An intent whose route carried query parameters always has extras at this
        // point, because they were copied in above.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return ;
        }
        // The product fields reach the fragments only when they are non-empty.
        productID = extras.getString("productID");
        productName = extras.getString("productName");
        productLink = extras.getString("productLink");
        price = extras.getString("productPrice");
        productUrl = extras.getString("productUrl");
        // 回访相关
        returnVisitImages = extras.getStringArrayList("orderImgs");
        returnVisitId = extras.getString("orderID");
        returnVisitType = extras.getString("returnVisitType");
        returnVisitInfo = extras.getString("orderQuantity");
        returnVisitDesc = extras.getString("orderStatus");
        returnVisitJump = extras.getString("orderUrl");
        returnVisitBuyerId = extras.getString("buyerId");
        returnVisitShopId = extras.getString("shopId");
        returnVisitFrom = extras.getString("returnVisitFrom");

        // resetView runs for every intent that reaches this point, new intents included, before
        // the dispatch below replaces the fragment.
        resetView();
        //设置默认显示的title
        if(!TextUtils.isEmpty(mTitle) ) {
            mTitleView.setText(mTitle);
        }
        // Dispatch on click type. A non-zero sub-account id turns click type 2 into the
        // sub-account chat.
        if (mClickType == 3) {
            initLiveGroup();
        } else if (mClickType == 2) {
            if (mSubUid == 0){
                initNormalChat();
            } else {
                initSubAccountChat();
            }
        } else if (mClickType == 4) {
            initWeChat();
        } else if (mClickType == 5) {
            initWeChatApp();
        }
    }

    @Override
    public String spm() {
        return IMReportManager.IMReportInnerConstantPage.IM_CHAT_DETAIL.getValue();
    }

    /**
     * Replaces any tracked fragment with a new LiveGroupFragment, using the same removals as
     * removeFragment written out inline. This fragment receives only the ids, the chat type and
     * the message source, not the product or return-visit data, and mCurrFragment is not updated
     * here.
     */
    private void initLiveGroup() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mChatFragment != null) {
            ft.remove(mChatFragment);
            mChatFragment = null;
        }
        if (mSubAccountChatFragment != null) {
            ft.remove(mSubAccountChatFragment);
            mSubAccountChatFragment = null;
        }
        if (mWeChatFragment != null) {
            ft.remove(mWeChatFragment);
            mWeChatFragment = null;
        }
        if (mWeChatAppFragment != null) {
            ft.remove(mWeChatAppFragment);
            mWeChatAppFragment = null;
        }
        if (mLiveGroupFragment != null) {
            ft.remove(mLiveGroupFragment);
            mLiveGroupFragment = null;
        }
        mLiveGroupFragment = new LiveGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", mToUid);
        bundle.putInt("key_chat_type", mChatType);
        bundle.putInt("key_is_shop_to_shop_chat", mIsShopToShop);
        bundle.putInt("message_source_type",mMessageSourceType);
        bundle.putString("message_source_id",mMessageSourceID);
        mLiveGroupFragment.setArguments(bundle);
        // commit() only schedules the transaction, so a listener set right after it is still in
        // place before the fragment's lifecycle callbacks run on the main thread.
        ft.add(R.id.im_id_chat_ac_container, mLiveGroupFragment).commit();
        // The menu is first built from isShowDetail as it stands, which may still hold the value a
        // previous live-group fragment reported.
        refreshLiveGroupMenu();
        mLiveGroupFragment.setLiveEventListener(new LiveGroupFragment.ILiveEventListener() {
            @Override
            public void onTitleChange(String title) {
                if (mTitleView != null) {
                    mTitleView.setText(title);
                }
            }

            @Override
            public void onRefreshMenu(boolean isShowDetaiInfo) {
                // The fragment decides whether the detail item is offered, and the menu is rebuilt
                // at once.
                isShowDetail = isShowDetaiInfo;
                refreshLiveGroupMenu();
            }

            @Override
            public void onSetupTop(Bundle args) {
                initChatTop(args);
            }
        });
    }

    /**
     * Rebuilds the whole toolbar menu for a live group: it is cleared first and then gets at most
     * the detail item.
     */
    private void refreshLiveGroupMenu() {
        Menu menu = getToolBar().getMenu();
        menu.clear();
        if (isShowDetail) {
            menu.add("详情").setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The group URL is computed on each click from the group contact and
                            // from the client config for its group type. A missing contact, config
                            // or group config leaves the URL empty, which shows the retry toast
                            // instead of opening anything.
                            IMChatGroupInfo contact = (IMChatGroupInfo) IMContactManager.getContact(mToUid, 1);
                            String mGroupUrl = "";
                            IMClientConfManager.ConfigInfo configInfo = IMClientConfManager.getConfigInfo();
                            if (configInfo != null && contact != null) {
                                IMClientConfManager.GroupInfoConfig groupInfoConfig = configInfo.getGroupInfoConfig(contact.groupType);
                                if (groupInfoConfig != null) {
                                    mGroupUrl = groupInfoConfig.revertGroupUrl(mToUid);
                                }
                            }
                            if (TextUtils.isEmpty(mGroupUrl)) {
                                ToastUtil2.showToast(IMChatActivity.this, "网络不给力，请稍后重试");
                            } else {
                                // 群详情上报
                                IMReportManager.getInstance().simpleGroupReportWithoutPage(
                                        IMReportManager.getInstance().getClickEventID(),
                                        "a68b3f.detail.detail.0",
                                        mToUid);
                                IMUtils.processUrlInMsg(IMChatActivity.this, mGroupUrl);
                            }
                            return true;
                        }
                    }
            ).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Creates the normal chat fragment, or the search variant when a search message id is present.
     * It either adds the fragment to the container or makes it the first page of a tab pager when
     * the host supplies extra pages.
     */
    private void initNormalChat() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The earlier fragments are removed in this same transaction, so in the plain case removal
        // and addition are committed together.
        removeFragment(ft);

        if (mSearchMsgId == 0) {
            mChatFragment = new ChatFragment();
        } else {
            mChatFragment = new IMSearchChatFragment();
        }

        // The bundle always carries the shared ids and source fields. It carries the search id
        // only when non-zero, and each product and return-visit field only when non-empty, so the
        // fragment sees absent keys rather than empty strings.
        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", mToUid);
        bundle.putLong("key_to_real_uid", mToRealUid);
        bundle.putInt("key_chat_type", mChatType);
        bundle.putInt("key_is_shop_to_shop_chat", mIsShopToShop);
        bundle.putInt("key_user_source_type", mUserSourceType);
        bundle.putInt("message_source_type",mMessageSourceType);
        bundle.putString("message_source_id",mMessageSourceID);
        bundle.putInt("key_consult_from_source", mConsultSourceFrom);
        if (mSearchMsgId != 0) {
            bundle.putLong("key_search_msg_id", mSearchMsgId);
        }
        if (!TextUtils.isEmpty(productID)) {
            bundle.putString("productID", productID);
        }
        if (!TextUtils.isEmpty(productName)) {
            bundle.putString("productName", productName);
        }
        if (!TextUtils.isEmpty(productLink)) {
            bundle.putString("productLink", productLink);
        }
        if (!TextUtils.isEmpty(price)) {
            bundle.putString("productPrice", price);
        }
        if (!TextUtils.isEmpty(productUrl)) {
            bundle.putString("productUrl", productUrl);
        }
        if (returnVisitImages != null && !returnVisitImages.isEmpty()) {
            bundle.putStringArrayList("orderImgs", (ArrayList<String>) returnVisitImages);
        }
        if (!TextUtils.isEmpty(returnVisitId)) {
            bundle.putString("orderID", returnVisitId);
        }
        if (!TextUtils.isEmpty(returnVisitType)) {
            bundle.putString("returnVisitType", returnVisitType);
        }
        if (!TextUtils.isEmpty(returnVisitInfo)) {
            bundle.putString("orderQuantity", returnVisitInfo);
        }
        if (!TextUtils.isEmpty(returnVisitDesc)) {
            bundle.putString("orderStatus", returnVisitDesc);
        }
        if (!TextUtils.isEmpty(returnVisitJump)) {
            bundle.putString("orderUrl", returnVisitJump);
        }
        if (!TextUtils.isEmpty(returnVisitBuyerId)) {
            bundle.putString("buyerId", returnVisitBuyerId);
        }
        if (!TextUtils.isEmpty(returnVisitShopId)) {
            bundle.putString("shopId", returnVisitShopId);
        }
        if (!TextUtils.isEmpty(returnVisitFrom)) {
            bundle.putString("returnVisitFrom", returnVisitFrom);
        }
        mChatFragment.setArguments(bundle);
        // Recorded before the pager branch, so activity results reach the chat page until another
        // tab is selected.
        mCurrFragment = mChatFragment;


        // The contact obtained here, which other code in this class checks for null, is handed to
        // the host to decide the extra tabs.
        IMContact contact = IMContactManager.getContact(mToUid, mChatType);
        if (moreFragmentCallback!=null) {
            mTabList = moreFragmentCallback.getMoreItemNames(contact);
            mFragmentList =   moreFragmentCallback.getMoreFragments(contact);
            // Extra pages are used only when the host returns two non-empty lists of equal length.
            // Example: names [A, B] with two fragments become the tabs 消息, A, B over three pages,
            // with the chat fragment as page 0. Both lists are modified in place, so the host must
            // return mutable lists.
            if (mTabList!=null&&mFragmentList!=null&&!mTabList.isEmpty()&&!mFragmentList.isEmpty()&&mTabList.size()==mFragmentList.size()){
                mMoreFragmentLayout.setVisibility(View.VISIBLE);
                mTabList.add(0,"消息");
                mFragmentList.add(0,mChatFragment);
                // In this branch the transaction carries only the removals. The chat fragment is hosted
                // by the ViewPager adapter instead of im_id_chat_ac_container.
                ft.commit();
                setupMoreFragment(mTabList,mFragmentList);
            }
        }

        // Re-checked after the pager branch. If that branch ran, both lists grew by one and stayed
        // equal in size, so this block is skipped; otherwise the pager layout is hidden and the
        // chat fragment goes into the container.
        if (moreFragmentCallback==null||mTabList == null || mFragmentList == null || mTabList.isEmpty() || mFragmentList.isEmpty()||mTabList.size()!=mFragmentList.size()) {
            mMoreFragmentLayout.setVisibility(View.GONE);
            ft.add(R.id.im_id_chat_ac_container, mChatFragment).commit();
        }


        // The menu is built now and again on every title change, because the group contact and the
        // no-disturb state it uses can arrive later.
        refreshNormalChatMenu();
        mChatFragment.setChatEventListener(new ChatFragment.IChatEventListener() {
            @Override
            public void onTitleChange(String title, boolean isDisturb) {
                // The state is stored before the menu refresh below, so key_chatac_disturb
                // reflects the new value.
                IMChatActivity.this.isDisturb = isDisturb;
                if (mTitleView != null) {
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    mTitleView.setText(title);
                }
                if (mNodisturbImageView != null) {
                    if (isDisturb) {
                        mNodisturbImageView.setVisibility(View.VISIBLE);
                    } else {
                        mNodisturbImageView.setVisibility(View.GONE);
                    }
                }
                refreshNormalChatMenu();
            }

            @Override
            public void onSubTitleChange(String subTitle) {
                if (mSubTitleView!=null){
                    if (!TextUtils.isEmpty(subTitle)) {
                        mSubTitleView.setVisibility(View.VISIBLE);
                        mSubTitleView.setText(subTitle);
                    }else {
                        mSubTitleView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onInputStatusChange(final String newInputStatus, long delayMillis) {
                // Typing status is never shown while no-disturb is on.
                if (IMChatActivity.this.isDisturb) {
                    return;
                }
                // A delay of zero or less clears the status at once. A positive delay shows the
                // status in place of the title row and restores the row after that many
                // milliseconds; for example, ("typing", 3000) hides the title row for three
                // seconds.
                if (delayMillis<=0){
                    mInputStatusView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                }else{
                    mInputStatusView.setText(newInputStatus);
                    mInputStatusView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    mInputStatusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInputStatusView.setText("");
                            mInputStatusView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onSetupTop(Bundle args) {
                initChatTop(args);
            }

            @Override
            public void onRefreshTop(Bundle args) {
                // Refresh requests reach the top panel only after initChatTop has created a
                // listener, which happens only for group chats with a registered hook.
                if (mChatTopEventListener!=null){
                    mChatTopEventListener.onRefresh(args);
                }
            }

            @Override
            public void onFocusChange() {
                // Focus in the fragment closes the top panel when the shared show flag says it is
                // open. The flag is cleared first, so a later title click opens the panel again.
                if (mChatTopEventListener!=null&& IMChatConfig.isShowChatTop()){
                    IMChatConfig.setShowChatTop(false);
                    mChatTopEventListener.onHide();
                }
            }
        });

        // The label stays hidden unless the asynchronous contact load below finds a URL for it.
        mOfficalImageLayout.setVisibility(View.GONE);
        // The label is loaded only for single chats, and only when a label key is configured and
        // the label image view exists.
        if (mChatType == 0 && !TextUtils.isEmpty(IMChatConfig.mChatTitleLabel)&& mOfficalImageView!=null) {
            IMContactManager.getContact(mToUid, mChatType, new IMContactManager.ILoadContactListener() {
                @Override
                public void onSuccess(IMContact contact) {
                    // A contact of another type leaves chatContact null through the caught
                    // ClassCastException, and a null contact casts to null, so both cases return
                    // here.
                    IMChatContact chatContact = null;
                    try {
                        chatContact = (IMChatContact) contact;
                    } catch (ClassCastException e) {
                    }
                    if (chatContact == null) {
                        return;
                    }

                    // mExInfo.mJsonString is parsed as a JSON object whose entry under the
                    // configured label key holds the label image URL. JSONObject.getString throws
                    // JSONException when the key is missing, and the catch below logs it.
                    String officialMarkUrl = chatContact.mExInfo.mJsonString;
                    if (TextUtils.isEmpty(officialMarkUrl)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(officialMarkUrl);
                        String labelUrl = jsonObject.getString(IMChatConfig.mChatTitleLabel);
                        if (TextUtils.isEmpty(labelUrl)) {
                            return;
                        }
                        // The size hints appended here are what getLabelLoadImageOptions parses
                        // into the label's display size.
                        final String url = labelUrl+"?w=150&h=48";
                        // runOnUiThread runs the view work on the main thread, and runs it at once
                        // if the callback is already there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageOptions mImageOptions = getLabelLoadImageOptions(IMChatActivity.this,url);
                                // The view's layout params take the size from the options before
                                // the image is requested.
                                ViewGroup.LayoutParams today_item_background_lp = mOfficalImageView.getLayoutParams();
                                today_item_background_lp.width = mImageOptions.getWidth();
                                today_item_background_lp.height = mImageOptions.getHeight();
                                IMLoadImageUtil.getImageLoader().loadImage(mOfficalImageView, mImageOptions, null);
                                mOfficalImageLayout.setVisibility(View.VISIBLE);
                            }
                        });

                    }catch (JSONException e){
                        ImLog.debug("pressExInfo fail json parse exception");
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Builds load options for the label image from the w= and h= values in its URL. Example: a URL
     * ending ?w=150&h=48 gives labelHeight 96 and labelWidth 300 (each doubled); with
     * im_recent_chat_laber_height at, say, 32 px, the width becomes 32*300/96 = 100, plus 1, so
     * the label is 101 x 32. Without parsable values, no size is set and in-memory caching is
     * turned on instead.
     */
    private ImageOptions getLabelLoadImageOptions(Context context,String labelUrl){

        int labelHeight = 0;
        int labelWidth = 0;
        // boolHeight tests for w= and boolWidth tests for h=; both must be present before either
        // value is parsed.
        boolean boolHeight = labelUrl.contains("w=");
        boolean boolWidth = labelUrl.contains("h=");
        if (boolHeight&&boolWidth) {
            try {
                // Everything after h= is parsed as the number, so h= must be the last parameter,
                // and w= must be followed by &h=. A parse failure is caught and leaves labelWidth
                // at 0, which selects the unsized branch.
                labelHeight = Integer.valueOf(labelUrl.substring(labelUrl.indexOf("h=") + 2)) * 2;
                labelWidth = Integer.valueOf(labelUrl.substring(labelUrl.indexOf("w=") + 2, labelUrl.indexOf("&h="))) * 2;
            } catch (Exception e) {
            }
        }
        ImageOptions.ImageOptionsBuilder builder = new ImageOptions.ImageOptionsBuilder();

        if (labelHeight>0&&labelWidth>0){
            int recentShowHeight = context.getResources().getDimensionPixelOffset(R.dimen.im_recent_chat_laber_height);
            // Integer arithmetic: the multiplication happens before the division, so truncation
            // loses less than one pixel before the +1.
            int recentShowWidht = recentShowHeight * labelWidth/labelHeight;
            builder.setWidth(recentShowWidht+1)
                    .setHeight(recentShowHeight);
        }else{
            builder.setCacheInMemory(true);
        }

        // The URL, hints included, goes to the loader unchanged, with a transparent placeholder.
        builder.setUrl(labelUrl);
        builder.setPlaceholderRes(R.color.im_tran_white);

        return builder.build();
    }

    /**
     * Called when a fragment reports its top setup arguments. Group chats get the top-panel hook
     * for their group type and a title click that toggles the panel; single chats get the host's
     * title hook. Both paths set the title row's click listener, but for different chat types, so
     * at most one applies.
     */
    private void initChatTop(Bundle args){
        if (mChatType == 1){
            // args must hold key_chatac_grouptype; a missing key reads as 0.
            mChatTopEventListener = IMChatConfig.getChatTopEventListener(args.getInt("key_chatac_grouptype"));
            if (mChatTopEventListener!=null){
                mChatTopEventListener.onSetup(this,mTopTitleContainer,mTopContentContainer,args);
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The show flag lives in IMChatConfig rather than in this activity, so
                        // onFocusChange and this toggle share it.
                        if (IMChatConfig.isShowChatTop()){
                            IMChatConfig.setShowChatTop(false);
                            mChatTopEventListener.onHide();
                        }else {
                            IMChatConfig.setShowChatTop(true);
                            mChatTopEventListener.onShow();
                            // After the panel opens, the keyboard of the chat or live-group
                            // fragment is hidden 180 ms later. At most one of the two is non-null,
                            // because each init method removes and nulls the others; for
                            // sub-account and WeChat chats both are null and nothing is hidden.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mChatFragment!=null){
                                        mChatFragment.hideKeyboard();
                                    }else if (mLiveGroupFragment!=null){
                                        mLiveGroupFragment.hideKeyboard();
                                    }
                                }
                            },180);
                        }
                    }
                });
            }
        }

        // The title hook is fetched from IMChatConfig again on each click instead of being kept.
        if (IMChatConfig.getChatTitleListener()!=null){
            if (mChatType == 0) {
                IMChatConfig.getChatTitleListener().onTitleViewCreate(this, mTitleIconContainer,args);
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IMChatConfig.getChatTitleListener().onTitleInit(IMChatActivity.this, args);
                    }
                });
            }
        }

    }

    /**
     * Wires the pager, its tabs and the tab custom views for the extra pages of a normal chat. The
     * titles and fragments lists are the same objects held in mTabList and mFragmentList.
     */
    private void setupMoreFragment(List<String> titles,List<Fragment> fragments){
        MoreFragmentAdapter moreFragmentAdapter = new MoreFragmentAdapter(getSupportFragmentManager(),fragments);
        // Keeps up to three pages on each side of the current one alive, so switching among a few
        // tabs does not recreate the chat page.
        mMoreFragmentViewPager.setOffscreenPageLimit(3);
        mMoreFragmentViewPager.setAdapter(moreFragmentAdapter);
        mMoreFragmentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // mCurrFragment follows the selected page, so activity results go to the visible
                // tab.
                mCurrIndex = position;
                mCurrFragment = mFragmentList.get(position);
                notifyChatMoreFragmentTabChange();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager creates one tab per adapter page. The adapter has no page titles, so
        // each tab's text comes from the custom view set below.
        mMoreFragmentTabLayout.setupWithViewPager(mMoreFragmentViewPager);
        for (int i = 0; i < moreFragmentAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = mMoreFragmentTabLayout.getTabAt(i);
            tabAt.setCustomView(R.layout.lib_im_custom_tab_item);
            // The pager starts on page 0, so only the first indicator is marked selected at first;
            // the tab listener keeps the marks in step afterwards.
            if (i==0){
                tabAt.getCustomView().findViewById(R.id.lib_im_custom_tab_indicator).setSelected(true);
            }
            TextView tabName = tabAt.getCustomView().findViewById(R.id.lib_im_custom_tab_name);
            tabName.setText(titles.get(i));
        }

        mMoreFragmentTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab!=null) {
                    // Selecting a tab moves the pager, and the pager's page listener then updates
                    // mCurrIndex and sends the broadcast.
                    mMoreFragmentViewPager.setCurrentItem(tab.getPosition());
                }
                if (tab!=null&&tab.getCustomView()!=null){
                    tab.getCustomView().findViewById(R.id.lib_im_custom_tab_indicator).setSelected(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab!=null&&tab.getCustomView()!=null){
                    tab.getCustomView().findViewById(R.id.lib_im_custom_tab_indicator).setSelected(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Tells local receivers which tab is shown, under key_chat_more_fragment_tab_position.
     */
    private void notifyChatMoreFragmentTabChange(){
        Intent customIntent = new Intent(IMUtils.CustomBroadcastActions.getChatMoreTabChangeAction(this));
        customIntent.putExtra("key_chat_more_fragment_tab_position",mCurrIndex);
        AppUtils2.sendLocalBroadcast(this,customIntent);
    }
    /**
     * Rebuilds the toolbar menu for a normal chat from the host hook, calling onViewCreated again
     * on every call with the content root and the contact data. Group chats get the host's items
     * plus a group-settings item; single chats get only the host's items.
     */
    private void refreshNormalChatMenu() {
        if (menuCallback == null) {
                return;
        }

        // android.R.id.content is the activity's content root, handed to the host so it can add
        // its own views.
        ViewGroup parent = findViewById(android.R.id.content);
        Bundle data = new Bundle();
        data.putLong("key_chatac_contact_id",mToUid);
        data.putInt("key_chatac_chattype",mChatType);
        // Group fields are added only when the group contact is already known; calling this again
        // on each title change lets later data reach the host.
        if (mChatType == 1){
            IMChatGroupInfo contact = (IMChatGroupInfo) IMContactManager.getContact(mToUid, 1);
            if (contact != null){
                data.putInt("key_chatac_grouptype",contact.groupType);
                data.putInt("key_chatac_groupinentity",contact.identity);
                data.putString("key_chatac_groupowiner_shop",contact.ownerShopId);
                data.putString("key_chatac_group_notify",contact.mGroupNotice) ;
                data.putInt("key_chatac_group_notify_top",contact.mGroupNoticeTop);
                data.putString("key_chatac_group_extension",contact.mGroupExtension);
            }
        }
        menuCallback.onViewCreated(IMChatActivity.this,parent,data);

        if (mChatType == 1) {
            IMChatGroupInfo contact = (IMChatGroupInfo) IMContactManager.getContact(mToUid, 1);
            Menu menu = getToolBar().getMenu();
            menu.clear();
            Bundle args = new Bundle();
            args.putInt("key_chatac_chattype",mChatType);
            args.putLong("key_chatac_contact_id",mToUid);
            if (contact != null){
                args.putInt("key_chatac_grouptype",contact.groupType);
                args.putInt("key_chatac_groupinentity",contact.identity);
                args.putString("key_chatac_groupowiner_shop",contact.ownerShopId);
                args.putString("key_chatac_group_notify",contact.mGroupNotice);
                args.putInt("key_chatac_group_notify_top",contact.mGroupNoticeTop);
                args.putString("key_chatac_group_extension",contact.mGroupExtension);
            }
            menuCallback.onCreateMenu(IMChatActivity.this,menu,args);
            // The settings item is appended after the host's items and is always shown as an
            // action.
            menu.add("群设置").setIcon(R.drawable.lib_im_ic_action_more).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    IMChatGroupInfo contact = (IMChatGroupInfo) IMContactManager.getContact(mToUid, 1);
                    boolean canView = true;
                    // A member status or group status of 1 blocks the details page and shows a
                    // toast; otherwise the group URL is built as in the live-group menu.
                    if (contact.memberStatus == 1 || contact.groupStatus == 1) {
                        canView = false;
                    }
                    if (canView) {
                        // 群详情入口点击上报
                        IMReportManager.getInstance().simpleReportWithType(
                                IMReportManager.getInstance().getClickEventID(), "a68b3f.chat_list.to_detail.0",1);
                        String mGroupUrl = "";
                        IMClientConfManager.ConfigInfo configInfo = IMClientConfManager.getConfigInfo();
                        if (configInfo != null && contact != null) {
                            IMClientConfManager.GroupInfoConfig groupInfoConfig = configInfo.getGroupInfoConfig(contact.groupType);
                            if (groupInfoConfig != null) {
                                mGroupUrl = groupInfoConfig.revertGroupUrl(mToUid);
                            }
                        }
                        if (TextUtils.isEmpty(mGroupUrl)) {
                            ToastUtil2.showToast(IMChatActivity.this, "暂不可查看群详情，请稍后重试");
                        } else {
                            IMUtils.processUrlInMsg(IMChatActivity.this, mGroupUrl);
                        }
                    } else {
                        ToastUtil2.showToast(IMChatActivity.this, "你已不在群聊，无法查看资料");
                    }
                    return true;
                }
            }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // supportInvalidateOptionsMenu asks the activity to redraw its options menu now that
            // the toolbar menu has changed.
            supportInvalidateOptionsMenu();
        } else {
            Bundle args = new Bundle();
            args.putInt("key_chatac_chattype",mChatType);
            args.putLong("key_chatac_contact_id",mToUid);
            // History type is 0 for a normal single chat; the sub-account menu and the back
            // handler pass 1.
            args.putInt("key_chatac_history_type",0);
            args.putBoolean("key_chatac_disturb",isDisturb);
            args.putInt("key_chatac_user_source_type",mUserSourceType);
            // The single-chat contact is read to supply key_chatac_buyerid.
            IMChatContact contact = (IMChatContact) IMContactManager.getContact(mToUid, 0);
            args.putString("key_chatac_buyerid",contact.mBuyerId);
            Menu menu = getToolBar().getMenu();
            menu.clear();
            menuCallback.onCreateMenu(IMChatActivity.this,menu,args);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Works like initNormalChat but for a sub-account conversation: there is no search variant, no
     * extra pages and no return-visit data. onViewCreated is called once here rather than on every
     * menu refresh.
     */
    private void initSubAccountChat() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        removeFragment(ft);

        mSubAccountChatFragment = new SubAccountChatFragment();
        mCurrFragment = mSubAccountChatFragment;
        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", mToUid);
        bundle.putLong("key_sub_user_id", mSubUid);
        bundle.putInt("key_chat_type", mChatType);
        bundle.putInt("key_is_shop_to_shop_chat", mIsShopToShop);
        bundle.putInt("key_user_source_type", mUserSourceType);
        bundle.putInt("key_consult_from_source", mConsultSourceFrom);
        bundle.putInt("message_source_type",mMessageSourceType);
        bundle.putString("message_source_id",mMessageSourceID);
        if (!TextUtils.isEmpty(productID)) {
            bundle.putString("productID", productID);
        }
        if (!TextUtils.isEmpty(productName)) {
            bundle.putString("productName", productName);
        }
        if (!TextUtils.isEmpty(productLink)) {
            bundle.putString("productLink", productLink);
        }
        if (!TextUtils.isEmpty(price)) {
            bundle.putString("productPrice", price);
        }
        if (!TextUtils.isEmpty(productUrl)) {
            bundle.putString("productUrl", productUrl);
        }
        mSubAccountChatFragment.setArguments(bundle);
        ft.add(R.id.im_id_chat_ac_container, mSubAccountChatFragment).commit();

        if(menuCallback!=null) {
            ViewGroup parent = findViewById(android.R.id.content);
            Bundle data = new Bundle();
            data.putLong("key_chatac_contact_id", mToUid);
            data.putInt("key_chatac_chattype", mChatType);
            menuCallback.onViewCreated(IMChatActivity.this, parent, data);
        }

        // The menu is built now and rebuilt on each title change, but refreshSubAccountChatMenu
        // acts only for single chats.
        refreshSubAccountChatMenu();
        mSubAccountChatFragment.setChatEventListener(new ChatFragment.IChatEventListener() {
            @Override
            public void onTitleChange(String title, boolean isDisturb) {
                IMChatActivity.this.isDisturb = isDisturb;
                if (mTitleView != null) {
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    mTitleView.setText(title);
                }
                if (mNodisturbImageView != null) {
                    if (isDisturb) {
                        mNodisturbImageView.setVisibility(View.VISIBLE);
                    } else {
                        mNodisturbImageView.setVisibility(View.GONE);
                    }
                }
                refreshSubAccountChatMenu();
            }

            @Override
            public void onSubTitleChange(String subTitle) {
                if (mSubTitleView!=null){
                    if (!TextUtils.isEmpty(subTitle)) {
                        mSubTitleView.setVisibility(View.VISIBLE);
                        mSubTitleView.setText(subTitle);
                    }else {
                        mSubTitleView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onInputStatusChange(final String newInputStatus, long delayMillis) {
                if (IMChatActivity.this.isDisturb) {
                    return;
                }
                if (delayMillis<=0){
                    mInputStatusView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                }else{
                    mInputStatusView.setText(newInputStatus);
                    mInputStatusView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    mInputStatusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInputStatusView.setText("");
                            mInputStatusView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onSetupTop(Bundle args) {
                initChatTop(args);
            }

            @Override
            public void onRefreshTop(Bundle args) {
                if (mChatTopEventListener!=null){
                    mChatTopEventListener.onRefresh(args);
                }
            }

            @Override
            public void onFocusChange() {
                if (mChatTopEventListener!=null&& IMChatConfig.isShowChatTop()){
                    IMChatConfig.setShowChatTop(false);
                    mChatTopEventListener.onHide();
                }
            }
        });

        mOfficalImageLayout.setVisibility(View.GONE);
        // Label loading works as in the normal chat, except that the URL is used without added
        // size hints, so the label is sized only if its URL already carries w= and h=.
        if (mChatType == 0 && !TextUtils.isEmpty(IMChatConfig.mChatTitleLabel)&& mOfficalImageView!=null) {
            IMContactManager.getContact(mToUid, mChatType, new IMContactManager.ILoadContactListener() {
                @Override
                public void onSuccess(IMContact contact) {
                    IMChatContact chatContact = null;
                    try {
                        chatContact = (IMChatContact) contact;
                    } catch (ClassCastException e) {
                    }
                    if (chatContact == null) {
                        return;
                    }

                    String officialMarkUrl = chatContact.mExInfo.mJsonString;
                    if (TextUtils.isEmpty(officialMarkUrl)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(officialMarkUrl);
                        String labelUrl = jsonObject.getString(IMChatConfig.mChatTitleLabel);
                        if (TextUtils.isEmpty(labelUrl)) {
                            return;
                        }
                        final String url = labelUrl;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageOptions mImageOptions = getLabelLoadImageOptions(IMChatActivity.this,url);
                                ViewGroup.LayoutParams today_item_background_lp = mOfficalImageView.getLayoutParams();
                                today_item_background_lp.width = mImageOptions.getWidth();
                                today_item_background_lp.height = mImageOptions.getHeight();
                                IMLoadImageUtil.getImageLoader().loadImage(mOfficalImageView, mImageOptions, null);
                                mOfficalImageLayout.setVisibility(View.VISIBLE);
                            }
                        });

                    }catch (JSONException e){
                        ImLog.debug("pressExInfo fail json parse exception");
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Only single chats get a menu here; for any other chat type the toolbar menu is left as it
     * was.
     */
    private void refreshSubAccountChatMenu() {
        if(menuCallback!=null&&mChatType==0){
            Bundle args = new Bundle();
            args.putInt("key_chatac_chattype",mChatType);
            args.putLong("key_chatac_contact_id",mToUid);
            args.putInt("key_chatac_history_type",1);
            args.putBoolean("key_chatac_disturb",isDisturb);
            Menu menu = getToolBar().getMenu();
            menu.clear();
            menuCallback.onCreateMenu(IMChatActivity.this,menu,args);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Hosts WeChatFragment with the same arguments as the sub-account chat, including the
     * sub-account id. Its listener updates only the title, the subtitle and the no-disturb icon;
     * typing status and top-panel events are ignored, and no menu is built apart from the
     * onViewCreated call.
     */
    private void initWeChat() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        removeFragment(ft);

        mWeChatFragment = new WeChatFragment();
        mCurrFragment = mWeChatFragment;
        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", mToUid);
        bundle.putLong("key_sub_user_id", mSubUid);
        bundle.putInt("key_chat_type", mChatType);
        bundle.putInt("key_is_shop_to_shop_chat", mIsShopToShop);
        bundle.putInt("key_user_source_type", mUserSourceType);
        bundle.putInt("key_consult_from_source", mConsultSourceFrom);
        bundle.putInt("message_source_type",mMessageSourceType);
        bundle.putString("message_source_id",mMessageSourceID);
        if (!TextUtils.isEmpty(productID)) {
            bundle.putString("productID", productID);
        }
        if (!TextUtils.isEmpty(productName)) {
            bundle.putString("productName", productName);
        }
        if (!TextUtils.isEmpty(productLink)) {
            bundle.putString("productLink", productLink);
        }
        if (!TextUtils.isEmpty(price)) {
            bundle.putString("productPrice", price);
        }
        if (!TextUtils.isEmpty(productUrl)) {
            bundle.putString("productUrl", productUrl);
        }
        mWeChatFragment.setArguments(bundle);
        ft.add(R.id.im_id_chat_ac_container, mWeChatFragment).commit();

        if(menuCallback!=null) {
            ViewGroup parent = findViewById(android.R.id.content);
            Bundle data = new Bundle();
            data.putLong("key_chatac_contact_id", mToUid);
            data.putInt("key_chatac_chattype", mChatType);
            menuCallback.onViewCreated(IMChatActivity.this, parent, data);
        }

        mWeChatFragment.setChatEventListener(new ChatFragment.IChatEventListener() {
            @Override
            public void onTitleChange(String title, boolean isDisturb) {
                IMChatActivity.this.isDisturb = isDisturb;
                if (mTitleView != null) {
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    mTitleView.setText(title);
                }
                if (mNodisturbImageView != null) {
                    if (isDisturb) {
                        mNodisturbImageView.setVisibility(View.VISIBLE);
                    } else {
                        mNodisturbImageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSubTitleChange(String subTitle) {
                if (mSubTitleView!=null){
                    if (!TextUtils.isEmpty(subTitle)) {
                        mSubTitleView.setVisibility(View.VISIBLE);
                        mSubTitleView.setText(subTitle);
                    }else {
                        mSubTitleView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onInputStatusChange(final String newInputStatus, long delayMillis) {

            }

            @Override
            public void onSetupTop(Bundle args) {

            }

            @Override
            public void onRefreshTop(Bundle args) {

            }

            @Override
            public void onFocusChange() {

            }
        });

        mOfficalImageLayout.setVisibility(View.GONE);
        if (mChatType == 0 && !TextUtils.isEmpty(IMChatConfig.mChatTitleLabel)&& mOfficalImageView!=null) {
            IMContactManager.getContact(mToUid, mChatType, new IMContactManager.ILoadContactListener() {
                @Override
                public void onSuccess(IMContact contact) {
                    IMChatContact chatContact = null;
                    try {
                        chatContact = (IMChatContact) contact;
                    } catch (ClassCastException e) {
                    }
                    if (chatContact == null) {
                        return;
                    }

                    String officialMarkUrl = chatContact.mExInfo.mJsonString;
                    if (TextUtils.isEmpty(officialMarkUrl)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(officialMarkUrl);
                        String labelUrl = jsonObject.getString(IMChatConfig.mChatTitleLabel);
                        if (TextUtils.isEmpty(labelUrl)) {
                            return;
                        }
                        // As in the sub-account chat, the label URL is used without added size
                        // hints.
                        final String url = labelUrl;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageOptions mImageOptions = getLabelLoadImageOptions(IMChatActivity.this,url);
                                ViewGroup.LayoutParams today_item_background_lp = mOfficalImageView.getLayoutParams();
                                today_item_background_lp.width = mImageOptions.getWidth();
                                today_item_background_lp.height = mImageOptions.getHeight();
                                IMLoadImageUtil.getImageLoader().loadImage(mOfficalImageView, mImageOptions, null);
                                mOfficalImageLayout.setVisibility(View.VISIBLE);
                            }
                        });

                    }catch (JSONException e){
                        ImLog.debug("pressExInfo fail json parse exception");
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Works like initWeChat but hosts WeChatAppFragment, with the same arguments and the same
     * reduced listener.
     */
    private void initWeChatApp() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        removeFragment(ft);

        mWeChatAppFragment = new WeChatAppFragment();
        mCurrFragment = mWeChatAppFragment;
        Bundle bundle = new Bundle();
        bundle.putLong("key_to_userid", mToUid);
        bundle.putLong("key_sub_user_id", mSubUid);
        bundle.putInt("key_chat_type", mChatType);
        bundle.putInt("key_is_shop_to_shop_chat", mIsShopToShop);
        bundle.putInt("key_user_source_type", mUserSourceType);
        bundle.putInt("key_consult_from_source", mConsultSourceFrom);
        bundle.putInt("message_source_type",mMessageSourceType);
        bundle.putString("message_source_id",mMessageSourceID);
        if (!TextUtils.isEmpty(productID)) {
            bundle.putString("productID", productID);
        }
        if (!TextUtils.isEmpty(productName)) {
            bundle.putString("productName", productName);
        }
        if (!TextUtils.isEmpty(productLink)) {
            bundle.putString("productLink", productLink);
        }
        if (!TextUtils.isEmpty(price)) {
            bundle.putString("productPrice", price);
        }
        if (!TextUtils.isEmpty(productUrl)) {
            bundle.putString("productUrl", productUrl);
        }
        mWeChatAppFragment.setArguments(bundle);
        ft.add(R.id.im_id_chat_ac_container, mWeChatAppFragment).commit();

        if(menuCallback!=null) {
            ViewGroup parent = findViewById(android.R.id.content);
            Bundle data = new Bundle();
            data.putLong("key_chatac_contact_id", mToUid);
            data.putInt("key_chatac_chattype", mChatType);
            menuCallback.onViewCreated(IMChatActivity.this, parent, data);
        }

        mWeChatAppFragment.setChatEventListener(new ChatFragment.IChatEventListener() {
            @Override
            public void onTitleChange(String title, boolean isDisturb) {
                IMChatActivity.this.isDisturb = isDisturb;
                if (mTitleView != null) {
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                    }
                    mTitleView.setText(title);
                }
                if (mNodisturbImageView != null) {
                    if (isDisturb) {
                        mNodisturbImageView.setVisibility(View.VISIBLE);
                    } else {
                        mNodisturbImageView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSubTitleChange(String subTitle) {
                if (mSubTitleView!=null){
                    if (!TextUtils.isEmpty(subTitle)) {
                        mSubTitleView.setVisibility(View.VISIBLE);
                        mSubTitleView.setText(subTitle);
                    }else {
                        mSubTitleView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onInputStatusChange(final String newInputStatus, long delayMillis) {

            }

            @Override
            public void onSetupTop(Bundle args) {

            }

            @Override
            public void onRefreshTop(Bundle args) {

            }

            @Override
            public void onFocusChange() {

            }
        });

        // 微信聊天，一对一加载图标
        mOfficalImageLayout.setVisibility(View.GONE);
        if (mChatType == 0 && !TextUtils.isEmpty(IMChatConfig.mChatTitleLabel)&& mOfficalImageView!=null) {
            IMContactManager.getContact(mToUid, mChatType, new IMContactManager.ILoadContactListener() {
                @Override
                public void onSuccess(IMContact contact) {
                    IMChatContact chatContact = null;
                    try {
                        chatContact = (IMChatContact) contact;
                    } catch (ClassCastException e) {
                    }
                    if (chatContact == null) {
                        return;
                    }

                    String officialMarkUrl = chatContact.mExInfo.mJsonString;
                    if (TextUtils.isEmpty(officialMarkUrl)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(officialMarkUrl);
                        String labelUrl = jsonObject.getString(IMChatConfig.mChatTitleLabel);
                        if (TextUtils.isEmpty(labelUrl)) {
                            return;
                        }
                        final String url = labelUrl;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageOptions mImageOptions = getLabelLoadImageOptions(IMChatActivity.this,url);
                                ViewGroup.LayoutParams today_item_background_lp = mOfficalImageView.getLayoutParams();
                                today_item_background_lp.width = mImageOptions.getWidth();
                                today_item_background_lp.height = mImageOptions.getHeight();
                                IMLoadImageUtil.getImageLoader().loadImage(mOfficalImageView, mImageOptions, null);
                                mOfficalImageLayout.setVisibility(View.VISIBLE);
                            }
                        });

                    }catch (JSONException e){
                        ImLog.debug("pressExInfo fail json parse exception");
                    }
                }

                @Override
                public void onError() {

                }
            });
        }
    }
    /**
     * Queues the removal of every tracked fragment on the caller's transaction and clears the
     * fields; nothing takes effect until the caller commits. mCurrFragment is left for the caller
     * to reassign.
     */
    private void removeFragment(FragmentTransaction ft) {
        if (mChatFragment != null) {
            ft.remove(mChatFragment);
            mChatFragment = null;
        }
        if (mSubAccountChatFragment != null) {
            ft.remove(mSubAccountChatFragment);
            mSubAccountChatFragment = null;
        }
        if (mWeChatFragment != null) {
            ft.remove(mWeChatFragment);
            mWeChatFragment = null;
        }
        if (mWeChatAppFragment != null) {
            ft.remove(mWeChatAppFragment);
            mWeChatAppFragment = null;
        }
        if (mLiveGroupFragment != null) {
            ft.remove(mLiveGroupFragment);
            mLiveGroupFragment = null;
        }
    }

    /**
     * Back first goes to the host hook with the current chat's data. If the hook returns true, the
     * press is consumed and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        Bundle args = new Bundle();
        args.putInt("key_chatac_chattype",mChatType);
        args.putLong("key_chatac_contact_id",mToUid);
        if(mChatType==1){
            IMChatGroupInfo contact = (IMChatGroupInfo) IMContactManager.getContact(mToUid, 1);
            if (contact != null){
                args.putInt("key_chatac_grouptype",contact.groupType);
                args.putInt("key_chatac_groupinentity",contact.identity);
                args.putString("key_chatac_groupowiner_shop",contact.ownerShopId);
                args.putString("key_chatac_group_notify",contact.mGroupNotice) ;
                args.putInt("key_chatac_group_notify_top",contact.mGroupNoticeTop);
                args.putString("key_chatac_group_extension",contact.mGroupExtension);
            }
        }else{
            // Non-group chats always report history type 1 here, a normal chat included.
            args.putInt("key_chatac_history_type",1);
            args.putBoolean("key_chatac_disturb",isDisturb);
        }

        if (menuCallback==null||!menuCallback.onMenuItemSelected(IMChatActivity.this,args)){
            // Any exception from the default back handling is swallowed, and the press then has no
            // effect.
            try {
                super.onBackPressed();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Results are also passed to the fragment recorded as current; this step is skipped when that
     * field is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrFragment != null) {
            mCurrFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The host's top panel is told first. The cleared lists are the same objects the host returned
     * and the pager adapter holds, so clearing them empties all of these.
     */
    @Override
    protected void onDestroy() {
        if (mChatTopEventListener!=null){
            mChatTopEventListener.onFinish();
        }
        if (mTabList!=null){
            mTabList.clear();
            mTabList = null;
        }
        if (mFragmentList!=null){
            mFragmentList.clear();
            mFragmentList = null;
        }
        mCurrFragment = null;
        // This cache is cleared on every destroy, whichever path onCreate took.
        IMDataTransfer.IMDataCacheManager.getInstance().clear();
        // The receiver exists only when onCreate registered it, which is why it is unregistered
        // only then.
        if (mChainShopRefreshReceiver != null) {
            unregisterReceiver(mChainShopRefreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * Finishes the activity on either chain-shop action registered in onCreate; the intent's
     * contents are not read.
     */
    protected class ChainShopBroadcastReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            IMChatActivity.this.finish();
        }
    }

    /**
     * Pager adapter over a list of fragments that it keeps by reference, so getCount and getItem
     * reflect changes made through mFragmentList. Being static, it holds no reference to the
     * activity.
     */
    static class MoreFragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public MoreFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
