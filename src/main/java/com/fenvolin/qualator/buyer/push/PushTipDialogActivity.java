package com.fenvolin.qualator.buyer.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.push.open.PushTipData;
import com.fenvolin.qualator.buyer.push.open.PushTipDataManager;
import com.fenvolin.qualator.buyer.push.open.PushTipType;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * The dialog in the middle of the screen that asks to turn notifications on. It is shown only
 * while notifications are off; "go" opens the app's notification settings.
 */
public class PushTipDialogActivity extends FragmentActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_BUTTON = "btnText";
    private static final String EXTRA_IMAGE = "imageUrl";
    private static final String EXTRA_TYPE = "reportType";
    private static final String EXTRA_SCENE = "scene";
    private static final String EXTRA_NEVER_REMIND = "neverRemind";
    private static final String DEFAULT_CONTENT = "前往“设置-通知”，打开通知开关即可～";

    private String type;
    private PushGuideScene scene;
    private CheckBox neverRemindBox;

    public static boolean showNow(String title, Context context, String type) {
        return showNow(title, null, context, type, false);
    }

    public static boolean showNow(String title, Context context, String type, boolean neverRemind) {
        return showNow(title, null, context, type, neverRemind);
    }

    public static boolean showNow(String title, String content, Context context, String type) {
        return showNow(title, content, context, type, false);
    }

    /**
     * False when nothing is shown: notifications are on, or the user asked not to be reminded for
     * this type.
     */
    private static boolean showNow(String title, String content, Context context, String type, boolean neverRemind) {
        if (context == null || NotificationsUtils.isNotificationEnabled(context)) {
            return false;
        }
        if (!TextUtils.isEmpty(type) && !PushTipDataManager.Companion.getManager().isNoticeEnabled(type)) {
            return false;
        }
        Intent intent = new Intent(context, PushTipDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, TextUtils.isEmpty(content) ? DEFAULT_CONTENT : content);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NEVER_REMIND, neverRemind);
        start(context, intent);
        return true;
    }

    /**
     * From the goods page; ut is tracked with the exposure.
     */
    public static void showFromItem(Context context, Map<String, String> ut) {
        showForType(context, PushTipType.ITEM, ut);
    }

    /**
     * From the order list: at most once in seven days.
     */
    public static void showFromOrder(Activity activity) {
        showForType(activity, PushTipType.ORDER, null);
    }

    private static void showForType(Context context, PushTipType tipType, Map<String, String> ut) {
        if (context == null || NotificationsUtils.isNotificationEnabled(context)) {
            return;
        }
        PushTipDataManager manager = PushTipDataManager.Companion.getManager();
        if (!manager.shouldShowTip(tipType)) {
            return;
        }
        PushTipData data = manager.findTipData(tipType);
        manager.trackExposure(tipType.getType(), data, ut == null ? null : new HashMap<>(ut));
        Intent intent = intentWithData(context, data);
        intent.putExtra(EXTRA_TYPE, tipType.getType());
        start(context, intent);
    }

    /**
     * A notification guide scene shown in the middle of the screen (NotificationGuideManager).
     */
    public static void show(Activity activity, PushGuideScene scene) {
        if (activity == null || scene == null) {
            return;
        }
        PushTipType tipType = scene.toPushTipType();
        PushTipData data = tipType == null ? null : PushTipDataManager.Companion.getManager().findTipData(tipType);
        Intent intent = intentWithData(activity, data);
        intent.putExtra(EXTRA_SCENE, scene.name());
        if (tipType != null) {
            intent.putExtra(EXTRA_TYPE, tipType.getType());
        }
        start(activity, intent);
    }

    private static Intent intentWithData(Context context, PushTipData data) {
        Intent intent = new Intent(context, PushTipDialogActivity.class);
        if (data != null) {
            intent.putExtra(EXTRA_TITLE, data.getRenderDataJson().getMainTitle());
            intent.putExtra(EXTRA_CONTENT, data.getRenderDataJson().getSubheading());
            intent.putExtra(EXTRA_BUTTON, data.getRenderDataJson().getButtonText());
            intent.putExtra(EXTRA_IMAGE, data.getRenderDataJson().getImageUrl());
        }
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.wdb_push_dialog_enter, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_tip_dialog);
        Intent intent = getIntent();
        type = intent.getStringExtra(EXTRA_TYPE);
        String sceneName = intent.getStringExtra(EXTRA_SCENE);
        if (!TextUtils.isEmpty(sceneName)) {
            try {
                scene = PushGuideScene.valueOf(sceneName);
            } catch (IllegalArgumentException e) {
                scene = null;
            }
        }

        TextView titleView = findViewById(R.id.push_tip_title);
        TextView contentView = findViewById(R.id.push_tip_content);
        TextView okButton = findViewById(R.id.push_tip_ok);
        WdImageView imageView = findViewById(R.id.push_tip_image);
        neverRemindBox = findViewById(R.id.push_tip_never_remind);

        String title = intent.getStringExtra(EXTRA_TITLE);
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.push_tip_default_title) : title);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        contentView.setText(TextUtils.isEmpty(content) ? DEFAULT_CONTENT : content);
        String button = intent.getStringExtra(EXTRA_BUTTON);
        okButton.setText(TextUtils.isEmpty(button) ? getString(R.string.push_tip_go) : button);
        String imageUrl = intent.getStringExtra(EXTRA_IMAGE);
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.load(imageUrl);
        }
        neverRemindBox.setVisibility(intent.getBooleanExtra(EXTRA_NEVER_REMIND, false) ? View.VISIBLE : View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scene != null) {
                    NotificationGuideManager.getInstance().setPendingScene(scene);
                }
                NotificationsUtils.toOpenNotification(PushTipDialogActivity.this);
                finish();
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        findViewById(R.id.push_tip_close).setOnClickListener(close);
        findViewById(R.id.push_tip_root).setOnClickListener(close);
    }

    private void close() {
        if (scene != null) {
            NotificationGuideManager.getInstance().onUserReject(scene);
        }
        if (neverRemindBox.getVisibility() == View.VISIBLE && neverRemindBox.isChecked() && !TextUtils.isEmpty(type)) {
            PushTipDataManager.Companion.getManager().disableNotice(type);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.wdb_push_dialog_exit);
    }
}
