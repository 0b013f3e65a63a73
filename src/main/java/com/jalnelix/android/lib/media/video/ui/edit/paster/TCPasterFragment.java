/*
 * Shows the sticker materials in a grid and places the chosen one over the editing activity's
 * preview. Materials are loaded on a background handler thread and handed to the adapter on the
 * main thread. A tap turns each material type into its own decoration element. Location stickers
 * first need the fine-location permission and a cached city. They are then built by inflating a
 * style layout into an off-screen snapshot container and capturing it as a bitmap once laid out.
 * parseConfig separately reads a sticker's config.json into a PasterConfig.
 */
package com.jalnelix.android.lib.media.video.ui.edit.paster;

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
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.utils.TencentLocationHelper;
import com.jalnelix.android.lib.media.video.common.utils.ToastUtils;
import com.jalnelix.android.lib.media.video.ui.edit.BaseEffectFragment;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.video.base.util.FileUtils;
import com.selrinex.sticker.DecorationElement;
import com.selrinex.sticker.DecorationElementContainerView;
import com.selrinex.sticker.StickerSdk;
import com.selrinex.sticker.StickerSnapshot;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import framework.engine.EffectEngine;
import framework.resource.EffectPathUtil;
import framework.sticker.AnimatedPasterItem;
import framework.sticker.LocationPasterItem;
import framework.sticker.StickerAdapter;
import framework.sticker.VideoPasterItem;

/**
 * 贴纸
 */
public class TCPasterFragment extends BaseEffectFragment implements StickerAdapter.StickerListener {

    private final String tag = TCPasterFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private StickerAdapter adapter;

    /**
     * 贴纸模块
     */
    private DecorationElementContainerView stickerContainer;
    /**
     * Holds an inflated location layout only until it has been laid out and captured; a successful
     * capture empties it again.
     */
    private ViewGroup snapshotContainer;

    /**
     * 线程，用于处理消息事件
     */
    private HandlerThread handlerThread;

    /**
     * 处理消息
     */
    private Handler handler;

    private final int sourceType = 1;
    private boolean needsRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdv_fragment_paster, container, false);
    }

    /**
     * Order matters: initViews creates the adapter that loadPasters fills, and initHandler must
     * run before the load message is sent because handler is null until then.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        initStickerSdk();
        initHandler();

        // 初始化
        handler.sendEmptyMessage(1);
    }

    /**
     * The grid uses 3 columns. The sticker container is looked up in the hosting activity's layout
     * rather than this fragment's, so stickers are drawn over the activity's preview.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.paster_rv_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new StickerAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        stickerContainer = (DecorationElementContainerView) getActivity().findViewById(R.id.paster_container);
        snapshotContainer = (ViewGroup) view.findViewById(R.id.sticker_snapshot_container);
        // Tapping the fragment's own background clears the busy flag that addSticker sets on the
        // activity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivityBusy(false);
            }
        });
    }

    /**
     * The effect engine is started before the sticker SDK is initialised; onHiddenChanged restarts
     * the engine each time the fragment is shown again.
     */
    private void initStickerSdk() {
        startEffectEngine();
        StickerSdk.init(getContext());
    }

    /**
     * Any earlier thread is quit first, so recreating the view does not leave a second looper
     * running; onDestroy quits the current one.
     */
    private void initHandler() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        handlerThread = ShadowHandlerThread.newHandlerThread("TCPasterFragment_handlerThread", "\u200bcom.jalnelix.android.lib.media.video.ui.edit.paster.TCPasterFragment");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.jalnelix.android.lib.media.video.ui.edit.paster.TCPasterFragment").start();

        // The handler is bound to the background looper, so handleMessage and the disk reads in
        // loadPasters run off the main thread.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;

                /**
                 * 加载贴纸资源
                 */
                if (what == 1) {
                    // Message 1 loads the materials. When the effect directory does not exist, its
                    // path is first passed to EffectPathUtil.putPath, and loading goes ahead in
                    // either case.
                    if (new File(EffectPathUtil.getEffectPath(getContext())).exists()) {
                        loadPasters();
                    } else {
                        prepareEffectFiles();
                        loadPasters();
                    }
                }
            }
        };
    }

    private void prepareEffectFiles() {
        if (!new File(EffectPathUtil.getEffectPath(getContext())).exists()) {
            // getContext returns null once the fragment is detached, so the path is only
            // registered while the fragment is attached.
            if (getContext() != null) {
                EffectPathUtil.putPath(getContext(), "effect", EffectPathUtil.getEffectPath(getContext()));
            }
        }
    }

    private void loadPasters() {
        // This runs on the handler thread, and the list reaches the adapter through view.post
        // because a RecyclerView adapter must be changed on the main thread. If the view is
        // already gone, the loaded list is dropped.
        final List<PasterMaterial> materials = PasterRepository.getInstance().getMaterials(getContext());

        final View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(materials);
            }
        });
    }

    @Override
    public void onItemClick(final PasterMaterial material, int position) {
        // A location sticker is added only once ACCESS_FINE_LOCATION is granted, and a denial does
        // nothing; every other material is added at once.
        if (material instanceof LocationPaster) {// 位置贴纸
            new WDPermission(this).request(new VDCommonPDefaultListener() {
                @Override
                public void onPermissionGranted() {
                    addMaterial(material);
                }

                @Override
                public void onNeverAskAgain(WDPermission wdPermission, List<Permission> list) {
                    // Keeps the default listener's handling for a permission the user has blocked
                    // from being asked again.
                    super.onNeverAskAgain(wdPermission, list);
                }

                @Override
                public void onPermissionDenied(WDPermission wdPermission, List<Permission> list) {

                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            addMaterial(material);
        }
    }

    /**
     * Each material subtype maps to its own element type. Any other subtype adds nothing, and
     * neither does a location sticker without a style name.
     */
    private void addMaterial(PasterMaterial material) {
        if (material instanceof AnimatedPaster) {
            AnimatedPaster animatedPaster = (AnimatedPaster) material;
            AnimatedPasterItem item = new AnimatedPasterItem(animatedPaster.getWidth(), animatedPaster.getHeight(),
                    animatedPaster.getName(), animatedPaster.getPeriod(), animatedPaster.getCount(), animatedPaster);
            addSticker(item, material);
        } else if (material instanceof VideoPaster) {
            Uri uri = Uri.parse("file://" + material.getPath());
            VideoPaster videoPaster = (VideoPaster) material;
            VideoPasterItem item = new VideoPasterItem(videoPaster.getWidth(), videoPaster.getHeight(), uri);
            addSticker(item, material);
        } else if (material instanceof LocationPaster) {// 位置贴纸
            if (TextUtils.isEmpty(material.styleName)) {
                return;
            }
            final Context context = getContext();
            if (context == null) return;
            TencentLocationHelper.LocationInfo cachedLocation = TencentLocationHelper.getCachedLocation(context);
            // With no cached location, a location request is started and the user is asked to
            // retry; nothing is added on this tap.
            if (cachedLocation == null) {
                ToastUtils.show(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT);
                TencentLocationHelper.requestLocation(context);
                return;
            }
            final String city = cachedLocation.city;
            // The city can be empty or the literal text "null". Either way the helper is asked to
            // fetch the address for the cached location, and this tap stops here.
            if (TextUtils.isEmpty(cachedLocation.city) || "null".equals(city)) {
                ToastUtils.show(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT);
                TencentLocationHelper.fetchAddress(cachedLocation, getContext());
                return;
            }
            final LocationPaster locationPaster = (LocationPaster) material;
            // Only the type "location" builds a sticker; any other type adds nothing.
            if ("location".equals(locationPaster.getType())) {
                int resId = getLayoutResId(locationPaster.styleName);
                // An unknown style yields resource id 0 and adds nothing.
                if (resId == 0) return;
                // Inflated without a parent, so the view's size comes from the wrap-content params
                // given when it is added below.
                final View container = LayoutInflater.from(context).inflate(resId, null);
                final TextView txtContent = (TextView) container.findViewById(R.id.txt_content);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                String path = material.getPath();
                // The material's image is placed according to style. location1 puts it in its own
                // ImageView, location5 puts it left of the text, and location2 and location3 put
                // it above the text. location4 shows only the city text.
                if (TextUtils.equals("location1", material.styleName)) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path));
                    ImageView imgLocation = (ImageView) container.findViewById(R.id.img_location);
                    imgLocation.setImageDrawable(drawable);
                } else if (TextUtils.equals("location5", material.styleName)) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path));
                    txtContent.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                } else if (TextUtils.equals("location2", material.styleName) || TextUtils.equals("location3", material.styleName)) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path));
                    txtContent.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }
                txtContent.setText(city);
                // The view has to be attached before it can be measured, so it is added to the
                // snapshot container and captured once layout has run.
                snapshotContainer.addView(container, params);
                // 布局完成后截图生成贴纸
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // An early layout pass can report zero width. The listener stays
                        // registered until the width is positive, then removes itself so the
                        // capture happens only once.
                        if (container.getWidth() <= 0) return;
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Bitmap bitmap = StickerSnapshot.capture(container, container.getWidth(), container.getHeight());
                        // A null capture returns early and leaves the inflated view in the
                        // snapshot container.
                        if (bitmap == null) return;
                        // Once captured, the laid-out view is no longer needed, so the container
                        // is emptied for the next location sticker.
                        snapshotContainer.removeAllViews();
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        LocationPasterItem item = new LocationPasterItem(drawable);
                        item.setAddress(city);
                        addSticker(item, material);
                    }
                });
            }
        }
    }

    /**
     * Maps location1 through location5 to their layouts; any other name returns 0, which
     * addMaterial treats as nothing to add. A null name throws, because a switch on a String calls
     * hashCode.
     */
    public static int getLayoutResId(String styleName) {
        switch (styleName) {
            case "location1":
                return R.layout.wdv_sticker_layout_location1;
            case "location2":
                return R.layout.wdv_sticker_layout_location2;
            case "location3":
                return R.layout.wdv_sticker_layout_location3;
            case "location4":
                return R.layout.wdv_sticker_layout_location4;
            case "location5":
                return R.layout.wdv_sticker_layout_location5;
        }
        return 0;
    }

    /**
     * The container is cleared first, so this fragment shows at most one sticker at a time. It
     * then marks the activity busy, logs an add_sticker click event with the material id, and tags
     * the element's view with its material.
     */
    private void addSticker(DecorationElement element, PasterMaterial material) {
        stickerContainer.clear();
        stickerContainer.addElement(element);
        setActivityBusy(true);
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("material", material.id);
        WDUT.trackClickEvent("add_sticker", params);
        element.elementView.setTag(material);
    }

    private void setActivityBusy(boolean busy) {
        // The cast expects the host to be VideoEffectActivity; when the fragment is detached,
        // getActivity returns null and the call is skipped.
        VideoEffectActivity activity = (VideoEffectActivity) getActivity();
        if (activity != null) {
            activity.setBusy(busy);
        }
    }

    /**
     * 解析贴纸配置文件
     */
    public static PasterConfig parseConfig(String path) {
        // path must end with a separator, because config.json is appended directly: /x/paster/
        // becomes /x/paster/config.json. Empty text or invalid JSON returns null.
        final String configPath = path + "config.json";
        final String configText = FileUtils.readText(configPath);
        if (TextUtils.isEmpty(configText)) {
            return null;
        }

        JSONObject object = null;
        try {
            object = new JSONObject(configText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            return null;
        }

        // A missing key, or a frameArray shorter than count, stops parsing at that point. The
        // error is printed and the partly filled config is still returned; for example, count 5
        // with 3 frames yields 3 frames.
        PasterConfig config = new PasterConfig();
        try {
            config.name = object.getString("name");
            config.count = object.getInt("count");
            config.period = object.getInt("period");
            config.width = object.getInt("width");
            config.height = object.getInt("height");
            config.keyframe = object.getInt("keyframe");

            JSONArray jsonArray = object.getJSONArray("frameArray");

            // Frames are read up to count rather than the array's length, so any entries past
            // count are ignored.
            for (int i = 0; i < config.count; i++) {
                JSONObject frame = jsonArray.getJSONObject(i);
                PasterConfig.PasterFrame f = new PasterConfig.PasterFrame();
                f.picture = frame.getString("picture");
                config.frames.add(f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return config;
    }

    @Override
    public void onTimeUpdate(long currentTimeMs) {
        super.onTimeUpdate(currentTimeMs);
    }

    private void startEffectEngine() {
        EffectEngine.getInstance().start();
    }

    /**
     * Restarts the effect engine whenever the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startEffectEngine();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit drops any load message still queued and ends the background looper.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * The sticker listener callbacks need no action here, so they are left empty.
     */
    @Override
    public void onPasterAdded() {

    }

    @Override
    public void onPasterSelected() {

    }

    @Override
    public void onPasterDismissed() {

    }

    @Override
    public void onPasterRemoved() {

    }

    @Override
    public void onPasterCleared() {

    }

    @Override
    public String getEditMode() {
        return "editSticker";
    }
}
