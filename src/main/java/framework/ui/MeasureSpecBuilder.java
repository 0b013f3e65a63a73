package framework.ui;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Size and measure modes for laying out a view off screen. The size is the screen size times the
 * scale unless set; the mode is a {@link View.MeasureSpec} mode (0 is UNSPECIFIED, so the view
 * takes its natural size).
 */
public class MeasureSpecBuilder {

    private View view;
    private int mode = View.MeasureSpec.UNSPECIFIED;
    private double scale = 1.0;
    private int width = -1;
    private int height = -1;

    public MeasureSpecBuilder setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * Sets the mode of both dimensions.
     */
    public MeasureSpecBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MeasureSpecBuilder setScale(double scale) {
        this.scale = scale;
        return this;
    }

    public MeasureSpecBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public MeasureSpecBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public View getView() {
        return view;
    }

    public int getWidthMode() {
        return mode;
    }

    public int getHeightMode() {
        return mode;
    }

    public int getWidth() {
        if (width >= 0) {
            return width;
        }
        DisplayMetrics metrics = metrics();
        return metrics == null ? 0 : (int) (metrics.widthPixels * scale);
    }

    public int getHeight() {
        if (height >= 0) {
            return height;
        }
        DisplayMetrics metrics = metrics();
        return metrics == null ? 0 : (int) (metrics.heightPixels * scale);
    }

    private DisplayMetrics metrics() {
        return view == null ? null : view.getResources().getDisplayMetrics();
    }
}
