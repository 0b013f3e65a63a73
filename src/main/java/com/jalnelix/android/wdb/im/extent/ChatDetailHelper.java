/*
 * Builds the chat screen's toolbar buttons and the floating banners shown above a one-to-one chat,
 * as a callback plugged into IMChatConfig. For chat type 0, onCreateMenu asks AresService whether
 * the contact's buyer is followed. In that reply it adds a follow button (only when not followed)
 * and a More button, whose pop menu opens history, toggles blocking or opens the report page. For
 * chat type 1 with group type 5 it adds a shop button instead. onViewCreated first tries the
 * returning-user notice and, only when that is not shown, the discount float, chained through
 * ResultCallback; the instance keeps the in-flight follow flag, the report URL and the
 * closed-float contact ids across calls.
 */
package com.jalnelix.android.wdb.im.extent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.collect.CommonCollectBtn;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.ContactInfoService;
import com.jalnelix.android.wdb.im.thor.model.DiscountInfoResponse;
import com.fenvolin.qualator.buyer.model.box.IMBackUserResponse;
import com.jalnelix.android.wdb.im.thor.model.IsFollowedReq;
import com.jalnelix.android.wdb.im.thor.model.IsFollowedRes;
import com.jalnelix.android.wdb.route.WDBRoute;
import melrelor.chatutil.RecommendReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.json.JSONObject;

/**
 * 聊天详情头部
 * 更多菜单 关注 店铺
 * 浮层等一系列展示
 */
public class ChatDetailHelper implements IMChatConfig.ChatToolbarMenuCallback {
    /**
     * Contact ids whose discount float the user closed on this helper instance; showDiscountFloat
     * skips the request for them. Held in memory only, so a new instance starts with an empty
     * list.
     */
    private List<Long> closedFloatIds = new ArrayList<>();
    /**
     * Set while the follow query is in flight and cleared in both its success and failure paths; a
     * second onCreateMenu in that window returns without adding any item.
     */
    boolean isFollowRequesting = false;
    /**
     * Last follow state received; written only in the follow reply.
     */
    boolean isFollowed = false;
    /**
     * Default report page; onCreateMenu overwrites it with the configured URL when one exists, and
     * the report entry appends &userId= and the buyer id.
     */
    private String reportUrl = "https://h5.shop.example/m/report-center/index.html#/?businessId=17";

    // IM会话title菜单
    @Override
    public void onCreateMenu(
            Context context,
            Menu menu,
            Bundle bundle
    ) {

        // Re-read on each menu creation so a configured report URL replaces the default; a null
        // result keeps whatever value the field already holds.
        String buyerReportUrl = getBuyerReportUrl();
        if (buyerReportUrl != null) {
            reportUrl = buyerReportUrl;
        }

        // A missing key reads as 0, so such a bundle takes the one-to-one branch.
        int chatType = bundle.getInt("key_chatac_chattype", 0);

        if (0 == chatType) {
            final boolean disturb = bundle.getBoolean("key_chatac_disturb");
            final long contactId = bundle.getLong("key_chatac_contact_id");


            // Looked up by id with second argument 0; a null contact skips the follow query and
            // only More is added.
            IMChatContact contact
                    = (IMChatContact) IMContactManager.getContact(contactId, 0);

            String shopId = null;
            if (null != contact && isContactValid(contact)) {
                shopId = contact.mSid;
            }

            if (null != contact) {
                LogUtil.getLogger().d("customizedMenu:--" + contact.mBuyerId);

                if (isFollowRequesting) {
                    return;
                }
                isFollowRequesting = true;

                IsFollowedReq req = new IsFollowedReq();
                req.userId = contact.mBuyerId;
                AresService aresService = ThorManager.getInstance().getService(AresService.class);
                // Items are added in the asynchronous reply, so they appear after the menu has
                // been created; each add method checks findItem first, so repeated replies never
                // duplicate a button.
                aresService.isFollowed(req, new ThorCallback<IsFollowedRes>() {
                    @Override
                    public void onSuccess(ThorStatus status, IsFollowedRes data) {
                        handleFollowResponse(status, data);
                    }

                    @Override
                    public void onFailure(ThorException error) {
                        // A failed query still gives the More button but never the follow button.
                        addMoreMenuItem(disturb, contactId, menu, context);
                        isFollowRequesting = false;
                    }

                    public void handleFollowResponse (ThorStatus status, IsFollowedRes data){
                        // Followed buyers get only More; a null reply counts as not followed and
                        // also gets the follow button.
                        if (null != data && data.followed) {
                            isFollowed = true;
                            addMoreMenuItem(disturb, contactId, menu, context);
                        } else {
                            isFollowed = false;
                            // Care is added with order 9 and More with order 10, so care sorts
                            // before More in the toolbar.
                            addCareMenuItem(contact.mSid, contact.mBuyerId, menu);
                            addMoreMenuItem(disturb, contactId, menu, context);
                        }
                        isFollowRequesting = false;
                    }
                });
            } else {
                addMoreMenuItem(disturb, contactId, menu, context);
            }

        }else if(chatType==1){

            // Only group type 5 with a non-empty owner shop gets the shop button; other group
            // chats get no items from here.
            int groupType=bundle.getInt("key_chatac_grouptype",0);
            final String groupOwnerShop=bundle.getString("key_chatac_groupowiner_shop");
            if(groupType==5&&!TextUtils.isEmpty(groupOwnerShop)){
                addShopMenuItem(groupOwnerShop,menu,context);

            }
        }
    }


    /**
     * Adds an always-visible shop button whose click opens the shop detail route with shop_id and
     * records a click event carrying the same shop id.
     */
    private void addShopMenuItem(
            final String shopId,
            Menu menu,
            final Context context
    ) {
        // The findItem guard keeps the add idempotent when onCreateMenu runs again on the same
        // menu.
        if (null != menu.findItem(R.id.wdb_im_menu_item_goshop)) {
            return;
        }

        // setActionView supplies a custom layout, so taps reach the listener set on that view
        // rather than onMenuItemSelected.
        MenuItem shopItem = menu.add(
                Menu.NONE,
                R.id.wdb_im_menu_item_goshop,
                10,
                "店铺"
        ).setActionView(R.layout.wdb_im_overflow_shop);

        shopItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        View menuView = shopItem.getActionView();
        menuView.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> argMap = new HashMap<>();
                argMap.put("shop_id", shopId);
                WDBRoute.shopDetail(context, argMap);

                Map<String, String> utParams = new HashMap<>(1);
                utParams.put("shopId", shopId);
                WDUT.commitClickEvent("msg_detail_shop", utParams);
            }
        });
    }


    /**
     * Adds the More button with order 10; its listener opens the pop menu with the disturb flag
     * and contact id captured here, so the block or unblock label follows the bundle value read
     * when the menu was created.
     */
    private void addMoreMenuItem(
            final boolean disturb,
            final long contactId,
            Menu menu,
            final Context context
    ) {
        if (null != menu.findItem(R.id.wdb_im_menu_item_more)) {
            return;
        }

        MenuItem moreItem = menu.add(
                Menu.NONE,
                R.id.wdb_im_menu_item_more,
                10,
                "更多"
        ).setActionView(R.layout.wdb_im_overflow_more);

        moreItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        View menuView = moreItem.getActionView();
        menuView.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopMenu(v, disturb, contactId, context);
            }
        });
    }


    /**
     * Adds the follow button at order 9 and hands the shop id and user id to CommonCollectBtn.
     * onUiCallback sets both the button and its icon selected state to status, and
     * onServerCallback shows a success toast whose text depends on status.
     */
    private void addCareMenuItem(
            String shopId,
            String userId,
            Menu menu
    ) {
        if (null != menu.findItem(R.id.wdb_im_menu_item_care)) {
            return;
        }

        MenuItem careItem = menu.add(
                Menu.NONE,
                R.id.wdb_im_menu_item_care,
                9,
                "关注"
        ).setActionView(R.layout.wdb_im_overflow_care);

        careItem.setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        View careView = careItem.getActionView();
        final CommonCollectBtn collectBtn =
                (CommonCollectBtn) careView.findViewById(R.id.collect_btn);
        final ImageView collectText =
                (ImageView) careView.findViewById(R.id.collect_txt);

        collectBtn.setShopId(shopId);
        collectBtn.setUserId(userId);
        collectBtn.setCollectStatusListener(new CommonCollectBtn.CollectStatusListener() {
            @Override
            public void onUiCallback(String collectId, boolean status) {
                collectBtn.setSelected(status);
                collectText.setSelected(status);
            }

            @Override
            public void onServerCallback(String collectId, boolean status) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(),
                        status ? "关注成功" : "取消关注成功");
            }
        });
    }


    /**
     * Builds three entries in fixed positions: 0 history, 1 block or unblock depending on disturb,
     * 2 report. The click handler recognises history by its drawable and the other two by position
     * via indexOf, so reordering or inserting an entry changes which action runs.
     */
    private void showMorePopMenu(
            View v,
            final boolean disturb,
            final long contactId,
            final Context context
    ) {
        final ArrayList<WDBPopMenuHelper.WDBMenu> menus
                = new ArrayList<>(2);
        menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_history,
                "聊天记录"));

        if (disturb) {
            menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_un_shield,
                    "取消屏蔽对方"));
        } else {
            menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_shield,
                    "屏蔽对方消息"));
        }

        menus.add(new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_im_report,
                "举报"));

        WDBPopMenuHelper.showExtraPopMenu(context, v, menus,
                new WDBPopMenuHelper.OnWDBMenuClickListener() {
                    @Override
                    public void onMenuClick(WDBPopMenuHelper.WDBMenu wdbMenu) {
                        if (wdbMenu.imageSource == R.drawable.wdb_im_history) {
                            Map<String, String> argMap = new HashMap<>();
                            argMap.put("key_to_userid", String.valueOf(contactId));
                            WDBRoute.imChatHistory(context, argMap);
                            WDUT.commitClickEvent("msg_detail_menu_his");
                        } else {
                            // Index 1 is the block toggle: with disturb true the dialog removes
                            // the block, otherwise it adds one. The reported event type is 1 for
                            // unblock and 0 for block.
                            if (menus.indexOf(wdbMenu) == 1) {


                                if (disturb) {
                                    CommonDialog.newInstance()
                                            .setBodyText("取消后，对方就可以给你发消息了")
                                            .setTitleText("确定取消屏蔽吗？")
                                            .setLeftButtonText("取消")
                                            .setCommonButtonText("确定")
                                            .setCommonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Runs only from the confirm button's listener; null
                                                    // is passed as the second argument.
                                                    IMChatManager.getInstance().deleteBlock(contactId, null);

                                                    HashMap<String, String> params = new HashMap<>(1);
                                                    params.put("type", "1");
                                                    WDUT.commitClickEvent("msg_detail_menu_screen", params);
                                                }
                                            })
                                            .showDialog(context);

                                } else {
                                    CommonDialog.newInstance()
                                            .setBodyText("屏蔽后，你将不再收到对方的消息")
                                            .setTitleText("确定屏蔽对方吗？")
                                            .setLeftButtonText("取消")
                                            .setCommonButtonText("确定")
                                            .setCommonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    IMChatManager.getInstance().addBlock(contactId, null);

                                                    HashMap<String, String> params = new HashMap<>(1);
                                                    params.put("type", "0");
                                                    WDUT.commitClickEvent("msg_detail_menu_screen", params);
                                                }
                                            })
                                            .showDialog(context);
                                }
                            }else if (menus.indexOf(wdbMenu) == 2) {
                                LogUtil.getLogger().w("举报它");

                                // Reporting needs the buyer id, so the contact is fetched again by
                                // id; when it is null, nothing opens.
                                IMChatContact contact
                                        = (IMChatContact) IMContactManager.getContact(contactId, 0);
                                if (contact != null) {
                                    Nav.from(context).toUri(reportUrl+"&userId="+contact.mBuyerId);
                                }
                            }
                        }
                    }
                }, 175);
    }

    /**
     * Only chat type 0 gets banners. A valid shop contact first gets the returning-user notice,
     * and the discount float is requested only when that notice reports false, so at most one of
     * the two is added per call. A missing or invalid contact gets neither.
     */
    @Override
    public void onViewCreated(
            final Activity activity,
            final ViewGroup container,
            Bundle bundle
    ) {
        // Unlike onCreateMenu no default is passed here, but getInt still yields 0 for a missing
        // key.
        int chatType = bundle.getInt("key_chatac_chattype");
        final long contactId = bundle.getLong("key_chatac_contact_id");
        if (0 != chatType) {
            return;
        }

        IMChatContact contact
                = (IMChatContact) IMContactManager.getContact(contactId, 0);

        if (null != contact && isContactValid(contact)) {
            showBackUserNotice(contact.mSid, container, activity, new ResultCallback() {
                @Override
                public void onResult2(boolean isShowed) {
                    if (!isShowed) {
                        // Passes a null callback because nothing chains after the discount float.
                        showDiscountFloat(contactId, activity, null);
                    }
                }
            });
        }
    }


    /**
     * Shows the discount banner for this conversation unless it was closed earlier on this
     * instance. It reports true to callback only after the view is added, and false for a closed
     * id, a failed request or an unusable reply.
     */
    private void showDiscountFloat(
            final long contactId,
            final Activity activity,
            final ResultCallback callback
    ) {

        if (closedFloatIds.contains(contactId)) {
            if (null != callback) {
                callback.onResult2(false);
            }
            return;
        }

        ContactInfoService contactInfoService
                = ThorManager.getInstance().getService(ContactInfoService.class);

        ThorCallback<DiscountInfoResponse> callback1
                = new ThorCallback<DiscountInfoResponse>() {
            @Override
            public void onSuccess(ThorStatus status, DiscountInfoResponse data) {
                handleDiscountResponse(status, data);
            }

            @Override
            public void onFailure(ThorException error) {
                LogUtil.getLogger().w(error.getDescription());
                if (null != callback) {
                    callback.onResult2(false);
                }
            }

            public void handleDiscountResponse (ThorStatus status, final DiscountInfoResponse data){
                // The float needs needShowFloat, non-empty copywriting and jumpUrl, and a non-null
                // activity; if any is missing it reports false.
                if (null != data
                        && data.needShowFloat
                        && !TextUtils.isEmpty(data.copywriting)
                        && !TextUtils.isEmpty(data.jumpUrl)
                        && null != activity) {

                    // Prefers the IM content area and falls back to the window content view when
                    // the layout lacks it.
                    ViewGroup container
                            = (ViewGroup) activity.findViewById(R.id.im_base_content);
                    if (null == container) {
                        container = (ViewGroup) activity.findViewById(android.R.id.content);
                    }
                    final LinearLayout floatView
                            = (LinearLayout) activity.getLayoutInflater()
                            .inflate(R.layout.wdb_im_layout_chattop_view, container, false);

                    TextView tv = floatView.findViewById(R.id.wdb_im_layout_chattop_view_text);
                    SpannableString ss = new SpannableString(data.copywriting);
                    String denomination = data.denomination;

                    //设置高亮
                    if (!TextUtils.isEmpty(denomination)) {
                        // Colours the first occurrence of denomination; e.g. copywriting "Get 5
                        // off" with denomination "5" gives start 4 and end 5. If the text lacks
                        // it, indexOf returns -1 and no span is set.
                        int start = data.copywriting.indexOf(denomination);
                        if (start >= 0) {
                            ss.setSpan(
                                    new ForegroundColorSpan(activity.getResources().getColor(R.color.wdb_im_chattop_keyword)),
                                    start,
                                    start + denomination.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                    tv.setText(ss);

                    final Map<String, String> utData = new HashMap<>();
                    if (!TextUtils.isEmpty(data.shopId)) {
                        utData.put("shopId", data.shopId);
                    }
                    // Type 1 maps to redpacket and 2 to coupon; any other type omits discount_type
                    // from the tracking data.
                    if (data.type == 1) {
                        utData.put("discount_type", "redpacket");
                    } else if (data.type == 2) {
                        utData.put("discount_type", "coupon");
                    }

                    // 点击浮层文字
                    floatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IMUtils.processUrlInMsg(activity, data.jumpUrl);
                            RecommendReporter.reportClick("a68b3f.detail.discount_float.1", "im_chat_detail", utData);
                        }
                    });

                    // container is reassigned above, so it is not effectively final; this copy
                    // lets the anonymous close listener capture it.
                    ViewGroup tempViewGroup = container;
                    // 关闭按钮
                    floatView.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tempViewGroup.removeView(floatView);
                            // Recording the id stops the float from being requested again for this
                            // contact while this helper lives.
                            closedFloatIds.add(contactId);
                            RecommendReporter.reportClick("a68b3f.detail.discount_float.2", "im_chat_detail", utData);
                        }
                    });

                    // bringToFront keeps the float above siblings already in the same container.
                    container.addView(floatView);
                    floatView.bringToFront();
                    RecommendReporter.reportExpose("a68b3f.detail.discount_float.0", "im_chat_detail", utData);
                    if (null != callback) {
                        callback.onResult2(true);
                    }
                } else {
                    if (null != callback) {
                        callback.onResult2(false);
                    }
                }
            }
        };

        Map params = new HashMap();
        params.put("conversationUid", contactId);
        contactInfoService.getDiscountInfo(params, callback1);
    }


    /**
     * Shows the returning-user notice for the shop unless it was closed within the last 15 days,
     * asking AresService.getUserPermission for the shop; true goes to callback only after the view
     * is attached.
     */
    private void showBackUserNotice(
            final String shopId,
            final ViewGroup container,
            final Activity activity,
            final ResultCallback callback
    ) {

        if (isCloseTimeRecent(activity.getApplicationContext(),
                "chat_backuser_notice_last_close_time", 15)) {
            if (null != callback) {
                callback.onResult2(false);
            }
            return;
        }

        AresService aresService
                = ThorManager.getInstance().getService(AresService.class);

        ThorCallback<IMBackUserResponse> callback1
                = new ThorCallback<IMBackUserResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, IMBackUserResponse data) {
                        handleBackUserResponse(status, data);
                    }

                    @Override
                    public void onFailure(ThorException error) {
                        LogUtil.getLogger().w(error.getDescription());
                        if (null != callback) {
                            callback.onResult2(false);
                        }
                    }

                    public void handleBackUserResponse (ThorStatus status, IMBackUserResponse data) {
                        // The notice needs a non-null reply with canWriteSaying and an activity
                        // that is not finishing; otherwise it reports false.
                        if (null != data
                                && data.canWriteSaying
                                && !activity.isFinishing()) {

                            final RelativeLayout floatView
                                    = (RelativeLayout) activity
                                    .getLayoutInflater().inflate(R.layout.wdb_im_backuser_view, container, false);

                            floatView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WDUT.commitClickEvent("backtalk_toedit");
                                    Map<String, String> argMap = new HashMap<>();
                                    argMap.put("shopId", shopId);
                                    WDBRoute.backUserList(v.getContext(), argMap);
                                    // Tapping the body only hides the view and stores no close
                                    // time, so the notice can return the next time a chat opens.
                                    v.setVisibility(View.GONE);
                                }
                            });

                            // 关闭按钮
                            floatView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WDUT.commitClickEvent("backtalk_close");
                                    // The key holds one time for every shop and isCloseTimeRecent
                                    // reads it, so closing the notice in one chat hides it in all
                                    // chats for 15 days.
                                    FileUtil.saveLong(v.getContext(),
                                            "chat_backuser_notice_last_close_time", System.currentTimeMillis());
                                    container.removeView(floatView);
                                }
                            });

                            container.addView(floatView);
                            floatView.bringToFront();
                            if (null != callback) {
                                callback.onResult2(true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResult2(false);
                            }
                        }

                    }
                };

        Map params = new HashMap();
        params.put("shopId", shopId);
        aresService.getUserPermission(params, callback1);
    }


    /**
     * A shop contact needs a non-empty shop id other than "0" and a non-empty shop name; e.g. mSid
     * "0" returns false whatever the name.
     */
    private boolean isContactValid(IMChatContact contact) {
        return !TextUtils.isEmpty(contact.mSid)
                && !"0".equals(contact.mSid)
                && !TextUtils.isEmpty(contact.mShopName);
    }

    /**
     * True when the saved timestamp falls within the last days days. With days 15, a close 10 days
     * ago is after the cutoff of now minus 15 days, so true; one 20 days ago gives false. A stored
     * 0 is read as never closed.
     */
    private boolean isCloseTimeRecent(Context context, String fileKey, int days) {
        long lastClickTime = FileUtil.loadLong(context, fileKey);

        if (0 == lastClickTime) {
            return false;
        }

        DateTime now = DateTime.now();
        DateTime dateTime = now.minus(Period.days(days));
        // isBefore(long) takes epoch milliseconds, matching the System.currentTimeMillis value
        // saved on close.
        return dateTime.isBefore(lastClickTime);
    }

    /**
     * Returns false for every selection; the buttons added here handle their taps through their
     * own action views.
     */
    @Override
    public boolean onMenuItemSelected(Activity activity, Bundle bundle) {
        return false;
    }

    /**
     * Reports whether a banner was actually attached, letting onViewCreated chain the discount
     * float after the returning-user notice.
     */
    interface ResultCallback {
        // true 有浮层展示
        // false 浮层不展示
        void onResult2(boolean isShowed);
    }

    /**
     * Reads "buyerReportUrl" from the "jubao_new" config; null means the config or the value is
     * absent and the default report URL stays.
     */
    private String getBuyerReportUrl() {
        JSONObject configData = ConfigUtil.getConfig("jubao_new");
        // optString yields an empty string for a missing key, so the emptiness check covers both
        // absent and blank values.
        if (configData != null && !TextUtils.isEmpty(configData.optString("buyerReportUrl"))) {
            return configData.optString("buyerReportUrl");
        }
        return null;
    }
}
