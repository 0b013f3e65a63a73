/*
 * A Fresco progress bar drawable preset with a default color, no padding and a 15-pixel bar; the
 * overridden setters only pass values to the base class.
 */
package com.qualator.wdimage.imagelib.view;

import android.graphics.Color;

import com.facebook.drawee.drawable.ProgressBarDrawable;

public class YellowProgressBarDrawable extends ProgressBarDrawable {
    public YellowProgressBarDrawable() {
        // -1 means "use the default color", and -1 is also Color.WHITE, so passing white
        // explicitly gives the default color rather than white.
        this(-1);
    }

    public YellowProgressBarDrawable(int color) {
        super();
        final int defaultColor = Color.parseColor("#FDD11A");
        setColor(color == -1 ? defaultColor : color);
        setPadding(0);
        setBarWidth(15);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }

    @Override
    public void setPadding(int padding) {
        super.setPadding(padding);
    }

    @Override
    public void setBarWidth(int barWidth) {
        super.setBarWidth(barWidth);
    }
}
