/*
 * Test screen for transparent effect videos, with its layout built in code: a full-screen
 * transparent effect layer, a title below the status bar, and a button panel at the bottom whose
 * buttons call playEffects with indexes into the video list. setupPlayers creates an
 * EffectSlotManager with three player slots. It maps video index 4 to slot 0, index 5 to slot 1
 * and every other index to slot 2, and sizes slots 0 and 1 as 96-pixel boxes near the top left.
 * Each path is resolved to a readable file and stored by index in loadedPaths. playEffects stops
 * everything first, so each press replaces what was playing. Window bar setup runs before and
 * after super.onCreate and again whenever focus returns.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.melrelor.widget.effect.EffectSlotManager;
import com.jalnelix.android.wdb.melrelor.widget.effect.LiveDynamicEffectPlayerView;
import com.vidan.android.navtomain.ActivityStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Purple V 透明视频独立测试页。
 *
 * 使用 {@link LiveDynamicEffectPlayerView} 播放透明视频，仅做播放验证。
 */
public class PurpleVipEffectTestActivity extends DefaultActivity {

    /**
     * A non-empty string array under this key replaces videoPaths; entries map to slots by
     * position, and only the first seven are used.
     */
    public static final String EXTRA_VIDEO_PATHS = "purple_vip_video_paths";

    /**
     * Position decides the slot: D1 and D2 (indexes 4 and 5) go to the two small top slots, while
     * old, A, B, C and S share slot 2, so only one of those can play at a time. D1 and D2 use the
     * same file.
     */
    private static final String[] videoPaths = new String[]{
            "old/rabbit.mp4",                      // old
            "A/confession_mailbox.mp4",    // A
            "B/starlight_camera.mp4",      // B
            "C/heart_c.mp4",                       // C
            "D/heart_d.mp4",                       // D1
            "D/heart_d.mp4",                       // D2
            "S/cloud_support_plane.mp4"
    };

    /**
     * Button labels, index-aligned with videoPaths.
     */
    private static final String[] effectNames = new String[]{"old", "A", "B", "C", "D1", "D2", "S"};

    private EffectSlotManager effectManager;
    /**
     * Index-aligned with the played paths; holds null where a path could not be resolved.
     */
    private final List<String> loadedPaths = new ArrayList<>();
    private FrameLayout effectContainer; // 特效层，放在 View 树最顶层（高 elevation），保证不被按钮面板遮挡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the cutout mode and transparent bars are set on the window
        // before any content is attached.
        setupDisplayCutout();
        super.onCreate(savedInstanceState);
        setupSystemBars();

        FrameLayout root = new FrameLayout(this);
        root.setFitsSystemWindows(false);
        // Only logs the insets and passes them on unchanged; no padding is applied, so children
        // draw under the system bars.
        root.setOnApplyWindowInsetsListener((view, insets) -> {
            android.util.Log.i("PurpleVipEffectTest", "insets=" + insets + ", root=" + view.getWidth() + "x" + view.getHeight());
            return insets;
        });
        root.setBackgroundColor(Color.rgb(20, 20, 24));

        TextView title = new TextView(this);
        title.setText("Purple V 透明视频测试");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER_VERTICAL);
        int statusBarHeight = getStatusBarHeight();
        // Top padding equals the status bar height so the text sits below the bar; the view's
        // height adds dp(48) to that.
        title.setPadding(dp(16), statusBarHeight, dp(16), 0);

        // 特效层：作为 root 第一个子视图，同时设置高 elevation 保证视频浮于所有 UI 之上。
        effectContainer = new FrameLayout(this);
        effectContainer.setBackgroundColor(Color.TRANSPARENT);
        // Not clickable or focusable, so the layer does not take taps meant for the panel buttons.
        effectContainer.setClickable(false);
        effectContainer.setFocusable(false);
        // dp(48) is above the panel's dp(32), so videos draw over the buttons.
        effectContainer.setElevation(dp(48));
        root.addView(effectContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams effectLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        effectContainer.setLayoutParams(effectLp);

        root.addView(title, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight + dp(48), Gravity.TOP));

        // 按钮面板放在底部
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        panel.setFocusable(false);
        panel.setElevation(dp(32)); // 在特效层之下，只拦截自己区域内的按钮点击

        panel.addView(createButton("停止全部", v -> stopAll()));
        addPlayButtons(panel);

        LinearLayout singlePanel = new LinearLayout(this);
        singlePanel.setOrientation(LinearLayout.VERTICAL);
        // Builds rows of three: seven videos give rows of 3, 3 and 1 buttons, and with weight 1
        // the last lone button fills its row.
        for (int i = 0; i < videoPaths.length; i += 3) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            final int start = i;
            for (int j = 0; j < 3 && start + j < videoPaths.length; j++) {
                // Final copy so each lambda captures its own index.
                final int index = start + j;
                row.addView(createButton("单独 " + effectNames[index], v -> playEffects(index)),
                        new LinearLayout.LayoutParams(0, dp(48), 1f));
            }
            singlePanel.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        }
        panel.addView(singlePanel);

        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dp(760), Gravity.BOTTOM);
        root.addView(panel, panelLp);

        setContentView(root);
        // Runs after setContentView, once effectContainer is in the view tree.
        setupPlayers();
    }

    /**
     * Adds buttons that play D1 (index 4) together with one of old, A, B, C or S. The d2Slots
     * values are videoPaths indexes. For A (index 1) a second button plays D1, D2 and A together,
     * for example playEffects(4, 5, 1).
     */
    private void addPlayButtons(LinearLayout panel) {
        int[] d2Slots = new int[]{0, 1, 2, 3, 6}; // Old, A, B, C, S
        String[] d2Names = new String[]{"old", "A", "B", "C", "S"};
        for (int i = 0; i < d2Slots.length; i++) {
            int bottomSlot = d2Slots[i];
            panel.addView(createButton("1D + " + d2Names[i], v -> playEffects(4, bottomSlot)));
            if (bottomSlot == 1) {
                panel.addView(createButton("2D + A", v -> playEffects(4, 5, bottomSlot)));
            }
        }
    }

    private void setupPlayers() {
        String[] paths = videoPaths;
        String[] extraPaths = getIntent().getStringArrayExtra(EXTRA_VIDEO_PATHS);
        if (extraPaths != null && extraPaths.length != 0) {
            paths = extraPaths;
        }
        // Three slots: two small top overlays plus slot 2, which old, A, B, C and S share.
        effectManager = new EffectSlotManager(this, 3);
        effectManager.attachTo(effectContainer);
        for (int i = 0; i < paths.length; i++) {
            // Must match the mapping in playEffects, which looks up the same slot for an index.
            int slotIndex = i == 4 ? 0 : i == 5 ? 1 : 2;
            // True for indexes 0 to 6; any later extra paths are skipped.
            if (i <= 5 || i == 6) {
                LiveDynamicEffectPlayerView player = effectManager.getPlayer(slotIndex);
                // Slots 0 and 1 render at 96×96 pixels, 96 pixels from the top, with left margins
                // of 96 and 288 so the two sit side by side.
                boolean topPartial = slotIndex == 0 || slotIndex == 1;
                // Slot 2 is set up again for each of indexes 0–3 and 6, so its final layout comes
                // from the last index processed; playEffects rebuilds it on every play.
                boolean fullHeight = i == 6;
                if (topPartial) {
                    player.setRenderHeightPx(96);
                    player.setRenderSizeOverride(96, 96);
                }
                if (fullHeight) {
                    player.setRenderFullHeight(true);
                }

                // 尺寸与边距为像素值
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        topPartial ? 96 : FrameLayout.LayoutParams.MATCH_PARENT,
                        topPartial ? 96 : FrameLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = fullHeight || topPartial ? Gravity.TOP | Gravity.LEFT : Gravity.BOTTOM;
                lp.leftMargin = topPartial ? (slotIndex == 0 ? 96 : 288) : 0;
                lp.topMargin = topPartial ? 96 : 0;
                player.setLayoutParams(lp);
                player.setElevation(dp(fullHeight ? 48 : 4));
                // May return null when an asset cannot be copied; that null is stored, and
                // playEffects skips it.
                String resolved = resolvePath(paths[i]);
                if (i < videoPaths.length) {
                    while (loadedPaths.size() <= i) loadedPaths.add(null);
                    loadedPaths.set(i, resolved);
                }
            }
        }
    }

    private void playDefault() {
        playEffects(0, 1, 2, 3);
    }

    /**
     * Stops all slots, then starts each index in its slot. Out-of-range indexes and missing or
     * empty paths are skipped. Example: playEffects(4, 1) plays D1 in the top-left 96-pixel box
     * and A bottom-aligned in slot 2.
     */
    private void playEffects(int... indexes) {
        stopAll();
        for (int index : indexes) {
            int slot = index == 4 ? 0 : index == 5 ? 1 : 2;
            if (index >= 0 && index < loadedPaths.size()) {
                if (slot == 2) {
                    // Slot 2 is shared, so its layout is reset here: full height only for S (index
                    // 6), bottom-aligned otherwise.
                    setFullscreenLayout(index == 6);
                }
                String path = loadedPaths.get(index);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    effectManager.playForSlot(slot, new LiveDynamicEffectPlayerView.VideoSource(path));
                }
            }
        }
    }

    /**
     * Builds fresh layout params for slot 2. Full height anchors it top-left with elevation
     * dp(48); otherwise it is anchored to the bottom with dp(4).
     */
    private void setFullscreenLayout(boolean fullHeight) {
        LiveDynamicEffectPlayerView player = effectManager.getPlayer(2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = fullHeight ? Gravity.TOP | Gravity.LEFT : Gravity.BOTTOM;
        player.setRenderFullHeight(fullHeight);
        player.setLayoutParams(lp);
        player.setElevation(dp(fullHeight ? 48 : 4));
    }

    private void stopAll() {
        // Guards calls made before setupPlayers has created the manager.
        if (effectManager != null) {
            effectManager.clearAll();
        }
    }

    private Button createButton(String text, android.view.View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Checks three places in order. An absolute path is returned as-is, and so is a relative one
     * that exists. Otherwise it tries a cached copy under filesDir/purple_vip_effect, keyed only
     * by file name, and finally copies the asset there. For example, D/heart_d.mp4 becomes
     * purple_vip_effect/heart_d.mp4, shared by D1 and D2.
     */
    private String resolvePath(String pathOrAsset) {
        if (pathOrAsset == null) return null;
        File file = new File(pathOrAsset);
        if (file.isAbsolute() || file.exists()) return pathOrAsset;

        File dir = new File(getFilesDir(), "purple_vip_effect");
        File sandboxFile = new File(dir, new File(pathOrAsset).getName());
        // A zero-length file counts as missing and is copied again.
        if (sandboxFile.exists() && sandboxFile.length() > 0) {
            return sandboxFile.getAbsolutePath();
        }
        try {
            copyAsset(pathOrAsset, sandboxFile);
            return sandboxFile.getAbsolutePath();
        } catch (IOException e) {
            // Deletes any partial copy so a later call does not reuse it, and returns null.
            sandboxFile.delete();
            return null;
        }
    }

    /**
     * Creates the parent folder, opens the asset before the output file, and copies in 16 KiB
     * chunks. Any failure is thrown as IOException.
     */
    private void copyAsset(String assetPath, File targetFile) throws IOException {
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create sandbox directory: " + parent);
        }
        InputStream is = getAssets().open(assetPath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(targetFile);
        } catch (IOException e) {
            // Closes the asset stream if the output file cannot be opened, then rethrows.
            is.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } finally {
            // The nested finally closes the output stream even if closing the input throws.
            try {
                is.close();
            } finally {
                fos.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (effectManager != null) {
            // Releases the players before the activity is torn down.
            effectManager.release();
        }
        super.onDestroy();
    }

    private int dp(int value) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: dp(3) at density 1.5 gives 4.5 + 0.5 = 5.0, so
        // 5.
        return (int) (value * density + 0.5f);
    }

    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform dimension is not found, so the title gets no extra top
        // padding.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Draws edge to edge, keeps the status bar visible and hides the navigation bar in sticky
     * immersive mode. On Android R and above it also uses the insets controller, which lets the
     * bars show briefly on a swipe.
     */
    private void setupSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        }

        // Keep the status bar visible: SYSTEM_UI_FLAG_FULLSCREEN is not set.
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.statusBars());
                controller.hide(WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }
    }

    private void setupDisplayCutout() {
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // SHORT_EDGES lets content extend into the cutout area on Android P and above.
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the bar settings each time the window regains focus.
            setupSystemBars();
        }
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before finishing; the start overrides below also report, after
        // the call except in startActivityIfNeeded.
        ActivityStore.detectAppTask(this);
        super.finish();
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
