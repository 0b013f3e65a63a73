/*
 * Panel for choosing where the selected background music starts, showing the track's waveform, a
 * start-time label, an end-time label and a default-length note. The WaveformSeekBar reports drags
 * as a 0–100 percentage. The listener turns that percentage into milliseconds against
 * VideoEditor2's getCurrentPosition value, shows it while dragging, and commits it through
 * setMusicStartTime when the drag stops. updateDisplay works the other way, reading the stored
 * start (getRotation) back into the bar and the labels. When the panel becomes visible it records
 * the current start, so hidePanel can restore it, while simply hiding the view keeps the new
 * value.
 */
package com.jalnelix.android.lib.media.ugckit.view.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.mediakit.core.AudioDataCallback;
import com.jalnelix.android.lib.media.mediakit.core.WaveformExtractor;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.music.view.WaveformSeekBar;
import melrelor.editor.VideoEditor2;
import melrelor.media2.MediaFile;

/**
 * 音乐裁剪面板
 */

public class MusicCutPanel extends FrameLayout {

    /**
     * Its progress is a percentage from 0 to 100 of the length value read from VideoEditor2, not a
     * time in milliseconds.
     */
    private WaveformSeekBar waveformSeekBar;
    

    private TextView timeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView iv_close;
    private ImageView iv_done;
    /**
     * 关闭面板时用于恢复的音乐起始时间
     */
    private int need_save_timestamp;

    public MusicCutPanel(@NonNull Context context) {
        this(context, null);
    }

    public MusicCutPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so initView runs exactly once per instance
     * whichever constructor the inflater uses.
     */
    public MusicCutPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this FrameLayout, caches the child views and installs the seek-bar
     * listener; the ids must exist in that layout or the later calls fail with a null view.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdv_layout_audio_cut_view, this);
        iv_close = findViewById(R.id.iv_close);
        iv_done = findViewById(R.id.iv_done);
        waveformSeekBar = findViewById(R.id.sb_audio_wave);
        timeText = findViewById(R.id.tv_music_time);
        startTimeText = findViewById(R.id.tv_start);
        endTimeText = findViewById(R.id.tv_end);
        

        // The listener reads the length fresh on every callback, so a length change while the
        // panel is open is picked up on the next drag.
        waveformSeekBar.setOnProgressChanged(new WaveformSeekBar.OnProgressChangeListener() {
            @Override
            public void onStopTracking(float progress, boolean fromUser) {
                //起始时间至少要在音乐结束前3秒
                int position = VideoEditor2.getInstance().getCurrentPosition();
                // Example: with a length of 60000 ms, a progress of 50 gives 30000 ms; a progress
                // of 100 gives 60000, which the next clamp lowers to 57000.
                int progress1 = (int) (position * (progress / 100));
                if (progress1 < 0){
                    progress1 = 0;
                }
                // Caps the start 3000 ms before the end, so at least three seconds of music remain
                // after the chosen start point.
                int duration = position - 3000;
                if (progress1 > duration ){
                    progress1 = duration;
                }
                //时间显示
                int elapsedSeconds = progress1 / 1000;
                // Formats the value as minutes:seconds, both zero-padded; despite the names, the
                // first field is whole minutes and the second is the remaining seconds, e.g. 75000
                // ms gives 75 s and shows as "01:15".
                int hours = elapsedSeconds / 60;
                int minutes = elapsedSeconds % 60;
                startTimeText.setText(String.format("%02d", hours) + ":" + String.format("%02d",minutes));
                // The start is committed only when the drag ends; onProgressChanging below updates
                // the label alone, so intermediate positions never reach the editor.
                VideoEditor2.getInstance().setMusicStartTime(progress1);
            }

            @Override
            public void onStartTracking(float progress, boolean fromUser) {
                // Playback is paused for the whole drag, so the engine is not playing while the
                // start point is being moved.
                VideoEditor2.getInstance().pauseEngine();
            }

            @Override
            public void onProgressChanging(float progress, boolean fromUser) {
                //起始时间至少要在音乐结束前3秒
                int position = VideoEditor2.getInstance().getCurrentPosition();
                // Same conversion and clamp as onStopTracking, but only the label changes here.
                int progress1 = (int) (position * (progress / 100));
                if (progress1 < 0){
                    progress1 = 0;
                }
                int duration = position - 3000;
                if (progress1 > duration ){
                    progress1 = duration;
                }
                //时间显示
                int elapsedSeconds = progress1 / 1000;
                int hours = elapsedSeconds / 60;
                int minutes = elapsedSeconds % 60;
                startTimeText.setText(String.format("%02d", hours) + ":" + String.format("%02d",minutes));
            }
        });
        
    }

    /**
     * 进度条更新
     */
    public void updateDisplay() {
        // Reads the length and the stored start from VideoEditor2, then derives the bar position,
        // both labels and the default-length note from them.
        int duration = VideoEditor2.getInstance().getCurrentPosition();

        int rotation = VideoEditor2.getInstance().getRotation();
        long editDuration = VideoEditor2.getInstance().getEditDuration();
       
        // Converts the stored start back to a percentage, e.g. a start of 15000 ms in a 60000 ms
        // track puts the bar at 25.
        waveformSeekBar.setProgress(rotation / (float) duration * 100);
        int elapsedSeconds = rotation / 1000;
        int hours = elapsedSeconds / 60;
        int minutes = elapsedSeconds % 60;
        startTimeText.setText(String.format("%02d", hours) + ":" + String.format("%02d",minutes));

        int elapsedSeconds1 = duration / 1000;
        int hours1 = elapsedSeconds1 / 60;
        int minutes1 = elapsedSeconds1 % 60;
        // The end label leaves minutes unpadded while the start label pads them, e.g. 125000 ms
        // shows as "2:05".
        endTimeText.setText( String.format("%s", hours1) + ":" + String.format("%02d",minutes1));
        
            // The default selection can't exceed the music length, so a 90000 ms edit over 60000
            // ms of music reports 60 seconds; the division to seconds truncates.
            if (editDuration > duration) {
                editDuration = duration;
            }
            timeText.setText(String.format("默认选取%s秒音乐",editDuration/1000));
    }

    public View getClose(){
        return iv_close;
    }

    public View getDone(){
        return iv_done;
    }

    /**
     * Restores the start recorded when the panel became visible, undoing any drag committed since;
     * the done path in MusicFragment hides the view without calling this.
     */
    public void hidePanel() {
        setVisibility(View.GONE);
        VideoEditor2.getInstance().setMusicStartTime(need_save_timestamp);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
       
    }

    public void setAudioPath(MusicMaterial material) {
        // Asks WaveformExtractor for samples of the material's file with 100 as the count
        // argument; the samples are delivered to the callback, not returned.
        WaveformExtractor.extractWaveform(new MediaFile(material.getPath()), 100, new AudioDataCallback() {
            @Override
            public void onData(byte[] bytes) {
                Integer[] dest = new Integer[bytes.length];
                for (int i = 0; i < bytes.length; i++) {
                    // Shifts each signed byte up by 128 so the seek bar receives values from 0 to
                    // 255, e.g. -128 becomes 0 and 127 becomes 255.
                    dest[i] = bytes[i]+ 128;
                }
                waveformSeekBar.setSample(dest);
            }

            // Extraction errors are ignored, so the bar keeps whatever samples it already had.
            @Override
            public void onError(Exception e) {
            }
        });
        // The labels and bar are refreshed right after the request, regardless of when the
        // waveform samples arrive.
        updateDisplay();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the panel's own visibility change counts, not that of a parent; each time it is
        // shown, the current start is saved as the value that hidePanel restores.
        if (changedView == this && visibility == View.VISIBLE){
            need_save_timestamp = VideoEditor2.getInstance().getRotation();
        }
    }
}
