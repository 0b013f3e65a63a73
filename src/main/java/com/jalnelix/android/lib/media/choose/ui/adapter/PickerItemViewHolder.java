/*
 * Base holder for one thumbnail cell of the picker grid, specialised per media type through
 * getType, getTypeName, getMaxSize and performSelect. The constructor fixes the cell to a third of
 * the screen width minus spacing, and bind loads the thumbnail, then derives the check badge and
 * the mask from the shared SelectionItemCollection singleton. A tap runs select, which ignores
 * holders with no position or asset, rejects files at or over the subclass size limit, and then
 * calls performSelect. Thumbnail load failures and selection outcomes are sent as tracking events
 * carrying the asset's metadata.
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

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.mediapick.DimensUtil;
import melrelor.mediapick.MediaUtTracker;
import melrelor.mediapick.NumberFormatUtil;
import melrelor.mediapick.ToastUtil2;

public abstract class PickerItemViewHolder extends BaseViewHolder{

    /**
     * Null until the first bind; select returns early while it is null.
     */
    protected PickerAsset asset;

    /**
     * The owning adapter, replaced on every bind; reportSelection reads its list tag as the album
     * name.
     */
    protected PickerAssetAdapter selector;

    /**
     * Field initializers run after the super constructor, so itemView is available; 109dp in
     * pixels is both the cell height and the requested thumbnail height.
     */
    private  int thumbHeight = DimensUtil.dpToPx(itemView.getContext(), 109.0F);

    final WdImageView thumbView;
    final View previewView;
    final View checkLayout;
    final TextView countView;
    final View maskView;
    /**
     * Read once per holder from remote config: true when the value is 0, which is also the
     * default; it is only sent with load failure reports.
     */
    private final boolean useIoThreadPool = CloudConfig2.getInt("threadPool", 0) == 0;


    /**
     * Computed once in the constructor and used both for the cell layout and as the thumbnail
     * request width.
     */
    private int itemWidth;



    public PickerItemViewHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.media_choose_iv_thumb);
        previewView = itemView.findViewById(R.id.media_choose_preview);
        checkLayout = itemView.findViewById(R.id.choose_item_check_layout);
        countView = itemView.findViewById(R.id.media_choose_count);
        countView.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(itemView.getContext()));
        maskView = itemView.findViewById(R.id.media_choose_mask);
        itemView.setOnClickListener(v -> onItemClick(v));
        itemWidth = computeItemWidth();
        // These fixed pixel params replace whatever the inflated layout set.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, thumbHeight));

    }

    private void onItemClick(View v) {
        select(v.getContext());
    }

    void select(Context context) {
        // A holder being removed or not yet laid out has NO_POSITION, so taps on it are ignored.
        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        if (this.asset == null) {
            return;
        }
        dispatchSelect(context);
    }

    /**
     * 绑定Media Asset
     */
    public void bind(PickerAssetAdapter selector, PickerAsset asset) {
        this.selector = selector;
        this.asset = asset;
        // Non-GIF assets always reload. A GIF reloads only when the view's tag is not an equal
        // asset, so binding the same GIF again skips a second load.
        if (!(asset.isGif())
                || (!(itemView.getTag() instanceof PickerAsset) || (!((PickerAsset) itemView.getTag()).equals(asset)))) {
            loadThumbnail(asset);
        } else {
            Log.i("TAG", " do not need load thumbnail again");
        }
        // The tag records the last bound asset for the GIF check above.
        itemView.setTag(asset);

        boolean selected = SelectionItemCollection.getInstance().containsAsset(asset);
        // The checked state must be set first because updateSelectionState reads
        // checkLayout.isSelected to choose the mask visibility.
        setSelectedState(selected);
        updateSelectionState();
    }

    /**
     * 加载图片
     */
    private void loadThumbnail(PickerAsset asset) {
        fetchThumbnail(asset, thumbHeight);
    }

    private void fetchThumbnail(PickerAsset asset, int sizeDp) {

        Uri uri = asset.getUri();
        // Requests a thumbnail sized itemWidth by the value passed in, which here is thumbHeight.
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(uri).setWidth(itemWidth).setHeight(sizeDp);
        builder.setControllerListener(new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // The listener captures this asset and Uri, so a late failure is reported for the
                // asset that was loading even if the holder has since been rebound.
                reportLoadFailure(asset, uri, throwable);

            }
        });
        thumbView.load(builder);
    }

    private void reportLoadFailure(PickerAsset asset, Uri uri, Throwable throwable) {
        // Any exception while collecting fields or tracking is caught and printed here, so it
        // never leaves the image library's failure callback.
        try {

            Map<String, Object> args = new HashMap<>();
            String throwableStr = null;
            if (throwable != null) {
                args.put("getMessage", throwable.getMessage());
                throwableStr = throwable.getMessage();
                StackTraceElement[] stackTraceElements = throwable.getStackTrace();
                // Each stack frame adds its class name, line number and method name, followed by a
                // divider line.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("=======stackTraceStart======");
                for (StackTraceElement se : stackTraceElements) {
                    stringBuffer.append("\nclassName:" + se.getClassName());
                    stringBuffer.append("\nlineNum:" + se.getLineNumber());
                    stringBuffer.append("\nmethodName:" + se.getMethodName());
                    stringBuffer.append("\n=================\n");
                }
                stringBuffer.append("=======stackTraceEnd======");
                args.put("stackTrace", stringBuffer.toString());
            } else {
                // With no throwable, throwableStr stays null, so the generic trackEventWithArgs
                // call below is used.
                args.put("throwable", "throwable is null");
            }
            args.put("loadPath", asset.getPath());
            if (asset.getUri() != null) {
                args.put("contentUri", asset.getUri().toString());
            } else {
                args.put("contentUri", "empty uri");
            }
            if (uri != null) {
                args.put("contentUri2", uri.toString());
            } else {
                args.put("contentUri2", "empty uri");
            }
            args.put("fileSize", asset.getSize());
            args.put("mimeType", asset.getMimeType());
            args.put("height", asset.getHeight());
            args.put("width", asset.getWidth());
            args.put("id" , asset.getId());
            args.put("name", asset.getName());
            args.put("time", asset.getTime());
            args.put("duration", asset.getDuration());
            args.put("useIOThreadPool", useIoThreadPool);

            // A null or empty message sends the event without a separate message argument;
            // otherwise the message is passed on its own too.
            if (TextUtils.isEmpty(throwableStr)) {
                MediaUtTracker.trackEventWithArgs("loadThumbFailure", args);
            } else {
                MediaUtTracker.trackSelectEvent("loadThumbFailure", throwableStr, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 选择状态
     */
    void updateSelectionState() {

        // Selectable only when the shared selection type differs from this holder's getType, and
        // either the count is below the image maximum or this asset is already picked; e.g. with a
        // maximum of 9 and 9 picked, unpicked cells are masked but picked ones stay tappable.
        boolean selectable = SelectionItemCollection.getInstance().getSelectionType() != getType()
                && (SelectionItemCollection.getInstance().getSelectedCount() != SelectionItemCollection.getInstance().getMaxImageCount() || SelectionItemCollection.getInstance().containsAsset(asset));
        // A video is also blocked when exactly one item is selected, that item is a video and it
        // is not this asset; non-video assets skip this check.
        selectable = selectable && (!asset.isVideo() || SelectionItemCollection.getInstance().getSelectedCount() != 1 || !SelectionItemCollection.getInstance().getSelectedAssets().get(0).isVideo() || SelectionItemCollection.getInstance().containsAsset(asset));

        if (!selectable) {
            maskView.setVisibility(View.VISIBLE);
            maskView.setBackground(maskView.getResources().getDrawable(R.drawable.choose_list_item_mask_bg));

        } else {

            // Selectable cells use the selected-mask background, which is visible only while the
            // cell is checked.
            maskView.setBackground(maskView.getResources().getDrawable(R.drawable.choose_list_item_selected_mask_bg));
            if (checkLayout.isSelected()) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }

        // Oversize assets are flagged on the asset itself rather than masked; a getMaxSize of zero
        // or less turns the check off. A size equal to the limit already counts as too large.
        if (getMaxSize() > 0 && asset.getSize() >= getMaxSize()) {
            String msg = itemView.getContext().getString(R.string.choose_select_media_too_large);
            asset.setDisallowMessage(msg);
            asset.setAllowSelect(false);
        }
    }

    private int computeItemWidth() {
        int deviceWidth = ScreenUtils.getScreenWidth(itemView.getContext());
        int space = ScreenUtils.dp2px(itemView.getContext(), 15.0F);
        // Three columns with four gaps of 15dp: on a 1080px wide screen at density 3, space is
        // 45px and the width is (1080 - 180) / 3 = 300px.
        int itemWidth = (deviceWidth - 4 * space) / 3;
        Log.i("BaseControllerListener", "item width: " + itemWidth);
        return itemWidth;
    }

    protected void reportSelection(int code, int type, PickerAsset asset, int errType) {
        // Initial capacity 9 matches the nine keys this method can put.
        Map<String, Object> args = new HashMap<>(9);
        args.put("resultCode", code);
        args.put("selectType", type);
        args.put("albumName", selector.getListTag());
        args.put("path", asset.getPath());
        args.put("width", asset.getWidth());
        args.put("height", asset.getHeight());
        args.put("duration", asset.getDuration());
        args.put("type", getTypeName());

        // A negative errType means no error, and the errorType key is left out.
        if (errType >= 0) {
            args.put("errorType", errType);
        }
        MediaUtTracker.trackEventWithArgs("selectMedia", args);
    }

    protected void setSelectedState(boolean selected) {
        if (selected) {
            maskView.setVisibility(View.VISIBLE);
            checkLayout.setSelected(true);
            // indexOfAsset is zero-based; the badge is given pos + 1, so the first picked asset
            // shows the padded form of 1.
            int pos = SelectionItemCollection.getInstance().indexOfAsset(asset);
            countView.setText(NumberFormatUtil.padTwoDigits(pos + 1));
            // Stores this cell's adapter position against the asset in the shared collection.
            SelectionItemCollection.getInstance().putAssetPosition(getAdapterPosition(), asset);
        } else {
            maskView.setVisibility(View.GONE);
            checkLayout.setSelected(false);
            countView.setText("");
        }
    }


    private void dispatchSelect(Context context) {
        if (rejectIfTooLarge(context)) {
            return;
        }
        performSelect(context);
    }

    /**
     * Uses the same rule as updateSelectionState: a positive limit with size at or above it shows
     * a short toast and returns true, which stops dispatchSelect before performSelect.
     */
    protected boolean rejectIfTooLarge(Context context) {
        if (getMaxSize() > 0 && asset.getSize() >= getMaxSize()) {
            ToastUtil2.showToast(context, context.getString(R.string.choose_select_media_too_large), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * 选择类型
     */

    protected abstract int getType();

    /**
     * Sent as the type field of selection reports.
     */
    protected abstract String getTypeName();

    /**
     * Compared with asset.getSize(); zero or less means no limit.
     */
    protected abstract long getMaxSize();

    /**
     * Reached only after select's position and asset checks and the size check have passed.
     */
    protected abstract void performSelect(Context context);




}
