/*
 * Grid cell for video assets that binds like the base cell and adds a duration label, extra mask
 * rules for short and 4K videos, and the video selection flow. A tap runs doSelect, which rejects
 * mixed image and video selections and durations outside the configured range with toasts. It asks
 * for confirmation before selecting a not yet selected 4K video, then toggles the asset in
 * SelectionManager. Each duration rejection and each select or unselect is reported through
 * reportSelect, and toggling updates either single rows or the whole adapter.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.lib.media.base.widget.ConfirmDialog;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionManager;

import framework.util.Analytics;
import framework.util.DurationFormatter;
import framework.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoViewHolder extends AssetViewHolder {

    final TextView durationView;

    public VideoViewHolder(View itemView) {
        super(itemView);

        durationView = (TextView) itemView.findViewById(R.id.text_duration);
        durationView.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(itemView.getContext()));
    }

    @Override
    public void bind(MediaPickerAdapter adapter, PickerAsset item) {
        super.bind(adapter, item);

        // Duration is divided by 1000 before formatting, e.g. 65500 becomes 65 whole seconds.
        durationView.setText(DurationFormatter.format(item.getDuration() / 1000L));
    }

    @Override
    protected int getSelectType() {
        // Videos use select type 1, so updateMask greys this cell whenever the manager's current
        // select type is 1.
        return 1;
    }

    @Override
    protected long getMaxSize() {
        return PickerConfig.getInstance().getMaxVideoSize();
    }

    @Override
    void updateMask() {

        super.updateMask();

        int imageWidth = asset.getWidth();
        int imageHeight = asset.getHeight();
        // Blocking a 4K video also needs the disable_4K config flag, which defaults to false.
        if ((imageWidth >= 3840 || imageHeight >= 3840) && ConfigUtil2.getBoolean("disable_4K", false)) {
            String tooLarge = itemView.getContext().getString(R.string.choose_select_video_clarity_4k);
            asset.setDisallowMessage(tooLarge);
            asset.setAllowSelect(false);
            // Runs on every updateMask, but the asset's commit flag limits the report to once per
            // asset.
            report4KVideo(asset);
        }
        // Too-short videos get the disabled mask after the base rules, overriding the
        // selected-style mask, but allowSelect is left unchanged.
        if (asset.getDuration() < PickerConfig.getInstance().getMinDuration()) {
            maskView.setVisibility(View.VISIBLE);
            maskView.setBackground(maskView.getResources().getDrawable(R.drawable.choose_list_item_mask_bg));
        }
    }

    @Override
    protected String getTypeName() {
        return "0";
    }

    // Reports a 4K video once per asset
    private void report4KVideo(PickerAsset asset) {
        if (asset == null) {
            return;
        }
        // The flag is set only after reportPage returns, so a report that throws is tried again on
        // the next updateMask.
        if (asset.isCommit4K()) {
            return;
        }
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("width", asset.getWidth());
            params.put("height", asset.getHeight());
            params.put("name", asset.getName());
            params.put("size", asset.getSize());
            params.put("duration", asset.getDuration());
            Analytics.reportPage("video_4K", "ChoosePage", params);
            asset.setCommit4K(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void doSelect(Context context) {
        final long duration = asset.getDuration();
        // The type conflict check comes first, so a conflicting video gets that message even when
        // its duration is also out of range.
        if (SelectionManager.getInstance().isTypeConflict(asset)) {
            ToastUtils.show(context, "不能同时选择视频和图片", Toast.LENGTH_LONG);
            return;
        }
        // Too short reports error type 1 and too long reports error type 0, both with result code
        // 1 and select type 0. The comparisons use the getters, and the seconds fields only feed
        // the messages.
        if (duration < PickerConfig.getInstance().getMinDuration()) {
            reportSelect(1, 0, asset, 1);
            ToastUtils.show(context, String.format("视频小于%s秒，无法选择", PickerConfig.getInstance().minDurationSeconds), Toast.LENGTH_SHORT);
            return;
        } else if (duration > PickerConfig.getInstance().getMaxDuration()) {
            reportSelect(1, 0, asset, 0);
            // The maximum is shown in whole minutes, e.g. 300 seconds gives 5.
            ToastUtils.show(context, String.format("视频大于%s分钟，无法选择", formatMinutes(PickerConfig.getInstance().maxDurationSeconds)), Toast.LENGTH_SHORT);
            return;
        }
        int imageWidth = asset.getWidth();
        int imageHeight = asset.getHeight();
        // An unselected 4K video waits for the dialog, is selected only on confirm, and cancel
        // just closes the dialog. An already selected 4K video skips the dialog, so it can be
        // unselected directly.
        if ((imageWidth >= 3840 || imageHeight >= 3840)) {
            if (!SelectionManager.getInstance().isSelected(asset) && !SelectionManager.getInstance().isTypeConflict(asset)) {
                final ConfirmDialog dialog = new ConfirmDialog(context, R.layout.confirm_cancel_with_contentdialog);
                dialog.setContent("欢迎体验4K视频上传功能~~\n(有极小概率出现黑屏或卡顿)");
                dialog.setTitle("4K功能尝鲜体验");
                dialog.setConfirmText("继续上传");
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        selectVideo(context, 0, 1);
                    }
                });
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
        }
        // Videos below 4K and already selected 4K videos toggle immediately.
        selectVideo(context, 0, 1);
    }

    /**
     * Integer division truncates, e.g. 150 seconds gives 2.
     */
    public static String formatMinutes(long time) {
        return time / 60L + "";
    }

    /**
     * defaultResultCode becomes the result code for select results other than 0, 1 and 3.
     */
    private void selectVideo(Context context, int type, int defaultResultCode) {
        int resultCode = 0;
        int selectType = 1;
        int errorType = -1;
        // Unselecting reports result code 0, select type 1 and no error type.
        if (SelectionManager.getInstance().isSelected(asset)) {
            int selectTypeBefore = SelectionManager.getInstance().getSelectType();
            List<Integer> indexList = SelectionManager.getInstance().unselect(asset);
            int selectTypeAfter = SelectionManager.getInstance().getSelectType();
            // If removing this asset changed the manager's select type, every cell's mask may
            // change, so the whole list refreshes; otherwise only this row and the rows at the
            // indexes unselect returned are updated.
            if (selectTypeBefore == selectTypeAfter) {
                adapter.notifyItemChangedSafely(getAdapterPosition());
                for (Integer index : indexList) {
                    adapter.notifyItemChangedSafely(index);
                }
            } else {
                adapter.refresh();
            }
        } else {
            SelectionManager.getInstance().getSelectType();
            int selectResult = SelectionManager.getInstance().select(context, asset);
            // Selecting reports select type 0; result 1 maps to error type 6 and result 3 to error
            // type 5, both with result code 1.
            selectType = 0;
            if (selectResult == 0) {
                resultCode = 0;
            } else if (selectResult == 1) {
                resultCode = 1;
                errorType = 6;
            } else if (selectResult == 3) {
                resultCode = 1;
                errorType = 5;
            } else {
                resultCode = defaultResultCode;
            }
        }
        reportSelect(resultCode, selectType, asset, errorType);
    }
}
