/*
 * Hosts a bottom sheet that files a followed shop into one of the user's shop groups. The shop id,
 * the current group id and a source name come from intent extras, with mParams filling any left
 * empty. onCreate starts two one-shot loads. loadShopTags fetches a shop tag that is replayed by
 * broadcast when the sheet is dismissed, and loadRecommendTags fills the list headers. onResume
 * reloads the followed groups each time the screen resumes. Picking a group, a recommended tag or
 * the create header ends the screen. Moves send a local broadcast and set RESULT_OK with the shop
 * id.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.compat.UrlBaseActivity;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopGroupAdapter;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroups;
import com.fenvolin.qualator.buyer.model.collectshop.ShopRecommendTagResponse;
import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;
import com.fenvolin.qualator.buyer.request.ShopRecommendTagRequest;
import com.fenvolin.qualator.buyer.request.ShopTagReq;
import com.fenvolin.qualator.buyer.request.ShopTagResp;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.ut.CollectUt;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectClassifyActivity extends UrlBaseActivity implements IForbidPage {
    /**
     * Action of the local broadcast sent after the shop's group has changed; the intent carries
     * the shop id under "shopId".
     */
    public static final String removeClassifySuccessAction = "remove_classify_success";

    private View            emptyView;
    private WdRecyclerView  recyclerView;
    private ShopGroupAdapter classifyAdapter;
    private WDLoadingLayout loadingLayout;
    private TextView        tipView;
    private TextView          headerTitleView;
    private View              contentLayout;
    private PopupWindow       popupWindow;
    private View              emptyNoticeView;
    /**
     * First tag returned by getShopTags; it stays null until that call succeeds, and
     * sendShopTagDialogBroadcast sends nothing while it is null.
     */
    private ShopTagResp.ShopTag shopTag;

    private String shopId;
    private String originalClassifyId;
    private String sourceName;
    /**
     * True only when originalClassifyId is non-empty and not "0". It decides which group
     * filterGroups hides, the toast text and the original group id sent with a move.
     */
    private boolean hasOriginalClassify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with zero resources so the screen opens without the window
        // transition; finish does the same on close.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_select_classify);
        shopId = getIntent().getStringExtra("shopId");
        originalClassifyId = getIntent().getStringExtra("originalClassifyId");
        sourceName = getIntent().getStringExtra("sourceName");
        // Intent extras win, and mParams is only consulted for values the extras left empty.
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
        /**
         *  埋点
         */
        HashMap<String,String> otherMaps = new HashMap<>();
        // Concatenating with "" turns a missing shop id into the text "null" rather than putting a
        // null value into the map.
        otherMaps.put("shopId", shopId+"");
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setArg1("popup_group")
                .setArgs(otherMaps).setEventId(7001));
        // Views must be bound before tipView is used just below and before initViews attaches the
        // adapter and listeners.
        bindViews();
        if (!TextUtils.isEmpty(originalClassifyId)
                && !"0".equals(originalClassifyId)) {
            hasOriginalClassify = true;
            tipView.setText("请选择店集");
        }
        loadShopTags();
        initViews();
    }

    private void bindViews() {
        emptyView = findViewById(R.id.empty_view);
        recyclerView = (WdRecyclerView) findViewById(R.id.recycler_view);
        loadingLayout = (WDLoadingLayout) findViewById(R.id.loading_layout);
        tipView = (TextView) findViewById(R.id.tv_tip);
        contentLayout = findViewById(R.id.layout_content);
        emptyNoticeView = findViewById(R.id.empty_notice);
    }

    /**
     * Creates the adapter before loadRecommendTags runs, because its callbacks add header views to
     * the same recycler view. A tap on the empty area outside the sheet replays the shop tag
     * broadcast and closes.
     */
    private void initViews() {
        classifyAdapter = new ShopGroupAdapter();
        recyclerView.setAdapter(classifyAdapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.removeDefaultItemDecoration();

        loadRecommendTags();
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendShopTagDialogBroadcast();
                finish();
            }
        });
        classifyAdapter.setOnGroupClickListener(new ShopGroupAdapter.OnGroupClickListener() {
            @Override
            public void onClick(ShopGroup group, int position) {
                // Groups without an id cannot be sent to the service, so the tap is ignored.
                if (null == group || TextUtils.isEmpty(group.getGroupId())) {
                    return;
                }

                /**
                 *  埋点
                 */
                Map<String, String> otherMaps = new HashMap<String, String>();
                otherMaps.put("groupId", group.getGroupId());
                otherMaps.put("shopId", shopId);
                WDUT.commitClickEvent("sugcate_usergroup",otherMaps);

                UpdateShopToClassifyRequest req = new UpdateShopToClassifyRequest();
                req.shopId = String.valueOf(shopId);
                req.groupId = group.getGroupId();
                // "0" is sent when the shop had no previous group; the empty check below only
                // matters if hasOriginalClassify was set without an id.
                req.originalGroupId = "0";
                if (hasOriginalClassify) {
                    req.originalGroupId = TextUtils.isEmpty(originalClassifyId) ? "0" : originalClassifyId;
                }
                ClassifyService.getInstance().moveShopClassify(req, new ThorCallback<MoveClassifyResponse>() {
                    @Override
                    public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable MoveClassifyResponse moveClassifyResponse) {
                        // When the response is null or not successful, nothing is shown and the
                        // sheet stays open.
                        if(moveClassifyResponse != null && moveClassifyResponse.success){
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), hasOriginalClassify? "更新店集成功~" :"添加成功-可到“我的”中查看");
                            Intent it = new Intent();
                            it.putExtra("shopId", shopId);
                            setResult(Activity.RESULT_OK, it);
                            //匹配分组变化成功
                            Intent intent = new Intent();
                            intent.putExtra("shopId", shopId);
                            intent.setAction(removeClassifySuccessAction);
                            LocalBroadcastManager.getInstance(SelectClassifyActivity.this).sendBroadcast(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ThorException e) {
                        ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
                    }
                });
            }
        });

        // Posting waits until layout has run, so getHeight returns the measured height. The
        // content is first pushed down by its own height, then animated back to 0 over 300 ms, so
        // it slides up from the bottom.
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = contentLayout.getHeight();
                contentLayout.setTranslationY(height);
                contentLayout.animate().translationYBy(height).translationY(0).setDuration(300).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen refreshes the group list;
        // loadFollowShops is handed to the loading layout as its load action.
        loadingLayout.showLoading(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onLoad() {
                loadFollowShops();
            }
        });
    }

    /**
     * Builds the header row that opens the create-group route with the shop id and original group
     * id, then closes this sheet.
     */
    private View createClassifyHeaderView() {
        View header = LayoutInflater.from(this).inflate(R.layout.wdb_layout_select_classify_item_header, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> otherMaps = new HashMap<String, String>();
                otherMaps.put("shopId", shopId);
                WDUT.commitClickEvent("sugcate_new", otherMaps);

                WDBRoute.createClassify(v.getContext(), shopId,originalClassifyId);
                finish();
            }
        });
        return header;
    }

    /**
     * Loads the recommended tag names once and builds the list headers from them. With tags, the
     * tag row is added first and the create row after it. With no tags, only the create row is
     * added. On failure, the create row is inserted at position 0.
     */
    private void loadRecommendTags() {
        final View recommendTagView = LayoutInflater.from(this).inflate(R.layout.wdb_layout_select_classify_item_recommend, null);
        final LinearLayout tagContainer = (LinearLayout)recommendTagView.findViewById(R.id.llayout_classify_tag_container);
        ShopRecommendTagRequest request = new ShopRecommendTagRequest();
        request.setShopId(shopId);
        ClassifyService.getInstance().recommendTagName(request, new ThorCallback<ShopRecommendTagResponse>() {

            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable final ShopRecommendTagResponse response) {
                List<String> list = response == null ? null : response.getCollectNameList();
                if(null == list || list.size() <= 0){
                    recyclerView.addHeaderView(createClassifyHeaderView());
                    return;
                }

                // Counts how many leading names fit: the running length must stay at or below 22
                // and count is checked before it is incremented, so at most 4 tags show. For
                // lengths 8, 10 and 6, the totals run 8, 18, then 24, so 2 tags are shown.
                int count = 0;
                int len = 0;
                for (String item : list) {
                    len += item.length();
                    if (len <= 22 && count <= 3) {
                        count++;
                    } else {
                        break;
                    }
                }

                // One layout params object is shared by every tag view: 35 dp high with a 10 dp
                // right margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(35));
                layoutParams.setMargins(0, 0, dpToPx(10), 0);
                for (int i = 0; i < count && i < list.size(); i++) {
                    TextView tipView = new TextView(SelectClassifyActivity.this);
                    tipView.setBackgroundResource(R.drawable.wdb_btn_collection_bg);
                    final String tagName = list.get(i);
                    tipView.setText(tagName);
                    tipView.setGravity(Gravity.CENTER);
                    tipView.setMinWidth(dpToPx(66));
                    tipView.setMaxLines(1);
                    tipView.setTextColor(Color.parseColor("#373C43"));
                    tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    tipView.setPadding(dpToPx(12), 0, dpToPx(12), 0);
                    tagContainer.addView(tipView, layoutParams);

                    // Each visible tag is tracked as one exposure event, and only when the
                    // response carries a spoor value.
                    if (response!=null) {

                        if (response.getSpoor()!=null)
                        {
                            //店集推荐标签的曝光
                            HashMap<String, String> spmAndScm = new HashMap<>();
                            spmAndScm.put("unionTag", "sugGroup");
                            spmAndScm.put("groupName", tagName);
                            spmAndScm.put("spoor", response.getSpoor());
                            CollectUt.trackEvent(2201, spmAndScm);
                        }
                    }

                    tipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createClassifyWithTag(tagName);
                        }
                    });
                }
                recyclerView.addHeaderView(recommendTagView);
                recyclerView.addHeaderView(createClassifyHeaderView());
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                // Index 0 puts the create row ahead of any header that may already be present.
                recyclerView.addHeaderView(createClassifyHeaderView(), 0);
                ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
            }
        });
    }

    /**
     * Moves the shop using a recommended tag name instead of an existing group. groupId is sent as
     * "0" together with tagName. When the response returns a groupId, the privacy screen is opened
     * for that group.
     */
    private void createClassifyWithTag(final String tagName) {
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = shopId;
        request.groupId = "0";
        if (!TextUtils.isEmpty(originalClassifyId) && !"0".equals(originalClassifyId)) {
            // Also sets hasOriginalClassify here, using the same rule as onCreate.
            hasOriginalClassify = true;
            request.originalGroupId = originalClassifyId;
        } else {
            request.originalGroupId = "0";
        }

        request.tagName = tagName;

        ClassifyService.getInstance().moveShopClassify(request, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable MoveClassifyResponse data) {
                if(data != null && data.success){
                    // The add event needs the group id, so it is skipped when the response has
                    // none.
                    if(data.groupId != null) {
                        //标签确定时
                        Map<String, String> otherMaps = new HashMap<String, String>();
                        otherMaps.put("groupId",data.groupId.toString());
                        otherMaps.put("shopId",shopId);
                        WDUT.commitClickEvent("sugcate_add",otherMaps);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("shopId", shopId);
                    intent.setAction(removeClassifySuccessAction);
                    LocalBroadcastManager.getInstance(SelectClassifyActivity.this).sendBroadcast(intent);

                    Intent it = new Intent();
                    it.putExtra("shopId", shopId);
                    setResult(Activity.RESULT_OK, it);
                    if (data.groupId != null) {
                        // The broadcast intent, which still holds shopId and the action, is reused
                        // as the launch intent, with classifyId and tagName added for the privacy
                        // screen.
                        intent.setClass(SelectClassifyActivity.this, SelectClassifyPrivacyActivity.class);
                        intent.putExtra("classifyId", data.groupId.toString());
                        intent.putExtra("tagName", tagName);
                        startActivity(intent);
                    }

                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
            }
        });
    }

    /**
     * Fetches the followed groups and filters them before they reach the adapter. A null response
     * or an empty filtered list shows the empty notice and clears the list. A failure switches the
     * loading layout to its error state.
     */
    private void loadFollowShops() {
        ClassifyService.getInstance().getFollowShops(new ThorCallback<ShopGroups>() {
            @Override
            public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable ShopGroups shopGroups) {
                loadingLayout.hideLoading();
                if(shopGroups == null){
                    showEmptyNotice();
                    return;
                }

                // Debug log only, and it calls getGroups().toString(), so it expects a non-null
                // group list when debugging is on.
                if(BPluginDebugUtil.isDebug()) Log.e("SelectClassify","shopGroups:"+shopGroups.getGroups().toString());

                List<ShopGroup> shopGroupList = filterGroups(shopGroups.getGroups());
                if(shopGroupList == null || shopGroupList.isEmpty()){
                    showEmptyNotice();
                    return;
                }

                classifyAdapter.setNewData(shopGroupList);

            }

            @Override
            public void onFailure(@NonNull ThorException e) {
                loadingLayout.showError();
                ToastManager.appDefaultToast(getApplicationContext(), R.string.wdb_usually_system_fail);
            }

        });
    }

    /**
     * Returns the same list it was given, with entries removed in place, or a new empty list when
     * given null. With an original group, that group is hidden; without one, group "0" is hidden;
     * group "-1" is hidden in both cases. For ids "0", "7", "-1" and no original group, indexes 0
     * and 2 are removed and "7" remains.
     */
    private List<ShopGroup> filterGroups(List<ShopGroup> groups) {
        List<ShopGroup> shopGroupList = null;
        if(groups == null){
            shopGroupList = new ArrayList<>();
        }else{
            List<Integer> removeList = new ArrayList<>();
            for(int i = 0; i < groups.size(); i++){
                ShopGroup sg = groups.get(i);
                if(hasOriginalClassify){
                    if(originalClassifyId.equals(sg.getGroupId())){
                        removeList.add(i);
                        continue;
                    }
                }else{
                    if("0".equals(sg.getGroupId())){
                        removeList.add(i);
                        continue;
                    }
                }
                /**
                 * 过滤掉 groupId 为 -1 的店集
                 */
                if("-1".equals(sg.getGroupId())){
                    removeList.add(i);
                }
            }
            // 从后往前删除，避免下标错位
            for(int index = removeList.size() - 1; index >= 0; index--){
                // intValue makes this call remove(int index) rather than remove(Object), which
                // would look for an equal Integer element instead.
                groups.remove(removeList.get(index).intValue());
            }
            shopGroupList = groups;
        }
        return shopGroupList;
    }

    public static void launch(Context context, String shopId) {
        launch(context, shopId, null);
    }

    /**
     * Builds the query from whichever ids are non-empty and opens this screen through Nav by URI.
     * With shopId 12 and originalClassifyId 5, the query is shopId=12&originalClassifyId=5.
     */
    public static void launch(Context context, String shopId, String originalClassifyId) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(shopId)) {
            sb.append("shopId=" + shopId);
        }
        if (!TextUtils.isEmpty(originalClassifyId)) {
            sb.append("&originalClassifyId=" + originalClassifyId);
        }
        Nav.from(context).toUri("http://wdb/follow_group_select?" + sb.toString());
    }

    private void showEmptyNotice() {
        emptyNoticeView.setVisibility(View.VISIBLE);
        if (classifyAdapter != null) {
            // Clears the adapter's own data list and refreshes, so groups from an earlier load
            // don't stay visible under the notice.
            classifyAdapter.getData().clear();
            classifyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the close also runs without a transition animation.
        overridePendingTransition(0, 0);
    }

    private int dpToPx(float dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 35 dp
        // at density 1.5 is 52.5 + 0.5 = 53 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Fetches the shop tag only when there is a shop id and sourceName equals the one source value
     * checked here. The lifecycle callback is bound to this activity.
     */
    private void loadShopTags() {

        if (TextUtils.isEmpty(shopId)||TextUtils.isEmpty(sourceName))
        {
            return;
        }

        if (!"weex".equals(sourceName))
        {
            return;
        }

        ShopTagReq req = new ShopTagReq();
        req.setShopId(shopId);
        ClassifyService.getInstance().getShopTags(req,
                new ThorLifecycleCallback<ShopTagResp>(this) {
                    @Override
                    public void onSuccessWithLifecycle(@NonNull ThorStatus status,
                            @Nullable ShopTagResp response) {
                        if (response != null && !CollectionUtil
                                .isEmpty(response.getShopTagList())) {
                            // Only the first tag in the list is kept.
                            shopTag = response.getShopTagList().get(0);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(@NonNull ThorException exception) {
                        ToastManager.appDefaultToast(getApplicationContext(),
                                R.string.wdb_usually_system_fail);
                    }
                });
    }

    private void sendShopTagDialogBroadcast() {
        // Sends nothing unless the sheet was opened from that same source and loadShopTags has
        // already stored a tag that carries tag data.
        if (!TextUtils.isEmpty(sourceName)&&sourceName.equals("weex")&&shopTag!=null&&shopTag.getShopTag()!=null)
        {
            HomeTagItemBean homeTagItemBean = shopTag.getShopTag();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(SelectClassifyActivity.this);
            if (localBroadcastManager != null) {
                Intent intent = new Intent();
                intent.setAction("com.jalnelix.android.wdb.shop.dialog.show");
                intent.putExtra("tagImage", homeTagItemBean.tagImage);
                intent.putExtra("tag", homeTagItemBean.tag);
                intent.putExtra("tagBgColor", homeTagItemBean.tagBgColor);
                intent.putExtra("tagId", homeTagItemBean.tagId);
                intent.putExtra("spoor", homeTagItemBean.spoor);
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

}
