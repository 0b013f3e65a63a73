/*
 * Presents the live room's goods list as a bottom sheet 70% of the screen tall, with an optional
 * red-packet countdown above the list and a pinned top item in it. onCreate registers two local
 * broadcast receivers and takes the activity-scoped LiveRoomViewModel. onCreateView inflates the
 * layout once and builds the views and the two API callbacks, and onStart sizes the window and
 * triggers the first load. Loads go through onPullDownToRefresh or onPullUpToRefresh to the view
 * model, whose callbacks fill the adapter via bindGoodsList or set the top item. A successful
 * add-to-cart broadcast sends a chat message while the sheet is showing, and a top-item broadcast
 * refetches the pinned item; onDestroy unregisters both and stops the countdown handler.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.transaction.util.TransactionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.adapter2.GoodsAdapter;
import melrelor.admin.LiveMsgManager;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.api4.ApiCallback;
import melrelor.dedup.LiveRoomViewModel;

/**
 * 直播间宝贝列表
 */
public class LiveGoodsListDialog extends BaseBottomDialog implements View.OnClickListener, OnRefreshListener {

    private View rootView;
    private WdRecyclerView recyclerView;
    private GoodsAdapter adapter;
    private LinearLayout reloadLayout;
    private TextView reloadButton;
    private LiveRoomViewModel viewModel;
    /**
     * Shared by the refresh and load-more paths; created in initCallbacks, so it exists only after
     * onCreateView has run.
     */
    private ApiCallback<LiveGoodsListBean> goodsListCallback;
    private ApiCallback<LiveGoodsBean> topItemCallback;
    /**
     * Action of the add-to-cart broadcast handled by AddCartReceiver; ACTION_ADD_CART_RESULT is
     * the name of its boolean success extra.
     */
    public static final String ACTION_ADD_CART = "action_add_cart";
    public static final String ACTION_ADD_CART_RESULT = "action_add_cart_result";

    private LinearLayout goodsLayout;
    private LinearLayout redPacketLayout;
    private WDLoadingLayout loadingLayout;
    private View divider;
    private TextView redPacketText;
    private LinearLayout redPacketTimeLayout;
    private TextView hoursTensView;
    private TextView hoursOnesView;
    private TextView minutesTensView;
    private TextView minutesOnesView;
    private TextView secondsTensView;
    private TextView secondsOnesView;
    /**
     * Must be set through setListener before onCreateView, because initViews hands its value at
     * that moment to the adapter once.
     */
    private GoodsAdapter.GoodsSelectListener listener;
    /**
     * Red-packet expiry in milliseconds, compared with System.currentTimeMillis in startCountdown;
     * zero or less means no countdown is drawn.
     */
    private long expireTime;
    /**
     * Drives the countdown; it is nulled in onDestroy and recreated by startCountdown if a
     * countdown is started afterwards.
     */
    private Handler handler = new Handler();

    private AddCartReceiver addCartReceiver = new AddCartReceiver();
    /**
     * True between onStart and onStop and cleared again in onDestroy; AddCartReceiver ignores
     * broadcasts while it is false.
     */
    private boolean isShowing;

    public static final String EXTRA_TOP_ITEM_BEAN = "extra_top_item_bean";
    public static final String ACTION_TOP_ITEM_CHANGED = "action_top_item_changed";
    private TopItemChangedReceiver topItemReceiver = new TopItemChangedReceiver();

    public static LiveGoodsListDialog newInstance() {
        return new LiveGoodsListDialog();
    }

    public void setListener(GoodsAdapter.GoodsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isShowing = true;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 70% of the screen height, truncated to an int; for example, a 2000 px screen
        // gives 1400 px.
        params.height = (int) (AppUtil.getScreenHeight(getContext()) * 0.7);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

        // The loading callback and the retry listener both lead to onPullDownToRefresh, so the
        // first load and any retry fetch both the list and the top item.
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public synchronized void onLoading() {
                onPullDownToRefresh();
            }
        });

       loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
           @Override
           public synchronized void onRetry(Object extra) {
               onPullDownToRefresh();
           }
       });
    }

    @Override
    public void onStop() {
        isShowing = false;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerAddCartReceiver();
        registerTopItemReceiver();
        // Scoped to the activity, so this sheet shares one LiveRoomViewModel, and its live id,
        // with everything else in that activity that asks for it.
        viewModel = ViewModelProviders.of(getActivity()).get(LiveRoomViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance; a later onCreateView returns the
        // cached rootView without rebuilding the views or the callbacks.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_live_bottom_item_list_layout, container, false);
            initViews();
            initCallbacks();
        }
        return rootView;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        adapter = new GoodsAdapter();
        // viewModel is set in onCreate, which runs before onCreateView, so the live id is
        // available here.
        adapter.setSourcePage(viewModel.getLiveId());
        reloadLayout = rootView.findViewById(R.id.reload_ll);
        reloadButton = rootView.findViewById(R.id.goods_reload_btn);
        recyclerView.setOnRefreshListener(this);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setAdapter(adapter);
        loadingLayout = rootView.findViewById(R.id.loading_view);
        // The reload panel stays hidden until a list load fails with error code 1.
        reloadLayout.setVisibility(View.GONE);

       loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
           @Override
           public synchronized void onRetry(Object extra) {
               onPullDownToRefresh();
           }
       });

        // The reload button runs the same full refresh as pull-down.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                onPullDownToRefresh();
            }
        });
        recyclerView.setOnRefreshListener(this);
        adapter.setListener(listener);

        goodsLayout = rootView.findViewById(R.id.goods_ll);
        redPacketLayout = rootView.findViewById(R.id.redpacket_ll);
        divider = rootView.findViewById(R.id.line);
        redPacketText = rootView.findViewById(R.id.redpacket_text);
        redPacketTimeLayout = rootView.findViewById(R.id.red_packet_time_ll);
        hoursTensView = rootView.findViewById(R.id.red_packet_time1);
        hoursOnesView = rootView.findViewById(R.id.red_packet_time2);
        minutesTensView = rootView.findViewById(R.id.red_packet_time3);
        minutesOnesView = rootView.findViewById(R.id.red_packet_time4);
        secondsTensView = rootView.findViewById(R.id.red_packet_time5);
        secondsOnesView = rootView.findViewById(R.id.red_packet_time6);

        // Example: visible positions 3 to 6 with 7 items loaded checks items 3, 4, 5 and 6; with
        // only 6 items loaded, nothing is reported for that range.
        recyclerView.setTriggerRecycleToReportListener(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstPosition, int lastPosition) {
                Log.e("triggerReport", "firstVisibleItem=" + firstPosition +" lastVisibleItem="+lastPosition);
                // Reporting is skipped when the adapter holds no item at the last visible
                // index. The loop covers both ends of the range, and only items with explain state
                // 2 are reported.
                if (adapter.getData()==null||adapter.getData().size()<=lastPosition){
                    return;
                }
                for (; firstPosition <= lastPosition; firstPosition++) {
                    LiveGoodsBean liveGoodsBean = (LiveGoodsBean) adapter.getData().get(firstPosition);
                    if(2 == liveGoodsBean.getItemExplainState()){
                        LiveTracker.trackWatchItemDetailExposure(liveGoodsBean.getItemId());
                    }
                }
            }
        });
    }

    private void initCallbacks() {
        goodsListCallback = new ApiCallback<LiveGoodsListBean>() {
            @Override
            public void onSuccess(LiveGoodsListBean result, int pageIndex, ThorStatus status) {
                // The refresh indicator and the reload panel are cleared even when the result is
                // null; only a non-null result makes the list visible and binds it.
                recyclerView.onRefreshComplete();
                reloadLayout.setVisibility(View.GONE);
                if (result == null) return;
                goodsLayout.setVisibility(View.VISIBLE);
                loadingLayout.showNormal();
                bindGoodsList(result, pageIndex);
            }

            @Override
            public void onError(int errorCode, ThorException exception) {
                // Error code 1 swaps the list for the reload panel; any other code keeps the
                // current list on screen and pauses the list's auto loading.
                if (errorCode == 1) {
                    loadingLayout.showNormal();
                    reloadLayout.setVisibility(View.VISIBLE);
                    goodsLayout.setVisibility(View.GONE);
                    recyclerView.onRefreshComplete();
                } else {
                    reloadLayout.setVisibility(View.GONE);
                    recyclerView.pauseAutoLoading();
                }
            }
        };

        topItemCallback = new ApiCallback<LiveGoodsBean>() {
            @Override
            public void onSuccess(LiveGoodsBean result, int pageIndex, ThorStatus status) {
                if (adapter == null) return;

                // A top item without an item id counts as none and clears the pinned item, and an
                // error clears it too.
                if (result != null && !TextUtils.isEmpty(result.getItemId())) {
                    adapter.setTopGoods(result);
                } else {
                    adapter.setTopGoods((LiveGoodsBean) null);
                }
            }

            @Override
            public void onError(int errorCode, ThorException exception) {
                if (adapter != null) {
                    adapter.setTopGoods((LiveGoodsBean) null);
                }
            }
        };
    }


    /**
     * Each call schedules one tick after the given delay; a tick redraws the remaining time and
     * schedules the next tick after 1000 ms until the current time passes expireTime, then clears
     * the handler and shows zeros. Example: 3,725,500 ms left gives 3725 s, which is 1 h, 2 min
     * and 5 s, drawn as "01", "02" and "05".
     */
    private void startCountdown(int delayed) {
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                if (expireTime > 0 && System.currentTimeMillis() <= expireTime) {
                    // Integer division truncates, so any fraction of a second left is dropped.
                    long currentSecond = (expireTime - System.currentTimeMillis()) / 1000;
                    //倒计时
                    long hours = currentSecond / 3600;
                    long minutes = (currentSecond % 3600) / 60;
                    long seconds = (currentSecond % 3600) % 60;
                    // Values below 10 get a leading zero and zero shows "00", and the whole
                    // two-digit text goes into each tens view; 100 hours or more shows three
                    // digits.
                    hoursTensView.setText(hours > 0 ?  ((hours < 10) ? ("0" + hours) : (hours + "")) :  "00");
                    minutesTensView.setText(minutes > 0 ? ((minutes < 10) ? ("0" + minutes) :  (minutes + "")) : "00");
                    secondsTensView.setText(seconds > 0 ?  ((seconds < 10) ? ("0" + seconds) :  (seconds + "")) : "00");
                    startCountdown(1000);
                } else {
                    // Removing callbacks with a null token also drops any other runnable posted on
                    // this handler.
                    handler.removeCallbacksAndMessages(null);
                    hoursTensView.setText("00");
                    minutesTensView.setText("00");
                    secondsTensView.setText("00");
                }
            }
        }, delayed);
    }

    /**
     * On page 1 the adapter's top goods are reset before binding. The red packet shows only when
     * hongbao exists and its total is not the text "0", "0.0" or "0.00"; for example, "5" shows
     * it, and so does "0.000".
     */
    private void bindGoodsList(LiveGoodsListBean result, int pageIndex) {
        List<LiveGoodsBean> data = new ArrayList<>();
        if (pageIndex == 1) adapter.resetTopGoods();

        if (result.getHongbao() != null) {
            if (result.getHongbao() != null && ("0".equals(result.getHongbao().getTotal()) || "0.0".equals(result.getHongbao().getTotal())
                    || "0.00".equals(result.getHongbao().getTotal()))) {
                redPacketLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                redPacketLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                // expireTime must be set before startCountdown(0), because the first tick reads it
                // right away.
                redPacketText.setText("当前红包: " + result.getHongbao().getTotal() + "元");
                expireTime = result.getHongbao().getExpire();
                startCountdown(0);
            }
        } else {
            redPacketLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if (result.getLiveItems() != null && !result.getLiveItems().isEmpty()) {
            for (LiveGoodsBean liveGoodsBean : result.getLiveItems()) {
                // Items are stamped with the live id, title, replay flag and mapped live status
                // only when index data with shop info is present; otherwise they are added
                // unchanged.
                if (LiveRoomState.getInstance() != null && LiveRoomState.getInstance().getIndexData().getValue() != null &&
                        ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getShopInfo() != null) {
                    int liveStatus = ((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getLiveNewStatus();
                    liveGoodsBean.setIsReplay(LiveRoomState.getInstance().isActiveStatus() ? "1" : "0");
                    liveGoodsBean.setLiveId(LiveRoomState.getInstance().getWfr());
                    liveGoodsBean.setLiveName(((LiveIndexBean) LiveRoomState.getInstance().getIndexData().getValue()).getLiveInfo().getLiveTitle());
                    liveGoodsBean.setLiveStatus(
                            liveStatus == 100 ? "1" : (liveStatus == 200 ? "0" : (liveStatus == 300 ? "2" : "-1")));
                }
            }

            data.addAll(result.getLiveItems());
        }
        // An empty first page closes the sheet and shows a toast; an empty later page is still
        // passed to addData2.
        if (data.isEmpty() && pageIndex == 1) {
            dismiss();
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "暂无商品");
        } else {
            adapter.addData2(data);
        }
    }

    /**
     * A full refresh reloads the list and refetches the top item, while pull-up passes true as the
     * second flag and leaves the top item alone.
     */
    @Override
    public void onPullDownToRefresh() {
        viewModel.loadGoodsList(false, false, goodsListCallback);
        viewModel.fallbackDrawList(viewModel.getLiveId(), topItemCallback);
    }

    @Override
    public void onPullUpToRefresh() {
        viewModel.loadGoodsList(false, true, goodsListCallback);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Registered on TransactionUtil's local broadcast manager; under IntentFilter matching, an
     * intent matches only if every one of its categories is in the filter, so intents with no
     * category or only CATEGORY_DEFAULT are received.
     */
    private void registerAddCartReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_CART);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        TransactionUtil.getLocalBroadcastManager().registerReceiver(addCartReceiver, filter);
    }

    /**
     * 注册置顶宝贝变更的 BroadcastReceiver，收到后重新拉取置顶宝贝
     */
    private void registerTopItemReceiver() {
        // Skips registration when no context is attached, and onDestroy likewise unregisters only
        // when a context exists.
        if (getContext() == null) return;

        IntentFilter filter = new IntentFilter(ACTION_TOP_ITEM_CHANGED);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(topItemReceiver, filter);
    }

    /**
     * Unregisters both receivers, then clears and drops the handler so no countdown tick runs
     * after destruction.
     */
    @Override
    public void onDestroy() {
        this.isShowing = false;
        TransactionUtil.getLocalBroadcastManager().unregisterReceiver(addCartReceiver);
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(topItemReceiver);
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * Turns a successful add-to-cart broadcast into a live chat message of type 9 carrying the
     * added count; broadcasts that arrive while the sheet is not showing are ignored.
     */
    private class AddCartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isShowing){
                return;
            }
            String action = intent.getAction();
            // A broadcast without the result extra counts as a success, because the default is
            // true.
            boolean result = intent.getBooleanExtra(ACTION_ADD_CART_RESULT, true);

            // Debug: print all extras
            Log.i("AddCartDebug", "==== onReceive action=" + action + " result=" + result + " ====");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    Log.i("AddCartDebug", "extra: " + key + " = " + value + " (type=" + (value == null ? "null" : value.getClass().getSimpleName()) + ")");
                }
            } else {
                Log.i("AddCartDebug", "extras is null");
            }
            Log.i("AddCartDebug", "==== onReceive end ====");
            if (action.equals(ACTION_ADD_CART) && result) {
                String itemCount = intent.getStringExtra("action_add_cart_item_count");
                // count stays 1 when the extra is missing or not an integer, because parseInt
                // throws before the assignment; for example, "3" sends {"count":3} and "abc" sends
                // {"count":1}.
                int count = 1;
                try {
                    count = TextUtils.isEmpty(itemCount) ? 1 : Integer.parseInt(itemCount);
                } catch (NumberFormatException e) {
                    //do nothing
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("count",count);
                    String msgStr = jsonObject.toString();
                    LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildMsg(9,msgStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the JSON cannot be built, a plain text message of type 9 is sent instead.
                    LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("",9));
                }

            }
        }
    }

    /**
     * Refetches only the pinned top item, not the whole list, when a top-item change is broadcast;
     * it does nothing until both the adapter and the view model exist.
     */
    private class TopItemChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null || viewModel == null) return;

            viewModel.fallbackDrawList(viewModel.getLiveId(), topItemCallback);
        }
    }

}
