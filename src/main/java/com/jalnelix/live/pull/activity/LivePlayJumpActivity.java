/*
 * Resolves a live id from the launching URI's liveId or id query parameter and asks LiveApi for
 * that session's info, passing the id on to JumpInfoCallback. Without a URI or either parameter,
 * no request is made.
 */
package com.jalnelix.live.pull.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;

public class LivePlayJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        if (uri != null) {
            String param = uri.getQueryParameter("liveId");
            if (param == null) {
                param = uri.getQueryParameter("id");
            }
            if (param != null) {
                int liveId = -1;
                try {
                    liveId = Integer.parseInt(param);
                } catch (Exception ignored) {
                }
                ReqLiveInfoBean reqBean = new ReqLiveInfoBean();
                reqBean.id = liveId;
                LiveApi.getInstance().getLiveInfo(reqBean, new JumpInfoCallback(this, liveId));
            }
        }
    }
}
