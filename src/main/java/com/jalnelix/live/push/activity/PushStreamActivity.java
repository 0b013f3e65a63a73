/*
 * Runs the anchor's push-stream screen: it prepares camera streaming, shows room info, goods and
 * viewer interaction, and starts or ends the live through server calls. onCreate runs the setup in
 * a fixed order: register the network monitor, read the stream address and live id from the
 * intent, bind views, prepare the streaming manager, attach listeners, set up both lists, request
 * room info, then open the socket and subscribe. Each listener, callback and runnable receives
 * this activity, so its package-visible fields are their shared state. onResume, onPause and
 * onDestroy pass the lifecycle to the streaming manager, and onDestroy also releases the monitor,
 * session helper, socket and task runner.
 */
package com.jalnelix.live.push.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.jalnelix.live.base.WDLiveEnv;
import com.jalnelix.live.base.tools.NetworkUtil;
import com.jalnelix.live.push.LivePushManager;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.adapter.GoodsAdapter2;
import com.jalnelix.live.push.adapter.InteractionAdapter;
import com.jalnelix.live.push.api.LiveApi;
import com.jalnelix.live.push.bean.req.ReqEndLiveBean;
import com.jalnelix.live.push.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.push.bean.req.ReqStartLiveBean;
import com.jalnelix.live.push.bean.socket.InteractionBean;
import com.jalnelix.live.push.bean.socket.OnlineInfoBean;
import com.jalnelix.live.push.func.LiveSessionHelper;
import com.jalnelix.live.push.func.LiveTaskRunner;
import com.jalnelix.live.push.func.monitor.NetworkChangeMonitor;
import com.jalnelix.live.push.func.stream.StreamConfig;
import com.jalnelix.live.push.func.util.ConfirmDialogUtil;
import com.jalnelix.live.push.func.util.LiveLogger;
import com.jalnelix.stompbridge.internal.StompClient;
import com.jalnelix.stompbridge.internal.StompClientFactory;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 推流界面
 */
public class PushStreamActivity extends LiveBaseActivity {

    //根布局
    private ViewGroup rootLayout;
    //容器
    private AspectFrameLayout aspectLayout;
    //GLSurfaceView
    private GLSurfaceView surfaceView;
    //分享按钮
    private ImageView shareImage;
    //切换前后置按钮
    private ImageView reverseCameraImage;
    //关闭按钮
    private ImageView closeImage;
    //商品按钮
    private TextView goodsTagText;
    private ViewGroup liveLayout;	// 直播信息布局容器
    WdImageView headerPhoto;	// 头像
    TextView titleText;	// 标题
    private ViewGroup interactionLayout;        // 互动列表
    TextView infoText;	// 直播间信息
    ViewGroup bottomLayout;

    // 商品列表相关
    ViewGroup goodsLayout;

    private ImageView goodsCloseImage;
    TextView allGoodsText;
    private RecyclerView goodsList;
    private RecyclerView interactionList;

    //其它控制
    ImageView startLiveImage;

    /**
     * Created in initStreaming; onResume, onPause and onDestroy check it for null before calling
     * it.
     */
    MediaStreamingManager streamingManager;
    GoodsAdapter2 goodsAdapter;		// 商品列表适配器
    InteractionAdapter interactionAdapter;	// 互动信息适配器
    private NetworkChangeMonitor networkMonitor;
    /**
     * Read from the intent and then used in the info, start and end requests and in both
     * subscription addresses.
     */
    int liveId;
    /**
     * Created in connectStomp and disconnected in onDestroy when it is non-null.
     */
    private StompClient stompClient;
    int retryCount;
    private String streamAddress;
    private StreamConfig streamConfig;
    /**
     * Volatile, so a write on one thread is seen by reads on another; no method here reads or
     * changes it after it is initialised.
     */
    volatile boolean startPending = false;
    volatile boolean stopPending = false;

    LiveSessionHelper sessionHelper = new LiveSessionHelper();
    /**
     * Set only in onDestroy; volatile so work finishing on another thread sees that the screen is
     * gone.
     */
    volatile boolean destroyed = false;
    /**
     * When true, one back press hides bottomLayout and clears the flag instead of opening the exit
     * dialog; nothing in this class sets it to true.
     */
    boolean hideBottomOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and setContentView, so the screen stays awake for the whole
        // stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_push_activity_push_stream);
        // The monitor registered here is the same instance unregistered in onDestroy, so the two
        // calls must stay paired.
        networkMonitor = NetworkChangeMonitor.create(new NetworkChangeListener(this));
        NetworkChangeMonitor.register(this,networkMonitor);
        // Must run before initStreaming, loadData and connectStomp, which read streamAddress and
        // liveId.
        readIntentExtras();
        // Every later setup step uses these views, so binding has to come first.
        bindViews();
        initStreaming();
        bindListeners();
        initInteractionList();//初始化互动信息
        initGoodsList();//初始化商品列表信息
        loadData();
        // Called last; it needs liveId and the resources, and it subscribes right after creating
        // the client.
        connectStomp();
    }

    private void bindViews() {
        rootLayout = (ViewGroup) findView(R.id.live_activity_push_stream);
        aspectLayout = (AspectFrameLayout) findView(R.id.layout_aspect);
        surfaceView = (GLSurfaceView) findView(R.id.surface_view);
        shareImage = (ImageView) findView(R.id.img_share);
        reverseCameraImage = (ImageView) findView(R.id.img_reverse_camera);
        closeImage = (ImageView) findView(R.id.img_close);
        goodsTagText = (TextView) findView(R.id.tv_goods);
        liveLayout = (ViewGroup) findView(R.id.live_layout);

        startLiveImage = (ImageView) findView(R.id.img_start_live);

        headerPhoto = (WdImageView) findView(R.id.img_header_photo);
        titleText = (TextView) findView(R.id.tv_live_title);

        interactionLayout = (ViewGroup) findView(R.id.layout_interaction);
        infoText = (TextView) findView(R.id.tv_live_info);

        bottomLayout = (ViewGroup) findView(R.id.layout_bottom);

        goodsCloseImage = (ImageView) findView(R.id.img_goods_close);
        allGoodsText = (TextView) findView(R.id.tv_all_goods);
        goodsList = (RecyclerView) findView(R.id.recycler_view_goods);
        interactionList = (RecyclerView) findView(R.id.recycler_view_interaction);
        goodsLayout = (ViewGroup) findView(R.id.layout_goods);
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {

        // post queues the runnable on the view's message queue, so it runs after onCreate returns
        // rather than during it.
        liveLayout.post(new InitLayoutRunnable(this));
        // A clickable layout consumes the touches it receives, so taps on its empty area do not
        // reach the views behind it.
        bottomLayout.setClickable(true);

        shareImage.setOnClickListener(new ShareClickListener(this));
        reverseCameraImage.setOnClickListener(new ReverseCameraClickListener(this));
        closeImage.setOnClickListener(new CloseClickListener(this));
        goodsTagText.setOnClickListener(new GoodsTagClickListener(this));
        goodsCloseImage.setOnClickListener(new GoodsCloseClickListener(this));
        startLiveImage.setOnClickListener(new StartLiveClickListener(this));


    }

    private void readIntentExtras() {
        streamAddress = getIntent().getStringExtra("live_push_stream_address");
        // Defaults to -1 when the extra is missing, and that value is passed unchanged to every
        // request and subscription.
        liveId = getIntent().getIntExtra("liveId", -1);
        LiveLogger.log("PushStream-> address: " + streamAddress + ", LiveId: " + liveId);
    }

    /**
     * 初始化推流
     */
    private void initStreaming() {
        aspectLayout.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        // String.valueOf turns a missing address into the text "null" instead of passing a null
        // reference.
        streamConfig = StreamConfig.create(this, String.valueOf(streamAddress));
        streamingManager = new MediaStreamingManager(this, aspectLayout, surfaceView, streamConfig.getCodecType());
        // Camera, microphone, watermark and profile settings all come from the same StreamConfig,
        // so streaming setup can be changed in that one place.
        streamingManager.prepare(
                streamConfig.getCameraSetting(),
                streamConfig.getMicrophoneSetting(),
                streamConfig.getWatermarkSetting(),
                streamConfig.getStreamingProfile()
        );
        // Both listeners hold this activity, so streaming state and session events can change its
        // fields and views.
        streamingManager.setStreamingStateListener(new StreamingStateListener(this));
        streamingManager.setStreamingSessionListener(new StreamingSessionListener(this));
    }


    /**
     * 开播API
     */
    final void startLive() {
        ReqStartLiveBean startLiveBean = new ReqStartLiveBean();
        startLiveBean.setId(liveId);
        // Only sends the request; the live's start is handled in StartLiveCallback, which receives
        // this activity twice.
        LiveApi.getInstance().startLive(startLiveBean, new StartLiveCallback(this, this));
    }

    /**
     * 结束直播API
     */
    final void stopLive() {
        ReqEndLiveBean endLiveBean = new ReqEndLiveBean();
        endLiveBean.setId(liveId);
        // Only sends the request; what happens after the server answers is handled in
        // EndLiveCallback.
        LiveApi.getInstance().endLive(endLiveBean, new EndLiveCallback(this, this));
    }

    /**
     * 提示流量使用
     */
    private void showMobileDataTip() {
        // The tip is posted only when the device is not on Wi-Fi but has a working network, which
        // means mobile data; because onResume calls this, it can appear each time the screen
        // returns.
        if (!NetworkUtil.isWifi(LivePushManager.getContext())) {
            if (NetworkUtil.isNetworkAvailable(LivePushManager.getContext())) {
                // Posting to the decor view defers the tip until the window's current work has
                // finished.
                getWindow().getDecorView().post(new NetworkTipRunnable(this));
            }
        }
    }

    /**
     * 初始化商品列表信息
     */
    private void initGoodsList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        goodsList.setLayoutManager(manager);
        goodsAdapter = new GoodsAdapter2();
        goodsList.setAdapter(goodsAdapter);
    }

    private void initInteractionList() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        interactionList.setLayoutManager(manager);
        interactionAdapter = new InteractionAdapter();
        interactionList.setAdapter(interactionAdapter);
    }

    private void loadData() {
        requestLiveInfo();
    }

    /**
     * 获取直播信息
     */
    private void requestLiveInfo() {
        ReqLiveInfoBean liveInfoBean = new ReqLiveInfoBean();
        liveInfoBean.setId(liveId);
        LiveApi.getInstance().getLiveInfo(liveInfoBean, new LiveInfoCallback(this, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (streamingManager != null) {
            streamingManager.resume();
        }
        // Checked after resuming the stream so a switch to mobile data made while away is
        // reported.
        showMobileDataTip();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (streamingManager != null) {
            streamingManager.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right after super.onDestroy and before the teardown below, so work still running
        // elsewhere can see the flag as early as possible.
        destroyed = true;
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        NetworkChangeMonitor.unregister(this,networkMonitor);
        if (sessionHelper != null) {
            sessionHelper.release();
        }
        if (stompClient != null) {
            stompClient.disconnect();
        }
        // A static call that shuts down the shared runner used by subscribeTopics.
        LiveTaskRunner.shutdown();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the bottom panel; a later press asks whether to end the
        // live.
        if (hideBottomOnBack) {
            hideBottomOnBack = false;
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        confirmExit();
    }

    /**
     * 提示退出
     */
    private void confirmExit() {
        // The dialog text asks whether to end the live; what confirming does is decided by
        // ExitConfirmListener.
        ConfirmDialogUtil.show(this, "是否结束直播?", new ExitConfirmListener(this));
    }


    /**
     * 开始订阅连接
     */
    private void connectStomp() {
        WDLiveEnv env = LivePushManager.getInstance().getEnv();
        // Online and Pre pick their own addresses; any other value, including null, compares
        // unequal to both and falls through to the daily address.
        String address = env == WDLiveEnv.Online ? getResources().getString(R.string.live_push_websocket_online_connect_address) :
                env == WDLiveEnv.Pre ? getResources().getString(R.string.live_push_websocket_pre_connect_address) :
                        getResources().getString(R.string.live_push_websocket_daily_connect_address);
        stompClient = StompClientFactory.getInstance().create(address);
        stompClient.setConnectListener(new StompConnectListener(this));
        stompClient.setErrorListener(new StompErrorListener(this));
        // Subscribes right after the listeners are set, without waiting for a connect callback.
        subscribeTopics(liveId);
    }


    /**
     * 开始订阅
     */
    final void subscribeTopics(final int id) {
        // The setup task is handed to the runner, and the subscriptions below are sent straight
        // after it without waiting for it to finish.
        LiveTaskRunner.execute(new SubscribeSetupRunnable(this));
        // The live id fills the placeholder in the address template, so each room gets its own
        // comment topic.
        String commentAddress = String.format(getResources().getString(R.string.live_push_comment_subscribe_address), id);
        // Only the comment subscription passes the extra "1024" argument; messages are parsed as
        // InteractionBean.
        stompClient.subscribe(commentAddress, "1024", new CommentMessageCallback(this, InteractionBean.class));

        String onlineAddress = String.format(getResources().getString(R.string.live_push_online_info_subscribe_address), id);
        // Online counts are parsed as OnlineInfoBean and delivered to OnlineInfoCallback with this
        // activity.
        stompClient.subscribe(onlineAddress, new OnlineInfoCallback(this, OnlineInfoBean.class));
    }

}
