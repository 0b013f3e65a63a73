package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvolin.nav.Nav;

/**
 * The red packet over a dynamic's video: a viewer who watches the video through may take it (its
 * page opens on a tap); one who took it, and the author, see how many have.
 */
public class DynamicDetailRedPacketView extends AppCompatTextView implements View.OnClickListener {
    private boolean author;
    private boolean received;
    private int receivedCount;
    private String redirectUrl;
    private long videoTotalTime;
    private boolean watched;

    public DynamicDetailRedPacketView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#FFE8A3"));
        setBackgroundColor(Color.parseColor("#E5352F"));
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setOnClickListener(this);
    }

    public void setData(boolean isAuthor, boolean hasReceived, int receivedCount, String redirectUrl) {
        this.author = isAuthor;
        this.received = hasReceived;
        this.receivedCount = receivedCount;
        this.redirectUrl = redirectUrl;
        update();
    }

    public void setVideoTotalTime(long totalTime) {
        this.videoTotalTime = totalTime;
    }

    /** The video plays: the packet can be taken once it has (a video of no known length: at once). */
    public void onVideoPlaying() {
        watched = true;
        update();
    }

    private void update() {
        if (author || received) {
            setText(receivedCount + "人已领红包");
        } else if (watched) {
            setText("领红包");
        } else {
            setText("看视频领红包");
        }
    }

    @Override
    public void onClick(View v) {
        if ((author || received || watched) && !TextUtils.isEmpty(redirectUrl)) {
            Nav.from(getContext()).toUri(redirectUrl);
        }
    }
}
