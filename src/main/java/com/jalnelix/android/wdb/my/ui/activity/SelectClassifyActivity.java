/*
 * Shows a selection panel that puts one followed shop into a group, or into a new group built from
 * a recommended tag name. onCreate reads the shop id, the shop's current group id and the source
 * from intent extras, with route parameters filling any that are empty, then requests
 * recommendation chips, the optional promotion title and, for the "weex" source, the shop's tags.
 * onResume loads the user's groups into ShopGroupAdapter, with filterGroups dropping entries that
 * must not be offered. A tap on a group or chip calls moveShopClassify; on success the screen sets
 * RESULT_OK, sends REMOVE_CLASSIFY_SUCCESS_ACTION through LocalBroadcastManager and finishes.
 * hasOriginalClassify is shared state that decides which original group id is sent, which toast
 * wording is used and which group is filtered out.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.jalnelix.android.wdb.shop.response.ShopPromotionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.ShopRecommendTagResponse;
import com.fenvolin.qualator.buyer.request.ShopTagResp;
import com.fenvolin.qualator.buyer.request.ShopRecommendTagRequest;
import com.fenvolin.qualator.buyer.request.ShopTagReq;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.wdb.my.ui.adapter.ShopGroupAdapter;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectClassifyActivity extends DefaultActivity implements IForbidPage {

    /**
     * Local broadcast action sent after every successful move or add from this screen, carrying
     * shopId, groupName and, when known, groupId.
     */
    public static final String REMOVE_CLASSIFY_SUCCESS_ACTION = "remove_classify_success";

    private WdRecyclerView recyclerView;
    private View emptyView;

    private ShopGroupAdapter adapter;
    private PopupWindow popupWindow;

    /**
     * shopId is the shop being grouped; originalClassifyId is its current group, where empty or
     * "0" means it has none.
     */
    private String shopId, originalClassifyId;
    // sourceName代表是哪个业务过来的
    private String sourceName;
    private WDLoadingLayout loadingLayout;

    private TextView tipView;

    private View contentLayout;

    /**
     * True only once originalClassifyId is known to be non-empty and not "0"; filterGroups relies
     * on this to call equals on it without a null check.
     */
    private boolean hasOriginalClassify = false;
    private View emptyNotice;

    /**
     * First tag from getShopTags, set asynchronously; stays null until that response arrives or
     * when the list is empty.
     */
    private ShopTagResp.ShopTag shopTag;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Zero transition before super.onCreate removes the platform enter animation; the content
        // slides up through the animation posted in setupListeners.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_activity_select_classify);
        shopId = getIntent().getStringExtra("shopId");
        originalClassifyId = getIntent().getStringExtra("originalClassifyId");
        sourceName = getIntent().getStringExtra("sourceName");
        // Intent extras win; route parameters only fill values that are still empty after the
        // extras are read.
        if (mParams != null && mParams.size() > 0) {
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("shopId");
            }
            if (TextUtils.isEmpty(originalClassifyId)) {
                originalClassifyId = mParams.get("originalClassifyId");
            }
            if (TextUtils.isEmpty(sourceName)) {
                sourceName = mParams.get("sourceName");
            }
        }
        HashMap<String, String> arg = new HashMap<>();
        // String concatenation turns a null shopId into the text "null" for the event argument
        // instead of putting null into the map.
        arg.put("shopId", shopId + "");
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("popup_group").setArgs(arg).setEventId(7001));

        initViews();

        // A supplied title replaces the tip text, and in that case hasOriginalClassify is not set
        // here, so group clicks send "0" as the original group and filterGroups drops group "0"
        // rather than the current one.
        String tips = mParams.get("title");
        if (!TextUtils.isEmpty(tips)) {
            tipView.setText(tips);
        } else if (!TextUtils.isEmpty(originalClassifyId) && !"0".equals(originalClassifyId)) {
            hasOriginalClassify = true;
            tipView.setText("请选择店集");
        }

        loadShopTags();

        // Either the promotion request decides the title later, or the normal title is shown at
        // once.
        if (shouldShowCoupon()) {
            loadPromotion();
        } else {
            showNormalTitle();
        }

        setupListeners();

    }

    private void showNormalTitle() {
        findViewById(R.id.title_spec_cstl).setVisibility(View.GONE);
        findViewById(R.id.title_normal_ll).setVisibility(View.VISIBLE);
    }


    /**
     * True only when the route has showCoupon equal to "1" and a shop id is present; a missing
     * key, any other value or an empty shop id each return false.
     */
    private boolean shouldShowCoupon() {
        if (!mParams.containsKey("showCoupon")) {
            return false;
        }
        String show = (String) mParams.get("showCoupon");
        if (!"1".equals(show)) {
            // 未打开
            return false;
        }
        if (TextUtils.isEmpty(shopId)) {
            return false;
        }
        return true;
    }

    /**
     * Only the map param reaches shopPromotion; a failure falls back to the normal title, and a
     * success with a null result leaves the title views as the layout set them.
     */
    private void loadPromotion() {
        ShopTagReq request = new ShopTagReq();
        request.setShopId(shopId);
        HashMap<String, Object> param = new HashMap<>(1);
        param.put("shopId", shopId);
        ThorManager.getInstance().getService(AresService.class)
                .shopPromotion(param, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus perfStatus, Object result) {
                        handlePromotion(perfStatus, (ShopPromotionResponse) result);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException ex) {
                        showNormalTitle();
                    }

                    public void handlePromotion(ThorStatus perfStatus, ShopPromotionResponse result) {
                        if (result != null) {
                            showSpecTitle(result.showContent);
                        }
                    }
                });
    }

    /**
     * Swaps the normal title for the special one and fills its subtitle with the promotion text
     * from the response.
     */
    private void showSpecTitle(String content) {
        findViewById(R.id.title_spec_cstl).setVisibility(View.VISIBLE);
        findViewById(R.id.title_normal_ll).setVisibility(View.GONE);

        TextView sub = findViewById(R.id.sub_title_txt);
        sub.setText(content);
    }

    private void initViews() {
        this.emptyView = findViewById(R.id.empty_view);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.tipView = findViewById(R.id.tv_tip);
        this.contentLayout = findViewById(R.id.layout_content);
        this.emptyNotice = findViewById(R.id.empty_notice);
    }

    /**
     * The adapter must exist before the group list arrives from onResume, and recommendation
     * headers are added later when their response comes back.
     */
    private void setupListeners() {
        adapter = new ShopGroupAdapter();
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is turned off, so the list is only filled by loadFollowShops.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.removeDefaultItemDecoration();

        loadRecommendTags();

        // Tapping the empty view closes the panel, first broadcasting the shop tag if loadShopTags
        // has already stored one.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTagDialogBroadcast();
                finish();
            }
        });

        adapter.setListener(new ShopGroupAdapter.ShopGroupClickListener() {
            @Override
            public void onClick(final ShopGroup group, int position) {

                // Entries without a group id cannot be sent to the server, so the tap is ignored.
                if (group == null || TextUtils.isEmpty(group.getGroupId())) {
                    return;
                }

                Map<String, String> param = new HashMap<>();
                param.put("groupId", group.getGroupId());
                param.put("shopId", SelectClassifyActivity.this.shopId);
                WDUT.commitClickEvent("sugcate_usergroup", param);

                UpdateShopToClassifyRequest updateShopToClassifyRequest = new UpdateShopToClassifyRequest();
                updateShopToClassifyRequest.shopId = String.valueOf(shopId);
                updateShopToClassifyRequest.groupId = group.getGroupId();
                // Default "0" means no previous group; with hasOriginalClassify the current id is
                // sent, e.g. originalClassifyId "12" gives originalGroupId "12".
                updateShopToClassifyRequest.originalGroupId = "0";
                if (hasOriginalClassify) {
                    updateShopToClassifyRequest.originalGroupId = TextUtils.isEmpty(originalClassifyId) ? "0" : originalClassifyId;
                }

                final String groupName = group.getGroupName();
                final String groupId = group.getGroupId();
                ThorManager.getInstance().getService(AresService.class)
                        .moveShopClassify(updateShopToClassifyRequest, new ThorCallback() {
                            @Override
                            public void onSuccess(ThorStatus perfStatus, Object result) {
                                handleMove(perfStatus, (MoveClassifyResponse) result);
                            }

                            @Override
                            public void onFailure(ThorException ex) {
                                if (ex != null && !TextUtils.isEmpty(ex.getDescription())) {
                                    ToastManager.appDefaultToast(getApplicationContext(), ex.getDescription());
                                    return;
                                }
                                ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                            }

                            public void handleMove(ThorStatus perfStatus, MoveClassifyResponse result) {
                                // A response with success false shows nothing and leaves the panel
                                // open.
                                if (result != null && result.success) {

                                        ToastManager.appDefaultToast(AppUtil.getAppContext(),
                                                hasOriginalClassify ? "修改成功，可在“我的”中查看" : "添加成功，可在“我的”中查看");
                                    Intent data = new Intent();
                                    data.putExtra("shopId", shopId);
                                    // The result is set before finish so the caller receives
                                    // RESULT_OK with the shop id.
                                    setResult(Activity.RESULT_OK, data);

                                    Intent intent = new Intent();
                                    intent.putExtra("shopId", shopId);
                                    intent.putExtra("groupName", groupName);
                                    intent.putExtra("groupId", groupId);
                                    intent.setAction(REMOVE_CLASSIFY_SUCCESS_ACTION);
                                    LocalBroadcastManager.getInstance(SelectClassifyActivity.this).
                                            sendBroadcast(intent);
                                    finish();
                                }
                            }
                        });
            }
        });

        // Posted so it runs after layout, when getHeight returns the real height; the content
        // starts one height below its place and animates to translation 0 over 300 ms.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                int viewHeight = contentLayout.getHeight();
                contentLayout.setTranslationY(viewHeight);
                contentLayout.animate().translationYBy(viewHeight).translationY(0).setDuration(300).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group list is requested through the loading layout's callback; failure switches it
        // to retry, and handleGroups switches it to data.
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onLoading() {
                loadFollowShops();
            }
        });
    }

    /**
     * Builds the create-new-group header; tapping it routes to group creation with the same shop
     * and original group ids and closes this panel.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_my_layout_select_classify_item_header, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新建集合
                Map<String, String> param = new HashMap<>();
                param.put("shopId", shopId);
                WDUT.commitClickEvent("sugcate_new", param);
                WDBRoute.createClassify(v.getContext(), shopId, originalClassifyId);
                finish();
            }
        });
        return view;
    }

    /**
     * The chip row is inflated before the request but only added as a header when the response has
     * names.
     */
    private void loadRecommendTags() {
        final View recommendView = LayoutInflater.from(SelectClassifyActivity.this)
                .inflate(R.layout.wdb_my_layout_select_classify_item_recommend, null, false);
        final LinearLayout tagContainer = recommendView.findViewById(R.id.llayout_classify_tag_container);

        ShopRecommendTagRequest request = new ShopRecommendTagRequest();
        request.setShopId(shopId);
        ThorManager.getInstance().getService(AresService.class)
                .recommendTagName(request, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus perfStatus, Object result) {
                        handleRecommend(perfStatus, (ShopRecommendTagResponse) result);
                    }

                    @Override
                    public void onFailure(ThorException ex) {
                        // On failure only the create header is added, at index 0, and an error
                        // toast follows.
                        recyclerView.addHeaderView(createHeaderView(), 0);
                        if (ex != null && !TextUtils.isEmpty(ex.getDescription())) {
                            ToastManager.appDefaultToast(getApplicationContext(), ex.getDescription());
                            return;
                        }
                        ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                    }

                    public void handleRecommend(ThorStatus perfStatus, final ShopRecommendTagResponse result) {
                        List<String> collectNameList = result == null ? null : result.getCollectNameList();
                        if (collectNameList == null || collectNameList.size() <= 0) {
                            // With no names the chip row is dropped and only the create header is
                            // shown.
                            recyclerView.addHeaderView(createHeaderView());
                            return;
                        }
                        // wordCount is the running total of name lengths; a name is counted only
                        // while that total stays at most 22 and fewer than four chips were taken.
                        // Lengths 10, 10, 5 give totals 10, 20, 25, so two chips; five names of
                        // length 4 give four chips, because showCount is checked before it grows.
                        int wordCount = 0;
                        int showCount = 0;
                        for (String name : collectNameList) {
                            wordCount += name.length();
                            if (wordCount > 22 || showCount > 3) {
                                break;
                            } else {
                                showCount++;
                            }

                        }
                        // One LayoutParams object gives every chip a 35 dp height and a 10 dp
                        // right gap.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                dpToPx(35));
                        params.setMargins(0, 0, dpToPx(10), 0);
                        for (int i = 0; i < showCount && i < collectNameList.size(); i++) {
                            TextView tagText = new TextView(SelectClassifyActivity.this);
                            tagText.setBackgroundResource(R.drawable.wdb_my_btn_collection_bg);
                            final String s = collectNameList.get(i);
                            tagText.setText(s);
                            tagText.setGravity(Gravity.CENTER);
                            tagText.setMinWidth(dpToPx(66));
                            tagText.setMaxLines(1);
                            tagText.setTextColor(Color.parseColor("#373C43"));
                            tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                            tagText.setPadding(dpToPx(12), 0, dpToPx(12), 0);
                            tagContainer.addView(tagText, params);

                            // Exposure events are sent only when the response carries a spoor
                            // value.
                            if (result != null && result.getSpoor() != null) {
                                HashMap<String, String> param = new HashMap<>();
                                param.put("unionTag", "sugGroup");
                                param.put("groupName", s);
                                param.put("spoor", result.getSpoor());
                                UTUtil.commitItemExposure(2201, param);
                            }

                            tagText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addClassifyFromTag(s);
                                }
                            });
                        }

                        // Added in this order so the chip row comes before the create header.
                        recyclerView.addHeaderView(recommendView);
                        recyclerView.addHeaderView(createHeaderView());
                    }
                });
    }

    /**
     * Creates a group from a tag name: groupId "0" is sent together with tagName, and the new
     * group's id, if any, comes back in result.groupId.
     */
    private void addClassifyFromTag(final String tag) {
        final UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = shopId;
        request.groupId = "0";
        if (!TextUtils.isEmpty(originalClassifyId) && !"0".equals(originalClassifyId)) {
            // Sets hasOriginalClassify as a side effect, so later code sees the shop as already
            // grouped.
            hasOriginalClassify = true;
            request.originalGroupId = originalClassifyId;
        } else {
            request.originalGroupId = "0";
        }
        request.tagName = tag;
        ThorManager.getInstance().getService(AresService.class)
                .moveShopClassify(request, new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus perfStatus, Object result) {
                        handleMove(perfStatus, (MoveClassifyResponse) result);
                    }

                    @Override
                    public void onFailure(ThorException ex) {
                        if (ex != null && !TextUtils.isEmpty(ex.getDescription())) {
                            ToastManager.appDefaultToast(getApplicationContext(), ex.getDescription());
                            return;
                        }
                        ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                    }

                    public void handleMove(ThorStatus perfStatus, final MoveClassifyResponse result) {
                        if (result != null && result.success) {
                            if (result.groupId != null) {
                                Map<String, String> param = new HashMap<>();
                                param.put("groupId", result.groupId.toString());
                                param.put("shopId", shopId);
                                // The click event needs a group id, so it is skipped when the
                                // response has none.
                                WDUT.commitClickEvent("sugcate_add", param);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("shopId", shopId);
                            intent.putExtra("groupName", tag);
                            if (result.groupId != null) {
                                intent.putExtra("groupId", result.groupId.toString());
                            }
                            intent.setAction(REMOVE_CLASSIFY_SUCCESS_ACTION);
                            LocalBroadcastManager.getInstance(SelectClassifyActivity.this).
                                    sendBroadcast(intent);
                            // The same intent is reused after the broadcast went out: setClass
                            // makes it an explicit start of SelectClassifyPrivacyActivity, keeping
                            // the action and extras and adding classifyId and tagName.
                            intent.setClass(SelectClassifyActivity.this, SelectClassifyPrivacyActivity.class);
                            if (result.groupId != null) {
                                intent.putExtra("classifyId", result.groupId.toString());
                            }
                            intent.putExtra("tagName", tag);
                            Intent data = new Intent();
                            data.putExtra("shopId", shopId);
                            // The caller gets RESULT_OK before the privacy screen starts and this
                            // panel finishes.
                            setResult(Activity.RESULT_OK, data);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    private void loadFollowShops() {
        ThorManager.getInstance().getService(AresService.class).getFollowShops(new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus perfStatus, Object result) {
                handleGroups(perfStatus, (ShopGroups) result);
            }

            @Override
            public void onFailure(ThorException ex) {
                loadingLayout.showRetry();
                if (ex != null && !TextUtils.isEmpty(ex.getDescription())) {
                    ToastManager.appDefaultToast(getApplicationContext(), ex.getDescription());
                    return;
                }
                ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
            }

            public void handleGroups(ThorStatus perfStatus, ShopGroups result) {
                // The loading layout shows data even when the result is empty; emptyNotice is
                // hidden first and showEmpty turns it back on when needed.
                loadingLayout.showData();

                emptyNotice.setVisibility(View.GONE);
                if (result == null) {
                    showEmpty();
                    return;
                }
                if (BPluginDebugUtil.isDebug()) {
                    Log.e("SelectClassify", "shopGroups:" + result.getGroups().toString());
                }

                // filterGroups changes the server list in place and returns the same list, or a
                // new empty list for null.
                List<ShopGroup> groups = filterGroups(result.getGroups());
                if (groups == null || groups.isEmpty()) {
                    showEmpty();
                    return;
                }
                adapter.setNewData(groups);
            }
        });
    }

    /**
     * Removes groups that cannot be chosen: when the shop has a current group that group goes,
     * otherwise group "0" goes, and "-1" always goes. Ids ["0","5","-1","7"] with no current group
     * give ["5","7"]; with current group "5" they give ["0","7"].
     */
    private List<ShopGroup> filterGroups(List<ShopGroup> groups) {
        if (groups == null) {
            return new ArrayList<>();
        }
        List<Integer> removeIndexList = new ArrayList<Integer>();
        for (int i = 0; i < groups.size(); i++) {
            ShopGroup group = groups.get(i);
            if (hasOriginalClassify) {
                if (originalClassifyId.equals(group.getGroupId())) {
                    removeIndexList.add(i);
                    continue;
                }
            } else {
                if ("0".equals(group.getGroupId())) {
                    removeIndexList.add(i);
                    continue;
                }
            }
            if ("-1".equals(group.getGroupId())) {
                removeIndexList.add(i);
            }
        }
        // remove from the back so the collected indices stay valid
        for (int i = removeIndexList.size() - 1; i >= 0; i--) {
            // The int cast makes this call remove(int index); an Integer argument would select
            // remove(Object) and look for an equal element instead.
            groups.remove((int) removeIndexList.get(i));
        }
        return groups;
    }

    public static void show(Context context, String shopId) {
        show(context, shopId, null);
    }

    /**
     * Builds the route query from the non-empty values; with only originalClassifyId "3" the query
     * is "&originalClassifyId=3", since the ampersand is appended unconditionally.
     */
    public static void show(Context context, String shopId, String originalClassifyId) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(shopId)) {
            sb.append("shopId=").append(shopId);
        }
        if (!TextUtils.isEmpty(originalClassifyId)) {
            sb.append("&originalClassifyId=").append(originalClassifyId);
        }
        Nav.from(context).toUri("http://wdb/follow_group_select?" + sb.toString());
    }

    /**
     * Shows the notice and clears the adapter's own data list in place, then refreshes; without an
     * adapter only the notice changes.
     */
    private void showEmpty() {
        emptyNotice.setVisibility(View.VISIBLE);
        if (adapter == null) {
            return;
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero transition after super.finish removes the exit animation, matching the one set in
        // onCreate.
        overridePendingTransition(0, 0);
        ActivityStore.detectAppTask(this);
    }

    /**
     * dp转成像素
     *
     * @param dipValue dp
     * @return 像素px
     */
    private int dpToPx(float dipValue) {
        // Scale is pixels per dp from the display metrics.
        float scale = getResources().getDisplayMetrics().density;      //获取手机屏幕像素密度
        // Adding 0.5 before the int cast rounds to nearest: 12 dp at density 2.625 is 31.5, giving
        // 32 instead of the 31 a plain cast would give.
        return (int) (dipValue * scale + 0.5f);                        //计算出手机实际像素
    }

    private void loadShopTags() {
        // Runs only for the "weex" source with a shop id; otherwise shopTag stays null and
        // sendTagDialogBroadcast sends nothing.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(sourceName)) {
            return;
        }
        if (!"weex".equals(sourceName)) {
            return;
        }
        ShopTagReq shopTagReq = new ShopTagReq();
        shopTagReq.setShopId(shopId);
        ThorManager.getInstance().getService(AresService.class)
                .getShopTags(shopTagReq, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus perfStatus, Object result) {
                        handleShopTags(perfStatus, (ShopTagResp) result);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException ex) {
                        if (ex != null && !TextUtils.isEmpty(ex.getDescription())) {
                            ToastManager.appDefaultToast(getApplicationContext(), ex.getDescription());
                            return;
                        }
                        ToastManager.appDefaultToast(getApplicationContext(), EmptyViewConfig.getConfig().requestErrorHint);
                    }

                    public void handleShopTags(ThorStatus perfStatus, ShopTagResp result) {
                        if (result == null || CollectionUtil.isEmpty(result.getShopTagList())) {
                            return;
                        }
                        // Only the first tag is kept, for the broadcast sent when the empty view
                        // is tapped.
                        shopTag = result.getShopTagList().get(0);
                    }
                });
    }

    private void sendTagDialogBroadcast() {
        // Sends only for the "weex" source once a tag with content has arrived; a tap before the
        // response sends nothing.
        if (TextUtils.isEmpty(sourceName) || !sourceName.equals("weex") || shopTag == null || shopTag.getShopTag() == null) {
            return;
        }

        HomeTagItemBean tag = shopTag.getShopTag();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        if (manager != null) {
            Intent intent = new Intent();
            // Carries the tag's image, text, background color, id and spoor to whichever receiver
            // registered for this action.
            intent.setAction("com.jalnelix.android.wdb.shop.dialog.show");
            intent.putExtra("tagImage", tag.tagImage);
            intent.putExtra("tag", tag.tag);
            intent.putExtra("tagBgColor", tag.tagBgColor);
            intent.putExtra("tagId", tag.tagId);
            intent.putExtra("spoor", tag.spoor);
            manager.sendBroadcast(intent);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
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
        // Here the start is recorded before super runs, unlike the other two overrides, which
        // record after it.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
