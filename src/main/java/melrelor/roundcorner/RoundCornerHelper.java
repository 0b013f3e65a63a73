/*
 * Shared drawing logic for views with rounded or circular corners and an optional border.
 * readAttributes must run first, since it reads the styled attributes and creates the bounds,
 * path, region and paint. onSizeChanged then sets the bounds and builds the corner path inside the
 * padding, and draw uses that path to paint the border and mask away everything outside it.
 * refreshStrokeColor picks a border color for the view's current state and passes it back through
 * RoundCornerView.setStrokeColor.
 */
package melrelor.roundcorner;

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

public class RoundCornerHelper {

  public RectF bounds;
  /**
   * Eight values, an x and a y radius per corner, in the order top-left, top-right, bottom-right,
   * bottom-left, as Path.addRoundRect expects.
   */
  public float[] radii = new float[8];
  public boolean roundAsCircle = false;
  public int strokeColor;
  public int defaultStrokeColor;

  public int strokeWidth;

  public boolean clipBackground;

  public Path path;

  public boolean unused;

  public Paint paint;

  public Region clipRegion;

  public ColorStateList strokeColors;

  public OnRoundCornerChangeListener listener;

  public void readAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RCAttrs);
    roundAsCircle = a.getBoolean(R.styleable.RCAttrs_round_as_circle, false);
    strokeColors = a.getColorStateList(R.styleable.RCAttrs_stroke_color);
    if (strokeColors != null) {
      strokeColor = strokeColors.getDefaultColor();
      defaultStrokeColor = strokeColors.getDefaultColor();
    } else {
      strokeColor = Color.WHITE;
      defaultStrokeColor = Color.WHITE;
    }
    strokeWidth = a.getDimensionPixelSize(R.styleable.RCAttrs_stroke_width, 0);
    clipBackground = a.getBoolean(R.styleable.RCAttrs_clip_background, false);

    // Each corner falls back to round_corner; for example round_corner 8px with top_left 16px
    // gives radii 16,16,8,8,8,8,8,8.
    int defaultRadius = a.getDimensionPixelSize(R.styleable.RCAttrs_round_corner, 0);
    int topLeftRadius = a.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_left,
        defaultRadius);
    int topRightRadius = a.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_top_right,
        defaultRadius);
    int bottomLeftRadius = a.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_left,
        defaultRadius);
    int bottomRightRadius = a.getDimensionPixelSize(R.styleable.RCAttrs_round_corner_bottom_right,
        defaultRadius);

    a.recycle();

    radii[1] = radii[0] = topLeftRadius;
    radii[3] = radii[2] = topRightRadius;
    radii[5] = radii[4] = bottomRightRadius;
    radii[7] = radii[6] = bottomLeftRadius;

    bounds = new RectF();
    path = new Path();
    clipRegion = new Region();
    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
  }

  public void onSizeChanged(View view, int w, int h) {
    bounds.set(0, 0, w, h);
    updatePath(view);
  }

  public void updatePath(View view) {
    // Works from bounds, so onSizeChanged must have set it first; the path is then inset by the
    // view's padding.
    int w = (int) bounds.width();
    int h = (int) bounds.height();
    RectF pathBounds = new RectF();
    pathBounds.left = view.getPaddingLeft();
    pathBounds.top = view.getPaddingTop();
    pathBounds.right = w - view.getPaddingRight();
    pathBounds.bottom = h - view.getPaddingBottom();
    path.reset();
    if (roundAsCircle) {
      // The radius is half the shorter padded side, centered on the whole view: for a 200x100 view
      // with 10px padding, the padded area is 180x80, so the radius is 40 at center (100, 50).
      float minSize = pathBounds.width() < pathBounds.height() ? pathBounds.width()
          : pathBounds.height();
      float radius = minSize / 2;
      PointF center = new PointF(w / 2, h / 2);
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
        path.addCircle(center.x, center.y, radius, Path.Direction.CW);
        path.moveTo(0, 0);
        path.moveTo(w, h);
      } else {
        // top + radius equals center.y, so the circle gets the same center as in the other branch.
        float top = center.y - radius;
        path.moveTo(pathBounds.left, top);
        path.addCircle(center.x, top + radius, radius, Path.Direction.CW);
      }
    } else {
      path.addRoundRect(pathBounds, radii, Path.Direction.CW);
    }
    // clipRegion ends up as the path's area, limited to the padded rectangle.
    Region clip = new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right,
        (int) pathBounds.bottom);
    clipRegion.setPath(path, clip);
  }

  public void draw(Canvas canvas) {
    // The stroke is drawn at twice strokeWidth because it is centered on the path edge and the
    // final mask removes the outer half, leaving strokeWidth visible inside. The DST_OUT pass
    // first clears the content under the band, so a translucent strokeColor is not blended with
    // it.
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
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.FILL);
    // Both branches keep only the pixels inside the path: older versions keep the destination
    // where the filled path lies, and newer ones erase the full-bounds rectangle minus the path.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {//8.1
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
      canvas.drawPath(path, paint);
    } else {
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      Path porterDuffPath = new Path();
      porterDuffPath
          .addRect(0, 0, (int) bounds.width(), (int) bounds.height(), Path.Direction.CW);
      porterDuffPath.op(path, Path.Op.DIFFERENCE);
      canvas.drawPath(porterDuffPath, paint);
    }
  }

  /**
   * Does nothing unless v implements RoundCornerView and strokeColors has state-dependent colors;
   * state sets with no match fall back to defaultStrokeColor.
   */
  public void refreshStrokeColor(View v) {
    if (v instanceof RoundCornerView) {
      ArrayList<Integer> states = new ArrayList<>();
      if (v instanceof Checkable) {
        states.add(android.R.attr.state_checkable);
        if (((Checkable) v).isChecked()) {
          states.add(android.R.attr.state_checked);
        }
      }
      if (v.isEnabled()) {
        states.add(android.R.attr.state_enabled);
      }
      if (v.isFocused()) {
        states.add(android.R.attr.state_focused);
      }
      if (v.isPressed()) {
        states.add(android.R.attr.state_pressed);
      }
      if (v.isHovered()) {
        states.add(android.R.attr.state_hovered);
      }
      if (v.isSelected()) {
        states.add(android.R.attr.state_selected);
      }
      if (v.isActivated()) {
        states.add(android.R.attr.state_activated);
      }
      if (v.hasWindowFocus()) {
        states.add(android.R.attr.state_window_focused);
      }

      if (strokeColors != null && strokeColors.isStateful()) {
        int[] stateSet = new int[states.size()];
        for (int i = 0; i < states.size(); i++) {
          stateSet[i] = states.get(i);
        }
        int newStrokeColor = strokeColors.getColorForState(stateSet, defaultStrokeColor);
        ((RoundCornerView) v).setStrokeColor(newStrokeColor);
      }
    }
  }

  public interface OnRoundCornerChangeListener {

    void onChanged(View view, boolean clipBackground);
  }
}
