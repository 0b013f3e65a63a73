/*
 * Abstract base for assets that stores the edit context and a publish id and records the asset's
 * source in captureFrom. The other AssetInterface methods are still left to subclasses.
 */
package com.jalnelix.android.lib.media.base;

import com.jalnelix.android.lib.media.base.flow.EditContext;

public abstract class BaseAsset implements AssetInterface {

    public final static int FROM_PICKER = 0;
    public final static int FROM_CAPTURE_VIDEO = 1; // 摄影录制
    public final static int FROM_TAKE_PHOTO = 2; // 拍照
    public final static int FROM_VIDEO_TEMPLATE = 3; // 模板
    public final static int FROM_ONE_FILM_VIDEO = 4; // 独模式合片

    /**
     * Public and mutable, expected to hold one of the FROM_ constants above; a new asset counts as
     * picked until it is set.
     */
    public int captureFrom = FROM_PICKER;

    private String mPublishId;

    public String getPublishId() {
        return mPublishId;
    }

    public void setPublishId(String publishId) {
        mPublishId = publishId;
    }

    protected EditContext mEditContext;


    @Override
    public void setEditContext(EditContext editContext) {
        mEditContext = editContext;
    }

    @Override
    public EditContext getEditContext() {
        return mEditContext;
    }
}
