package com.jalnelix.android.wdb.follow.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;
import java.util.Map;

import melrelor.feedapi.FeedApiProvider;

/**
 * Offers the seller whose item a feed shows to relay that feed to the shop's own dynamics; on
 * "转发" the relay is asked of the feed server and its result told in a toast.
 */
public class DynamicContentReplyDialog {

    private final String feedId;
    private final String authorId;

    public DynamicContentReplyDialog(String feedId, String authorId) {
        this.feedId = feedId;
        this.authorId = authorId;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Context context = activity.getApplicationContext();
        new AlertDialog.Builder(activity)
                .setTitle("转发动态")
                .setMessage("这条动态展示了你店铺的商品，转发到你的店铺动态吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("转发", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relay(context);
                    }
                })
                .show();
    }

    private void relay(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("feedId", feedId);
        params.put("authorId", authorId);
        FeedApiProvider.getFeedApi().addSellerRelay(params, new ThorCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Map<String, Object> result) {
                Toast.makeText(context, "转发成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(ThorException thorException) {
                Toast.makeText(context, "转发失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
