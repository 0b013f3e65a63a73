/*
 * Draws the editing frame around a sticker: a white outline inset from the view edges, a delete
 * icon in the top-left corner and a scale icon in the bottom-right. The icons and the paint are
 * static and must be loaded once through initDecorationView before any instance is built, because
 * every constructor throws otherwise. Nothing is drawn until a DecorationElement is set.
 */
package com.selrinex.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 *贴纸View
 */
public class DecorationView extends View {

    /**
     * Shared by all instances; decoded once and always drawn into 88-pixel squares, whatever their
     * own size.
     */
    private static Bitmap deleteIcon, scaleIcon;

    private static Paint borderPaint = new Paint();
    private static boolean initialized = false;

    private static final int STROKE_WIDTH = 2;

    /**
     * The body runs only on the first call that has non-null resources; later calls are ignored,
     * so the icons cannot be replaced afterwards.
     */
    public static void initDecorationView(Resources res){
        if(res != null && !initialized){
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.outHeight = 88;
            options.outWidth = 88;

            deleteIcon = BitmapFactory.decodeResource(res, R.drawable.default_decoration_delete, options);

            options.outHeight = 88;
            options.outWidth = 88;

            scaleIcon = BitmapFactory.decodeResource(res, R.drawable.default_decoration_scale, options);


            // Opaque white, stroked 2 pixels wide; the same paint is used for the border and for
            // both icons.
            borderPaint.setColor(0xffffffff);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(STROKE_WIDTH);

            initialized = true;
        }
    }

    public DecorationView(Context context) {
        super(context);
        if(!initialized){
            throw new RuntimeException("need call initDecorationView");
        }
    }

    public DecorationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!initialized){
            throw new RuntimeException("need call initDecorationView");
        }
    }

    public DecorationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!initialized){
            throw new RuntimeException("need call initDecorationView");
        }
    }

    public DecorationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if(!initialized){
            throw new RuntimeException("need call initDecorationView");
        }
    }

    protected DecorationElement decorationElement;

    public void setDecorationElement(DecorationElement decorationElement) {
        this.decorationElement = decorationElement;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(decorationElement == null){
            return;
        }

        canvas.save();

        // The 44-pixel inset is half the 88-pixel icon size, so the border corners pass through
        // the icon centres; a 300x200 view gives a rectangle from (44,44) to (256,156).
        canvas.drawRect(new Rect(44, 44, getWidth() - 44, getHeight() - 44), borderPaint);

        // The filter turns on anti-aliasing and bitmap filtering for everything drawn after it,
        // smoothing the icons as they are scaled to 88 pixels.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if(deleteIcon != null){
            canvas.drawBitmap(deleteIcon, new Rect(0,0,deleteIcon.getWidth(), deleteIcon.getHeight()),
                    new Rect(0,0, 88, 88), borderPaint);
        }

        if(scaleIcon != null){
            // The source is the whole bitmap and the destination is the bottom-right 88x88 square;
            // for a 300x200 view that is (212,112) to (300,200), centred on the border corner
            // (256,156).
            canvas.drawBitmap(scaleIcon, new Rect(0,0,scaleIcon.getWidth(), scaleIcon.getHeight()),
                    new Rect(getWidth() - 88, getHeight() - 88, getWidth(), getHeight()), borderPaint);
        }
        canvas.restore();
    }
}
