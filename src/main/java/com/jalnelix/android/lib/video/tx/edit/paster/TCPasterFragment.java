/*
 * Lets the user pick stickers from a grid and places the chosen one on the video editing overlay.
 * On view creation it wires the grid, fetches the shared video editor, starts a background handler
 * thread and posts one load message. That thread copies the bundled sticker assets to the app's
 * external files folder when absent, parses the sticker list JSON there and hands the result to
 * the adapter on the main thread. A tap goes through applyPaster, which builds an animated, image
 * or location element by the item's type; location items first need fine location permission. Each
 * built element ends in addStickerToContainer, which adds it to the activity's container, switches
 * the activity into editing mode and records a tracking event.
 */
package com.jalnelix.android.lib.video.tx.edit.paster;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.ugc.TXVideoEditer;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.video.base.util.FileUtils;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.common.utils.TencentLocationHelper;
import com.jalnelix.android.lib.video.tx.edit.BaseEffectFragment;
import com.jalnelix.android.lib.video.tx.edit.TxVideoEffectActivity;
import com.jalnelix.android.lib.video.tx.edit.VideoEditManager;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElement;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper;
import com.jalnelix.android.lib.media.ugckit.sticker.ViewBitmapUtils;

import framework.paster.AnimatedPasterConfig;
import framework.paster.AnimatedPasterElement;
import framework.paster.PasterAdapter;
import framework.sticker.DrawableSticker;
import framework.sticker.ImageSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPasterFragment extends BaseEffectFragment implements PasterAdapter.OnItemClickListener {

    private final String logTag = TCPasterFragment.class.getSimpleName();
    private PasterAdapter adapter;
    /**
     * The only message code the background handler acts on; any other code is ignored.
     */
    private final int loadPasterMessage = 1;
    private Handler handler;
    /**
     * Set in initEditor and always ends with a separator, so names are appended directly, e.g.
     * "<external files>/paster1/" + "pasterList.json".
     */
    private String pasterDirPath;
    private final String pasterAssetDir = "paster";
    private final String pasterFolderName = "paster1";
    private final String pasterListFileName = "pasterList.json";
    /**
     * When true, a load deletes the copied folder so the assets are copied again; nothing in this
     * class changes it, so the copied folder is reused.
     */
    private boolean shouldClearCache = false;

    /**
     * Looked up in the activity's layout, not this fragment's view, so placed stickers sit on the
     * activity-level overlay.
     */
    private DecorationElementContainerView decorationContainer;
    private TXVideoEditer videoEditer;
    private HandlerThread handlerThread;
    private RecyclerView pasterRecycler;
    /**
     * Temporary host where a location sticker view is laid out so it can be turned into a bitmap;
     * emptied after each snapshot.
     */
    private ViewGroup snapshotContainer;

    @Override
    public String getEffectType() {
        return "editSticker";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paster, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the grid and adapter must exist before the load posts data to them, and
        // startHandlerThread must create the handler before the message is sent.
        initViews(view);
        initEditor();
        startHandlerThread();
        handler.sendEmptyMessage(loadPasterMessage);
    }

    private void initViews(View view) {
        // 贴纸列表
        pasterRecycler = view.findViewById(R.id.paster_rv_list);
        // Three stickers per row.
        pasterRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new PasterAdapter();
        adapter.setOnItemClickListener(this);
        pasterRecycler.setAdapter(adapter);

        decorationContainer = getActivity().findViewById(R.id.paster_container);
        snapshotContainer = view.findViewById(R.id.sticker_snapshot_container);
        // Tapping empty space in the fragment leaves sticker editing mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditingVisible(false);
            }
        });
    }

    private void initEditor() {
        pasterDirPath = getContext().getExternalFilesDir(null) + File.separator + pasterFolderName + File.separator;
        videoEditer = VideoEditManager.getInstance().getVideoEditer();
        // Needs videoEditer assigned on the line above.
        refreshPreview();

        StickerHelper.init(getContext());
    }

    private void startHandlerThread() {
        // Quits any earlier thread so a recreated view does not leave a second looper running.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = ShadowHandlerThread.newHandlerThread("TCPasterFragment_handlerThread", "\u200bcom.jalnelix.android.lib.video.tx.edit.paster.TCPasterFragment");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.jalnelix.android.lib.video.tx.edit.paster.TCPasterFragment").start();
        // Bound to the background looper, so the file copy and JSON parsing run off the main
        // thread.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == loadPasterMessage) {
                    if (shouldClearCache) {
                        FileUtils.deleteFile(pasterDirPath);
                    }

                    // The copy runs only when the folder itself is absent, which is the first run
                    // or after a cache clear.
                    if (!new File(pasterDirPath).exists()) {
                        copyAssetsIfMissing();
                    }

                    loadPasterList();
                }
            }
        };
    }

    private void copyAssetsIfMissing() {
        // Also skips when the fragment is detached, since getContext then returns null.
        if (!new File(pasterDirPath).exists() && getContext() != null) {
            FileUtils.copyAssets(getContext(), pasterAssetDir, pasterDirPath);
        }
    }

    /**
     * Runs on the background thread; the adapter is only updated through view.post on the main
     * thread, and the parsed list is dropped if the view is already gone.
     */
    private void loadPasterList() {
        final List<PasterInfo> pasterList = parsePasterInfoList(pasterDirPath, pasterListFileName);
        final View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(pasterList);
            }
        });
    }

    /**
     * 解析贴纸列表
     */
    private List<PasterInfo> parsePasterInfoList(String pasterDirPath, String pasterListFileName) {
        // e.g. ".../paster1/pasterList.json".
        String jsonPath = pasterDirPath + pasterListFileName;
        List<PasterInfo> pasterList = new ArrayList<>();
        try {
            String jsonString = FileUtils.readFile(jsonPath);
            // A missing or empty file yields an empty list, leaving the grid empty.
            if (TextUtils.isEmpty(jsonString)) {
                TXCLog.e(logTag, "getPasterInfoList, jsonString is empty");
                return pasterList;
            }
            JSONObject jsonObjectConfig = new JSONObject(jsonString);
            JSONArray jsonPasterList = jsonObjectConfig.getJSONArray("pasterList");
            // Each entry needs name, icon and pasterType; a missing key throws, the catch below
            // ends the loop, and the entries parsed before it are still returned.
            for (int i = 0; i < jsonPasterList.length(); ++i) {
                JSONObject entry = jsonPasterList.getJSONObject(i);
                PasterInfo pasterInfo = new PasterInfo();
                String pasterName = entry.getString("name");
                pasterInfo.name = pasterName;
                // Icons live in a folder named after the sticker, e.g. ".../paster1/cat/" +
                // "icon.png".
                pasterInfo.iconPath = pasterDirPath + pasterName + File.separator + entry.getString("icon");
                pasterInfo.pasterType = entry.getInt("pasterType");
                // optString gives an empty string when the key is absent; location items without
                // an identifier are then ignored by applyPaster.
                pasterInfo.identifier = entry.optString("identifier");
                // 贴纸埋点标签
                pasterInfo.materialName = entry.optString("c_name");
                pasterList.add(pasterInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pasterList;
    }

    @Override
    public void onItemClick(final PasterInfo info, final int position) {
        // Animated and image stickers are applied at once; only location stickers wait for the
        // permission result.
        if (info.pasterType != PasterInfo.TYPE_LOCATION) {
            applyPaster(info, position);
            return;
        }

        // 定位贴纸
        new WDPermission(this).request(
                new VDCommonPDefaultListener() {

                    @Override
                    public void onPermissionGranted() {
                        applyPaster(info, position);
                    }

                    @Override
                    public void onNeverAskAgain(WDPermission wdPermission, List<Permission> permissions) {
                        // Keeps the default listener behaviour for a permanently refused
                        // permission.
                        super.onNeverAskAgain(wdPermission, permissions);
                    }

                    // A denial adds nothing and shows no message.
                    @Override
                    public void onPermissionDenied(WDPermission wdPermission, List<Permission> permissions) {

                    }
                },
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 添加贴纸到编辑区
     */
    private void applyPaster(final PasterInfo info, int position) {
        if (info.pasterType == PasterInfo.TYPE_ANIMATED) {
            // The config is read from the sticker's own folder, and its width and height become
            // the element's size.
            AnimatedPasterConfig animatedPasterConfig = parseAnimatedPasterConfig(pasterDirPath + info.name + File.separator);
            if (null == animatedPasterConfig) {
                TXCLog.e(logTag, "onItemClick, animatedPasterConfig is null");
                return;
            }

            AnimatedPasterElement gif = new AnimatedPasterElement(
                    animatedPasterConfig.width,
                    animatedPasterConfig.height,
                    animatedPasterConfig,
                    pasterDirPath,
                    info);
            addStickerToContainer(gif, info);
        } else if (info.pasterType == PasterInfo.TYPE_IMAGE) {
            // Image stickers follow the convention "<name>/<name>.png".
            String imagePath = pasterDirPath + info.name + File.separator + info.name + ".png";
            Uri pictureUri = Uri.parse("file://" + imagePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the dimensions without allocating pixels; outWidth and outHeight become
            // the sticker's size, while the pixels are loaded later through the file URI.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            ImageSticker image = new ImageSticker(
                    options.outWidth,
                    options.outHeight,
                    pictureUri);
            addStickerToContainer(image, info);
        } else if (info.pasterType == PasterInfo.TYPE_LOCATION) {
            // The identifier picks the layout, so a location sticker without one is skipped.
            if (TextUtils.isEmpty(info.identifier)) {
                return;
            }

            final Context context = getContext();
            if (context == null) {
                return;
            }

            // With no location available yet, a request is started and the user is asked to tap
            // again later.
            TencentLocationHelper.LocationInfo result = TencentLocationHelper.loadLocation(context);
            if (result == null) {
                Toast.makeText(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT).show();

                TencentLocationHelper.requestLocation(context);
                return;
            }

            // Only the city is shown; if it is empty an address lookup is started and the user
            // again retries.
            String address = result.city;
            if (TextUtils.isEmpty(result.city)) {
                Toast.makeText(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT).show();
                TencentLocationHelper.fetchAddress(result, getContext());
                return;
            }

            final String imagePath = pasterDirPath + info.name + File.separator + info.name + ".png";
            // Zero means getLocationLayoutRes does not know the identifier, so nothing is added.
            int layoutResId = getLocationLayoutRes(info.identifier);
            if (layoutResId == 0) {
                return;
            }

            // Inflated with no parent; the size rules come from layoutParams when it is added to
            // snapshotContainer.
            final View stickerView = LayoutInflater.from(context).inflate(layoutResId, null);
            final TextView textView = stickerView.findViewById(R.id.txt_content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // Icon placement depends on the identifier: location1 uses its image view, location5
            // puts it left of the text, location2 and location3 above it, and location4 shows text
            // only.
            if (TextUtils.equals("location1", info.identifier)) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(imagePath));
                ImageView locationImg = stickerView.findViewById(R.id.img_location);
                locationImg.setImageDrawable(drawable);
            } else if (TextUtils.equals("location5", info.identifier)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(imagePath)), null, null, null);
            } else if (TextUtils.equals("location2", info.identifier) || TextUtils.equals("location3", info.identifier)) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), BitmapFactory.decodeFile(imagePath)), null, null);
            }
            textView.setText(address);

            // The view must be attached and laid out before it has a size to draw into a bitmap,
            // so the snapshot waits for a layout pass.
            snapshotContainer.addView(stickerView, layoutParams);
            stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Early layout passes can report zero width; wait for a measured one.
                    if (stickerView.getWidth() <= 0) {
                        return;
                    }

                    // Removed first so the snapshot and sticker are created only once.
                    stickerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Bitmap snapshot = ViewBitmapUtils.createBitmap(stickerView, stickerView.getWidth(), stickerView.getHeight());
                    if (snapshot == null) {
                        return;
                    }

                    // The source view is discarded; only its bitmap is kept, inside the
                    // DrawableSticker.
                    snapshotContainer.removeAllViews();

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), snapshot);
                    DrawableSticker location = new DrawableSticker(bitmapDrawable);
                    addStickerToContainer(location, info);
                }
            });
        }
    }

    /**
     * Maps a location identifier to its layout, returning 0 for any identifier outside location1
     * to location5.
     */
    private int getLocationLayoutRes(String identifier) {
        int layoutResId = 0;
        switch (identifier) {
            case "location1":
                layoutResId = R.layout.sticker_layout_location1;
                break;

            case "location2":
                layoutResId = R.layout.sticker_layout_location2;
                break;

            case "location3":
                layoutResId = R.layout.sticker_layout_location3;
                break;

            case "location4":
                layoutResId = R.layout.sticker_layout_location4;
                break;

            case "location5":
                layoutResId = R.layout.sticker_layout_location5;
                break;
        }

        return layoutResId;
    }

    /**
     * Each sticker type goes through here.
     */
    private void addStickerToContainer(DecorationElement element, PasterInfo info) {
        // Clears the current selection so the new element is the only selected one.
        decorationContainer.unselectAll();
        decorationContainer.addElement(element);

        // Switches the activity into sticker editing mode.
        setEditingVisible(true);

        // 贴纸埋点
        HashMap<String, Object> trackMap = new HashMap<>(1);
        // materialName comes from "c_name" and is an empty string when that key is absent.
        trackMap.put("material", info.materialName);
        WDUT.trackClickEvent("add_sticker", trackMap);

        // Tags the element's content view with its PasterInfo.
        element.contentView.setTag(info);
    }

    private void setEditingVisible(boolean visible) {
        // The cast requires the host activity to be TxVideoEffectActivity; true is passed after
        // adding a sticker, false on a background tap.
        TxVideoEffectActivity activity = (TxVideoEffectActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.exitToDefaultMode(visible);
    }

    /**
     * 解析贴纸配置文件
     */
    private AnimatedPasterConfig parseAnimatedPasterConfig(String rootPath) {
        // rootPath ends with a separator, e.g. ".../paster1/cat/config.json".
        String configJsonStr = FileUtils.readFile(rootPath + "config.json");
        if (TextUtils.isEmpty(configJsonStr)) {
            TXCLog.e(logTag, "getTXAnimatedPasterParamFromPath, configJsonStr is empty");
            return null;
        }

        // A parse failure leaves this null, so the method returns null and the caller adds
        // nothing.
        JSONObject jsonObjectConfig = null;
        try {
            jsonObjectConfig = new JSONObject(configJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == jsonObjectConfig) {
            TXCLog.e(logTag, "getTXAnimatedPasterParamFromPath, jsonObjectConfig is null");
            return null;
        }

        AnimatedPasterConfig animatedPasterConfig = new AnimatedPasterConfig();
        try {
            animatedPasterConfig.name = jsonObjectConfig.getString("name");
            animatedPasterConfig.count = jsonObjectConfig.getInt("count");
            animatedPasterConfig.period = jsonObjectConfig.getInt("period");
            animatedPasterConfig.width = jsonObjectConfig.getInt("width");
            animatedPasterConfig.height = jsonObjectConfig.getInt("height");
            animatedPasterConfig.keyframe = jsonObjectConfig.getInt("keyframe");
            JSONArray jsonArray = jsonObjectConfig.getJSONArray("frameArray");
            // Loops count times rather than over the array's length; if count exceeds the array,
            // getJSONObject throws, the loop stops and the frames read so far stay in the list.
            for (int i = 0; i < animatedPasterConfig.count; i++) {
                JSONObject frameObject = jsonArray.getJSONObject(i);
                AnimatedPasterConfig.AnimatedPasterFrame animatedPasterFrame = new AnimatedPasterConfig.AnimatedPasterFrame();
                animatedPasterFrame.picture = frameObject.getString("picture");
                animatedPasterConfig.frameList.add(animatedPasterFrame);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return animatedPasterConfig;
    }

    /**
     * No work is needed for these preview and sticker callbacks.
     */
    @Override
    public void onPreviewReady() {

    }

    @Override
    public void onPreviewDismissed() {

    }

    @Override
    public void onStickerEditStart() {

    }

    @Override
    public void onStickerEditEnd() {

    }

    @Override
    public void onStickerLayoutChanged() {

    }

    @Override
    public void onPlaybackTimeChanged(long time) {
        super.onPlaybackTimeChanged(time);
    }

    private void refreshPreview() {
        // Asks the editor to render a single frame so the paused preview is redrawn.
        videoEditer.refreshOneFrame();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Redraws the preview when the fragment is shown again.
        if (!hidden) {
            refreshPreview();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting stops the looper, so a load message still pending is dropped.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }
}
