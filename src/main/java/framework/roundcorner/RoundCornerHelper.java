/*
 * Holds the rounding and border settings for a view and performs its clipping. init reads the
 * RCAttrs attributes and must run first, since it creates rect, path, region and paint. setSize
 * stores the view bounds and rebuilds the path through updatePath, which fits a circle or a
 * rounded rectangle inside the view's padding. draw then uses that path to paint the border and
 * erase everything outside it. updateStrokeColor resolves the stroke color from the view's current
 * state and pushes it back through RoundCornerView.
 */
package framework.roundcorner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.jalnelix.android.lib.media.base.R;

import java.util.ArrayList;
import java.util.List;

public class RoundCornerHelper {
    
    public ColorStateList strokeColorStates;
    public int defaultStrokeColor;
    public int strokeColor;
    public int strokeWidth;
    /**
     * Four x/y radius pairs in Path.addRoundRect order: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public float[] radii = new float[8];
    /**
     * Full view bounds set by setSize with the origin at 0,0; padding is applied only in
     * updatePath.
     */
    public RectF rect;
    public boolean roundAsCircle = false;
    public boolean pending;
    public Path path;
    public Paint paint;
    public boolean clipBackground;
    public Region region;
    public StateChangeListener listener;
    
    public void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);
        this.roundAsCircle = ta.getBoolean(R.styleable.RCAttrs_round_as_circle, false);
        
        strokeColorStates = ta.getColorStateList(R.styleable.RCAttrs_stroke_color);
        if (strokeColorStates != null) {
            strokeColor = strokeColorStates.getDefaultColor();
            defaultStrokeColor = strokeColorStates.getDefaultColor();
        } else {
            // -1 as an ARGB int is opaque white, used when no stroke color list is given.
            strokeColor = -1;
            defaultStrokeColor = -1;
        }
        
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RCAttrs_stroke_width, 0);
        
        clipBackground = ta.getBoolean(R.styleable.RCAttrs_clip_background, false);
        
        int cornerRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner, 0);

        // Each corner falls back to round_corner: with round_corner at 8px and only top_left at
        // 16px, the top-left corner is 16 and the other three are 8.
        int topLeftRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_left, cornerRadius);
        int topRightRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_right, cornerRadius);
        int bottomLeftRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_left, cornerRadius);
        int bottomRightRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_right, cornerRadius);
        
        // Recycled once all attributes are read; ta must not be used after this.
        ta.recycle();
        
        radii[0] = topLeftRadius;
        radii[1] = topLeftRadius;
        radii[2] = topRightRadius;
        radii[3] = topRightRadius;
        radii[4] = bottomRightRadius;
        radii[5] = bottomRightRadius;
        radii[6] = bottomLeftRadius;
        radii[7] = bottomLeftRadius;
        
        rect = new RectF();
        path = new Path();
        region = new Region();
        
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }
    
    public void setSize(View view, int w, int h) {
        rect.set(0, 0, w, h);
        updatePath(view);
    }
    
    /**
     * update view round path
     *
     * @param view the view need to round
     */
    public void updatePath(View view) {
        // The float bounds are truncated to int, so the padded box and center use whole pixels.
        int width = (int) rect.width();
        int height = (int) rect.height();
        
        RectF rf = new RectF();
        rf.left = view.getPaddingLeft();
        rf.top = view.getPaddingTop();
        rf.right = width - view.getPaddingRight();
        rf.bottom = height - view.getPaddingBottom();
        
        path.reset();
        
        if (roundAsCircle) {
            // Radius is half the shorter side of the padded box: 200x100 with no padding gives 50.
            float radius = rf.width() >= rf.height() ? rf.height() / 2 : rf.width() / 2;
            // The center comes from the full view size, not the padded box, and uses integer
            // division, so 201 wide gives x 100.
            PointF center = new PointF(width / 2, height / 2);
            // On API 27 and below, the circle is followed by moves to the view's two opposite
            // corners, which add points but no visible segments.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                path.addCircle(center.x, center.y, radius, Path.Direction.CW);
                path.moveTo(0, 0);
                path.moveTo(width, height);
            } else {
                path.moveTo(rf.left, center.y - radius);
                // The y expression reduces to center.y.
                path.addCircle(center.x, center.y - radius + radius, radius, Path.Direction.CW);
            }
        } else {
            path.addRoundRect(rf, radii, Path.Direction.CW);
        }
        
        // region receives the area the path covers, limited to the padded content box.
        Region clip = new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom);
        region.setPath(path, clip);
    }
    
    /**
     * draw border and clip round background
     */
    public void draw(Canvas canvas) {
        //clip border
        if (strokeWidth > 0) {
            // A stroke is centered on the path, so doubling the width puts strokeWidth on each
            // side. The outer half is later erased by the background clip, leaving a border
            // strokeWidth wide inside. DST_OUT first clears the content under that band, so the
            // stroke color is not blended with it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The width is still twice strokeWidth from the step above.
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
        
        //clip round background
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Both branches keep only the pixels inside path. Older APIs use DST_IN with the path
        // itself, and newer ones erase the view rectangle minus the path with DST_OUT. Destination
        // modes act on what the canvas already holds, so draw must run after the content is drawn.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, paint);
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path rectPath = new Path();
            rectPath.addRect(0, 0, (int) rect.width(), (int) rect.height(), Path.Direction.CW);
            rectPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(rectPath, paint);
        }
    }
    
    /**
     * update stroke color depend on the state
     *
     * @param view RoundCornerView
     */
    public void updateStrokeColor(View view) {
        // Only RoundCornerView instances are handled, since the resolved color is applied through
        // setStrokeColor.
        if (view instanceof RoundCornerView) {
            List<Integer> states = new ArrayList<>();
            if (view instanceof Checkable) {
                states.add(android.R.attr.state_checkable);
                if (((Checkable) view).isChecked()) {
                    states.add(android.R.attr.state_checked);
                }
            }
            if (view.isEnabled()) {
                states.add(android.R.attr.state_enabled);
            }
            if (view.isFocused()) {
                states.add(android.R.attr.state_focused);
            }
            if (view.isPressed()) {
                states.add(android.R.attr.state_pressed);
            }
            if (view.isHovered()) {
                states.add(android.R.attr.state_hovered);
            }
            if (view.isSelected()) {
                states.add(android.R.attr.state_selected);
            }
            if (view.isActivated()) {
                states.add(android.R.attr.state_activated);
            }
            if (view.hasWindowFocus()) {
                states.add(android.R.attr.state_window_focused);
            }
            // With no color list, or a list that is not stateful, the stroke color is left as it
            // is. Otherwise the first selector entry that matches the collected states wins,
            // falling back to defaultStrokeColor.
            if (strokeColorStates != null && strokeColorStates.isStateful()) {
                int[] statesArr = new int[states.size()];
                for (int i = 0; i < states.size(); i++) {
                    statesArr[i] = states.get(i);
                }
                int color = strokeColorStates.getColorForState(statesArr, defaultStrokeColor);
                ((RoundCornerView) view).setStrokeColor(color);
            }
        }
    }
    
    public interface StateChangeListener {
        void onStateChanged(View view, boolean drawableStateChanged);
    }
    
}
