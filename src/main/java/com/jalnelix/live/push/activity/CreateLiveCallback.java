package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;
import com.jalnelix.live.push.bean.result.CreateLiveBean;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * The live was created (or updated): its id goes back to the anchor's list, which opens it; a refusal is told.
 */
final class CreateLiveCallback extends VapCallback<CreateLiveBean> {
    private final CreateLiveActivity activity;
    private final Activity host;

    CreateLiveCallback(CreateLiveActivity activity, Activity host) {
        super(CreateLiveBean.class);
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(CreateLiveBean response) {
        if (host.isFinishing()) {
            return;
        }
        activity.mLoadingDialog.dismiss();
        if (response == null || !response.success) {
            Toast.makeText(host, response == null ? "创建失败" : String.valueOf(response.errorMsg), Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.mPendingUpdate) {
            activity.mPendingUpdate = false;
            host.finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("liveId", response.data.id);
        host.setResult(Activity.RESULT_OK, data);
        host.finish();
    }

    @Override
    public void onError(Status status) {
        if (!host.isFinishing()) {
            activity.mLoadingDialog.dismiss();
            Toast.makeText(host, status == null ? "创建失败" : String.valueOf(status.getDescription()), Toast.LENGTH_SHORT).show();
        }
    }
}
