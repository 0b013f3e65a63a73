/*
 * Adjusts the original video sound and the background-music volume of the VideoEditor2 singleton
 * through two WDSeekBars. Setup picks the bar states from whether the editor is playing and makes
 * sure MediaStoryBoard holds a MusicModel, creating and adding one if none exists. Bar progress
 * from 0 to 100 is written to the editor as 0.0 to 1.0. Each time the panel becomes visible, it
 * reloads the bars from the model and stores those values, so restoreVolumes can hide the panel
 * and push them back to the editor. Callers attach their own handlers to the close and done views.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.view.WDSeekBar;

import melrelor.editor.VideoEditor2;

public class PlayerVolumePanel extends FrameLayout {

    private ImageView closeButton;
    private ImageView doneButton;
    private WDSeekBar   videoVolumeBar;
    private WDSeekBar   musicVolumeBar;

    public PlayerVolumePanel(Context context) {
        this(context, null);
    }

    public PlayerVolumePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerVolumePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdv_layout_volume_view, this);

        closeButton = findViewById(R.id.iv_close);
        doneButton = findViewById(R.id.iv_done);
        videoVolumeBar = findViewById(R.id.layout_video_volume);
        musicVolumeBar = findViewById(R.id.layout_music_volume);
        musicVolumeBar.setLabelAndValue("", 0);

        // Whether the editor is playing at construction time decides which bar is styled as active
        // and whether the model's origin volume is kept or forced to 0.
        boolean isSoundTrack = VideoEditor2.getInstance().isPlaying();
        if(isSoundTrack) {
            videoVolumeBar.setSeekBarEnabled(true);
            videoVolumeBar.setLabelAndValue("", 100);
            videoVolumeBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.ugckit_seekbar_style));
            videoVolumeBar.setThumb(
                getResources().getDrawable(R.drawable.ugckit_seekbar_thumb));
        } else {
            musicVolumeBar.setSeekBarEnabled(false);
            videoVolumeBar.setLabelAndValue("", 0);
            musicVolumeBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.ugckit_seekbar_unable_style));
            musicVolumeBar.setThumb(getResources()
                .getDrawable(R.drawable.ugckit_seekbar_unable_thumb));
        }
        MusicModel musicModel = MediaStoryBoard.getInstance().getMusicModel();
        if(musicModel != null) {
            // When the editor is not playing, the model's origin volume is overwritten with 0, so
            // the video bar starts at 0.
            musicModel.setOriginVolume(isSoundTrack ? musicModel.getOriginVolume() : 0.0f);
            // The cast truncates: an origin volume of 0.555 gives progress 55.
            videoVolumeBar.setProgressAndShowIndicator((int) (musicModel.getOriginVolume() * 100), false);
            musicVolumeBar.setProgressAndShowIndicator((int) (musicModel.getVolume() * 100), false);
        } else {
            // The new model is registered with the story board so later getMusicModel calls find
            // it; the bars are not refreshed from it in this branch.
            musicModel = new MusicModel();
            musicModel.setOriginVolume(isSoundTrack ? musicModel.getOriginVolume() : 0.0f);
            MediaStoryBoard.getInstance().addModel(musicModel);
        }
        // Each change divides progress by 100f, so 40 sets a volume of 0.4; the name and change
        // flag are unused, and only the editor is updated, not the MusicModel.
        videoVolumeBar.setOnSeekBarChangeListener(PlayerVolumePanel::applyOriginVolume);
        musicVolumeBar.setOnSeekBarChangeListener(PlayerVolumePanel::applyMusicVolume);
    }

    private static void applyOriginVolume(String name, int volume, boolean change) {
        VideoEditor2.getInstance().setOriginalVolume(volume / 100f);
    }

    private static void applyMusicVolume(String name, int volume, boolean change) {
        VideoEditor2.getInstance().setMusicVolume(volume / 100f);
    }

    public View getClose() {
        return closeButton;
    }

    public View getDone() {
        return doneButton;
    }

    /**
     * Restore points, filled only in onVisibilityChanged; until the panel has been shown they are
     * 0.
     */
    private float savedOriginVolume;
    private float savedMusicVolume;

    /**
     * Hides the panel and sends the values saved when it was last shown back to the editor,
     * undoing bar changes made since then.
     */
    public void restoreVolumes() {
        setVisibility(GONE);
        VideoEditor2.getInstance().setOriginalVolume(savedOriginVolume);
        VideoEditor2.getInstance().setMusicVolume(savedMusicVolume);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only reacts when this panel itself turns visible, not when an ancestor changes
        // visibility.
        if (changedView == this && visibility == VISIBLE) {
            MusicModel musicModel = MediaStoryBoard.getInstance().getMusicModel();
            // A model with a music path enables the music bar with the normal style, and its
            // current volumes become the restore point.
            if (musicModel != null && !TextUtils.isEmpty(musicModel.getPath())) {
                musicVolumeBar.setEnabled(true);
                musicVolumeBar.setProgressDrawable(
                        getResources().getDrawable(R.drawable.ugckit_seekbar_style));
                musicVolumeBar.setThumb(
                        getResources().getDrawable(R.drawable.ugckit_seekbar_thumb));
                savedOriginVolume = musicModel.getOriginVolume();
                savedMusicVolume = musicModel.getVolume();
                videoVolumeBar.setProgressAndShowIndicator((int) (musicModel.getOriginVolume() * 100), false);
                musicVolumeBar.setProgressAndShowIndicator((int) (musicModel.getVolume() * 100), false);
            } else {
                if (musicModel != null) {
                    videoVolumeBar.setProgress((int) (musicModel.getOriginVolume() * 100));
                }
                // Without music the bar is disabled at 0; the saved music volume is 0, and the
                // saved origin volume is 1 if the editor is playing, otherwise 0.
                musicVolumeBar.setEnabled(false);
                musicVolumeBar.setProgressAndShowIndicator(0, false);
                musicVolumeBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.ugckit_seekbar_unable_style));
                musicVolumeBar.setThumb(
                        getResources().getDrawable(R.drawable.ugckit_seekbar_unable_thumb));
                savedMusicVolume = 0;
                savedOriginVolume = VideoEditor2.getInstance().isPlaying() ? 1 : 0;
            }
        }
    }
}
