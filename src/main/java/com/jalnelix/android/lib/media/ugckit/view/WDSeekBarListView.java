/*
 * Builds a vertical stack of WDSeekBar sliders and relays every progress change to one outside
 * listener. The sliders come either from the "value" entries of a JSON parameter file or as a
 * single standalone slider. setupSeekBars and showSingleSeekBar each remove the previous bars
 * first, so only the bars from the latest call remain. Each bar is configured in a posted task
 * that runs after addView has given it layout params, and each bar registers this view as its
 * listener. Float parameters become integer progress by multiplying by 100.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.materialbox.model.FilterValueParameter;
import com.jalnelix.expcommunity.utils.DensityUtils2;

import java.util.HashMap;
import java.util.List;

public class WDSeekBarListView extends LinearLayout implements WDSeekBar.ProgressChangeListener {


    /**
     * Holds the result of the last parse. It is set to null when the JSON cannot be parsed, and it
     * keeps the previous result when the path is empty.
     */
    private List<FilterValueParameter> mParameters ;

    public WDSeekBarListView(Context context) {
        this(context, null);
    }

    public WDSeekBarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDSeekBarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setupSeekBars(String path, HashMap<String, Float> map) {
        // Uses a translucent black backdrop. The panel is left INVISIBLE here and is shown later,
        // for example through toggleVisibility.
        setBackgroundColor(0x26000000);
        setVisibility(View.INVISIBLE);
        removeAllViews();

        if (TextUtils.isEmpty(path)) {
            return;
        }

        String jsonString = FileUtils2.readFile(path);
        try {
            mParameters = JSON.parseArray(jsonString, FilterValueParameter.class);
        } catch (JSONException e) {
            mParameters = null;
        }
        if (mParameters == null) {
            return;
        }
        // Entries whose type is not "value", or whose max is below their min, get no bar. Min and
        // max are only compared; the bar's range is not taken from them here.
        for (final FilterValueParameter p : mParameters) {
            if (!TextUtils.equals(p.getType(), "value")) {
                continue;
            }
            if (p.getMaxValue() < p.getMinValue()) {
                continue;
            }
            // Floats become integer progress by multiplying by 100 and truncating. A default of
            // 0.5 gives 50, and a stored map value of 0.8 gives 80, which replaces the default.
            final int defaultProgress = (int) (p.getDefaultValue() * 100);
            final String name = p.getName();
            final String key = p.getKey();
            final WDSeekBar seekBar = new WDSeekBar(getContext());
            addView(seekBar);
            // Posted so the code runs after the bar is attached and has LinearLayout params to
            // cast and edit. The map is read when the task runs, not when setupSeekBars is called.
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    //加边距
                    LayoutParams layoutParams = (LayoutParams) seekBar.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtils2.dp2px(24.0F);
                    seekBar.setLayoutParams(layoutParams);

                    // 设置文本，设置滑动范围
                    seekBar.setKeyLabelProgress(key, name, defaultProgress);
                    // 设置进度
                    int progress = defaultProgress;
                    if (map != null && map.get(key) != null) {
                        progress = (int)(100 * map.get(key));
                    }
                    seekBar.setProgressOnly(progress);
                    // 设置监听
                    seekBar.setOnSeekBarChangeListener(WDSeekBarListView.this);
                }
            });
        }
    }

    /**
     * INVISIBLE and GONE both become VISIBLE, and VISIBLE becomes GONE. After the first call,
     * repeated calls switch between shown and removed from layout.
     */
    public void toggleVisibility() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any bars with one bar whose maximum is max×100 (1.5 gives 150) and whose progress
     * is used as given, without scaling. The container becomes visible at once, but the bar stays
     * INVISIBLE until the posted task has configured it.
     */
    public void showSingleSeekBar(final int progress, final float max) {
        setBackgroundColor(0);
        setVisibility(View.INVISIBLE);
        removeAllViews();
        final WDSeekBar seekBar = new WDSeekBar(getContext());
        seekBar.setVisibility(View.INVISIBLE);
        addView(seekBar);
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                //加边距
                LayoutParams layoutParams = (LayoutParams) seekBar.getLayoutParams();
                layoutParams.bottomMargin = DensityUtils2.dp2px(24.0F);
                seekBar.setLayoutParams(layoutParams);
                // 设置滑动范围
                seekBar.setMaxProgress((int)(100 * max), true);
                // 设置进度
                seekBar.setProgressOnly(progress);
                // 设置监听
                seekBar.setOnSeekBarChangeListener(WDSeekBarListView.this);
                seekBar.setVisibility(View.VISIBLE);
            }
        });
        setVisibility(VISIBLE);
    }

    // Forward the ProgressChangeListener
    private WDSeekBar.ProgressChangeListener progressListener;
    /**
     * Only one listener is kept, and a later call replaces it. With no listener set,
     * onProgressChanged drops the events.
     */
    public void setListener(WDSeekBar.ProgressChangeListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void onProgressChanged(String key, int progress, boolean isFromUser) {
        if (this.progressListener != null) {
            this.progressListener.onProgressChanged(key, progress, isFromUser);
        }
    }
}
