package com.jalnelix.android.lib.media.choose.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.jalnelix.android.lib.media.choose.data.PickerConfig;
import com.jalnelix.android.lib.media.choose.data.SelectionItemCollection;

import java.util.List;

import melrelor.mediapick.ToastUtil2;

/**
 * A photo cell of the picker grid: a tap adds the photo to the selection or takes it out.
 */
class ImageItemViewHolder extends PickerItemViewHolder {

    ImageItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getType() {
        // A photo cannot be picked while the selection holds videos.
        return SelectionItemCollection.MODE_VIDEO;
    }

    @Override
    protected String getTypeName() {
        return "1";
    }

    @Override
    protected long getMaxSize() {
        return PickerConfig.getDefault().getMaxImageSizeBytes();
    }

    @Override
    protected void performSelect(Context context) {
        if (SelectionItemCollection.getInstance().isConflicting(asset)) {
            ToastUtil2.showToast(context, "不能同时选择视频和图片", Toast.LENGTH_LONG);
            return;
        }
        int resultCode = 0;
        int selectType = 1;
        int errType = -1;
        if (SelectionItemCollection.getInstance().containsAsset(asset)) {
            int oldType = SelectionItemCollection.getInstance().getSelectionType();
            List<Integer> positions = SelectionItemCollection.getInstance().removeAsset(asset);
            if (oldType == SelectionItemCollection.getInstance().getSelectionType()) {
                selector.notifyItemChangedSafely(getAdapterPosition());
                for (Integer p : positions) {
                    selector.notifyItemChangedSafely(p);
                }
            } else {
                selector.notifyDataChangedSafely();
            }
        } else {
            int result = SelectionItemCollection.getInstance().addAsset(context, asset);
            if (result == 1) {
                errType = 6;
                resultCode = 1;
            } else if (result == 2) {
                errType = 4;
                resultCode = 1;
            }
            selectType = 0;
        }
        reportSelection(resultCode, selectType, asset, errType);
    }
}
