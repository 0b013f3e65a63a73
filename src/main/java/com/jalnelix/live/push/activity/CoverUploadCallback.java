package com.jalnelix.live.push.activity;

import android.view.View;
import android.widget.Toast;
import com.qualator.upload.UploadCallback;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;
import java.io.File;

/**
 * The cropped cover was uploaded: its address is the live's cover; a failed upload is told.
 */
final class CoverUploadCallback extends UploadCallback<UploadResult> {
    private final CreateLiveActivity activity;
    private final File file;

    CoverUploadCallback(CreateLiveActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onSuccess(UploadResult result) {
        if (result != null && !activity.isFinishing()) {
            activity.mCoverUrl = result.getUrl();
            activity.mAddCoverText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Status status, Throwable throwable) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, "封面上传失败: " + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }
}
