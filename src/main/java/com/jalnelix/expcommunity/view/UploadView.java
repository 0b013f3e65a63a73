package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jalnelix.expcommunity.model.ReleaseBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 用于上传时图片视图的展示，默认测量长宽为100，Style的枚举用作在不同状态下不同的展现效果
 */
public class UploadView extends WdImageView {

    private Paint textPaint;
    private Paint progressPaint;
    private Paint maskPaint;
    private ImgStyle style = ImgStyle.NOUSE;
    private float progress = 0f;

    public UploadView(Context context) {
        this(context, null);
    }

    public UploadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(spToPx(13));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        progressPaint.setColor(Color.parseColor("#E0E0E0"));

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setColor(Color.parseColor("#E0E0E0"));
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private enum ImgStyle {
        NOUSE, LOADING, ERROR
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defaultWidth = 100;
        int defaultHeight = 100;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode != MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = defaultWidth;
        }

        if (heightMode != MeasureSpec.AT_MOST) {
            height = heightSize;
        } else {
            height = defaultHeight;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (style) {
            case LOADING:
                // 绘制一层阴影
                maskPaint.setAlpha(40);
                canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
                // 绘制进度
                progressPaint.setAlpha((int) (150f - progress * 150));
                canvas.drawRect(new RectF(0f, getHeight() * progress, getWidth(), getHeight()), progressPaint);

                String msg = "已上传" + (int)(progress * 100f) + "%";
                Rect boundsText2 = new Rect();
                textPaint.getTextBounds(msg, 0, msg.length(), boundsText2);
                Paint.FontMetrics fm2 = textPaint.getFontMetrics();
                int baseX2 = getWidth() / 2 - boundsText2.width() / 2;
                int baseY2 = (int) ((fm2.bottom - fm2.top) / 2 - fm2.bottom) + getHeight()/2;
                canvas.drawText(msg, baseX2, baseY2, textPaint);
                break;
            case ERROR:

                // 绘制一层阴影
                maskPaint.setAlpha(150);
                canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
                // 绘制失败提示

                String text = "上传失败";
                Rect boundsText = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), boundsText);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                int baseX = getWidth() / 2 - boundsText.width() / 2;
                int baseY = (int) ((fm.bottom - fm.top) / 2 - fm.bottom) + getHeight()/2;
                canvas.drawText(text, baseX, baseY, textPaint);
                break;
            default:
                break;
        }
    }

    /**
     * 显示图片，并根据上传状态设置显示样式
     *
     * @param bean 上传附带的图片
     */
    public void setImageBitmap(ReleaseBean bean) {
        super.setImageBitmap(bean.pressBitmap);
        if (TextUtils.isEmpty(bean.imgUrl) && bean.isUploaded) {
            style = ImgStyle.ERROR;
        } else if (bean.isAddBtn || bean.isUploaded) {
            style = ImgStyle.NOUSE;
        } else {
            style = ImgStyle.LOADING;
        }

        invalidate();
    }

    public void setCurrentError(ReleaseBean resrouce) {
        if (!resrouce.isUploaded) {
            resrouce.isUploaded = true;
        }
        style = ImgStyle.ERROR;
        progress = 0f;
        invalidate();
    }

    public void setUploadProgress(ReleaseBean resource, float progress) {
        if (!resource.isUploaded) {
            resource.isUploaded = true;
        }
        this.progress = progress;
        style = ImgStyle.LOADING;
        if (progress >= 1) {
            style = ImgStyle.NOUSE;
            this.progress = 0f;
        }
        invalidate();
    }

}
