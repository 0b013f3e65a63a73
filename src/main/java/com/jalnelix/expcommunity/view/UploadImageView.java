package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qualator.wdimage.imagelib.view.WdImageView;

public class UploadImageView extends WdImageView {

    private int progress = 0;

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
