/*
 * Wraps a LiveCardView as a Flutter platform view and drives it through a method channel. The
 * constructor reads liveId from the creation params and takes over the shared channel. Flutter
 * then sends play, pause or destroy. play either unmutes a running stream or starts one through
 * LiveCardView.play, whose listener keeps the playing flag in step with the stream. dispose stops
 * the player and gives up the channel only if this view still owns it.
 */
package com.jalnelix.flutter.buyer_assemble.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * LiveCardView包装为PlatformView
 */

public class LiveCardPlatformView implements MethodChannel.MethodCallHandler, PlatformView {
    /**
     * Every view shares one channel name, so the channel answers only the view created last.
     */
    private static LiveCardPlatformView channelOwner;
    private MethodChannel channel;
    private LiveCardView liveCardView;
    private String liveId;
    private Context context;

    private long requestTime;
    private long streamStartTime;
    private long playTapTime;

    /**
     * Set by the LiveCardView listener: true after onStreamStart, false after a net error, pause
     * or finish, and also reset by the pause call.
     */
    private boolean playing = false;//播放标记

    public LiveCardPlatformView(@NonNull Context context, int id, Map<String, Object> creationParams, BinaryMessenger messenger) {
        this.context = context;

        channel = new MethodChannel(messenger, "buyer_assemble/wdb_live_platform_view_channel");
        channel.setMethodCallHandler(this);
        channelOwner = this;

        // String.valueOf turns a missing liveId into the text "null", which is not empty, so play
        // still tries to start it.
        liveId = String.valueOf(creationParams.get("liveId"));

        liveCardView = new LiveCardView(context);
        if (isDebuggable()) {
            Toast.makeText(context, "NativeLiveWrapView", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFlutterViewAttached(@NonNull View flutterView) {
        if (isDebuggable()) {
            Toast.makeText(flutterView.getContext(), "onFlutterViewAttached", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View getView() {
        if (isDebuggable()) {
            Toast.makeText(liveCardView.getContext(), "getView", Toast.LENGTH_LONG).show();
        }
        return liveCardView;
    }

    private boolean isDebuggable() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void dispose() {
        // Clearing the handler only when this view is still the owner keeps a newer view's handler
        // on the shared channel working.
        if (channelOwner == this) {
            channel.setMethodCallHandler(null);
            channelOwner = null;
        }
        if (liveCardView != null) {
            liveCardView.stopPlayer();
            liveCardView = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "play":
                playTapTime = System.currentTimeMillis();
                if (liveCardView != null && !TextUtils.isEmpty(liveId)) {
                    // While playing, play only unmutes the running stream. startPlay passes mute
                    // false, so a fresh start also plays with sound.
                    if (playing) {
                        liveCardView.setMute(false);
                    } else {
                        startPlay(false);
                    }
                }

                break;
            case "pause":
                if (liveCardView != null) {
                    liveCardView.stopPlayer();
                }
                playing = false;
                // Pause clears the timestamps so the next play records them from scratch.
                requestTime = 0;
                streamStartTime = 0;
                playTapTime = 0;
                break;
            case "destroy":
                liveCardView.stopPlayer();
                liveCardView = null;
                break;
        }
    }

    /**
     * 播放
     *
     * @param mute
     */
    private void startPlay(boolean mute) {
        // requestTime is taken before the live info request, so it marks the start of the whole
        // request-and-start sequence.
        requestTime = System.currentTimeMillis();
        liveCardView.play(liveId, mute, new LiveCardView.LiveCardViewListener() {
            @Override
            public void onStreamStart() {
                Toast.makeText(context, "推流开始", Toast.LENGTH_SHORT).show();
                playing = true;
                streamStartTime = System.currentTimeMillis();
            }

            @Override
            public void onNetError() {
                playing = false;
            }

            @Override
            public void onStreamPause() {
                Toast.makeText(context, "推流暂停", Toast.LENGTH_SHORT).show();
                playing = false;
            }

            @Override
            public void onStreamFinish() {
                playing = false;
            }
        });
    }

}
