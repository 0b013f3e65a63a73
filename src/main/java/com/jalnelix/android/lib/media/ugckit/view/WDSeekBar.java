/*
 * Wraps an inflated SeekBar with a text showing the label directly followed by the value, and a
 * marker for a default level. Every change to the bar, from the user or from setProgress, rewrites
 * the text and passes the current key to the registered ProgressChangeListener. setProgress also
 * moves the marker under the thumb, so the value given to setKeyLabelProgress or
 * setProgressAndShowIndicator becomes the marked default.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.R;

/*
 * 可视化seekBar
 *
 * */
public class WDSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Gets the key set by setKeyLabelProgress, "intensity" until then, so one listener can tell
     * several bars apart.
     */
    public interface ProgressChangeListener {
        void onProgressChanged(String key, int progress, boolean fromUser);
    }

    public WDSeekBar(Context context) {
        this(context, null);
    }

    public WDSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private SeekBar seekBar;
    private TextView valueText;
    private String label = "强度";
    private String key = "intensity";
    private ProgressChangeListener progressListener;
    private View defaultLevelIndicator;

    /**
     * Inflating with this as root attaches the layout to this FrameLayout; the marker starts
     * hidden until setProgressAndShowIndicator asks for it.
     */
    public WDSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        seekBar = (SeekBar) LayoutInflater.from(context)
                .inflate(R.layout.wdv_seek_bar_layout, this)
                .findViewById(R.id.ThirdGradle_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = findViewById(R.id.seek_text);
        defaultLevelIndicator = findViewById(R.id.default_level_indicator);
        defaultLevelIndicator.setVisibility(GONE);
    }

    /**
     * 设置参数label和进度
     */
    public void setLabelAndValue(String label, int progress) {
        this.label = label;
        // Label and number are joined with no separator, e.g. label "A" and 50 give "A50"; the bar
        // itself is not moved.
        valueText.setText(this.label + progress);
    }

    /**
     * 仅更新进度和label
     */
    public void setProgressOnly(int progress) {
        // Changing the SeekBar's progress also calls onProgressChanged with fromUser false when
        // the value differs, which rewrites the same text and notifies the listener.
        seekBar.setProgress(progress);
        valueText.setText(this.label + progress);
    }

    /**
     * 设置进度条和label
     */
    public void setProgress(int progress) {
        setProgressOnly(progress);
        //调整默认值位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) defaultLevelIndicator.getLayoutParams();
        params.leftMargin = seekBar.getThumb().getBounds().centerX();
        defaultLevelIndicator.setLayoutParams(params);
    }

    /**
     * 设置进度条和label,并显示默认进度mark
     */
    public void setProgressAndShowIndicator(int progress, boolean showDefaultIndicator) {
        setProgress(progress);
        defaultLevelIndicator.setVisibility(showDefaultIndicator ? VISIBLE : GONE);
    }

    /**
     * 设置参数key，label，进度，并显示默认进度mark
     */
    public void setKeyLabelProgress(String key, String label, int progress) {
        // Key and label are set before the progress so the callback triggered by the update
        // already carries the new key and text.
        this.key = key;
        this.label = label;
        setProgressAndShowIndicator(progress, true);
    }

    /**
     * 设置滑动范围，并决定是否显示数值
     */
    public void setMaxProgress(int max, boolean showValue) {
        // Only the text is hidden; changes are still reported to the listener.
        seekBar.setMax(max);
        valueText.setVisibility(showValue ? VISIBLE : GONE);
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnSeekBarChangeListener(ProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setSeekBarEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        seekBar.setProgressDrawable(progressDrawable);
    }

    public void setThumb(Drawable thumb) {
        seekBar.setThumb(thumb);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and programmatic changes.
        valueText.setText(label + progress);

        if (progressListener != null) {
            progressListener.onProgressChanged(key, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}
