/*
 * Plays a live pull stream in a texture video view and runs the room's interaction around it: a
 * live-info request, a goods list, a scrolling comment list and a STOMP socket. The socket
 * receives room broadcasts and carries this viewer's comment, like, favour, share and leave
 * messages. onCreate reads the live id and stream address from the intent, binds views, attaches
 * click and player listeners, starts playback and then loads data. The listeners are small helper
 * classes that are each given this activity. onNewIntent tears down the player, socket, handler
 * queue and LiveRoomManager, then repeats the same setup on the views already bound, and onDestroy
 * performs the same teardown.
 */
package com.jalnelix.live.pull.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.jalnelix.live.base.WDLiveEnv;
import com.jalnelix.live.base.tools.DensityUtil;
import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.adapter.GoodsAdapter;
import com.jalnelix.live.pull.adapter.InteractionAdapter;
import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;
import com.jalnelix.live.pull.bean.socket.InteractionBean;
import com.jalnelix.live.pull.func.LiveReporter;
import com.jalnelix.live.pull.func.LiveRoomManager;
import com.jalnelix.live.pull.func.player.PlayerOptionsFactory;
import com.jalnelix.live.pull.widget.FavourTipBuilder;
import com.jalnelix.live.pull.widget.LiveEndLayout;
import com.jalnelix.stompbridge.internal.StompClient;
import com.jalnelix.stompbridge.internal.StompClientFactory;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PullStreamActivity extends LiveBaseActivity {

    RecyclerView interactionRecyclerView;
    ViewGroup bottomLayout;
    private View loadingView;
    // 商品列表
    private RecyclerView goodsRecyclerView;
    ViewGroup goodsLayout;
    // 视频播放view
    PLVideoTextureView videoView;
    // 直播间header
    WdImageView headerPhoto;
    TextView liveTitle;
    TextView liveInfo;
    private ImageView closeButton;
    private TextView commentButton;
    private TextView goodsButton;
    private ImageView favourButton;
    private ImageView shareButton;
    TextView favourNum;
    private ImageView goodsCloseButton;
    TextView allGoodsText;
    // 点赞动画构造工具
    FavourTipBuilder favourTip;
    /**
     * Bound to the main looper, so its messages are handled on the UI thread by UiMessageCallback.
     * showLiveTip posts what 1024 to it, and onNewIntent and onDestroy empty its whole queue with
     * a null token.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper(), new UiMessageCallback(this));
    TextView liveTipText;
    private ViewGroup interactionLayout;
    // 直播结束界面
    LiveEndLayout liveEndLayout;
    // 直播id
    int liveId;
    // 直播流
    String streamAddress;
    // 直播间标题
    String liveTitleText;
    private StompClient socketClient;
    // 评论list的适配器
    InteractionAdapter interactionAdapter;
    // 商品list的适配器
    GoodsAdapter goodsAdapter;
    PopupWindow goodsPopup;
    /**
     * Vertical distance used by the collapse animation in onBackPressed, which applies it as -0.3×
     * and 0.6× offsets.
     */
    int bottomOffset;
    /**
     * True while the expanded panel state is shown. onBackPressed collapses it instead of
     * finishing and clears the flag before the animation starts, so a second back press during the
     * 400 ms animation finishes the activity.
     */
    boolean panelExpanded = false;
    ViewGroup liveLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and setContentView so the window keeps the screen on for as
        // long as the stream is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_pull_activity_pull_stream);

        // Order matters here. The intent must be read before startPlayback uses streamAddress and
        // initData uses liveId, and views must be bound before listeners and adapters touch them.
        handleIntent(getIntent());
        bindViews();
        setListeners();
        startPlayback();
        initData();
    }

    private void handleIntent(Intent intent) {
        // Both extras may be absent. liveId falls back to the "id" extra and stays -1 if neither
        // is present, and that value is then used in the info request and the subscription.
        streamAddress = intent.getStringExtra("live_pull_stream_address");
        liveId = intent.getIntExtra("liveId", -1);
        if (liveId == -1) {
            liveId = getIntent().getIntExtra("id", -1);
        }
    }

    private void bindViews() {
        headerPhoto = findView(R.id.img_header_photo);
        liveTitle = findView(R.id.tv_live_title);
        liveInfo = findView(R.id.tv_live_info);
        closeButton = findView(R.id.img_close);
        goodsButton = findView(R.id.tv_goods);
        commentButton = findView(R.id.tv_comment);

        favourNum = findView(R.id.tv_favour_num);
        favourButton = findView(R.id.img_favour);

        interactionLayout = findView(R.id.layout_interaction);
        interactionRecyclerView = findView(R.id.recycler_view_interaction);

        liveLayout = findView(R.id.live_layout);
        videoView = findView(R.id.video_view);
        bottomLayout = findView(R.id.layout_bottom);
        goodsCloseButton = findView(R.id.img_goods_close);
        allGoodsText = findView(R.id.tv_all_goods);
        loadingView = findView(R.id.loading);
        goodsRecyclerView = findView(R.id.recycler_view_goods);
        goodsLayout = findView(R.id.goods_layout);
        liveEndLayout = findView(R.id.live_end_layout);
        liveTipText = findView(R.id.tv_live_tip);
        shareButton = findView(R.id.img_share);

    }

    @SuppressWarnings("deprecation")
    private void setListeners() {
        // Resets both overlays to hidden on every setup pass, including the one onNewIntent runs
        // for a new room.
        liveEndLayout.setVisibility(View.GONE);
        liveTipText.setVisibility(View.GONE);

        // 点赞
        favourTip = FavourTipBuilder.with(this)
                .anchor(favourButton)
                .size(DensityUtil.dip2px(LiveConfig.getContext(), 40.0F), DensityUtil.dip2px(LiveConfig.getContext(), 40.0F));

        // Posted to the view's queue so the runnable runs on the UI thread after the pending
        // layout pass, not during setup.
        liveLayout.post(new LayoutReadyRunnable(this));

        // 关闭
        closeButton.setOnClickListener(new CloseClickListener(this));

        // 分享
        shareButton.setOnClickListener(new ShareClickListener(this));

        // Fires on every layout change of the whole window, not just once.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));

        // 评论
        commentButton.setOnClickListener(new CommentClickListener(this));

        // 商品
        goodsButton.setOnClickListener(new GoodsClickListener(this));
        goodsCloseButton.setOnClickListener(new GoodsCloseClickListener(this));


        // 点赞
        favourButton.setOnClickListener(new FavourClickListener(this));
    }

    private void initData() {
        // 初始化商品列表
        initGoodsList();
        // 加载直播间信息
        loadLiveInfo();
        // 初始化滚动评论
        initInteractionList();
        // socket连接
        connectSocket();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        liveEndLayout.setVisibility(View.GONE);
        // Drops any pending tip message for the previous room before the same views are reused.
        mUiHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        if (socketClient != null) {
            socketClient.disconnect();
        }
        LiveRoomManager.reset();
        // Same sequence as onCreate minus setContentView and bindViews, since the views from the
        // first creation are still bound.
        handleIntent(getIntent());
        setListeners();
        startPlayback();
        initData();
    }

    private void startPlayback() {
        // Shown at once, then handed to the player as its buffering indicator so the player
        // controls its visibility from then on.
        loadingView.setVisibility(View.VISIBLE);
        videoView.setBufferingIndicator(loadingView);
        videoView.setAVOptions(PlayerOptionsFactory.create());
        videoView.setDisplayAspectRatio(2);
        videoView.setVideoPath(String.valueOf(streamAddress));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        videoView.setOnVideoSizeChangedListener(new VideoSizeListener(this));
        videoView.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this));

        // All listeners are attached before start, so the first completion, size change, buffering
        // update or error reaches them.
        videoView.start();
    }

    /**
     * 初始化评论列表
     */
    private void initInteractionList() {
        interactionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        interactionAdapter = new InteractionAdapter();
        interactionRecyclerView.setAdapter(interactionAdapter);
    }

    /**
     * 初始化商品列表
     */
    private void initGoodsList() {
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        goodsAdapter = new GoodsAdapter();
        goodsRecyclerView.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemClickListener(new GoodsItemClickListener(this));
    }

    /**
     * 加载直播间信息
     *
     */
    private void loadLiveInfo() {
        ReqLiveInfoBean req = new ReqLiveInfoBean();
        req.setId(liveId);
        LiveApi.getInstance().getLiveInfo(req, new LiveInfoCallback(this, this));
    }

    final void showLiveTip() {
        mUiHandler.removeCallbacksAndMessages(null);
        // Clearing first means repeated calls restart the 500 ms timer instead of stacking
        // messages. It also drops any other pending message or runnable on this handler.
        mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(1024), 500);
        liveTipText.setVisibility(View.VISIBLE);
    }

    /**
     * 连接socket服务器
     */
    private void connectSocket() {
        // Socket地址
        String address = null;
        WDLiveEnv env = LiveConfig.getInstance().getEnv();
        // Any environment other than Online or Pre, including a null one, uses the daily address.
        if (env == WDLiveEnv.Online) {
            address = getResources().getString(R.string.live_pull_websocket_online_connect_address);
        } else if (env == WDLiveEnv.Pre) {
            address = getResources().getString(R.string.live_pull_websocket_pre_connect_address);
        } else {
            address = getResources().getString(R.string.live_pull_websocket_daily_connect_address);
        }

        // 初始化socket客户端
        socketClient = StompClientFactory.getInstance().create(address);
        // 监听socket状态改变事件
        socketClient.addStateListener(new SocketConnectListener(this));
        // 监听stomp协议消息
        socketClient.addMessageListener(new SocketMessageListener(this));
        // 订阅消息
        subscribeLiveInfo(liveId);
    }

    /**
     * 发送评论消息
     */
    final void sendComment(String content) {
        // The comment, like, favour, leave and share senders all build the same InteractionBean
        // and post it to this one destination. They differ only in type (1 comment, 2 like, 3
        // favour, 4 share, 5 leave) and in content, which is empty except for comments.
        // socketClient must already exist, which connectSocket in initData provides.
        String destination = getResources().getString(R.string.live_pull_comment_send_address);
        InteractionBean commentBean = new InteractionBean();
        commentBean.content = content;
        commentBean.liveId = String.valueOf(liveId);
        commentBean.userId = LiveConfig.getInstance().getUserId();
        commentBean.userName = LiveConfig.getInstance().getUserName();
        commentBean.userPic = "";
        commentBean.type = 1;

        socketClient.send(destination, JSONObject.toJSONString(commentBean));
    }

    /**
     * 发送点赞消息
     */
    final void sendLikeMessage() {
        String destination = getResources().getString(R.string.live_pull_comment_send_address);
        InteractionBean interactionBean = new InteractionBean();
        interactionBean.content = "";
        interactionBean.liveId = String.valueOf(liveId);
        interactionBean.userId = LiveConfig.getInstance().getUserId();
        interactionBean.userName = LiveConfig.getInstance().getUserName();
        interactionBean.userPic = "";
        interactionBean.type = 2;

        socketClient.send(destination, JSONObject.toJSONString(interactionBean));
    }

    final void sendFavourMessage() {
        String destination = getResources().getString(R.string.live_pull_comment_send_address);
        InteractionBean interactionBean = new InteractionBean();
        interactionBean.content = "";
        interactionBean.liveId = String.valueOf(liveId);
        interactionBean.userId = LiveConfig.getInstance().getUserId();
        interactionBean.userName = LiveConfig.getInstance().getUserName();
        interactionBean.userPic = "";
        interactionBean.type = 3;

        socketClient.send(destination, JSONObject.toJSONString(interactionBean));
    }

    /**
     * 发送离开消息
     */
    private void sendLeaveMessage() {
        String destination = getResources().getString(R.string.live_pull_comment_send_address);
        InteractionBean interactionBean = new InteractionBean();
        interactionBean.content = "";
        interactionBean.liveId = String.valueOf(liveId);
        interactionBean.userId = LiveConfig.getInstance().getUserId();
        interactionBean.userName = LiveConfig.getInstance().getUserName();
        interactionBean.userPic = "";
        interactionBean.type = 5;

        socketClient.send(destination, JSONObject.toJSONString(interactionBean));
    }

    /**
     * 发送分享消息
     */
    final void sendShareMessage() {
        String destination = getResources().getString(R.string.live_pull_comment_send_address);
        InteractionBean interactionBean = new InteractionBean();
        interactionBean.content = "";
        interactionBean.liveId = String.valueOf(liveId);
        interactionBean.userId = LiveConfig.getInstance().getUserId();
        interactionBean.userName = LiveConfig.getInstance().getUserName();
        interactionBean.userPic = "";
        interactionBean.type = 4;

        socketClient.send(destination, JSONObject.toJSONString(interactionBean));
    }

    /**
     * 订阅广播消息
     *
     * @param liveId 直播间Id
     */
    final void subscribeLiveInfo(int liveId) {
        // The liveId parameter shadows the field and only fills the format slot of the subscribe
        // address. Incoming broadcasts are parsed as InteractionBean by
        // InteractionMessageCallback.
        LiveRoomManager.schedule(new LiveInfoSubscribeRunnable(this));
        String destination = String.format(getResources().getString(R.string.live_pull_socket_info_subscribe_address), liveId);
        socketClient.subscribe(destination, "1025", new InteractionMessageCallback(this, InteractionBean.class));
    }


    /**
     * 格式化显示总人数
     *
     * @param num 人数
     * @return 文案
     */
    final String formatCount(int num) {
        String text = "";
        // Up to 9999 the number is shown as is, so 9999 gives "9999"; negative values also land
        // here.
        if (num <= 9999) {
            text = String.valueOf(num);
        } else if (num < 1000000) {
            // Divides by ten thousand and cuts the text one digit after the dot, truncating rather
            // than rounding. For example, 12345 gives 1.2345 and "1.2万", 10000 gives "1.0万", and
            // 999999 gives "99.9万".
            float celling = num / 10000f;
            int dotIndex = String.valueOf(celling).indexOf(".");
            text = String.valueOf(celling).substring(0, (dotIndex + 2)) + "万";
        } else if (num < 10000000) {
            // Integer division drops the decimal here: 1234567 gives "123万".
            text = num / 10000 + "万";
        } else {
            // From ten million upward, the fixed cap text is shown instead of a number.
            text = "已达上限";
        }
        return text;
    }


    @Override
    public void onBackPressed() {
        if (panelExpanded) {
            panelExpanded = false;
            // Each absolute scaleX, scaleY and translationY call replaces the By call on the same
            // property, so the live layout ends at full size with no offset.
            liveLayout.animate()
                    .scaleXBy(0.4f).scaleX(1).scaleYBy(0.4f).scaleY(1)
                    .translationYBy(-0.3f * bottomOffset).translationY(0)
                    .setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator()).start();
            // The bottom layout moves down to 0.6 × bottomOffset, for example 300 px for an offset
            // of 500, and PanelCollapseListener is notified when this 400 ms animation ends.
            bottomLayout.animate()
                    .translationYBy(0).translationY(0.6f * bottomOffset)
                    .setDuration(400).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new PanelCollapseListener(this)).start();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player paused in onPause; on first launch, startPlayback has already started
        // it.
        videoView.start();
        if (LiveConfig.getInstance().isReportEnabled()) {
            // Reporting failures of any kind, including Errors, are swallowed so they cannot stop
            // the room from resuming.
            try {
                LiveReporter.getInstance().report();
            } catch (Throwable e) {
                //ignore
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        // 通知离开消息
        sendLeaveMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same teardown order as onNewIntent: pending UI messages, then the player, then the
        // socket, then the shared room state.
        mUiHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        // 关闭socket客户端连接
        if (socketClient != null) {
            socketClient.disconnect();
        }
        LiveRoomManager.reset();
    }

}
