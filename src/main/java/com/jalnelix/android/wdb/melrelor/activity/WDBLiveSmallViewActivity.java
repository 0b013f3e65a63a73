/*
 * Plays one live stream in a small view, using the id from the "liveId" intent extra. Playback
 * starts in each onResume with a listener and stops in onPause, so it only runs while the activity
 * is in the foreground. Only the close callback finishes the activity, and the other callbacks
 * just log. Finishing and starting other activities are reported to ActivityStore, as in the
 * pull-list activity.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.widget.LiveSmallView;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.admin.WdzbLog;

public class WDBLiveSmallViewActivity extends DefaultActivity {

    private String liveId;
    private LiveSmallView liveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_live_small_view_layout);

        liveView = (LiveSmallView) findView(R.id.live_small_view);
        // May be null if the extra is absent. It is passed to startPlayLive unchecked.
        liveId =  getIntent().getStringExtra("liveId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is recreated on every resume, matching the stopPlay call in each onPause.
        liveView.startPlayLive(liveId, null, true, new LiveSmallView.SmallViewListener() {
            @Override
            public void onLiveViewClose() {
                WdzbLog.debug("直播窗口被关闭");
                // Closing the small view is the only callback that ends the activity. Errors and
                // stream state changes keep it open.
                finish();
            }

            @Override
            public void onErrorClose() {
                WdzbLog.debug("异常关闭");
            }

            @Override
            public void onClickJump() {
                WdzbLog.debug("点击跳转直播页面");
            }

            @Override
            public void onStreamBreak() {
                WdzbLog.debug("直播拉流失败");
            }

            @Override
            public void onStreamFinish() {
                WdzbLog.debug("直播结束");
            }

            @Override
            public void onStreamPause() {
                WdzbLog.debug("直播未开始或直播暂时离开");
            }
        });
    }

    @Override
    protected void onPause() {
        // Stops playback before the super call, so the stream ends as soon as the activity is
        // paused.
        liveView.stopPlay();
        super.onPause();
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before finishing. The start overrides below record the next
        // start, after the super call except in startActivityIfNeeded.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
