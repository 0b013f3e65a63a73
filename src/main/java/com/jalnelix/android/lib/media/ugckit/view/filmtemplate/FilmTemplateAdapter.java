/*
 * Shows film templates as a selectable list. Each row gets a thumbnail, a title and a selected
 * state. Binding does three things: it loads the icon from a remote, local or placeholder source,
 * attaches a click handler, and posts an exposure report that is sent only if the row is on
 * screen. Clicking a template that needs its resources first downloads and preloads them, then
 * selects it. Selection changes are pushed as payload updates, so only the cover's selected state
 * is redrawn and the thumbnail is not reloaded.
 */
package com.jalnelix.android.lib.media.ugckit.view.filmtemplate;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.media.base.ut.UtEvent;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.preload.MaterialPreloader;
import melrelor.util4.UtTracker;

public class FilmTemplateAdapter extends BaseQuickAdapter {

    /**
     * Starts at 0, so the first row is drawn as selected before any click, and a click on that row
     * is ignored until another row is chosen.
     */
    private int selectedPosition = 0;
    private OnItemSelectedListener itemSelectedListener;
    /**
     * Effect id of the most recent click that started a download. When a download finishes, it
     * selects its row only if this still matches. If the user clicks A and then B while both
     * download, A's completion is ignored and only B is selected.
     */
    private long pendingEffectId;
    /**
     * Partial-update payloads read by bindPayloadViewHolder to toggle only the cover's selected
     * flag.
     */
    private static final int ITEM_PAYLOAD_SELECTED = 2001;
    private static final int ITEM_PAYLOAD_DESELECTED = 2002;
    /**
     * Captured from the parent in onCreateDefViewHolder. It stays null until the first row view is
     * created, and while it is null, exposure reports skip the visibility check.
     */
    private RecyclerView recyclerView;

    /**
     * Full bind from the base adapter, narrowed to TemplateMaterial. The list is expected to hold
     * only that type.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        bindViewHolder(baseViewHolder, (TemplateMaterial) o, i);
    }

    /**
     * Payload bind, used for the selection toggles posted by setSelectedPosition.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i, List list) {
        bindPayloadViewHolder(baseViewHolder, (TemplateMaterial) o, i, list);
    }

    public FilmTemplateAdapter(int layoutResId) {
        super(layoutResId);
    }


    public interface OnItemSelectedListener {
        void onItemSelected(TemplateMaterial model, int position);
    }

    /**
     * Caches the row's subviews once per inflated view so recycling does not repeat the lookups.
     */
    static class FilmTemplateViewHolder extends BaseViewHolder {

        RelativeLayout container = null;
        WdImageView image;
        View cover;
        DownloadStateView downloadView;
        TextView nameView;

        public FilmTemplateViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ugckit_pic_template_item_img);
            cover = itemView.findViewById(R.id.pic_tmp_image_cover);
            container = itemView.findViewById(R.id.pic_item_container);
            downloadView = itemView.findViewById(R.id.bubble_item_download_view);
            nameView = itemView.findViewById(R.id.tv_film_name);
        }
    }

    /**
     * Every view type inflates the same row layout. The parent is kept so that visible positions
     * can be queried later.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ugckit_film_template_item, parent, false);
        return new FilmTemplateViewHolder(view);
    }

    public List<TemplateMaterial> getMaterials() {
        return getData();
    }

    protected void bindViewHolder(BaseViewHolder baseViewHolder, TemplateMaterial item, int i) {
        // Guards against a bind for a position past the end of the data, for example after the
        // list shrank. Without it, mData.get would throw.
        if (i >= mData.size()) {
            return;
        }
        if (!(baseViewHolder instanceof FilmTemplateViewHolder)) {
            return;
        }
        final FilmTemplateViewHolder viewHolder = (FilmTemplateViewHolder) baseViewHolder;
        // Reads the model from mData by position rather than from the item argument. The click
        // handler and the exposure report below also rely on the position.
        final TemplateMaterial model = (TemplateMaterial) mData.get(i);
        String iconUrl = model.getIcon();
        WdFetcherBuilder fetcherBuilder = null;
        // Picks the image source. Values starting with http load as a web URL. Local paths of
        // original templates become a Uri. Any other non-empty string goes to the string builder.
        // An empty icon falls through to the placeholder resource.
        if (!TextUtils.isEmpty(iconUrl)) {
            if (iconUrl.startsWith("http")) {
                fetcherBuilder = WdFetcherBuilder.newBuilderForH5Url(iconUrl);
            } else {
                if (model.getOriginTemplate()) {
                    Uri imageUri;
                    // From Android 10 on, shared-storage paths are resolved to a content Uri
                    // through the media store. App-private files and older releases use a plain
                    // file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !FilePathUtil.isPrivateFile(iconUrl)) {
                        imageUri = MediaFileCompatUtil.Query.contentUri(MediaEnvironment.getAppContext(), iconUrl);
                    } else {
                        imageUri = Uri.fromFile(new File(iconUrl));
                    }
                    fetcherBuilder = WdFetcherBuilder.newBuilderWithSource(imageUri);
                } else {
                    fetcherBuilder = WdFetcherBuilder.newBuilderWithString(iconUrl);
                }
            }
        }
        if (fetcherBuilder == null) {
            fetcherBuilder = WdFetcherBuilder.newBuilderWithResourceId(R.drawable.ugckit_pic_template_icon_placeholder);
        }
        viewHolder.nameView.setText(model.getTitle());
        viewHolder.downloadView.setVisibility(View.GONE);
        // Recomputes the selection for recycled holders, so a view reused from the selected row
        // does not keep its highlight.
        viewHolder.cover.setSelected(selectedPosition == i);
        fetcherBuilder.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                handleFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }

            public void handleFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo == null) {
                    return;
                }
                if (viewHolder != null && viewHolder.image == null) {
                }
            }
        });
        Drawable placeHolder = viewHolder.itemView.getContext().getResources().getDrawable(R.drawable.ugckit_pic_template_icon_placeholder);
        viewHolder.image.load(fetcherBuilder).setPlaceHolderImg(placeHolder);
        bindClickListener(i, viewHolder);
        // Posted so the check runs after layout. Only then do the layout manager's visible
        // positions include the row just bound.
        viewHolder.itemView.post(() -> FilmTemplateAdapter.this.notifyIfVisible(i, model));
    }

    /**
     * 模板item显示到屏幕时上报
     */
    private void notifyIfVisible(int i, TemplateMaterial model) {
        // Every bind of a visible row reports again, so scrolling a row back into view sends
        // another exposure event.
        if (recyclerView != null) {
            DebugLogger.logMessage("position=" + i);
            int[] visible = getVisiblePositions();
            if (i >= visible[0] && i <= visible[1]) {
                reportShowEvent(model);
            }
        } else {
            reportShowEvent(model);
        }
    }

    /**
     * Returns the first and last visible adapter positions. If there is no layout manager or it is
     * not a LinearLayoutManager, the exception is caught and both values stay 0. In that case only
     * position 0 counts as visible.
     */
    private int[] getVisiblePositions() {
        int[] positions = new int[2];
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            positions[0] = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            positions[1] = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLogger.logMessage("positions[0] = " + positions[0]);
        DebugLogger.logMessage("positions[1] = " + positions[1]);
        return positions;
    }

    /**
     * The base convert runs first. Afterwards only the first payload is read, and unknown payload
     * values leave the row unchanged.
     */
    protected void bindPayloadViewHolder(BaseViewHolder holder, TemplateMaterial item, int position, List<Object> payloads) {
        super.convert(holder, item, position, payloads);
        if (!(holder instanceof FilmTemplateViewHolder)) {
            return;
        }
        // An empty payload list leaves this method with nothing to update here.
        if (payloads.isEmpty()) {
            return;
        }
        // Payloads come from setSelectedPosition, which always posts an Integer code, so the
        // unboxing cast holds for them.
        int payloadType = (int) payloads.get(0);
        switch (payloadType) {
            case ITEM_PAYLOAD_DESELECTED: {
                ((FilmTemplateViewHolder) holder).cover.setSelected(false);
                break;
            }
            case ITEM_PAYLOAD_SELECTED: {
                ((FilmTemplateViewHolder) holder).cover.setSelected(true);
                break;
            }
        }
    }

    /**
     * 视频模板曝光上报
     *
     * @param model 展示的数据
     */
    private void reportShowEvent(TemplateMaterial model) {
        // The map carries the scene, effect id and title. Its page name comes from the same FILM
        // scene.
        if (model == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String pageName = UtTracker.getPageName(SceneType.FILM);
        map.put("sceneType", SceneType.FILM);
        map.put("id", model.getEffectId());
        map.put("name", model.getTitle());
        UtTracker.trackEventWithId(UtEvent.EVENT_ID, pageName, "showVideoFilm", map);
    }

    @Override
    public List<TemplateMaterial> getData() {
        return mData;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Shared by the success and failure paths of a download. The event name is chosen by
     * isSuccess, and extraInfo adds fields such as the error code and message.
     */
    private void reportDownloadResult(int stageCode, boolean isSuccess, TemplateMaterial clickModel, Map extraInfo) {
        final String UT_Page_Name = UtTracker.getPageName(SceneType.FILM);
        Map<String, Object> map = new HashMap<>();
        map.put("sceneType", SceneType.FILM);
        map.put("materialType", "12");
        // If a model getter throws, the fields gathered so far are still reported, because the
        // event is sent after the catch.
        try {
            map.put("url", clickModel.getAssetUrl());
            if (!TextUtils.isEmpty(clickModel.getIcon())) {
                map.put("imgUrl", clickModel.getIcon());
            }
            map.put("id", clickModel.getEffectId());
            map.put("name", clickModel.getTitle());
            if (extraInfo != null) {
                map.putAll(extraInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEventWithId(stageCode, UT_Page_Name, isSuccess ? "downloadItemSuccess" : "downloadItemFail", map);
    }

    /**
     * The listener captures the bind-time position and holder. Later async callbacks compare the
     * holder's current adapter position against it before touching the row.
     */
    private void bindClickListener(int position, FilmTemplateViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips clicks on the row that is already selected.
                if (selectedPosition == position) { //重复点击不响应
                    return;
                }
                // Ignores taps on a row whose download indicator is still running, so the same
                // template is not fetched twice.
                if (holder.downloadView.isDownloading()) { // 正在下载模板
                    return;
                }
                TemplateMaterial model = (TemplateMaterial) getItem(position);
                // Templates whose resources are missing are downloaded and preloaded before they
                // are selected. Otherwise they are selected at once.
                if (model.needDownload()) {
                    holder.downloadView.showDownloading();
                    pendingEffectId = model.getEffectId();
                    MaterialBoxManager.getInstance().downLoadMaterialResource(model, new MaterialResourceCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            onFileDownloaded((File) result);
                        }

                        public void onFileDownloaded(File path) {
                            new MaterialPreloader(model).preload(new MaterialPreloader.PreloadCallback() {
                                @Override
                                public void onComplete() {
                                    reportDownloadResult(UtEvent.EVENT_ID, true, model, null);
                                    // The holder may show another item by now.
                                    if (holder.getAdapterPosition() == position) {
                                        holder.downloadView.hideView();
                                    }
                                    // A download finishing after a newer click does not steal the
                                    // selection.
                                    if (pendingEffectId == model.getEffectId()) {
                                        setSelectedPosition(position);
                                        if (itemSelectedListener != null) {
                                            itemSelectedListener.onItemSelected(model, position);
                                        }
                                    }
                                }
                            });
                        }

                        // Failure reports the error and hides the indicator on the same-position
                        // holder. The selection and pendingEffectId are left unchanged.
                        @Override
                        public void onFail(int code, String msg) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("errCode", code);
                            map.put("errMsg", msg);
                            reportDownloadResult(UtEvent.EVENT_ID, false, model, map);
                            if (holder.getAdapterPosition() == position) {
                                holder.downloadView.showError();
                                holder.downloadView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Resources are already present, so selection and the listener call happen
                    // immediately.
                    setSelectedPosition(position);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(model, position);
                    }
                }
            }
        });
    }

    /**
     * Updates the row highlights through payloads rather than a full rebind.
     */
    public void setSelectedPosition(int position) {
        // Out-of-range positions, including any position when the list is empty, are ignored, and
        // the selection does not change.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        notifyItemChanged(position, ITEM_PAYLOAD_SELECTED);
        // The old row is cleared after the new one is marked. The stored index is replaced only
        // after both notifications are posted.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition, ITEM_PAYLOAD_DESELECTED);
        }
        selectedPosition = position;
    }

    /**
     * Only one listener is held, and a later call replaces it. It is invoked after the selection
     * has been updated.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

}
