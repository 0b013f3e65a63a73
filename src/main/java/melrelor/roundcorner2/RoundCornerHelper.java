/*
 * Keeps the rounding state of a view and turns it into drawing. readAttributes loads radii, circle
 * mode, stroke and background clipping from XML, and it allocates the bounds, path, region and
 * paint, so it has to run before any other method. updateBounds is then called with the view size
 * to rebuild the path inside the padding. drawClipped uses that path to mask the canvas and draw
 * the stroke, and updateStrokeColor maps the view's current states to a stroke color that it
 * pushes back through RoundCornerable.
 */
package melrelor.roundcorner2;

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

import com.qualator.lib.imagefilter.R;

import java.util.ArrayList;
import java.util.List;

public class RoundCornerHelper {

    public interface OnStateChangeListener {
        void onStateChanged(View view, boolean isVisibleChanged);
    }

    public ColorStateList strokeColorStates;

    /**
     * Holds eight values in Path.addRoundRect order: an x and a y radius for each corner,
     * clockwise from the top-left.
     */
    public float[] radii = new float[8];

    public boolean roundAsCircle = false;

    public boolean clipBackground;

    public int strokeColor;

    public int strokeWidth;

    public RectF bounds;

    public Path path;

    public Paint paint;

    public Region clipRegion;

    public boolean pendingLayout;

    public OnStateChangeListener listener;

    public int defaultColor;

    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);
        roundAsCircle = ta.getBoolean(R.styleable.RCAttrs_round_as_circle, false);
        strokeColorStates = ta.getColorStateList(R.styleable.RCAttrs_stroke_color);
        if (strokeColorStates != null) {
            // With a state list, the starting stroke color and the fallback used by
            // updateStrokeColor are both its default color; without one, both are white.
            strokeColor = strokeColorStates.getDefaultColor();
            defaultColor = strokeColorStates.getDefaultColor();
        } else {
            strokeColor = Color.WHITE;
            defaultColor = Color.WHITE;
        }
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RCAttrs_stroke_width, 0);
        clipBackground = ta.getBoolean(R.styleable.RCAttrs_clip_background, false);
        int defaultRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner, 0);
        // Each corner attribute falls back to the shared round_corner value, which itself defaults
        // to 0.
        int topLeftRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_left, defaultRadius);
        int topRightRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_right, defaultRadius);
        int bottomLeftRadius = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_left, defaultRadius);
        int bottomRightRadiu = ta.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_right, defaultRadius);
        ta.recycle();
        // Bottom-right fills slots 4 and 5 before bottom-left fills 6 and 7, which matches the
        // clockwise order addRoundRect expects.
        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadiu;
        radii[6] = radii[7] = bottomLeftRadius;

        this.bounds = new RectF();
        this.path = new Path();
        this.clipRegion = new Region();
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
    }

    public void updateBounds(View view, int width, int height) {
        bounds.set(0, 0, width, height);
        updateClipPath(view);
    }

    /**
     * The path fits the view's size minus its padding, so bounds must already hold the size, as
     * updateBounds sets it.
     */
    public void updateClipPath(View view) {final int width = (int) bounds.width();
        final int height = (int) bounds.height();
        RectF outRect = new RectF();
        outRect.left = view.getPaddingLeft();
        outRect.top = view.getPaddingTop();
        outRect.right = width - view.getPaddingRight();
        outRect.bottom = height - view.getPaddingBottom();

        path.reset();

        if (this.roundAsCircle) {
            // Circle mode uses half the shorter side of the padded rectangle: 200 by 100 with no
            // padding gives radius 50 around (100, 50). The center comes from the full width and
            // height rather than the padded rectangle, and it uses integer division.
            float minRadius = (outRect.width() >= outRect.height() ? outRect.height() : outRect.width()) / 2;
            PointF center = new PointF(width / 2, height / 2);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                path.addCircle(center.x, center.y, minRadius, Path.Direction.CW);
                path.moveTo(0, 0);
                path.moveTo(width, height);
            } else {
                path.moveTo(outRect.left, center.y - minRadius);
                path.addCircle(center.x, center.y - minRadius + minRadius, minRadius, Path.Direction.CW);
            }
        }

        else {
            path.addRoundRect(outRect, radii, Path.Direction.CW);
        }

        // clipRegion is the path's area cut down to the padded rectangle, in whole pixels.
        Region clip = new Region((int) outRect.left, (int) outRect.top, (int) outRect.right, (int) outRect.bottom);
        this.clipRegion.setPath(path, clip);
    }

    public void drawClipped(Canvas canvas) {
        // The stroke is centered on the path, so the paint width is twice strokeWidth. The first
        // pass erases that band from what is already drawn, and the second paints the stroke color
        // over it. The mask below then removes the outer half, leaving strokeWidth pixels inside
        // the shape; for example, strokeWidth 4 gives an 8 px pass of which 4 px stay visible.
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }

        // The paint is shared and keeps its last xfermode, so color, style and mode are set again
        // for the mask on every call.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Both branches keep only the content inside the path. Up to O_MR1, a DST_IN fill of the
        // path keeps what lies under it; later versions fill the full bounds minus the path with
        // DST_OUT, which erases everything outside.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawPath(path, paint);
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path fillPath = new Path();
            fillPath.addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);
            fillPath.op(path, Path.Op.DIFFERENCE);
            canvas.drawPath(fillPath, paint);
        }
    }

    public void updateStrokeColor(View view) {
        // Views that cannot receive the color are skipped.
        if (!(view instanceof RoundCornerable)) {
            return;
        }
        List<Integer> stateList = new ArrayList<>();

        if (view instanceof Checkable) {
            stateList.add(android.R.attr.state_checkable);
            if (((Checkable) view).isChecked()) {
                stateList.add(android.R.attr.state_checked);
            }
        }

        if (view.isEnabled()) {
            stateList.add(android.R.attr.state_enabled);
        }

        if (view.isFocused()) {
            stateList.add(android.R.attr.state_focused);
        }

        if (view.isPressed()) {
            stateList.add(android.R.attr.state_pressed);
        }

        if (view.isHovered()) {
            stateList.add(android.R.attr.state_hovered);
        }

        if (view.isSelected()) {
            stateList.add(android.R.attr.state_selected);
        }

        if (view.isActivated()) {
            stateList.add(android.R.attr.state_activated);
        }

        if (view.hasWindowFocus()) {
            stateList.add(android.R.attr.state_window_focused);
        }

        // Only a stateful list changes the color; a plain color keeps the value set in
        // readAttributes. When no item matches the collected states, defaultColor is used. For
        // example, an enabled, pressed view gets the list's color for enabled plus pressed.
        if (strokeColorStates != null
                && strokeColorStates.isStateful()) {
            int states[] = new int[stateList.size()];
            for (int i = 0; i < stateList.size(); i++) {
                states[i] = stateList.get(i);
            }
            int colorForState = strokeColorStates.getColorForState(states, defaultColor);
            ((RoundCornerable) view).setStrokeColor(colorForState);
        }
    }
}
