/*
 * Binds music materials to rows of a recycler list and highlights at most one selected row with a
 * colored name, an animated wave and a cut button. A full bind redraws the whole row and reports
 * an exposure. A partial bind is driven by the PAYLOAD_SELECTED or PAYLOAD_UNSELECTED payload and
 * only switches the highlight. selectedPosition is the shared state: setSelectedPosition,
 * selectMaterial and clearSelection change it and post payloads for the old and new rows. Tapping
 * a row either downloads the material and then selects it, or selects it at once, and then calls
 * the OnMusicItemListener.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2;
import com.jalnelix.android.lib.media.ugckit.view.DownloadStateView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.editor.VideoEditor2;
import melrelor.util4.UtTracker;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicAdapter extends BaseQuickAdapter {
    private OnMusicItemListener itemListener;
    /**
     * Effect id of the row whose download was started most recently. A finished download selects
     * its row only if no later download has replaced this id.
     */
    private long pendingEffectId;
    /**
     * Sent unchanged as "businessType" with every showMusic exposure event; it stays empty until
     * setBusinessType is called.
     */
    private String businessType = "";
    /**
     * Compared with SceneType.PLAYER_SCENE to hide the cut button and to choose which source
     * decides the highlight in partial binds. It is also passed to the tracker to get the page
     * name.
     */
    private String sceneType;
    /**
     * Adapter position of the selected row; -1 means no row is selected.
     */
    private int selectedPosition = -1;

    /**
     * Sent through notifyItemChanged so that the payload variant of convert runs updatePartialItem
     * instead of a full rebind. The first payload is read back as an int.
     */
    private static final int PAYLOAD_SELECTED=2001;
    private static final int PAYLOAD_UNSELECTED=2002;
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
    /**
     * 全部刷新 item
     */
    @Override
    protected void convert(BaseViewHolder holder, Object t, int position) {
        MusicMaterial data= (MusicMaterial) t;
        updateItemView(holder,data,position);
    }

    /**
     * 局部刷新item
     */
    @Override
    protected void convert(BaseViewHolder holder, Object t, int position, List payloads) {
        MusicMaterial data = (MusicMaterial) t;
        updatePartialItem(holder,data,position,payloads);
    }

    public MusicAdapter(int dataLayoutID) {
        super(dataLayoutID);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Inflates the music item layout and wraps it in MusicViewHolder, so the row's child views
        // are found once per holder and not on every bind.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wdv_layout_music_item_view, parent, false);
        return new MusicViewHolder(view);
    }

    /**
     * Full rebind. It returns early for an out-of-range position, a null or foreign holder, or a
     * null item. A row is highlighted only when it is the selected position and its effect id
     * matches the player's current effect or the story board's music model. Example:
     * selectedPosition 3, row 3 has id 42, the player's current id is 42, so row 3 is highlighted.
     */
    protected void updateItemView(final BaseViewHolder holder, final MusicMaterial data, final int position) {
        if (position >= mData.size()) {
            return;
        }
        if (holder == null) {
            return;
        }

        if (!(holder instanceof MusicViewHolder)) {
            return;
        }

        final MusicViewHolder holder1 = (MusicViewHolder) holder;
        // The item is read by position from the adapter. Text and listeners use this item, while
        // the cut button state below uses the data argument.
        MusicMaterial item= (MusicMaterial) getItem(position);
        if(item==null){
            return;
        }
        // The temporary cover follows the selection alone, even when the name highlight below is
        // not shown.
        holder1.tmpCoverView.setSelected(selectedPosition==position);
        boolean isShow=false;
        if(selectedPosition==position){
            if(item.getEffectId()==MusicPlayer2.getInstance().getCurrentEffectId()){
                isShow=true;
            }else if(MediaStoryBoard.getInstance().getMusicModel()!=null&&MediaStoryBoard.getInstance().getMusicModel().getEffectId()==item.getEffectId()){
                isShow=true;
            }
        }
        if(isShow&&selectedPosition==position){
            holder1.nameView.setTextColor(0xFFFF1F50);
            holder1.cutView.setVisibility(View.VISIBLE);
            // Duration is in seconds (see the mm:ss format below), so ×1000 compares it with the
            // edit duration in milliseconds. Example: 30 s of music becomes 30000, which is
            // greater than an edit of 15000, so the button is shown selected.
            holder1.cutView.setSelected(data.getDuration() * 1000L > VideoEditor2.getInstance().getEditDuration());
            holder1.waveView.setVisibility(View.VISIBLE);
            try {
                Context context = holder1.itemView.getContext();

                // Points Fresco at the wave drawable through an android.resource URI with autoplay
                // on, so the animation plays. Any failure is only printed, and the wave view keeps
                // its previous controller.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.ic_ugckit_wave))
                        .setAutoPlayAnimations(true)
                        .build();
                holder1.waveView.setController(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A marquee scrolls only when the TextView is selected, single-line and horizontally
            // scrolling, so all of these are set together.
            holder1.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder1.nameView.setSelected(true);
            holder1.nameView.setFocusable(true);
            holder1.nameView.setFocusableInTouchMode(true);
            holder1.nameView.setSingleLine(true);
            holder1.nameView.setHorizontallyScrolling(true);
        }else{
            holder1.nameView.setTextColor(0xFFFFFFFF);
            holder1.cutView.setVisibility(View.GONE);
            holder1.waveView.setVisibility(View.GONE);
            holder1.nameView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Runs on every full bind, so a row that is rebound after scrolling back into view reports
        // again. Partial binds never reach this.
        reportShowMusic(data);

        bindClickListeners(position, holder1);

        bindItemInfo(holder1, item);

        // Runs after every other step, so in the player scene it overrides the VISIBLE state set
        // above.
        if (sceneType == SceneType.PLAYER_SCENE) {
            holder1.cutView.setVisibility(View.GONE);
        }
    }

    /**
     * 局部刷新 item,不做曝光上报
     */
    protected void updatePartialItem(final BaseViewHolder holder, final MusicMaterial data, final int position, final List payloads)
    {
        // Lets the base adapter handle the payload bind first. Everything after that depends on
        // the payload.
        super.convert(holder, data, position, payloads);
        if(! (holder instanceof MusicViewHolder)){
            return;
        }
        MusicMaterial item= (MusicMaterial) getItem(position);
        if(item==null){
            return;
        }
        // With no payload, nothing changes beyond the base call.
        if(payloads.isEmpty()){
            return;
        }
        // Only the first payload is read, and it must be an Integer. Other entries in a merged
        // payload list are ignored.
        int sign= (int) payloads.get(0);
        if(sign==PAYLOAD_SELECTED){
            boolean isShow=false;
            // Unlike the full bind, only one source is checked here. In the player scene it is the
            // player's current effect; otherwise it is the story board's model. Example: outside
            // the player scene with a null story board model, the row is shown as plain even if
            // the player's id matches.
            if(sceneType == SceneType.PLAYER_SCENE){
                if(item.getEffectId()==MusicPlayer2.getInstance().getCurrentEffectId()){
                    isShow=true;
                }
            }else{
                MusicModel temp = MediaStoryBoard.getInstance().getMusicModel();
                if(temp!=null&&item.getEffectId()==temp.getEffectId()){
                    isShow=true;
                }
            }
            // Uses the same highlighted look as updateItemView and also marks the temporary cover
            // as selected.
            if(isShow){
                MusicViewHolder holder1=(MusicViewHolder) holder;
                holder1.nameView.setTextColor(0xFFFF1F50);
                holder1.tmpCoverView.setSelected(true);
                holder1.cutView.setVisibility(View.VISIBLE);
                holder1.cutView.setSelected(data.getDuration() * 1000L > VideoEditor2.getInstance().getEditDuration());
                holder1.waveView.setVisibility(View.VISIBLE);
                try {
                    Context context = holder.itemView.getContext();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.ic_ugckit_wave))
                            .setAutoPlayAnimations(true)
                            .build();
                    ((MusicViewHolder) holder).waveView.setController(controller);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder1.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                holder1.nameView.setSelected(true);
                holder1.nameView.setFocusable(true);
                holder1.nameView.setFocusableInTouchMode(true);
                holder1.nameView.setSingleLine(true);
                holder1.nameView.setHorizontallyScrolling(true);
            }else{
                MusicViewHolder holder1=(MusicViewHolder) holder;
                holder1.nameView.setTextColor(0xFFFFFFFF);
                holder1.tmpCoverView.setSelected(false);
                holder1.cutView.setVisibility(View.GONE);
                holder1.waveView.setVisibility(View.GONE);
                holder1.nameView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }else if(sign==PAYLOAD_UNSELECTED){
            MusicViewHolder holder1=(MusicViewHolder) holder;
            holder1.nameView.setTextColor(0xFFFFFFFF);
            holder1.tmpCoverView.setSelected(false);
            holder1.cutView.setVisibility(View.GONE);
            holder1.waveView.setVisibility(View.GONE);
            holder1.nameView.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Hides the cut button in the player scene after either branch has run.
        if (sceneType == SceneType.PLAYER_SCENE) {
            MusicViewHolder holder1=(MusicViewHolder) holder;
            holder1.cutView.setVisibility(View.GONE);
        }
    }
  

    /**
     * Fills the download state, cover, title, author and mm:ss duration from one MusicMaterial.
     */
    private void bindItemInfo(BaseViewHolder baseHolder, final MusicMaterial item) {
        Context context = baseHolder.itemView.getContext();
        if (!(baseHolder instanceof MusicViewHolder)) return;
        MusicViewHolder holder = (MusicViewHolder) baseHolder;
        // 下载图标
        if (item.needDownload()) {
            // A material that still needs a download gets the download icon prepared, but the view
            // itself stays hidden until a tap shows the downloading state.
            holder.downloadView.showDownloadIcon();
            holder.downloadView.setVisibility(View.GONE);
        } else {
            holder.downloadView.hideView();
        }
        // 封面图
        loadCover(context, item, holder);
        // 标题
        String title = "";
        if (item.getTitle() != null) {
            title = title + item.getTitle();
            holder.nameView.setText(title);
        }
        // 演唱者
        String author = item.getAuthor();
        // A null or empty author hides the author view and clears its text.
        if (TextUtils.isEmpty(author)) {
            holder.authorView.setVisibility(View.GONE);
            author = "";
        } else {
            holder.authorView.setVisibility(View.VISIBLE);
        }
        holder.authorView.setText(author);
        String timeStr = "00:00";
        try {
            // Splits seconds into minutes and seconds. Example: 125 gives "02:05" and 3600 gives
            // "60:00", because minutes are not capped. If formatting throws, "00:00" is shown.
            timeStr = String.format("%02d:%02d", item.getDuration() / 60, item.getDuration() % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.timeView.setText(timeStr);
    }

    /**
     * Does nothing when the context or holder is null. Otherwise it starts loading the material's
     * icon and uses the bundled music cover as the placeholder.
     */
    private void loadCover(Context context, MusicMaterial item, MusicViewHolder holder) {
        if (context == null || holder == null) {
            return;
        }
        Resources resources = context.getResources();
        Drawable coverImg = resources.getDrawable(R.drawable.ugckit_music_cover);

        holder.coverView.load(item.getIcon());
        holder.coverView.setPlaceHolderImg(coverImg);
    }

    /**
     * Both listeners keep the position from bind time and look up the item with it when clicked.
     */
    private void bindClickListeners(final int position, final MusicViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while this row is downloading, so the same row cannot start a
                // second download.
                if (holder.downloadView.isDownloading()) {
                    return;
                }
                final MusicMaterial item = (MusicMaterial)getItem(position);
                if (item.needDownload()) {
                    holder.downloadView.showDownloading();
                    // Set before the download starts, so the callback can tell whether this row is
                    // still the latest requested one.
                    pendingEffectId = item.getEffectId();
                    MaterialBoxManager.getInstance().downLoadMaterialResource(item, new MaterialResourceCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleDownloaded((File)data);
                        }

                        public void handleDownloaded(File data) {
                            // A null or missing file gets the same error state as a failed
                            // download.
                            if (data == null || !data.exists()) {
                                holder.downloadView.showError();
                                holder.downloadView.setVisibility(View.GONE);
                                return;
                            }
                            reportDownloadResult(true, item, null);
                            holder.downloadView.hideView();
                            // If another download was started in the meantime, this row is neither
                            // selected nor reported to the listener.
                            if (pendingEffectId == item.getEffectId()) {
                                // setSelectedPosition toggles, so a row that is already selected
                                // becomes unselected here.
                                setSelectedPosition(position);
                                if (itemListener != null) {
                                    itemListener.onItemClick(item, position);
                                }
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // Adds the error code and message to the download-failure report.
                            Map<String, Object> params = new HashMap<>();
                            params.put("errCode", errCode);
                            params.put("errMsg", errMsg);
                            reportDownloadResult(false, item, params);
                            holder.downloadView.showError();
                            holder.downloadView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // The listener is called even when this tap deselects an already selected row.
                    setSelectedPosition(position);
                    if (itemListener != null) {
                        itemListener.onItemClick(item, position);
                    }
                }
            }
        });

        holder.cutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MusicMaterial item = (MusicMaterial)getItem(position);
                // Cutting is refused unless the music is longer than the edit. Example: 10 s of
                // music becomes 10000, which is at most 15000, so a toast appears and onCutClick
                // is not called.
                if (item.getDuration() * 1000L <= VideoEditor2.getInstance().getEditDuration()) {
                    ToastUtils2.showToast(WDUT.getApplication(), "视频长度大于音乐，无法裁剪", Toast.LENGTH_SHORT);
                    return;
                }
                if (itemListener != null) {
                    itemListener.onCutClick(item, position);
                }
            }
        });
    }

    /**
     * Toggles the selection. Example: selected 2, then a call with 5 posts SELECTED for 5 and
     * UNSELECTED for 2, and selectedPosition becomes 5. A second call with 5 posts UNSELECTED for
     * 5 and resets it to -1.
     */
    public void setSelectedPosition(final int position) {
        if(position < 0 && position >= getItemCount()) return;
        if (selectedPosition==position) {
            notifyItemChanged(selectedPosition,PAYLOAD_UNSELECTED);
            selectedPosition = -1;
        } else {
            // The payloads are only posted here. Rows rebind later, and the partial bind does not
            // read selectedPosition.
            notifyItemChanged(position,PAYLOAD_SELECTED);
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition,PAYLOAD_UNSELECTED);
            }
            selectedPosition = position;
        }
    }


    /**
     * Selects by effect id without toggling. It returns if the selected row already has that id;
     * otherwise it clears the old row and takes the first row with a matching id. If no row
     * matches, nothing stays selected.
     */
    public void selectMaterial(MusicMaterial item) {
        if(item == null || mData==null || mData.size()<=0) return;
        if (selectedPosition>=0 && mData.size()>selectedPosition) {
            MusicMaterial musicMaterial= (MusicMaterial) mData.get(selectedPosition);
            if(item.getEffectId()== musicMaterial.getEffectId()){
                return;
            }else{
                notifyItemChanged(selectedPosition,PAYLOAD_UNSELECTED);
                selectedPosition = -1;
            }
        }
        // Linear scan, so with duplicate effect ids the lowest index wins.
        for (int index = 0; index < mData.size(); index++) {
            MusicMaterial sticker = (MusicMaterial) mData.get(index);
            if (item.getEffectId() == sticker.getEffectId()) {
                if( selectedPosition==index){
                    notifyItemChanged(index,PAYLOAD_SELECTED);
                    return;
                }else{
                    notifyItemChanged(index,PAYLOAD_SELECTED);
                    if (selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition,PAYLOAD_UNSELECTED);
                    }
                    selectedPosition = index;
                    return;
                }
            }
        }
    }

    /**
     * Clears only a selection that still falls inside the current data. Otherwise selectedPosition
     * is left unchanged.
     */
    public void clearSelection() {
        if(selectedPosition>=0 && mData.size()>selectedPosition) {
            notifyItemChanged(selectedPosition,PAYLOAD_UNSELECTED);
            selectedPosition = -1;
        }
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * onItemClick is called for taps that select or deselect a row, after any download; onCutClick
     * is called only when the music is longer than the edit.
     */
    public static interface OnMusicItemListener {
        void onItemClick(MusicMaterial musicModel, int position);
        void onCutClick(final MusicMaterial musicModel, int position);
    }

    /**
     * Builds the exposure event. sceneType picks the page name and is also sent as a parameter.
     */
    private void reportShowMusic(Material item) {
        String page = UtTracker.getPageName(sceneType);
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        try {
            params.put("id", item.getEffectId());
            params.put("name", item.getTitle());
            params.put("businessType", businessType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(page, "showMusic", params);
    }

    private void reportDownloadResult(boolean isSuccess, MusicMaterial item, Map<String, Object> extra) {
        String page = UtTracker.getPageName(sceneType);
        Map<String, Object> params = new HashMap<>();
        params.put("sceneType", sceneType);
        params.put("materialType", "7");
        try {
            params.put("url", item.getAssetUrl());
            // The local path is added as imgUrl only when it is not empty.
            if (!TextUtils.isEmpty(item.getPath())) {
                params.put("imgUrl", item.getPath());
            }
            params.put("id", item.getEffectId());
            params.put("name", item.getTitle());

            if (extra != null) {
                // Extra entries such as errCode and errMsg are merged last, so they overwrite any
                // base key with the same name.
                params.putAll(extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event name depends on isSuccess; both events carry the same base parameters.
        UtTracker.trackEvent(page, isSuccess ? "downloadItemSuccess" : "downloadItemFail", params);
    }

    public void setOnMusicItemListener(OnMusicItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Holds the row's child views, looked up once when the holder is created.
     */
    static class MusicViewHolder extends BaseViewHolder {

        WdImageView waveView;
        WdImageView coverView;
        View tmpCoverView;
        TextView nameView;
        TextView authorView;
        TextView timeView;
        ImageView cutView;
        DownloadStateView downloadView;

        public MusicViewHolder(View itemView) {
            super(itemView);

            waveView = itemView.findViewById(R.id.iv_music_wave);
            coverView = itemView.findViewById(R.id.iv_music_cover);
            nameView = itemView.findViewById(R.id.tv_music_name);
            authorView = itemView.findViewById(R.id.tv_music_author);
            timeView = itemView.findViewById(R.id.tv_music_time);
            cutView = itemView.findViewById(R.id.iv_music_cut);
            // Its selected state marks the selected row and is switched by both full and partial
            // binds.
            tmpCoverView = itemView.findViewById(R.id.pic_tmp_image_cover);
            downloadView = itemView.findViewById(R.id.bubble_item_download_view);
        }
    }

}
