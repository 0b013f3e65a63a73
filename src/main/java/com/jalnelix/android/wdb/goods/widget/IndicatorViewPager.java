/*
 * ViewPager that drives a circle page indicator and whose swiping can be switched off.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.goods.widget.adwidget.CircleViewPagerIndicatorInGoods;

public class IndicatorViewPager extends ViewPager {

  private CircleViewPagerIndicatorInGoods indicator;
  private boolean pagingEnabled = true;

  public IndicatorViewPager(Context context) {
    super(context);
  }

  public IndicatorViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setIndicator(CircleViewPagerIndicatorInGoods indicator) {
    this.indicator = indicator;
    // A null indicator is stored but not wired; otherwise it becomes the page-change listener and
    // is given this pager.
    if (indicator != null) {
      setOnPageChangeListener(indicator);
      this.indicator.setViewPager(this);
      this.indicator.requestLayout();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // With paging off, this and onInterceptTouchEvent return false without calling super, so the
    // pager neither scrolls nor takes touches from its children.
    return this.pagingEnabled && super.onTouchEvent(ev);
  }
  
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return this.pagingEnabled && super.onInterceptTouchEvent(ev);
  }
  
  public void setPagingEnabled(boolean enabled) {
    this.pagingEnabled = enabled;
  }
}
