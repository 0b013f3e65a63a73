/*
 * Draws a row of page dots for a ViewPager and animates the current-page marker as the pager
 * scrolls. Attributes read in the constructor set the colors, radius, spacing, layout mode and
 * style mode. bindViewPager or bindViewPagerWithCount sets the page count and hooks a PageListener
 * into the pager. Each scroll callback goes through updateScroll, which stores position, offset
 * and direction, derives scrollOffset and invalidates. onDraw then lays the dots out around the
 * canvas center: style mode 1 slides a circle over fixed circles, and mode 2 draws rounded bars
 * with a stretched marker whose colors blend by the scroll offset.
 */
package com.fenvolin.qualator.buyer.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

public class GradientColorIndicator extends View {

  private int normalColor;
  private int selectedColor;
  /**
   * Style mode: 1 draws circles with a sliding marker, 2 draws rounded bars with blended colors,
   * and any other value draws nothing.
   */
  private int mode ;
  /**
   * Layout mode for itemSpacing: 0 resets it to three radii, 1 keeps the attribute value, and 2
   * spreads the dots over the view width; onDraw applies it on every frame.
   */
  private int layoutMode;

  private Paint normalPaint;
  private Paint selectedPaint;
  private Paint accentPaint;
  private float radius;
  private float spacing;

  /**
   * Distance between dot centers; onDraw overwrites it in layout modes 0 and 2, so updateScroll
   * uses the value left by the last draw, or the attribute value before the first draw.
   */
  private float itemSpacing;
  /**
   * Number of pages; while it is 0 nothing is drawn and PageListener passes no scroll updates.
   */
  int pageCount;

  /**
   * Marker shift in pixels, computed by updateScroll from position and offset.
   */
  private float scrollOffset;
  RectF dotRect = new RectF();
  RectF selectedRect = new RectF();
  RectF nextRect = new RectF();
  private  int position;
  private  float positionOffset;
  private boolean reverseDirection;
  private String clickEventName;
  private ViewPager viewPager;
  private PageListener pageListener;

  public GradientColorIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
    normalPaint =  new Paint();
    selectedPaint =  new Paint();
    accentPaint =  new Paint();
  }

  /**
   * Runs at the start of every onDraw, so paint colors changed by mode 2 drawing are reset to the
   * attribute colors each frame.
   */
  private void initPaints() {
    selectedPaint.setStyle(Paint.Style.FILL);
    selectedPaint.setColor(selectedColor);
    selectedPaint.setAntiAlias(true);
    selectedPaint.setStrokeWidth(3);
    normalPaint.setStyle(Paint.Style.FILL);
    normalPaint.setColor(normalColor);
    normalPaint.setAntiAlias(true);
    normalPaint.setStrokeWidth(3);
    accentPaint.setStyle(Paint.Style.FILL);
    accentPaint.setColor(selectedColor);
    accentPaint.setAntiAlias(true);
    accentPaint.setStrokeWidth(3);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if(pageCount > 0) {
      final int width = canvas.getWidth();
      final int height = canvas.getHeight();
      // Moves the origin to the view center, so every x position below is an offset from the
      // middle.
      canvas.translate(width / 2, height / 2);
      initPaints();
      int idx ;
      switch(layoutMode) {
        case 0://wrap content
          itemSpacing = radius * 3;
          break;
        case 1://match parent
          break;
        case 2://fill page count
          if(mode == 2) {
            // Mode 2 uses pageCount + 1 slots because the selected bar spans two of them; with
            // integer division, width 1000 and 3 pages give 250 here or 333 below.
            itemSpacing = width / (pageCount + 1);
          }else {
            itemSpacing = width / pageCount;
          }
          break;
      }
      int nextColor, selectedColor, i;
      switch(mode) {
        case 1://move style
          for (idx = 0; idx < pageCount; idx++) {
            // Centers the row: with 3 pages and spacing 60, the dots sit at -60, 0 and 60.
            canvas.drawCircle(-0.5f * (pageCount - 1) * itemSpacing + idx * itemSpacing, 0, radius, normalPaint);
          }
          // The marker starts at the first dot and moves right by scrollOffset; a scrollOffset of
          // 90 puts it at 30, halfway between the second and third dots.
          canvas.drawCircle(-0.5f * (pageCount - 1) * itemSpacing + scrollOffset, 0, radius, selectedPaint);
          break;
        case 2://gradient color
          // Both blends use positionOffset as the weight with the colors in opposite order, so the
          // leaving and arriving bars change color in step; inside this case the local
          // selectedColor hides the field.
          nextColor = ColorBlender.blend(this.normalColor, this.selectedColor, positionOffset);
          selectedColor = ColorBlender.blend(this.selectedColor, this.normalColor, positionOffset);
          // Slot i is centered at -pageCount/2 * spacing + i * spacing, and the selected bar runs
          // from the left edge of slot position to the right edge of slot position + 1, shortened
          // by scrollOffset. For example, with 4 pages, spacing 50, radius 10 and position 1, the
          // bar spans -60 to 10, or -60 to -15 at offset 0.5.
          float curLeft = -pageCount * 0.5f * itemSpacing + position * itemSpacing - radius;
          float curRight = curLeft + radius * 2 + itemSpacing - scrollOffset;
          float curTop = -radius;
          float curBottom = radius;
          dotRect.left = 0;
          dotRect.top = -radius;
          dotRect.right = 0;
          dotRect.bottom = radius;
          // Plain dots fill the slots after the marker up to slot pageCount; in reverse they begin
          // one slot further right.
          i = position + (reverseDirection ? 3 : 2);
          for (; i <= pageCount; i++) {
            dotRect.left = -pageCount * 0.5f * itemSpacing + i * itemSpacing - radius;
            dotRect.right = -pageCount * 0.5f * itemSpacing + i * itemSpacing + radius;
            canvas.drawRoundRect(dotRect, radius/2, radius/2, normalPaint);
          }
          // Plain dots fill the slots before position down to slot 0; in reverse this also covers
          // slot position.
          i = (reverseDirection ? 1 : 0) + position - 1;
          for (; i >= 0; i--) {
            dotRect.left = -pageCount * 0.5f * itemSpacing + i * itemSpacing - radius;
            dotRect.right = -pageCount * 0.5f * itemSpacing + i * itemSpacing + radius;
            canvas.drawRoundRect(dotRect, radius/2, radius/2, normalPaint);
          }

          selectedRect.left = curLeft;
          selectedRect.top = curTop;
          selectedRect.right = curRight;
          selectedRect.bottom = curBottom;
          selectedPaint.setColor(selectedColor);
          accentPaint.setColor(selectedColor);
          canvas.drawRoundRect(selectedRect, radius/2, radius/2, selectedPaint);

          // No arriving bar is drawn on the last page.
          if (position < pageCount - 1) {
            // The arriving bar keeps its right edge at slot position + 2 and grows leftward by
            // scrollOffset; in the example above it spans 40 to 60 at offset 0 and 15 to 60 at
            // offset 0.5.
            float nextRight = -pageCount * 0.5f * itemSpacing + (position + 2) * itemSpacing + radius;
            float nextLeft = nextRight - radius * 2 - scrollOffset;
            float nextTop = -radius;
            float nextBottom = radius;
            nextRect.left = nextLeft;
            nextRect.top = nextTop;
            nextRect.right = nextRight;
            nextRect.bottom = nextBottom;
            selectedPaint.setColor(nextColor);
            canvas.drawRoundRect(nextRect, radius/2, radius/2, selectedPaint);
          }
          break;
      }
    }
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // Called from the constructor before the paints exist; initPaints gives them their colors
    // later, at draw time.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
    // Radius defaults to 20 px.
    selectedColor = ta.getColor(R.styleable.ViewPagerIndicator_selected_color, 0xFFFFFFFF);
    normalColor = ta.getColor(R.styleable.ViewPagerIndicator_default_color, 0xFFcdcdcd);
    radius = ta.getDimension(R.styleable.ViewPagerIndicator_indicator_radius, 20);
    // Defaults are a bar length of two radii and a dot spacing of three radii.
    spacing = ta.getDimension(R.styleable.ViewPagerIndicator_indicator_length, radius * 2);
    itemSpacing = ta.getDimension(R.styleable.ViewPagerIndicator_indicator_distance, radius * 3);
    layoutMode = ta.getInteger(R.styleable.ViewPagerIndicator_distanceType, 0);
    mode = ta.getInteger(R.styleable.ViewPagerIndicator_indicatorType, 1);
    pageCount = ta.getInteger(R.styleable.ViewPagerIndicator_indicator_num, 0);
    // Nothing is read from the TypedArray after it is recycled.
    ta.recycle();
    invalidate();
  }

  /**
   * Expects position in 0..pageCount-1 and positionOffset in 0..1, as PageListener passes them.
   */
  public void updateScroll(float positionOffset, int position, boolean reverseDirection) {
    this.position = position;
    this.positionOffset = positionOffset;
    this.reverseDirection = reverseDirection;
    switch (mode) {
      case 1:
        // On the last page the marker moves back toward the first dot as the offset grows. With 3
        // pages and spacing 60, offset 0 gives 120, which is the last dot, and offset 0.75 gives
        // 30.
        if (this.position == pageCount - 1 && !reverseDirection) {
          scrollOffset = (1 - positionOffset) * (pageCount - 1) * itemSpacing;
        } else if (this.position == pageCount - 1 && reverseDirection) {
          scrollOffset = (1 - positionOffset) * (pageCount - 1) * itemSpacing;
        } else {
          // Elsewhere the marker tracks position plus the fraction: position 1, offset 0.5 and
          // spacing 60 give 90.
          scrollOffset = itemSpacing * (this.position + positionOffset);
        }
        break;
      case 2:
        // In mode 2 every branch sets scrollOffset to itemSpacing times the offset, because onDraw
        // already places the bars from position.
        if (this.position == pageCount - 1 && !reverseDirection) {
          scrollOffset = itemSpacing * (positionOffset);
        }
        if (this.position == pageCount - 1 && reverseDirection) {
          scrollOffset = itemSpacing * (positionOffset);
        } else {
          scrollOffset = itemSpacing * (positionOffset);
        }
        break;
    }
    invalidate();
  }

  public GradientColorIndicator bindViewPager(ViewPager viewPager, String clickEventName) {
    // Reads the count from the pager's adapter, so the adapter must be set before binding.
    return bindViewPagerWithCount(viewPager, viewPager.getAdapter().getCount(), clickEventName);
  }

  public GradientColorIndicator bindViewPagerWithCount(ViewPager viewPager, int pageCount, String clickEventName) {
    this.pageCount = pageCount;
    this.clickEventName = clickEventName;
    this.viewPager = viewPager;
    // The listener is created and added only once; later binds reuse it and update only the count,
    // event name and pager reference.
    if (pageListener == null && viewPager != null) {
      pageListener = new PageListener();
      this.viewPager.addOnPageChangeListener(pageListener);
    }
    // Returns this so calls can be chained.
    return this;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (viewPager != null && pageListener != null) {
      // Removing first stops the listener from being added twice across attach cycles.
      viewPager.removeOnPageChangeListener(pageListener);
      viewPager.addOnPageChangeListener(pageListener);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (viewPager != null && pageListener != null) {
      // Removing the listener stops the pager from driving this view while it is detached;
      // onAttachedToWindow adds it back.
      viewPager.removeOnPageChangeListener(pageListener);
    }
  }

  private class PageListener implements ViewPager.OnPageChangeListener {
    /**
     * Last positionOffsetPixels seen; its start value of -1 divides to 0, the same as values 0 to
     * 9.
     */
    private int lastOffset = -1;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      boolean reverseDirection = GradientColorIndicator.this.reverseDirection;
      // Pixel offsets are compared in steps of ten, so moves within one ten-pixel band keep the
      // previous direction. A falling offset sets reverseDirection to false and a rising one sets
      // it to true.
      if (lastOffset / 10 > positionOffsetPixels / 10) {
        reverseDirection = false;
      } else if (lastOffset / 10 < positionOffsetPixels / 10) {
        reverseDirection = true;
      }
      if (pageCount > 0) {
        // The modulo maps pager positions beyond pageCount into the dot range, and the pageCount
        // check avoids division by zero.
        GradientColorIndicator.this.updateScroll(positionOffset, position % pageCount, reverseDirection);
      }
      lastOffset = positionOffsetPixels;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
      // On each page selection, reports the configured event name through WDUT.commitClickEvent
      // when a name was given.
      if (!TextUtils.isEmpty(clickEventName)) {
        WDUT.commitClickEvent(clickEventName);
      }
    }
  }

}
