/*
 * Video cell of the picker grid, adding a duration label, a video size limit and the video
 * selection rules to the base holder. On bind it marks clips with either side of at least 3840 as
 * disallowed when the disable_4K remote flag is on, and masks clips shorter than the configured
 * minimum. A tap checks for a conflicting mix with images and then the minimum and maximum
 * duration. It then toggles selection at once, or for an unselected 4K clip first asks for
 * confirmation in a dialog. Toggling removes or adds the asset in the shared
 * SelectionItemCollection, refreshes the affected cells when removing and reports the outcome.
 */
package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.lib.media.base.widget.ConfirmDialog;
import com.jalnelix.android.lib.media.choose.R;
import com.jalnelix.android.lib.media.choose.data.PickerAsset;
import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.mediapick.MediaFileUtils;
import melrelor.mediapick.MediaUtTracker;
import melrelor.mediapick.ToastUtil2;

class VideoItemViewHolder extends PickerItemViewHolder {

    final TextView durationView;

    public VideoItemViewHolder(View itemView) {
        super(itemView);
        durationView = itemView.findViewById(R.id.text_duration);
        durationView.setTypeface(WdFontUtils.getBoldNumberFontTypeFace(itemView.getContext()));

    }

    /**
     * 绑定Media Asset
     */
    @CallSuper
    @Override
    public void bind(PickerAssetAdapter selector, PickerAsset asset) {
        super.bind(selector, asset);
        // Set after super.bind; the duration is divided by 1000 with truncation before formatting.
        durationView.setText(MediaFileUtils.formatDuration(asset.getDuration() / 1000));
    }

    /**
     * 选择类型
     */

    @Override
    protected int getType() {
        // Compared with the shared selection type in the base class's updateSelectionState.
        return 1;
    }

    @Override
    protected String getTypeName() {
        // Reported as the type field in selectMedia events.
        return "0";
    }

    @Override
    protected long getMaxSize() {
        return PickerConfig.getDefault().getMaxVideoSizeBytes();
    }

    @CallSuper
    @Override
    void updateSelectionState() {
        super.updateSelectionState();
        int w = asset.getWidth();
        int h = asset.getHeight();

        // Either side counts, so a portrait 2160x3840 clip is flagged as well; this applies only
        // when disable_4K is true, which defaults to false.
        if ((w >= 3840 || h >= 3840) && CloudConfig2.getBoolean("disable_4K", false)) {
            String msg = itemView.getContext().getString(R.string.choose_select_video_clarity_4k);

            asset.setDisallowMessage(msg);
            asset.setAllowSelect(false);
            // Sends at most one event per asset object, because report4K sets the asset's commit
            // flag after tracking.
            report4K(asset);
        }
        // Short clips get the unselectable mask here, but allowSelect is left unchanged;
        // performSelect rejects them on tap.
        if (asset.getDuration() < PickerConfig.getDefault().getMinVideoDurationMillis()) {
            maskView.setVisibility(View.VISIBLE);
            maskView.setBackground(maskView.getResources().getDrawable(R.drawable.choose_list_item_mask_bg));
        }
    }

    private void report4K(PickerAsset asset) {
        if (asset == null || asset.isCommit4K()) {
            return;
        }
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("width", asset.getWidth());
            args.put("height", asset.getHeight());
            args.put("name", asset.getName());
            args.put("size", asset.getSize());
            args.put("duration", asset.getDuration());

            MediaUtTracker.trackPageEvent("video_4K", "ChoosePage", args);
            // Set only after tracking returns without throwing; if it throws, a later bind tries
            // again.
            asset.setCommit4K(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void performSelect(Context context) {
        long duration = asset.getDuration();
        // The conflict check comes first, before any duration rule.
        if (SelectionItemCollection.getInstance().isConflicting(this.asset)) {
            ToastUtil2.showToast(context, "不能同时选择视频和图片", Toast.LENGTH_LONG);
            return;
        }
        if (duration < PickerConfig.getDefault().getMinVideoDurationMillis()) {
            // Too short reports errorType 1 and too long reports errorType 0, both with resultCode
            // 1 and selectType 0.
            reportSelection(1, 0, asset, 1);
            ToastUtil2.showToast(context, String.format("视频小于%s秒，无法选择", PickerConfig.getDefault().minVideoDuration), Toast.LENGTH_SHORT);
            return;
        }
        if (duration > PickerConfig.getDefault().getMaxVideoDurationMillis()) {
            reportSelection(1, 0, asset, 0);
            // The maximum is shown through formatMinutes, which divides by 60.
            ToastUtil2.showToast(context, String.format("视频大于%s分钟，无法选择", formatMinutes(PickerConfig.getDefault().maxVideoDuration)), Toast.LENGTH_SHORT);
            return;
        }
        int w = asset.getWidth();
        int h = asset.getHeight();

        if (w < 3840 && h < 3840 || SelectionItemCollection.getInstance().containsAsset(asset)
                || SelectionItemCollection.getInstance().isConflicting(asset)) {
            updateSelection(context, 0, 1);
        } else {

            ConfirmDialog dialog = new ConfirmDialog(context, R.layout.confirm_cancel_with_contentdialog);

            dialog.setContentText("欢迎体验4K视频上传功能~~\n(有极小概率出现黑屏或卡顿)");

            dialog.setTitleText("4K功能尝鲜体验");
            dialog.setConfirmText("继续上传");

            dialog.setConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    updateSelection(context, 0, 1);
                }
            });

            dialog.setCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Integer division truncates: 600 gives "10" and 599 gives "9".
     */
    public static String formatMinutes(long milliseconds) {
        long minutes = milliseconds / 60;
        return "" + minutes;
    }

    // code is not used; defaultResultCode is reported when adding gives no known result
    private void updateSelection(Context context, int code, int defaultResultCode) {
        // Toggle: an asset already in the collection is removed, otherwise it is added.
        boolean selected = SelectionItemCollection.getInstance().containsAsset(asset);
        int resultCode = 0;
        int selectType = 1;
        int errType = -1;
        if (selected) {
            int oldType = SelectionItemCollection.getInstance().getSelectionType();
            List<Integer> positions = SelectionItemCollection.getInstance().removeAsset(asset);
            int newType = SelectionItemCollection.getInstance().getSelectionType();
            // When the selection type stays the same, only this cell and the positions returned by
            // removeAsset are refreshed; when it changes, every cell's selectability may differ,
            // so the whole list is refreshed.
            if (oldType == newType) {
                selector.notifyItemChangedSafely(getAdapterPosition());

                for (Integer p : positions) {
                    selector.notifyItemChangedSafely(p);
                }
            } else {
                selector.notifyDataChangedSafely();
            }
        } else {
            SelectionItemCollection.getInstance().getSelectionType();
            // A result of 0 reports success, 1 reports errorType 6, 3 reports errorType 5, and any
            // other value keeps defaultResultCode, which the calls shown pass as 1, with no
            // errorType.
            int result = SelectionItemCollection.getInstance().addAsset(context, this.asset);
            if (result == 0) {
                defaultResultCode = 0;
            } else if (result == 1) {
                errType = 6;
                defaultResultCode = 1;
            } else if (result == 3) {
                errType = 5;
                defaultResultCode = 1;
            }
            resultCode = defaultResultCode;
            selectType = 0;
        }
        // A removal reports resultCode 0 with selectType 1; an addition reports selectType 0.
        reportSelection(resultCode, selectType, asset, errType);
    }

}
