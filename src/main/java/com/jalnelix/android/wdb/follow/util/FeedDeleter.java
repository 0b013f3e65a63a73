/*
 * Sends a delete request for one feed item, by author id and feed id, through the feed API. A
 * successful result goes to the caller's callback. A failure instead shows a default toast built
 * from the exception.
 */
package com.jalnelix.android.wdb.follow.util;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.fenvolin.qualator.buyer.model.BoolSuccessResult;
import com.jalnelix.android.wdb.follow.model.DeleteFeedParam;

import java.util.HashMap;
import java.util.Map;

import melrelor.feedapi.FeedApiProvider;

public class FeedDeleter {
    /**
     * The callback may be null, in which case success is silently dropped. A failure never reaches
     * the callback, so the caller learns of it only through the toast.
     */
    public static void deleteFeed(String authorId, String feedId, final ThorCallback<BoolSuccessResult> callback) {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("user_id", authorId);
        reportMap.put("feed_id", feedId);

        DeleteFeedParam param = new DeleteFeedParam();
        param.setAuthorId(authorId);
        param.setFeedId(feedId);
        FeedApiProvider.getFeedApi().deleteFeed(
                param,
                new ThorCallback<BoolSuccessResult>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BoolSuccessResult classes) {
                        notifyCallback(thorStatus, classes);
                    }

                    // Guards the captured callback, which the caller is allowed to pass as null.
                    void notifyCallback(ThorStatus thorStatus, BoolSuccessResult classes) {
                        if (callback != null) {
                            callback.onSuccess(thorStatus, classes);
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }
                });
    }
}
