/*
 * Binds sticker materials into list rows, showing each one's image and, when the material still
 * needs downloading, fetching its file or its full list of frame files into a cache folder keyed
 * by effect id. Each row's item view is tagged with the material it currently shows, and every
 * asynchronous download callback checks that tag before touching the row, because a recycled row
 * may by then show another material. Once files are on disk their paths are stored on the material
 * and the download view is hidden. A click is ignored while downloading, retries the download
 * while the material still needs one, and otherwise goes to the listener. Show and download
 * results are sent as tracking events, and release() cancels the shared download manager.
 */
package com.jalnelix.android.lib.media.ugckit.view.paster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalnelix.android.lib.media.base.util.CacheFileManager;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.utils.PasterDownloadManager;
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.util4.UtTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 贴图 Adapter
 */
public class PasterAdapter extends BaseQuickAdapter {
    /**
     * Called directly by the click handler for materials that need no download, so it must be set
     * before such a row can be clicked.
     */
    private OnPasterClickListener listener;
    /**
     * One manager serves every row, so release() cancels downloads for the whole list at once.
     */
    private PasterDownloadManager downloadManager = new PasterDownloadManager();
    /**
     * Used both to derive the page name and as the sceneType argument of every tracking event;
     * stays null until setSceneType is called.
     */
    private String sceneType;
    /**
     * Sent only with the showPaster event; defaults to empty rather than null.
     */
    private String businessType = "";

    public PasterAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // The adapter's data must hold only PasterMaterial items, or this cast throws.
        bindPaster(helper, (PasterMaterial) item, position);
    }


    /**
     * Loading and tagging use getItem(position), while the show event uses the passed item. If
     * getItem returns null, the row keeps its previous tag and click handler.
     */
    protected void bindPaster(BaseViewHolder vh, PasterMaterial t, int position) {
        if (vh == null){
            return;
        }

        // A fresh holder is built around the recycled view on every bind, so its child views are
        // looked up again each time.
        PasterViewHolder holder = new PasterViewHolder(vh.itemView);
        PasterMaterial pasterMaterial = (PasterMaterial) getItem(position);
        if (pasterMaterial == null) {
            return;
        }
        // Fires on every bind, so scrolling a row out and back in sends the event again.
        trackShowPaster(t);
        // Must happen before the download starts: callbacks from a material previously bound to
        // this recycled view then fail isBound and leave the row alone.
        holder.itemView.setTag(R.id.ugc_paster_item_download_view, pasterMaterial);
        bindClick(position, holder);
        loadPaster(holder, pasterMaterial);
    }

    private void loadPaster(BaseViewHolder holder, PasterMaterial t) {
        Context context = holder.itemView.getContext();
        if (holder instanceof PasterViewHolder) {
            PasterViewHolder pasterViewHolder = (PasterViewHolder) holder;
            // showImage runs first whether or not a download is needed, and the download then
            // starts with the view in its downloading state.
            showImage(context, t, pasterViewHolder);
            if (t.needDownload()) {
                resetDownloadState(pasterViewHolder);
                loadPasterImage(context, pasterViewHolder, t);
            }
        }
    }

    private void loadPasterImage(Context context, BaseViewHolder holder, PasterMaterial t) {
        if (holder instanceof PasterViewHolder) {
            PasterViewHolder pasterViewHolder = (PasterViewHolder) holder;
            // Dynamic stickers bring a list of frame paths that must all arrive; static ones have
            // a single file.
            if (t.isDynamicSticker()) {
                downloadDynamicPaster(context, pasterViewHolder, t);
            } else {
                downloadStaticPaster(context, pasterViewHolder, t);
            }
        }
    }

    /**
     * Prefers the path and falls back to the icon. If both are empty, it returns with the row
     * still in its downloading state.
     */
    private void downloadStaticPaster(Context context, PasterViewHolder holder, PasterMaterial t) {
        String path = t.getPath();
        if (TextUtils.isEmpty(path)) {
            path = t.getIcon();
            if (TextUtils.isEmpty(path)) {
                return;
            }
        }

        // The file name is everything after the last slash of the address. With effect id 12 and
        // an address ending in "/a/b.png", the file is getAutoMaterialFile("12", "b.png"). An
        // address with no slash gives lastIndexOf -1, so the whole string is used.
        File file = CacheFileManager.getAutoMaterialFile(String.valueOf(t.getEffectId()), path.substring(path.lastIndexOf("/") + 1));
        if (file.exists()) {
            // A cached file is reused without downloading, and no success event is tracked for it.
            applyLocalPath(file, t, context, holder);
        } else {
            downloadManager.download(path, file.getAbsolutePath(), new PasterDownloadManager.DownloadCallback() {
                @Override
                public void onSuccess(File result) {
                    // The success event is sent whether or not the row still shows this material;
                    // only the view update depends on isBound.
                    trackDownloadResult(true, t, null);
                    applyLocalPath(result, t, context, holder);
                }

                @Override
                public void onFailure(PasterDownloadManager.DownloadException e) {
                    // The failure event is marked as not dynamic and carries the error code and
                    // message. Reading those is guarded so the event is still sent if it throws.
                    Map extra = new HashMap<>();
                    extra.put("dynamic", false);
                    try {
                        extra.put("errCode", e.getErrCode());
                        extra.put("errMsg", e.getMessage());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    trackDownloadResult(false, t, extra);
                    try {
                        if (isBound(holder, t)) {
                            holder.downloadView.showError();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancellation only logs, so the row keeps its downloading state.
                    Log.d("TAG++", "onCancel==>");
                }
            });
        }
    }

    /**
     * Puts the row into its downloading state, which the click handler checks through
     * isDownloading() to ignore clicks.
     */
    private void resetDownloadState(PasterViewHolder holder) {
        try {
            //恢复列表下载状态
            holder.downloadView.showDownloading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The material always records the local path, even if the row has been rebound; only hiding
     * the download view depends on the row still showing this material.
     */
    private void applyLocalPath(File result, PasterMaterial t, Context context, PasterViewHolder holder) {
        try {
            t.setLocalPath(result.getAbsolutePath());
            if (isBound(holder, t)) {
                holder.downloadView.hideView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A first pass counts frames that are already cached. If every frame is cached, those paths
     * are used directly; otherwise every frame, including cached ones, is downloaded again.
     * Results go into an array by frame index, so the final list keeps the order of getPaths()
     * whatever order the downloads finish in.
     */
    private void downloadDynamicPaster(Context context, PasterViewHolder holder, PasterMaterial t) {
        List<String> paths = t.getPaths();
        // With no frames, it returns and the row stays in its downloading state.
        if (paths == null || paths.size() == 0) {
            return;
        }
        int size = paths.size();
        AtomicInteger index = new AtomicInteger(0);
        List<String> resultPaths = new ArrayList<>();
        //找到本地缓存并赋值
        for (String path : paths) {
            File file = CacheFileManager.getAutoMaterialFile(String.valueOf(t.getEffectId()), path.substring(path.lastIndexOf("/") + 1));
            if (file.exists()) {
                resultPaths.add(file.getAbsolutePath());
                index.addAndGet(1);
            }
        }

        // Example: three paths with two cached gives a count of 2, not 3, so all three are
        // downloaded.
        if (index.get() == size) {
            applyLocalPaths(context, t, resultPaths, holder);
        } else {
            // The counter is reused to count completed downloads.
            index.set(0);
            resultPaths.clear();
            String[] resultPathsArray = new String[size];
            for (int i = 0; i < size; i++) {
                String url = paths.get(i);
                try {
                    File file = CacheFileManager.getAutoMaterialFile(String.valueOf(t.getEffectId()), url.substring(url.lastIndexOf("/") + 1));
                    int finalI = i;
                    downloadManager.download(url, file.getAbsolutePath(), new PasterDownloadManager.DownloadCallback() {
                        @Override
                        public void onSuccess(File result) {
                            // The result is stored by frame index, not appended, so completion
                            // order cannot reorder frames.
                            resultPathsArray[finalI] = result.getAbsolutePath();
                            index.addAndGet(1);
                            // Only the callback that brings the count to size applies the paths
                            // and tracks success, so this happens once. A failed frame never
                            // increments the count, so the material then never gets its paths.
                            if (index.get() == size) {
                                resultPaths.clear();
                                resultPaths.addAll(Arrays.asList(resultPathsArray));
                                trackDownloadResult(true, t, null);
                                applyLocalPaths(context, t, resultPaths, holder);
                            }
                        }

                        @Override
                        public void onFailure(PasterDownloadManager.DownloadException e) {
                            // Each failing frame shows the error, if the row is still bound, and
                            // sends its own failure event.
                            if (holder instanceof PasterViewHolder && isBound(holder, t)) {
                                PasterViewHolder pasterViewHolder = (PasterViewHolder) holder;
                                pasterViewHolder.downloadView.showError();
                            }
                            Map extra = new HashMap<>();
                            extra.put("dynamic", true);
                            // This is the number of frames completed so far, not the failing
                            // frame's position; the failing address is sent as imgUrl.
                            extra.put("index", index.get());
                            extra.put("imgUrl", url);
                            trackDownloadResult(false, t, extra);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("TAG++", "onCancel==>");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first frame also becomes the single local path. The list is never empty here because
     * downloadDynamicPaster returns early on an empty path list.
     */
    private void applyLocalPaths(Context context, PasterMaterial t, List<String> resultPaths, PasterViewHolder holder) {
        try {
            t.setLocalPath(resultPaths.get(0));
            t.setLocalPaths(resultPaths);
            if (isBound(holder, t)) {
                holder.downloadView.hideView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isBound(PasterViewHolder holder, PasterMaterial t) {
        // Reference equality against the tag set in bindPaster tells whether the row still shows
        // this material.
        return holder.itemView.getTag(R.id.ugc_paster_item_download_view) == t;
    }

    /**
     * When icon and path are equal (two nulls count as equal), the path is the source, and a
     * downloaded local file is preferred if one is recorded. When they differ, the icon is shown.
     * Example: icon and path are the same remote address, needDownload() is false and localPath is
     * "/cache/x.png", so the local file is loaded and the method returns.
     */
    private void showImage(Context context, PasterMaterial t, PasterViewHolder holder) {
        if (context == null || holder == null){
            return;
        }

        // The download view is hidden here; the caller shows it again when a download is needed.
        holder.downloadView.hideView();
        Drawable placeholder = context.getResources().getDrawable(R.drawable.ugckit_rectangle_place_holder_bg);
        Uri uri = null;
        boolean modified = TextUtils.equals(t.getIcon(), t.getPath());
        String path = modified ? t.getPath() : t.getIcon();
        if (modified && !t.needDownload()) {
            String localPath = t.getLocalPath();
            if (localPath != null) {
                uri = Uri.fromFile(new File(localPath));
                holder.imageView.load(uri).setPlaceHolderImg(placeholder);
                return;
            }
        }

        // With no source, nothing is loaded.
        if (path == null) {
            return;
        }

        // The "http" prefix covers https addresses too. Anything else is treated as a file path on
        // the device.
        if (path.startsWith("http")) {
            holder.imageView.load(path).setPlaceHolderImg(placeholder);
        } else {
            uri = Uri.fromFile(new File(path));
            holder.imageView.load(uri).setPlaceHolderImg(placeholder);
        }
    }

    /**
     * The position is captured at bind time and the material is read again at click time.
     */
    private void bindClick(int position, PasterViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.downloadView.isDownloading()) {
                    return;
                }
                PasterMaterial pasterMaterial = (PasterMaterial) getItem(position);
                if (pasterMaterial.needDownload()) {
                    resetDownloadState(holder);
                    loadPasterImage(holder.itemView.getContext(), holder, pasterMaterial);
                } else {
                    listener.onItemClick(pasterMaterial, position);
                }
            }
        });
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setListener(OnPasterClickListener listener) {
        this.listener = listener;
    }

    /**
     * The download view's id also serves as the tag key for the bound material.
     */
    static class PasterViewHolder extends BaseViewHolder {
        WdImageView imageView;
        DownloadStateView downloadView;

        public PasterViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_paster);
            downloadView = itemView.findViewById(R.id.ugc_paster_item_download_view);
        }
    }

    /**
     * The getters are guarded, so the event is still sent with whatever arguments were added
     * before a failure.
     */
    private void trackShowPaster(Material t) {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> args = new HashMap<>();
        args.put("sceneType", sceneType);
        try {
            args.put("id", t.getEffectId());
            args.put("name", t.getTitle());
            args.put("businessType", businessType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(pageName, "showPaster", args);
    }

    /**
     * Extra entries are merged last and override earlier keys. For example, a dynamic frame
     * failure replaces imgUrl from getPath() with the failed frame's address. materialType is
     * always "3".
     */
    private void trackDownloadResult(boolean success, PasterMaterial t, Map extra) {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> args = new HashMap<>();
        args.put("sceneType", sceneType);
        args.put("materialType", "3");
        try {
            args.put("url", t.getAssetUrl());
            if (!TextUtils.isEmpty(t.getPath())) {
                args.put("imgUrl", t.getPath());
            }
            args.put("id", t.getEffectId());
            args.put("name", t.getTitle());
            if (extra != null) {
                args.putAll(extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(pageName, success ? "downloadItemSuccess" : "downloadItemFail", args);
    }

    /**
     * Invoked only for materials that no longer need downloading.
     */
    public interface OnPasterClickListener {
        void onItemClick(PasterMaterial pasterMaterial, int position);
    }

    /**
     * 清理
     */
    public void release() {
        if (downloadManager != null) {
            downloadManager.cancel();
        }
    }
}
