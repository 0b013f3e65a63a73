/*
 * Shows the title and play state of the track held by the MusicPlayer2 singleton and lets a tap
 * toggle playback. Each panel registers a PlaybackListener with the player when it is constructed:
 * a selected material fills the panel through setMusic and shows it, and a reset pauses playback
 * and hides it. A tap logs a "musicPlay" event to UtTracker, then pauses or resumes the player.
 * The listener is removed again on detach. setVideoMusic shows a fixed title with the status and
 * divider hidden, and showIfReady reveals the panel only when the MediaStoryBoard music model is
 * complete.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2.PlaybackListener;

import java.util.HashMap;
import java.util.Map;

import melrelor.util4.UtTracker;

/**
 * 音乐播放面板
 */

public class MusicPlayerPanel extends FrameLayout {

    private TextView titleView;
    private TextView statusView;
    private ImageView divider;

    public MusicPlayerPanel(Context context) {
        super(context);
        init(context);
    }

    public MusicPlayerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicPlayerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; playerListener is already assigned here because field
     * initializers run before the rest of the constructor body.
     */
    private void init(Context context) {
        LayoutInflater.from(context)
                      .inflate(R.layout.layout_music_player, this);

        titleView = findViewById(R.id.tv_music_name);
        statusView = findViewById(R.id.tv_music_status);
        divider = findViewById(R.id.iv_line);

        statusView.setText("");
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop indefinitely; the marquee only scrolls while
        // the view is selected and single-line.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSelected(true);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setSingleLine(true);
        titleView.setHorizontallyScrolling(true);
        MusicPlayer2.getInstance().addListener(playerListener);
    }

    /**
     * String concatenation turns a null title into the text "null" instead of throwing; each call
     * replaces the panel's click listener, so only one toggle handler is active.
     */
    public void setMusic(MusicMaterial material) {
        titleView.setText("" + material.getTitle());
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setSelected(true);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setSingleLine(true);
        titleView.setHorizontallyScrolling(true);
        titleView.setMarqueeRepeatLimit(-1);
        statusView.setText(MusicPlayer2.getInstance().isPlaying() ? "" : "");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is wrapped so that an exception, such as a null current material, is
                // only printed and the play/pause toggle below still runs.
                try {
                    // 上报音乐播放/暂停点击
                    String pageName = UtTracker.getPageName(
                            com.jalnelix.android.lib.media.materialbox.model.SceneType.MUSIC);
                    Map<String, Object> properties = new HashMap<>(4);
                    // Logged as the state after the tap: if the player is playing now, "play" is
                    // false.
                    properties.put("play", !MusicPlayer2.getInstance().isPlaying());
                    properties.put("",
                            MusicPlayer2.getInstance().getCurrentMaterial().getEffectId());
                    properties.put("name",
                            MusicPlayer2.getInstance().getCurrentMaterial().getTitle());
                    UtTracker.trackEvent(pageName, "musicPlay", properties);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The toggle is decided from the player's live state at click time, not from the
                // status text.
                if (MusicPlayer2.getInstance().isPlaying()) {
                    pauseMusic();
                    statusView.setText("");
                } else {
                    playMusic();
                    statusView.setText("");
                }
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                titleView.setFocusable(true);
                titleView.setFocusableInTouchMode(true);
                titleView.setSingleLine(true);
                titleView.setHorizontallyScrolling(true);
                titleView.setMarqueeRepeatLimit(-1);
            }
        });
    }

    /**
     * A null material hides the panel and returns early; otherwise the title is shown without a
     * status or divider, and no click listener is installed here.
     */
    public void setVideoMusic(MusicMaterial material) {
        setVisibility(material != null ? VISIBLE : GONE);
        if (material == null) {
            return;
        }
        titleView.setText("" + material.getTitle());
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setSelected(true);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        titleView.setSingleLine(true);
        titleView.setHorizontallyScrolling(true);
        titleView.setMarqueeRepeatLimit(-1);
        statusView.setVisibility(GONE);
        divider.setVisibility(GONE);
    }

    private PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onMaterialSelected(MusicMaterial material) {
            setMusic(material);
            setVisibility(VISIBLE);
        }

        // PCM samples are ignored by this panel.
        @Override
        public void onPcmData(byte[] pcmData) {

        }

        @Override
        public void onReset() {
            // Playback is paused through pauseManually before the panel hides.
            pauseMusic();
            setVisibility(GONE);
        }

    };

    public void pauseMusic() {
        MusicPlayer2.getInstance().pauseManually();
    }

    public void playMusic() {
        MusicPlayer2.getInstance().resume();
    }

    /**
     * Unlike pauseMusic, which the tap and reset paths use, this calls the player's plain pause.
     */
    public void stopMusic() {
        MusicPlayer2.getInstance().pause();
    }

    @Override
    protected void detachAllViewsFromParent() {
        super.detachAllViewsFromParent();
        // Unregistering here as well as in onDetachedFromWindow means either teardown path removes
        // this panel from the singleton player.
        MusicPlayer2.getInstance().removeListener(playerListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MusicPlayer2.getInstance().removeListener(playerListener);
    }

    public void showIfReady() {

        MusicModel musicModel = MediaStoryBoard.getInstance().getMusicModel();

        // The panel is shown only when the model has an effect id above 0 and a non-empty title
        // and path; this method never hides it.
        if(musicModel != null && musicModel.getEffectId() > 0 && !TextUtils.isEmpty(musicModel.getTitle()) && !TextUtils.isEmpty(musicModel.getPath())) {
            setVisibility(VISIBLE);
        }
    }
}
