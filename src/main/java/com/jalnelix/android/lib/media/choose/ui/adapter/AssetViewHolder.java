/*
 * Base grid cell for one picker asset. The constructor looks up the child views and sizes the cell
 * to a third of the screen width minus gutters. bind stores the adapter and asset, loads the
 * thumbnail, and then draws the check state and mask from the shared SelectionManager singleton. A
 * tap goes through tryPick and onItemSelected, which reject oversize assets with a toast before
 * handing off to the subclass's doSelect. Subclasses supply the select type, size limit, selection
 * logic and type name used by the mask and analytics code. Thumbnail load failures and select
 * results are sent to Analytics as parameter maps.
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
import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.SelectionManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import framework.util.Analytics;
import framework.util.CountFormatter;
import framework.util.DisplayUtils;
import framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AssetViewHolder extends BaseViewHolder {

    /**
     * Set by bind and null until the first bind, which is why tryPick checks it before selecting.
     */
    protected PickerAsset asset;

    /**
     * Owning adapter, set by bind; reportSelect reads its album name and subclasses use it to
     * update rows.
     */
    protected MediaPickerAdapter adapter;
    final WdImageView thumbView;
    final View previewView;
    final View checkLayout;
    final TextView countView;
    final View maskView;

    private int itemWidth;
    /**
     * Fixed cell height of 109 dp, also requested as the thumbnail height. Field initializers run
     * after super(itemView), so itemView is already set here.
     */
    private int itemHeight = DisplayUtils.dp2px(itemView.getContext(), 109.0F);
    /**
     * True when the threadPool config value is 0, which is also the default; it is only recorded
     * in failure reports.
     */
    private final boolean useIoThreadPool = ConfigUtil2.getInt("threadPool", 0) == 0; // 线程池配置


    public AssetViewHolder(View itemView) {
        super(itemView);

        thumbView = (WdImageView) itemView.findViewById(R.id.media_choose_iv_thumb);
        previewView = itemView.findViewById(R.id.media_choose_preview);
        checkLayout = itemView.findViewById(R.id.choose_item_check_layout);
        countView = (TextView) itemView.findViewById(R.id.media_choose_count);
        countView.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(itemView.getContext()));
        maskView = itemView.findViewById(R.id.media_choose_mask);

        itemView.setOnClickListener(this::onItemClick);

        // Width is computed once per holder, so a change in screen width only affects holders
        // created afterwards.
        itemWidth = computeItemWidth();

        // Replaces the inflated layout params with plain ViewGroup.LayoutParams of the computed
        // width and the 109 dp height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(layoutParams);

    }

    private void onItemClick(View item) {
        tryPick(item.getContext());
    }

    void tryPick(Context context) {
        // -1 is RecyclerView.NO_POSITION, meaning the holder was removed or its position is
        // pending, so a late tap is ignored.
        if (getAdapterPosition() == -1) return;
        if (asset == null) return;
        onItemSelected(context);
    }

    public void bind(MediaPickerAdapter adapter, PickerAsset asset) {
        this.adapter = adapter;
        this.asset = asset;

        // Skips the reload only when the asset is a GIF and equals the asset tagged on this view
        // by the previous bind; any other asset always reloads.
        if (asset.isGif() && itemView.getTag() instanceof PickerAsset && ((PickerAsset) itemView.getTag()).equals(asset)) {
            Log.i("TAG", " do not need load thumbnail again");
        } else {
            loadThumb(asset);
        }
        // The tag is written after the check, so the next bind compares against this asset.
        itemView.setTag(asset);
        // Check state is set before updateMask because updateMask reads checkLayout.isSelected()
        // to choose the mask visibility.
        setChecked(SelectionManager.getInstance().isSelected(asset));
        updateMask();
    }

    private void loadThumb(final PickerAsset asset) {
        loadThumbSized(asset, itemHeight);
    }

    /**
     * Decodes at the cell width by targetSize; e.g. a 1080 px screen at 3x density gives a width
     * of (1080 - 4 * 45) / 3 = 300 px.
     */
    private void loadThumbSized(final PickerAsset asset, int targetSize) {
        final Uri uri = asset.getUri();
        WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithSource(uri)
                .setWidth(itemWidth).setHeight(targetSize);
        fetcherBuilder.setControllerListener(new BaseControllerListener<Object>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // Reports with the asset captured when the load started, not the holder's current
                // asset, which may differ after a rebind.
                reportLoadFailure(asset, uri, throwable);
            }
        });
        thumbView.load(fetcherBuilder);
    }

    private void reportLoadFailure(PickerAsset asset, Uri uri, Throwable throwable) {
        // The whole report is wrapped, so any exception while building the map is only printed and
        // never leaves the image loader's callback.
        try {
            Map<String, Object> params = new HashMap<>();
            String message = null;
            if (throwable != null) {
                params.put("getMessage", throwable.getMessage());
                message = throwable.getMessage();
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                // Flattens every stack frame into class, line and method blocks between start and
                // end markers, so the trace travels as one string value.
                StringBuffer errorLog = new StringBuffer();
                errorLog.append("=======stackTraceStart======");
                for (StackTraceElement st : stackTrace) {
                    errorLog.append("\nclassName:" + st.getClassName());
                    errorLog.append("\nlineNum:" + st.getLineNumber());
                    errorLog.append("\nmethodName:" + st.getMethodName());
                    errorLog.append("\n=================\n");
                }
                errorLog.append("=======stackTraceEnd======");
                params.put("stackTrace", errorLog.toString());
            } else {
                params.put("throwable", "throwable is null");
            }
            params.put("loadPath", asset.getPath());
            // asset.getUri() is read again here and stored next to the captured uri under
            // contentUri2, so both values appear in one report.
            if (asset.getUri() != null) {
                params.put("contentUri", asset.getUri().toString());
            } else {
                params.put("contentUri", "empty uri");
            }

            if (uri != null) {
                params.put("contentUri2", uri.toString());
            } else {
                params.put("contentUri2", "empty uri");
            }
            params.put("fileSize", asset.getSize());
            params.put("mimeType", asset.getMimeType());
            params.put("height", asset.getHeight());
            params.put("width", asset.getWidth());
            params.put("id", asset.getId());
            params.put("name", asset.getName());
            params.put("time", asset.getTime());
            params.put("duration", asset.getDuration());
            params.put("useIOThreadPool", useIoThreadPool);
            // With no message the event goes through report; otherwise it goes through reportError
            // with that message.
            if (TextUtils.isEmpty(message)) {
                Analytics.report("loadThumbFailure", params);
            } else {
                Analytics.reportError("loadThumbFailure", message, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateMask() {
        // Greys the cell in three cases: the manager's select type equals this holder's type; the
        // selection is full and this asset is not in it; or this is a video while exactly one
        // video is selected and it is not this asset.
        boolean shouldMask = (SelectionManager.getInstance().getSelectType() == getSelectType())
                || (SelectionManager.getInstance().getSelectedCount() == SelectionManager.getInstance().getMaxCount()
                && !SelectionManager.getInstance().isSelected(asset))
                || (asset.isVideo() && SelectionManager.getInstance().getSelectedCount() == 1
                && ((PickerAsset) SelectionManager.getInstance().getSelectedAssets().get(0)).isVideo()
                && !SelectionManager.getInstance().isSelected(asset));
        if (shouldMask) {
            maskView.setVisibility(View.VISIBLE);
            maskView.setBackground(maskView.getResources().getDrawable(R.drawable.choose_list_item_mask_bg));
        } else {
            // Otherwise the selected-style mask is used, and it is visible only while the check
            // layout is selected.
            maskView.setBackground(maskView.getResources().getDrawable(R.drawable.choose_list_item_selected_mask_bg));
            if (checkLayout.isSelected()) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }

        // Marks oversize assets as not selectable, with a message; a max of 0 or less means no
        // limit. This method never sets allowSelect back to true.
        long size = asset.getSize();
        long max = getMaxSize();
        if (max > 0 && size >= max) {
            String tooLarge = itemView.getContext().getString(R.string.choose_select_media_too_large);
            asset.setDisallowMessage(tooLarge);
            asset.setAllowSelect(false);
        }
    }

    /**
     * Three columns with four 15 dp gaps, two at the edges and two between; e.g. 1080 px at 3x
     * density gives (1080 - 180) / 3 = 300 px. Integer division drops any remainder.
     */
    private int computeItemWidth() {
        int screenWidth = ScreenUtils.getScreenWidth(itemView.getContext());
        final int padding = ScreenUtils.dp2px(itemView.getContext(), 15.0F); // 每一列的间距
        final int itemWidth = (screenWidth - (padding * 4)) / 3;
        Log.i("BaseControllerListener", "item width: " + itemWidth);
        return itemWidth;
    }

    /**
     * type is the error type, and a negative value leaves errorType out of the report. adapter
     * must already be set by bind.
     */
    protected void reportSelect(int resultCode, int selectType, PickerAsset asset, int type) {
        Map<String, Object> params = new HashMap<>(9);
        params.put("resultCode", resultCode);
        params.put("selectType", selectType);
        params.put("albumName", adapter.getAlbumName());
        params.put("path", asset.getPath());
        params.put("width", asset.getWidth());
        params.put("height", asset.getHeight());
        params.put("duration", asset.getDuration());
        params.put("type", getTypeName());
        if (type >= 0) {
            params.put("errorType", type);
        }
        Analytics.report("selectMedia", params);
    }

    protected void setChecked(boolean checked) {
        if (checked) {
            maskView.setVisibility(View.VISIBLE);
            checkLayout.setSelected(true);
            // The badge shows the 1-based place in the selection order, so index 0 is shown as 1.
            int i = SelectionManager.getInstance().indexOf(asset);
            countView.setText(CountFormatter.format(i + 1));
            // Records this holder's current adapter position for the asset in the selection
            // manager.
            SelectionManager.getInstance().setPosition(getAdapterPosition(), asset);

        } else {
            maskView.setVisibility(View.GONE);
            checkLayout.setSelected(false);
            countView.setText("");
        }
    }

    private void onItemSelected(Context context) {
        // The size limit is checked before any subclass logic, so doSelect never runs for an
        // oversize asset.
        if (checkTooLarge(context)) {
            return;
        }
        doSelect(context);
    }

    protected boolean checkTooLarge(Context context) {
        long size = asset.getSize();
        long max = getMaxSize();

        // Same rule as updateMask: a non-positive max disables the check, and a size equal to max
        // already counts as too large.
        if (max > 0 && size >= max) {
            String tooLarge = context.getString(R.string.choose_select_media_too_large);
            ToastUtils.show(context, tooLarge, Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Compared with SelectionManager.getSelectType() in updateMask to decide whether to show the
     * grey mask.
     */
    protected abstract int getSelectType();

    /**
     * Limit compared with asset.getSize(); 0 or less means unlimited.
     */
    protected abstract long getMaxSize();

    /**
     * Called only after tryPick's position and null checks and the size check have passed.
     */
    protected abstract void doSelect(Context context);

    /**
     * Sent as the type field of select reports.
     */
    protected abstract String getTypeName();
}
