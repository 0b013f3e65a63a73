/*
 * Full-screen transparent activity that draws the bottom-sheet notification-permission prompt for
 * one scene. show() builds the launch intent from the scene name and, when PushTipDataManager has
 * material for the scene's tip type, adds its title, subheading, button text and image URL.
 * onCreate then sets up the window, parses those extras and renders them, falling back to built-in
 * copy and images per scene. Tapping the dimmed root or the close icon reports a close and calls
 * NotificationGuideManager.onUserReject. The confirm button reports a confirm, stores the scene as
 * pending on that manager and opens notification settings, and every path then finishes the
 * activity.
 */
package com.fenvolin.qualator.buyer.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.push.open.PushTipData;
import com.fenvolin.qualator.buyer.push.open.PushTipDataManager;
import com.fenvolin.qualator.buyer.push.open.PushTipType;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

/**
 * 底部弹窗 —— 通知权限引导
 *
 * <p>交互：
 * <ul>
 *   <li>点击遮罩区域 → 关闭弹窗</li>
 *   <li>点击内容区域内部空白 → 无效果（拦截事件，不关闭弹窗）</li>
 *   <li>点击 VIcon 关闭图标 → 关闭弹窗</li>
 *   <li>点击确认按钮 → 跳转系统通知设置</li>
 * </ul>
 * </p>
 */
public class PushTipBottomDialogActivity extends FragmentActivity implements IForbidPage {

    private static final String TAG = "PushTipBottomDialogActivity";

    /**
     * Carries PushGuideScene.name(), for example "ORDER_SUCCESS", which parseIntent turns back
     * into the enum with valueOf.
     */
    public static final String EXTRA_SCENE = "scene";

    /** 当前弹窗场景 */
    private PushGuideScene scene;

    // ===== UI 控件 =====
    private TextView titleView;
    private TextView contentView;
    private WdImageView contentImage;
    private TextView okButton;
    private VIcon closeButton;

    // ===== 物料数据 =====
    private String content;
    private String title;
    private String buttonText;
    private String imageUrl;
    /**
     * The tip type's string: it is sent as the report "type" field and is also used to look the
     * material up again for its space id.
     */
    private String reportType;
    private PushTipData tipData;

    public static void show(Context context, PushGuideScene scene) {
        // A null context or scene launches nothing.
        if (context == null || scene == null) {
            return;
        }
        PushTipType tipType = scene.toPushTipType();
        // A scene without a tip type skips the material lookup, leaving every text extra absent,
        // so renderContent falls back to its defaults.
        PushTipData tipData = tipType == null
                ? null
                : PushTipDataManager.Companion.getManager().findTipData(tipType);
        Intent intent = new Intent(context, PushTipBottomDialogActivity.class);
        intent.putExtra(EXTRA_SCENE, scene.name());
        // Material without render data still launches the prompt, only with default copy and
        // image.
        if (tipData != null && tipData.getRenderDataJson() != null) {
            intent.putExtra("content", tipData.getRenderDataJson().getSubheading());
            intent.putExtra("title", tipData.getRenderDataJson().getMainTitle());
            intent.putExtra("btnText", tipData.getRenderDataJson().getButtonText());
            intent.putExtra("imageUrl", tipData.getRenderDataJson().getImageUrl());
        }
        if (tipType != null) {
            intent.putExtra("reportType", tipType.getType());
        }
        // From an Activity the slide-in animation can be applied; any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity and gets no custom enter animation.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(
                    R.anim.wdb_push_dialog_enter, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.wdb_push_bottom_dialog_tip);

        // parseIntent runs after setContentView, so a bad scene extra still inflates the layout
        // but finishes before views are bound, content is rendered or a shown event is reported.
        if (!parseIntent()) {
            finish();
            return;
        }

        bindViews();
        renderContent();
        // Reported on every onCreate, so a recreated activity reports the shown event again.
        reportShown();
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish so it applies to this closing
        // transition; it also runs for the early finish after a bad intent.
        super.finish();
        overridePendingTransition(0, R.anim.wdb_push_dialog_exit);
        ActivityStore.detectAppTask(this);
    }

    // ==================== 窗口配置 ====================

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) return;

        // A transparent background with MATCH_PARENT size makes the whole screen part of this
        // window, so taps outside the content reach the root view's close handler.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Drawing system bar backgrounds with a transparent status bar lets the overlay extend
        // behind the status bar on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    // ==================== Intent 解析 ====================

    private boolean parseIntent() {
        String sceneStr = getIntent().getStringExtra(EXTRA_SCENE);
        // A missing or empty name aborts, and an unknown name makes valueOf throw
        // IllegalArgumentException, which also aborts, so scene is non-null whenever this returns
        // true.
        if (TextUtils.isEmpty(sceneStr)) {
            return false;
        }
        try {
            scene = PushGuideScene.valueOf(sceneStr);
            content = getIntent().getStringExtra("content");
            title = getIntent().getStringExtra("title");
            buttonText = getIntent().getStringExtra("btnText");
            imageUrl = getIntent().getStringExtra("imageUrl");

            reportType   = getIntent().getStringExtra("reportType");
            if (!TextUtils.isEmpty(reportType)) {
                // The material is found again by its type string to recover the space id for
                // reports; with no report type, tipData stays null and materialId is left out.
                tipData = PushTipDataManager.Companion.getManager().findTipData(reportType);
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ==================== 控件绑定 ====================

    private void bindViews() {
        titleView = findViewById(R.id.title_txt);
        contentView = findViewById(R.id.content_txt);
        contentImage = findViewById(R.id.content_img);
        okButton = findViewById(R.id.ok_button);
        closeButton = findViewById(R.id.close_btn);

        // 遮罩区域点击 → 关闭
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClose();
                NotificationGuideManager.getInstance().onUserReject(scene);
                finish();
            }
        });

        // 内容区域拦截 → 不关闭
        findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费事件
            }
        });

        // 关闭按钮（VIcon 图标）
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClose();
                NotificationGuideManager.getInstance().onUserReject(scene);
                finish();
            }
        });

        // 确认按钮 → 跳转系统通知设置
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportConfirm();
                // The scene is handed to the manager before settings open and this activity
                // finishes; confirming never calls onUserReject.
                NotificationGuideManager.getInstance().setPendingScene(scene);
                openNotificationSettings();
                finish();
            }
        });
    }

    // ==================== 渲染 ====================

    private void renderContent() {
        if (scene == null) return;

        // 标题与内容（两个场景默认文案不同）
        if (scene == PushGuideScene.ORDER_SUCCESS) {
            titleView.setText(TextUtils.isEmpty(title) ? "你的通知权限还未开启" : title);
            contentView.setText(TextUtils.isEmpty(content) ? "开启后，可及时接收订单、物流、降价等重要消息" : content);
        }else{
            titleView.setText(TextUtils.isEmpty(title) ? "开启通知，不错过重要消息" : title);
            contentView.setText(TextUtils.isEmpty(content) ? "接收订单状态、物流更新、降价提醒" : content);
        }

        // 确认按钮
        okButton.setText(TextUtils.isEmpty(buttonText) ? "去开启" : buttonText);

        // 内容图片
        if (!TextUtils.isEmpty(imageUrl)) {
            contentImage.setVisibility(View.VISIBLE);
            contentImage.load(imageUrl);
        } else {
            contentImage.setVisibility(View.VISIBLE);
            if (this.scene == PushGuideScene.ORDER_SUCCESS){
                contentImage.load(R.drawable.wdb_push_tip_content_bottom);
            } else {
                contentImage.load(R.drawable.wdb_push_tip_content);
            }
        }

        // 按钮高度 45dp
        setButtonHeight(45);

        // 关闭按钮图标（灰色 &#xe738;）
        closeButton.setIconData("&#xe738;");
        closeButton.setColor(Color.parseColor("#333333"));
    }

    /**
     * 设置按钮高度
     */
    private void setButtonHeight(int heightDp) {
        if (okButton == null) return;
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to px by display density and truncates: 45 dp at density 2.75 gives 123.75,
        // stored as 123 px.
        int heightPx = (int) (heightDp * density);
        ViewGroup.LayoutParams params = okButton.getLayoutParams();
        params.height = heightPx;
        okButton.setLayoutParams(params);
    }

    //==========跳转系统通知设置===================================

    private void openNotificationSettings(){
        // Exceptions from opening settings are ignored, so the click handler still goes on to
        // finish after a failed launch.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationsUtils.toOpenNotification(this);
            } else {
                NotificationsUtils.toOpenNotification(this);
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window == null) return;
        // The full-screen size is reapplied on every start, not only in setupWindow, so the
        // overlay is full screen again whenever the activity returns to the foreground.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ==================== 上报 ====================

    private void reportShown() {
        if (scene == null) return;
        // The shown event always carries the scene name and dialog type; type and materialId are
        // added only when known, so consumers must handle their absence.
        HashMap<String, String> map = new HashMap<>();
        map.put("scene", scene.name());
        map.put("dialog_type", "bottom");
        if (!TextUtils.isEmpty(reportType)) {
            map.put("type",  reportType);
        }
        if (tipData != null) {
            map.put("materialId", tipData.getSpaceId());
        }
        WDUT.commitClickEvent("notification_open", map);
    }

    private void reportConfirm() {
        if (scene == null) return;
        HashMap<String, String> map = new HashMap<>();
        // clickType "1" marks confirm and "0" marks close; the same map goes to a specific event
        // and to the shared openInfoWindow event, where only clickType tells the two apart.
        map.put("clickType", "1");
        if (!TextUtils.isEmpty(reportType)) {
            map.put("type",  reportType);
        }
        if (tipData != null) {
            map.put("materialId", tipData.getSpaceId());
        }
        WDUT.commitClickEvent("notification_click", map);
        WDUT.commitClickEvent("openInfoWindow", map);
    }

    private void reportClose() {
        if (scene == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("clickType", "0");
        if (!TextUtils.isEmpty(reportType)) {
            map.put("type",  reportType);
        }
        if (tipData != null) {
            map.put("materialId", tipData.getSpaceId());
        }
        WDUT.commitClickEvent("notification_close", map);
        WDUT.commitClickEvent("openInfoWindow", map);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start path reports this activity to ActivityStore.recordStartNext; this one and
        // startActivityForResult record after the start call.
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
        // Recorded before delegating, so it is recorded even when no new activity is started and
        // false is returned.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
