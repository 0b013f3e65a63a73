package com.jalnelix.android.lib.video.tx.edit.bubble;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.android.lib.video.tx.edit.bubble.ui.bubble.TCWordBubbleView;
import com.jalnelix.android.lib.video.tx.edit.common.widget.layer.TCLayerOperationView;
import com.jalnelix.android.lib.video.tx.edit.common.widget.layer.TCLayerViewGroup;
import com.tencent.ugc.TXVideoEditConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitles of the edit in progress: which bubble material was chosen, and the subtitle list
 * that the editor burns into the video.
 */
public class SubtitleManager {

    private static SubtitleManager instance;

    private String subtitleMaterial = "";
    private final List<String> materialIds = new ArrayList<>();

    public static synchronized SubtitleManager getInstance() {
        if (instance == null) {
            instance = new SubtitleManager();
        }
        return instance;
    }

    public String getSubtitleMaterial() {
        return subtitleMaterial;
    }

    public void addSubtitleMaterial(String material, int materialId) {
        subtitleMaterial = material;
        materialIds.add(String.valueOf(materialId));
    }

    public String getSubtitleMaterialIds() {
        return TextUtils.join("_", materialIds);
    }

    /** One subtitle for each bubble with text: its picture, where it is and when it shows. */
    public List<TXVideoEditConstants.TXSubtitle> buildSubtitleList(TCLayerViewGroup container) {
        List<TXVideoEditConstants.TXSubtitle> subtitles = new ArrayList<>();
        for (int i = 0; i < container.getOperationViewCount(); i++) {
            TCLayerOperationView view = container.getOperationView(i);
            Bitmap bitmap = view.getImageBitmap();
            if (bitmap == null || !(view instanceof TCWordBubbleView)
                    || ((TCWordBubbleView) view).getBubbleParams() == null
                    || TextUtils.isEmpty(((TCWordBubbleView) view).getBubbleParams().text)) {
                continue;
            }
            TXVideoEditConstants.TXSubtitle subtitle = new TXVideoEditConstants.TXSubtitle();
            subtitle.titleImage = bitmap;
            subtitle.frame = new TXVideoEditConstants.TXRect();
            subtitle.frame.x = view.getImageLeft();
            subtitle.frame.y = view.getImageTop();
            subtitle.frame.width = bitmap.getWidth();
            subtitle.startTime = view.getStartTime();
            subtitle.endTime = view.getEndTime();
            subtitles.add(subtitle);
        }
        return subtitles;
    }
}
