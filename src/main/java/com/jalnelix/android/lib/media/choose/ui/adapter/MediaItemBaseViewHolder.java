/*
 * Base holder for one media picker grid cell. It sizes the cell to about a third of the screen
 * width, loads its thumbnail, and shows the shared PickerManager selection as a check state, an
 * ordinal number and a mask. A tap on the cell passes through handleClick and a size check before
 * reaching the subclass's onSelect. bind must run first so that asset and adapter are set.
 * Subclasses supply the media type, the size limit, a type name for analytics and the select
 * action, and thumbnail failures and selections are sent as events through MediaStatReporter.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.jalnelix.android.lib.media.base.ConfigUtils;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.util.DensityUtils2;
import melrelor.util.MediaStatReporter;
import melrelor.util.NumberFormatUtils;
import melrelor.util.ToastUtils;

public abstract class MediaItemBaseViewHolder extends BaseViewHolder {

    private int itemWidth;

    /**
     * Field initializers run after super(itemView), so itemView is already set here. Every cell is
     * 109dp tall whatever its width.
     */
    private int itemHeight = DensityUtils2.dp2px(itemView.getContext(), 109);
    final TextView countView;
    protected PickerAsset asset;
    protected MediaItemAdapter adapter;
    final WdImageView thumbView;
    final View maskView;
    final View previewView;
    final View checkLayout;

    /**
     * Read once per holder and only sent along with thumbnail failure reports.
     */
    private final boolean useThreadPool;

    public MediaItemBaseViewHolder(View itemView) {
        super(itemView);
        // True when the threadPool config reads 0, with 0 passed as the fallback.
        useThreadPool = ConfigUtils.getInt("threadPool",0) == 0;
        thumbView = itemView.findViewById(R.id.media_choose_iv_thumb);
        previewView = itemView.findViewById(R.id.media_choose_preview);
        checkLayout = itemView.findViewById(R.id.choose_item_check_layout);
        countView = itemView.findViewById(R.id.media_choose_count);
        countView.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(itemView.getContext()));
        maskView = itemView.findViewById(R.id.media_choose_mask);
        itemView.setOnClickListener(this::onItemViewClick);

        // The width is fixed at construction and is also used as the thumbnail decode width.
        itemWidth = computeItemWidth();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(params);

    }

    private void onItemViewClick(View view) {
        handleClick(view.getContext());
    }

    void handleClick(Context context) {
        // -1 is RecyclerView's NO_POSITION, seen while the holder is being removed or has not been
        // laid out yet. Clicks then do nothing, just as they do before the first bind sets asset.
        if (getAdapterPosition() == -1) {
            return;
        }

        if (asset == null) {
            return;
        }

        performSelect(context);
    }

    public void bind(MediaItemAdapter adapter, PickerAsset asset) {
        this.adapter = adapter;
        this.asset = asset;
        //缩略图
        if(asset.isGif() && (itemView.getTag() instanceof PickerAsset) && ((PickerAsset)itemView.getTag()).equals(asset)){
            Log.i("TAG"," do not need load thumbnail again");
            //ignore
        }else{
            loadThumbnail(asset);
        }
        itemView.setTag(asset);

        //判断是否被选中

        boolean isSelected = PickerManager.getInstance().isSelected(asset);
        // Selection state is applied before updateMask, because updateMask reads checkLayout's
        // selected flag.
        setSelectedState(isSelected);
        updateMask();
    }

    private void loadThumbnail(PickerAsset asset) {
        int height = itemHeight;
        loadThumbnailSized(asset,height);
    }

    private void loadThumbnailSized(final PickerAsset asset, int height){

        final Uri uri = asset.getUri();

        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(uri)
                .setWidth(itemWidth)
                .setHeight(height);

        // Only failures are observed. Each one becomes a report without changing the displayed
        // view.
        builder.setControllerListener(new BaseControllerListener<Object>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                reportLoadFailure(asset, uri, throwable);
            }
        });

        thumbView.load(builder);
    }

    private void reportLoadFailure(PickerAsset asset, Uri uri, Throwable throwable) {
        // Wrapped in a catch-all so that building the report cannot throw out of the image
        // loader's failure callback.
        try{
            Map<String,Object> data = new HashMap<>();
            String errorMsg = null;
            // The stack trace is flattened into one string with the class, line number and method
            // of each frame.
            if(throwable != null){
                data.put("getMessage",throwable.getMessage());
                errorMsg = throwable.getMessage();
                StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                StringBuffer sb = new StringBuffer();
                sb.append("=======stackTraceStart======");
                for(StackTraceElement stackTraceElement : stackTraceElements){
                    sb.append("\nclassName:"+stackTraceElement.getClassName());
                    sb.append("\nlineNum:"+stackTraceElement.getLineNumber());
                    sb.append("\nmethodName:"+stackTraceElement.getMethodName());
                    sb.append("\n=================\n");
                }
                sb.append("=======stackTraceEnd======");
                data.put("stackTrace", sb.toString());
            }else{
                data.put("throwable","throwable is null");
            }
            data.put("loadPath",asset.getPath());

            if(asset.getUri() != null ){
                data.put("contentUri",asset.getUri().toString());
            }else{
                data.put("contentUri","empty uri");
            }
            if(uri != null ){
                data.put("contentUri2",uri.toString());
            }else{
                data.put("contentUri2","empty uri");
            }
            data.put("fileSize",asset.getSize());
            data.put("mimeType",asset.getMimeType());

            data.put("height",asset.getHeight());
            data.put("width",asset.getWidth());
            data.put("id",asset.getId());
            data.put("name",asset.getName());
            data.put("time",asset.getTime());
            data.put("duration",asset.getDuration());
            data.put("useIOThreadPool",useThreadPool);

            // A failure with a message goes through reportError with that message. A null or empty
            // message is sent as a plain report.
            if(TextUtils.isEmpty(errorMsg)){
                MediaStatReporter.report("loadThumbFailure",data);
            }else{
                MediaStatReporter.reportError("loadThumbFailure",errorMsg,data);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The plain mask shows when any of these holds: the picker's select type equals this holder's
     * media type; the selection is full and this asset is not in it; or this asset is a video,
     * exactly one item is selected, that item is a video, and this asset is not it. Because of
     * short-circuiting, getSelectedAssets().get(0) is only read when exactly one item is selected.
     */
    void updateMask() {
        //判断是否禁止选择

        boolean canShowMask = !(PickerManager.getInstance().getSelectType() != getMediaType()
                && (PickerManager.getInstance().getSelectedCount() != PickerManager.getInstance().getMaxCount()
                        || PickerManager.getInstance().isSelected(asset))
                && (!asset.isVideo()
                        || PickerManager.getInstance().getSelectedCount() != 1
                        || !((PickerAsset) PickerManager.getInstance().getSelectedAssets().get(0)).isVideo()
                        || PickerManager.getInstance().isSelected(asset)));


        if (canShowMask) {
            maskView.setVisibility(View.VISIBLE);
            maskView
                    .setBackground(maskView.getResources()
                            .getDrawable(R.drawable.choose_list_item_mask_bg));
        } else {

            maskView
                    .setBackground(maskView
                            .getResources()
                            .getDrawable(R.drawable.choose_list_item_selected_mask_bg));
            // Otherwise the selected-mask background is used, and it is shown only for a checked
            // cell.
            if (checkLayout.isSelected()) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
        // 判断是否超过大小等
        if (getMaxSize() > 0 && asset.getSize() >= getMaxSize()) {
            String tip = itemView.getContext().getString(R.string.choose_select_media_too_large);
            asset.setDisallowMessage(tip);
            asset.setAllowSelect(false);
        }
    }

    private int computeItemWidth() {
        int padding = ScreenUtils.dp2px(itemView.getContext(), 15);
        // Three columns with four 15dp paddings. On a 1080px screen where 15dp is 45px, (1080 -
        // 180) / 3 gives 300px.
        int width = (ScreenUtils.getScreenWidth(itemView.getContext()) - padding * 4) / 3;
        Log.i("BaseControllerListener", "item width: " + width);
        return width;
    }

    protected void reportSelect(int resultCode, int selectType, PickerAsset asset, int errorType) {
        Map<String, Object> data = new HashMap<>(9);
        data.put("resultCode", resultCode);
        data.put("selectType", selectType);
        data.put("albumName", adapter.getAlbumName());
        data.put("path", asset.getPath());
        data.put("width", asset.getWidth());
        data.put("height", asset.getHeight());
        data.put("duration", asset.getDuration());
        data.put("type", getTypeName());

        // errorType is added only when it is zero or more, so a negative value leaves it out of
        // the event.
        if (errorType >= 0) {
            data.put("errorType", errorType);
        }
        MediaStatReporter.report("selectMedia", data);
    }

    abstract protected int getMediaType();

    abstract protected long getMaxSize();

    abstract protected String getTypeName();

    abstract protected void onSelect(Context context);

    /**
     * The shown number is the asset's index in the PickerManager selection plus one, so the first
     * selected item reads 1. The asset is also passed to PickerManager.addAsset with this holder's
     * adapter position.
     */
    protected void setSelectedState(boolean isSelected) {
        if (isSelected) {
            maskView.setVisibility(View.VISIBLE);
            checkLayout.setSelected(true);
            int index = PickerManager.getInstance().indexOf(asset);
            countView.setText(NumberFormatUtils.format(index + 1));
            PickerManager.getInstance().addAsset(getAdapterPosition(), asset);
        } else {
            maskView.setVisibility(View.GONE);
            checkLayout.setSelected(false);
            countView.setText("");
        }
    }

    private void performSelect(Context context) {
        // onSelect runs only when the size check passes. A too-large asset gets a toast instead.
        if (!checkSizeLimit(context)) {
            onSelect(context);
        }
    }

    protected boolean checkSizeLimit(Context context) {
        // Same rule as updateMask, so a cell marked for size also refuses the click.
        if (getMaxSize() > 0 && asset.getSize() >= getMaxSize()) {
            ToastUtils.show(context, context.getString(R.string.choose_select_media_too_large), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

}
