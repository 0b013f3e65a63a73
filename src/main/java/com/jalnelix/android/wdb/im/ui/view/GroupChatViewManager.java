/*
 * Adds extra views and tracking to the IM chat screen by installing callbacks on IMChatConfig. For
 * single chats, the title listener adds a shop icon and a tip popup and opens the shop for shop
 * contacts. Two top-event listeners, keyed by group types 10 and 11, own a notice view and a
 * banner stored in this singleton's fields. The container listener builds a tool strip for type 11
 * from a network request, adds a vote icon for type 10, and loads a vote banner for both types
 * when the container shows. Each added view carries a tag, and hasChildWithTag is checked first so
 * repeated callbacks don't stack duplicate views.
 */
package com.jalnelix.android.wdb.im.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.ui.IMActivity;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.ActivityBean;
import com.jalnelix.android.wdb.im.thor.model.ActivityListReq;
import com.jalnelix.android.wdb.im.thor.model.ResConfigReq;
import com.jalnelix.android.wdb.im.thor.model.ResConfigRes;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.chat.FloatViewAdapter;
import melrelor.chat.VoteActivityAdapter;

public class GroupChatViewManager {
    /**
     * Tags are matched later by hasChildWithTag through String.valueOf(child.getTag()), so any
     * view tagged with an equal string counts as already present.
     */
    public static final String FLOAT_VIEW_TAG = "TAG_FLOAT_VIEW";
    public static final String VOTE_FLOAT_VIEW_TAG = "FloatView_TAG_VOTE";

    public static final String VOTE_TOP_TAG = "TAG_VOTE_TOP";

    /**
     * Set by the type-10 listener's onSetup and cleared in its onFinish. Because the manager is a
     * singleton, only one notice view is held at a time, and a second onSetup replaces the
     * reference.
     */
    private GroupNoticeView groupTopView;
    /**
     * Set by the type-11 listener's onSetup and cleared in its onFinish. It holds the notice
     * banner, not the vote icon tagged VOTE_FLOAT_VIEW_TAG.
     */
    private GroupNoticeBanner voteFloatView;

    private static GroupChatViewManager instance;

    private GroupChatViewManager() {
    }

    /**
     * Creates the instance on first use. Every listener registered through it shares the view and
     * adapter fields below.
     */
    public static GroupChatViewManager getInstance() {
        if (instance == null) {
            instance = new GroupChatViewManager();
        }
        return instance;
    }

    /**
     * 注册监听器
     */
    public void registerListeners() {
        // The numbers passed with the top listeners are the group types they serve, the same 10
        // and 11 the container listener checks in the bundle.
        setChatTitleListener();
        IMChatConfig.addChatTopEventListener(10, new GroupTopMessageListener());
        IMChatConfig.addChatTopEventListener(11, new FendsTopMessageListener());
        setChatContainerListener();
    }

    /***
     * 设置ChatContainerListener监听
     */
    private void setChatContainerListener() {
        IMChatConfig.setChatContainerListener(new IMChatConfig.ChatContainerListener() {
            @Override
            public void onContainerShow(Activity activity, ViewGroup container, Bundle bundle) {
                // Bundle.getLong and getInt return 0 when the key is missing, so an absent type
                // falls through both checks and nothing is loaded.
                long groupId = bundle.getLong("key_chatac_contact_id");
                int groupType = bundle.getInt("key_chatac_grouptype");
                // Both group types get the vote banner on every show. The tag check inside the
                // response handler keeps it from being added twice.
                if (11 == groupType || 10 == groupType) {
                    String ext = bundle.getString("key_chatac_group_extension");
                    String groupTitle = bundle.getString("key_chatac_group_name");
                    String ringId = "";
                    // The extension is a JSON string. ringId stays "" when it is empty, but
                    // becomes null if the JSON lacks a "ringId" key.
                    if (!TextUtils.isEmpty(ext)) {
                        ringId = JSON.parseObject(ext).getString("ringId");
                    }
                    loadVoteBanner(groupId, activity, container, groupType, ringId, groupTitle);
                }
            }

            @Override
            public void onContainerCreate(Activity activity, ViewGroup container, Bundle bundle) {
                int groupType = bundle.getInt("key_chatac_grouptype");
                long groupId = bundle.getLong("key_chatac_contact_id");
                String ext = bundle.getString("key_chatac_group_extension");
                // Type 11 gets the tool strip from the server. Type 10 gets the vote icon with an
                // empty ringId, because its extension is never parsed.
                if (11 == groupType) {
                    String ringId = "";
                    if (!TextUtils.isEmpty(ext)) {
                        ringId = JSON.parseObject(ext).getString("ringId");
                    }
                    loadGroupTools(groupId, ringId,activity, container);
                } else if (10 == groupType) {
                    showVoteFloatView(activity, container, bundle, "", groupType);
                }
                LogUtil.getLogger().d("onBindInputTopView");
            }
        });
    }


    /***
     * 设置ChatTitleListener监听
     */
    private void setChatTitleListener() {
        IMChatConfig.setChatTitleListener(new IMChatConfig.ChatTitleListener() {
            @Override
            public void onTitleViewCreate(Activity activity, ViewGroup container, Bundle bundle) {
                // Only type 0, where the participant id is looked up as a contact, is decorated.
                // Group chats get no shop icon.
                int groupType = bundle.getInt("key_chat_type", 0);
                if (groupType == 0) {
                    IMChatContact contact = (IMChatContact) IMContactManager.getContact(bundle.getLong("key_participant_id"), 0);
                    if (contact != null && isShopContact(contact)) {
                        addShopIcon(activity, container);
                        // The tip is shown while the stored flag is true, and the default is true.
                        // This code reads the flag but never writes it.
                        boolean isShown = FileUtil.loadBoolean(AppUtil.getAppContext(), "SP_KEY_SHOW_SHOP_TIP", true);
                        // The popup is anchored on the title container's grandparent, so the tip
                        // is skipped when the container is not yet two levels deep in a ViewGroup.
                        if (isShown && container.getParent() != null && container.getParent().getParent() instanceof ViewGroup) {
                            final ViewGroup rootView = (ViewGroup) container.getParent().getParent();
                            final ShopTipPopup contactTip = ShopTipPopup.create(activity).setAnchor(rootView).build();
                            // Posting to the container's queue delays showing the popup until
                            // after this setup callback returns.
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activity != null) {
                                        // The last offset is -2dp converted to pixels through the
                                        // application context.
                                        contactTip.show(rootView, 2, 0, 0, -AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 2.0F));
                                    }
                                }
                            });
                        }
                    }

                }
            }

            @Override
            public void onTitleInit(Activity activity, Bundle bundle) {
                int groupType = bundle.getInt("key_chat_type", 0);
                if (groupType == 0) {
                    IMChatContact contact = (IMChatContact) IMContactManager.getContact(bundle.getLong("key_participant_id"), 0);
                    if (contact != null && isShopContact(contact)) {
                        // A click on the title for a shop contact routes to that shop and logs the
                        // click. Non-shop contacts and group chats do nothing here.
                        openShop(activity, contact.mSid);
                    }
                }
            }


            // A shop contact needs a non-empty id other than "0" and a non-empty shop name. For
            // example, mSid "0" with a name set returns false.
            private boolean isShopContact(IMChatContact imChatContact) {
                if (!TextUtils.isEmpty(imChatContact.mSid)
                        && !"0".equals(imChatContact.mSid)
                        && !TextUtils.isEmpty(imChatContact.mShopName)) {  //以店铺id来判断
                    return true;
                }
                return false;
            }


            private void addShopIcon(Activity activity, ViewGroup container) {
                ImageView shopIcon = new ImageView(activity);
                shopIcon.setImageResource(R.drawable.wdb_im_detail_goshop);
                container.addView(shopIcon);
                // Size and margin are applied only when the container gave the icon RelativeLayout
                // params. Otherwise the icon keeps the default params that addView assigned.
                if (shopIcon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shopIcon.getLayoutParams();
                    params.setMarginEnd(AppUtil.DensityUtil.dip2px(activity, 4.0F));
                    params.width = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 17.0F);
                    params.height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 17.0F);
                    shopIcon.setLayoutParams(params);
                }
            }

            // The route and the tracking event use different key names, "shop_id" and "shopId",
            // for the same value.
            private void openShop(Activity activity, String shop_id) {
                Map<String, String> shopMap = new HashMap<>();
                shopMap.put("shop_id", shop_id);
                WDBRoute.shopDetail(activity, shopMap);
                Map<String, String> params = new HashMap<>(1);
                params.put("shopId", shop_id);
                WDUT.commitClickEvent("msg_detail_shop", params);
            }

        });
    }

    /***
     * 群类型10的顶部视图
     */
    private class GroupTopMessageListener implements IMChatConfig.ChatTopEventListener {
        @Override
        public void onSetup(IMActivity activity, ViewGroup root, ViewGroup container, Bundle bundle) {
            LogUtil.getLogger().d("IChatTopEventListener onSetup-");
            // When a new-member notify channel is present, setup is skipped, and groupTopView
            // keeps its previous value, which may be null.
            String channel = bundle.getString("key_chatac_group_new_member_notify");
            if (!TextUtils.isEmpty(channel)) {
                return;
            }
            groupTopView = new GroupNoticeView(activity, root, container, bundle);
        }

        @Override
        public void onRefresh(Bundle bundle) {
            LogUtil.getLogger().d("IChatTopEventListener onRefresh-");
            if (groupTopView != null) {
                groupTopView.refreshFromBundle(bundle);
            }
        }

        @Override
        public void onHide() {
            LogUtil.getLogger().d("IChatTopEventListener onHide-");
            if (groupTopView != null) {
                groupTopView.onPause();
            }
        }

        @Override
        public void onShow() {
            LogUtil.getLogger().d("IChatTopEventListener onShow-");
            if (groupTopView != null) {
                groupTopView.onResume();
            }
        }

        @Override
        public void onFinish() {
            // Nulling the reference after destroy turns later refresh, show and hide calls into
            // no-ops.
            if (groupTopView != null) {
                groupTopView.onDestroy();
                groupTopView = null;
            }
        }
    }

    /***
     * 群类型11的顶部视图
     */
    private class FendsTopMessageListener implements IMChatConfig.ChatTopEventListener {
        @Override
        public void onSetup(IMActivity activity, ViewGroup root, ViewGroup container, Bundle bundle) {
            // Unlike the type-10 listener, setup is unconditional and always replaces the held
            // banner.
            voteFloatView = new GroupNoticeBanner(activity, root, container, bundle);
        }

        @Override
        public void onRefresh(Bundle bundle) {
            LogUtil.getLogger().d("IChatTopEventListener onRefresh-");
            if (voteFloatView != null) {
                voteFloatView.updateFromBundle(bundle);
            }
        }

        @Override
        public void onHide() {
            if (voteFloatView != null)
                voteFloatView.hide();
        }

        @Override
        public void onShow() {
            if (voteFloatView != null)
                voteFloatView.show();
        }

        @Override
        public void onFinish() {
            if (voteFloatView != null) {
                voteFloatView.detach();
                voteFloatView = null;
            }
        }
    }


    /**
     * Requests the first page of at most four tool resources for the group and its ring. Failures
     * are ignored, so no strip appears and an existing one is left as is.
     */
    private void loadGroupTools(long groupId, String ringId, Activity activity, ViewGroup container) {
        ResConfigReq req = new ResConfigReq();
        req.groupId = groupId;
        req.circleId = ringId;
        req.page = 1;
        req.limit = 4;
        ThorManager.getInstance().getService(AresService.class).resConfig(req, new ThorCallback<ResConfigRes>(){
            @Override
            public void onSuccess(ThorStatus thorStatus, ResConfigRes resConfigRes) {
                handleResConfig(thorStatus, resConfigRes);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void handleResConfig(ThorStatus thorStatus, ResConfigRes resConfigRes){
                // A null or empty layer list leaves the container unchanged. Every bean is kept,
                // and only the circle entry gets a title.
                if (resConfigRes != null && resConfigRes.layerList != null && resConfigRes.layerList.size() > 0) {
                    List<ResConfigRes.LayerListBean> list = new ArrayList<>();
                    for (int i = 0; i < resConfigRes.layerList.size(); i ++) {
                        ResConfigRes.LayerListBean bean = resConfigRes.layerList.get(i);
                        String desc = bean.resDesc;
                        // Worked titles: a new-post count of 0 keeps "圈子", 35 gives "35新帖", and
                        // 150 gives "99+新帖".
                        if ("圈子".equals(desc)) {
                            String title = "圈子";
                            if (resConfigRes.circleNewPostCount != 0) {
                                if (resConfigRes.circleNewPostCount > 100) {
                                    title = "99+新帖";
                                } else {
                                    title = resConfigRes.circleNewPostCount + "新帖";
                                }
                            }
                            bean.qzTitle = title;
                        }
                        list.add(bean);
                    }
                    showGroupTools(activity, container, list);
                }
            }
        });
    }

    /**
     * Kept so a later response can swap data into the strip already on screen. It is assigned only
     * in showGroupTools.
     */
    FloatViewAdapter toolAdapter;

    private void showGroupTools(Activity activity, ViewGroup container, List<ResConfigRes.LayerListBean> dataList) {
        if (activity == null) {
            return;
        }
        // If a strip already exists, its data is replaced only when the new list differs element
        // by element (List.equals), and no second RecyclerView is built.
        if (hasChildWithTag(container, FLOAT_VIEW_TAG)) {
            if (toolAdapter != null && !dataList.equals(toolAdapter.getData())) {
                toolAdapter.setNewData2(dataList);
            }
            return;
        }
        container.setBackgroundResource(R.color.wdb_im_chat_bg);
        RecyclerView toolsView = new RecyclerView(activity);
        toolsView.setTag(FLOAT_VIEW_TAG);
        toolsView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // For each bound item, exposure is logged with the item's URL and description. A
        // JSONException is only printed, and tracking still runs with whatever was put.
        toolAdapter = new FloatViewAdapter(new FloatViewAdapter.FloatItemListener() {
            @Override
            public void onLayerBound(ResConfigRes.LayerListBean bean) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", bean.resUrl);
                    jsonObject.put("toolName", bean.resDesc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackExposure(jsonObject, WDUT.getCurPage(), "groupTool");
            }
        });
        toolsView.addItemDecoration(new SpacingItemDecoration(activity, 12));
        toolsView.setAdapter(toolAdapter);
        toolAdapter.setNewData(dataList);
        // The strip is attached only to a LinearLayout. For other containers the adapter is still
        // created and stored, but no tagged child exists, so the next call builds again.
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the strip spans the
            // container.
            container.addView(toolsView, new LinearLayout.LayoutParams(-1, -2));

        }
    }

    /**
     * Issues a new activity-list request on every call. The view is added only from the success
     * callback, and failures are silent.
     */
    private void loadVoteBanner(long id, Activity activity, ViewGroup container, int groupType, String ringId, String title) {
        if (activity == null) {
            return;
        }
        ActivityListReq req = new ActivityListReq();
        req.groupId = id;
        ThorManager.getInstance().getService(AresService.class).activityList(req, new ThorCallback<List<ActivityBean>>(){
            @Override
            public void onSuccess(ThorStatus thorStatus, List<ActivityBean> beanList) {
                handleActivityList(thorStatus, beanList);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void handleActivityList(ThorStatus thorStatus, List<ActivityBean> beanList) {
                if (beanList != null && beanList.size() > 0) {
                    // The tag is checked when the response arrives, so a banner added by an
                    // earlier response is kept and this response is dropped.
                    if (hasChildWithTag(container, VOTE_TOP_TAG)) {
                        return;
                    }
                    //增加跳转到更多投票页面的banner
                    ActivityBean bean = new ActivityBean();
                    // The synthetic "more" entry links to the configured vote prefix with the
                    // group id appended. A prefix P and id 42 give "P42". An empty config leaves
                    // its URL unset.
                    bean.type = 2;
                    String url = ConfigCenter.getInstance().getConfigSync(activity, "imGroupVoteUrl", String.class);
                    if (!TextUtils.isEmpty(url)) {
                        bean.activityUrl = new StringBuffer(url).append(id).toString();
                    }
                    bean.isMore = true;
                    // With six or more activities, the first four plus the "more" entry are shown.
                    // Seven items give five cells, while five items are shown as is with no "more"
                    // entry.
                    if (beanList.size() >= 6) {
                        beanList = beanList.subList(0, 4);
                        beanList.add(bean);
                    }


                    // Inflated without a parent. The RelativeLayout params passed to addView below
                    // fix it at full width and wrapped height.
                    View voteActivityView = LayoutInflater.from(activity).inflate(R.layout.wdb_im_group_chat_top_vote_activity, null);
                    voteActivityView.setTag(VOTE_TOP_TAG);
                    RecyclerView recyclerView = voteActivityView.findViewById(R.id.activity_list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    final VoteActivityAdapter adapter = new VoteActivityAdapter(new VoteActivityAdapter.OnVoteItemListener() {
                        @Override
                        public void onVoteItemBound(ActivityBean activityBean) {
                            HashMap<String, String> map = new HashMap<>(5);
                            map.put("groupType", groupType + "");
                            map.put("groupName", title);
                            map.put("groupId", id + "");
                            map.put("circleId", ringId);
                            map.put("url", activityBean.activityUrl);
                            WDUT.trackExposure(map, "im_chat_detail", "banner");
                        }
                    });
                    adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The bean is read from the adapter's current data by position. The
                            // "more" entry logs only its event name, other items log the group
                            // context, and both then navigate to the item's URL.
                            ActivityBean bean = (ActivityBean) adapter.getData().get(position);
                            if (bean.isMore) {
                                WDUT.trackClickEvent("more_banner");
                            } else {
                                com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
                                try {
                                    params.put("groupType", groupType);
                                    params.put("groupName", title);
                                    params.put("groupId", id);
                                    params.put("circleId", ringId);
                                    params.put("url", bean.activityUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                WDUT.trackClickEvent("banner", params);

                            }
                            Nav.from(activity).toUri(bean.activityUrl);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                    adapter.setNewData(beanList);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                    container.addView(voteActivityView, params);
                }
            }
        });

    }


    /**
     * Returns without adding anything when the activity is null, an icon with this tag already
     * exists, or the vote URL config is empty. In that last case the container may already have
     * been switched to horizontal.
     */
    public void showVoteFloatView(Activity activity, ViewGroup container, Bundle bundle, String ringId, int groupType) {
        if (activity == null) {
            return;
        }
        if (hasChildWithTag(container, VOTE_FLOAT_VIEW_TAG)) {
            return;
        }

        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
        }
        final long id = bundle.getLong("key_chatac_contact_id");
        final String title = bundle.getString("key_chatac_group_name");
        View floatView = LayoutInflater.from(activity).inflate(R.layout.wdb_im_group_chat_vote_float_view, null);
        floatView.setTag(VOTE_FLOAT_VIEW_TAG);
        if (floatView.getParent() != null) {
            return;
        }
        String url = ConfigCenter.getInstance().getConfigSync(activity, "imGroupVoteUrl", String.class);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The vote URI is the configured prefix followed by the group id, built the same way as
        // the banner's "more" link.
        final String voteUri = new StringBuffer(url).append(id).toString();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 10dp left, 8dp top and 8dp bottom, converted to pixels, with none on the
        // right.
        layoutParams.setMargins(AppUtil.DensityUtil.dip2px(activity, 10.0F), AppUtil.DensityUtil.dip2px(activity, 8.0F), 0, AppUtil.DensityUtil.dip2px(activity, 8.0F));
        container.addView(floatView, layoutParams);
        container.setBackgroundResource(R.color.wdb_im_chat_bg);
        // The click handler logs the group context, including the URI, before navigating. The
        // empty check cannot fail here, because an empty prefix already returned above.
        floatView.findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>(5);
                params.put("groupType", groupType);
                params.put("groupName", title);
                params.put("groupId", id);
                params.put("circleId", ringId);
                params.put("uri", voteUri);
                WDUT.trackClickEvent("vote_icon", params);
                if (!TextUtils.isEmpty(voteUri))
                    Nav.from(activity).toUri(voteUri);
            }
        });
        // Exposure is logged once each time the icon is actually added. The tag check above keeps
        // this to once per container.
        HashMap<String, String> map = new HashMap<>();
        map.put("groupType", groupType + "");
        map.put("groupName", title);
        map.put("groupId", id + "");
        map.put("circleId", ringId);
        WDUT.trackExposure(map, "im_chat_detail", "vote_icon");
    }

    /**
     * 递归查找是否存在带有指定tag的子View
     */
    private Boolean hasChildWithTag(View container, String tag) {
        // Depth-first search over descendants, not including the container itself. A non-ViewGroup
        // argument yields false.
        Boolean result = false;
        if (container instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) container;
            View child;
            for (int i = 0; i < group.getChildCount(); i++) {
                child = group.getChildAt(i);
                if (child.getTag() != null && String.valueOf(child.getTag()).equals(tag)) {
                    return true;
                }
                // Once result is true, the short-circuit skips searching deeper, but the loop
                // still visits the remaining siblings.
                result = result || hasChildWithTag(child, tag);
            }
        }
        return result;
    }


}
