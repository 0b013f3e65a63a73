/*
 * A Runnable that asks the push manager's tag delegate for push tags and applies them, at most
 * once per five-day window tracked in PushPrefs. A successful non-empty result sets the tags and
 * stamps the fetch time. A failure calls the default tag handler only when no tags are stored yet.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import java.util.List;

final class PushHelper$5 implements Runnable{
    final Context context;

    PushHelper$5(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        IObtainPushTagDelegate obtainPushTagDelegate = KDPushManager.getInstance(context).getObtainPushTagDelegate();
        if (null == obtainPushTagDelegate) {
            PushHelper.logger.d("have not set obtainPushTagDelegate");
            return;
        }

        long lastTime = PushPrefs.getLong(context, "key_lost_get_tag");
        // 432000000 ms is five days, the same window PushHelper uses for token reports; for
        // example a fetch three days ago gives 259200000, which is below the limit, so nothing is
        // requested.
        if (Math.abs(System.currentTimeMillis() - lastTime) < 432000000L) {
            return;
        }

        obtainPushTagDelegate.obtainPushTag(new PushTag() {
            @Override
            public void onObtainSuccess(List<String> tags) {
                // An empty or null result leaves the timestamp untouched, so the next run asks
                // again.
                if (null == tags || tags.size() == 0) {
                    return;
                }

                KDPushManager.getInstance(context).setTags(tags);
                PushHelper.logger.d("obtain push tag success-["+ tags.toString() +"]");
                // The time is written only after tags were applied, so failed fetches never start
                // the five-day wait.
                PushPrefs.putLong(context, "key_lost_get_tag", System.currentTimeMillis());
            }

            @Override
            public void onObtainFail(String msg) {
                List<String> failTags = PushTagStore.getTags(context);
                KDPushManager.IDefaultTagHandler handler = KDPushManager.getInstance(context).getDefaultTagHandler();
                // The handler fires only when both the fetch failed and there are no stored tags
                // to fall back on.
                if ((null == failTags || failTags.size() == 0) && null != handler) {
                    handler.onGetPushTagError();
                }
            }
        });
    }
}
