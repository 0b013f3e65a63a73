/*
 * Shows a live-stream card for the liveId from the intent, starting playback on resume and
 * stopping it on pause. A streaming flag is updated by the card's listener callbacks. Tapping the
 * card opens the video-live URI only while that flag is true. Finishing and starting activities
 * report to ActivityStore.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.widget.LiveCardView;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.admin.WdzbLog;

public class WDBLiveCardViewActivity extends DefaultActivity {

    private LiveCardView liveCardView;

    private String liveId;

    /**
     * True only between onStreamStart and the next error, finish or pause callback, or onPause.
     */
    private boolean streaming = false;//是否正在直播中

    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_live_card_view_layout);
        liveCardView = (LiveCardView) findView(R.id.live_card_view);
        liveId = getIntent().getStringExtra("liveId");
        // Replaces the "" default with the extra, which may be null; the later isEmpty check
        // covers both.
        source = getIntent().getStringExtra("source");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener and click handler are set again on every resume, replacing the previous
        // ones.
        liveCardView.startPlayLive(liveId, false, new LiveCardView.LiveCardViewListener() {
            @Override
            public void onNetError() {
                WdzbLog.debug("网络或者数据错误");
                streaming = false;
            }

            @Override
            public void onStreamFinish() {
                WdzbLog.debug("推流结束");
                streaming = false;
            }

            @Override
            public void onStreamPause() {
                WdzbLog.debug("推流暂停");
                streaming = false;
            }

            @Override
            public void onStreamStart() {
                WdzbLog.debug("推流开始");
                streaming = true;
            }
        });
        liveCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a live stream opens the player page. streaming is set by the
                // callbacks above and cleared in onPause when playback stops.
                if(streaming){
                    try {
                        String uri = "weidianbuyer://wdb/video_live?id=" + liveId;
                        if (!TextUtils.isEmpty(source)) {
                            uri = uri + "&source=" + source;
                        }
                        Nav.from(WDBLiveCardViewActivity.this).toUri(uri);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{//不在直播中，点击无效或者弹一个toast
                    WdzbLog.debug("不在直播中，点击无效或弹一个toast");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        liveCardView.stopPlay();
        // Cleared after stopping, so taps do nothing until a new onStreamStart arrives after the
        // next resume.
        streaming = false;
        super.onPause();
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before finishing.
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
