package com.jalnelix.android.lib.media.ugckit.view.filter;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

import melrelor.editor.VideoEditor;

/**
 * A filter chosen for a video: its material, the editor's playback listener that previews it, and
 * whether the video is HDR.
 */
public class FilterInfo {

    private FilterMaterial filterMaterial;
    private VideoEditor.PlaybackListener previewCallback;
    private boolean hdr;

    public void setFilterMaterial(FilterMaterial filterMaterial) {
        this.filterMaterial = filterMaterial;
    }

    public void setPreviewCallback(VideoEditor.PlaybackListener previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void setHdr(boolean hdr) {
        this.hdr = hdr;
    }
}
