/*
 * Wraps an autoplaying pager, a dot indicator and a page-count indicator from one inflated layout,
 * together with a nested adapter that turns banner items into image views. The adapter works out
 * each item's clamped image ratio when it builds that page, stores it in the item and pushes item
 * 0's ratio to the pager once. onPageScrolled later reads these stored ratios back through getData
 * to blend the pager's scale. Scroll-state callbacks arm a pending flag that the next scroll frame
 * consumes to fix the direction. Pager and dot visibility track whether the current adapter has
 * any items.
 */
package com.fenvolin.qualator.buyer.goodsdetail.adwidget;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.HomeVgateData;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.adwidget.CircleViewPagerIndicator;
import com.fenvolin.qualator.buyer.widget.adwidget.MyAutoPlayViewPager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Banner pager for the goods detail page. While a page is dragged or autoplayed, it resizes
 * itself by blending the image ratios of the two pages involved. Autoplay follows attach, detach
 * and window visibility.
 */
public class GoodsAdvertiseViewPager extends LinearLayout implements
    ViewPager.OnPageChangeListener {
  private MyAutoPlayViewPager viewPager;
  private CircleViewPagerIndicator circleIndicator;
  private boolean dragging;
  private boolean directionPending;
  /**
   * Stays -1 until the first scroll frame of a drag or settle sets it: 0 if that frame's offset is
   * under 0.5, 1 otherwise.
   */
  private int scrollDirection = -1;
  public static float maxScale = 1.2f;
  public static float minScale = 0.8f;
  private GoodsNumberViewPagerIndicator numberIndicator;
  private boolean hasData;

  public GoodsAdvertiseViewPager(Context context) {
    this(context, null);
  }

  /**
   * Starts with the pager and dots hidden until setPagerAdapter supplies items, and registers
   * itself as the pager's page listener so scroll frames reach onPageScrolled.
   */
  public GoodsAdvertiseViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.wdb_goodsdetail_viewpager, this, true);
    viewPager = findViewById(R.id.viewpager);
    circleIndicator = findViewById(R.id.indicator);
    viewPager.requestDisallowInterceptTouchEvent(true);
    numberIndicator = findViewById(R.id.indicator_num);
    setHasData(false);
    viewPager.addOnPageChangeListener(this);
  }

  /**
   * Only the pager and the dot indicator are toggled; the number indicator keeps whatever
   * visibility it already has.
   */
  public void setHasData(boolean hasData) {
    this.hasData = hasData;
    if (this.hasData) {
      viewPager.setVisibility(VISIBLE);
      circleIndicator.setVisibility(VISIBLE);
    } else {
      viewPager.setVisibility(GONE);
      circleIndicator.setVisibility(GONE);
    }

  }

  /**
   * Gravity 1 pins both indicators bottom-left with a 25 px left and 10 px bottom margin, 3
   * centres them at the bottom with a 10 px bottom margin, and any other value leaves their layout
   * unchanged.
   */
  public void setCircleViewPagerLayout(int gravity) {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    switch (gravity) {
      case 1:
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(25, 0, 0, 10);
        // Both indicators receive the same params object, so they always share one placement.
        circleIndicator.setLayoutParams(layoutParams);
        numberIndicator.setLayoutParams(layoutParams);
        break;
      case 3:
        layoutParams.setMargins(0, 0, 0, 10);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        circleIndicator.setLayoutParams(layoutParams);
        numberIndicator.setLayoutParams(layoutParams);
        break;
      default:
        break;
    }

  }

  /**
   * Call this after setPagerAdapter: that call rebinds the dot indicator and, when there are
   * items, makes the dots visible again. Without data only the binding changes, not visibility.
   */
  public void showNumberIndicator() {
    if(hasData) {
      numberIndicator.setVisibility(VISIBLE);
      circleIndicator.setVisibility(GONE);
    }
    viewPager.setIndicator(numberIndicator);
  }

  public void setScale(float scale) {
    viewPager.setScale(scale);
  }


  public void setPagerAdapter(BannerPagerAdapter adapter) {
    viewPager.setAdapter(adapter);
    viewPager.setIndicator(circleIndicator);
    if (adapter != null && adapter.getCount() > 0) {
      setHasData(true);
    } else {
      setHasData(false);
    }
  }

  public void startAutoPlay() {
    viewPager.startAutoPlay();
  }

  public void setAutoPlay(boolean play) {
    viewPager.setNeedAutoLoad(play);
  }

  public void setRecyclePlay(boolean play) {
    viewPager.setRecycle(play);
  }

  public void stopAutoPlay() {
    viewPager.stopAutoPlay();
  }

  /**
   * Returns the adapter's live item list, or null when no adapter is set; onPageScrolled reads
   * item ratios through it.
   */
  public List<HomeVgateData.BannerItem> getData() {
    PagerAdapter adapter = viewPager.getAdapter();
    if (adapter != null) {
      return ((BannerPagerAdapter) adapter).getBannerItems();
    }
    return null;
  }


  /**
   * Values outside 0 to 100 are ignored rather than clamped.
   */
  public void setBlur(int blur) {
    if (blur >= 0 && blur <= 100) {
      viewPager.setBitmapAlpha(blur);
    }
  }


  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    startAutoPlay();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopAutoPlay();
  }

  @Override
  public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    stopAutoPlay();
  }

  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    startAutoPlay();
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    switch (visibility) {
      case GONE:
      case INVISIBLE:
        stopAutoPlay();
        break;
      case VISIBLE:
        startAutoPlay();
        break;
    }
  }

  /**
   * Before any drag or settle, both indices are 0, so the pager keeps item 0's ratio. Example
   * with direction 1, position 2, offset 0.25: indices 2 and 3, percent 0.75. With ratio[2]=1.0
   * and ratio[3]=0.8, scale = 0.8 + 0.2*0.75 = 0.95.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (getData().isEmpty()) {
      return;
    }
    int leftIndex = 0;
    int rightIndex = 0;
    float percent = 0;

    // The direction is fixed once per drag or autoplay settle, from the first offset seen after
    // it starts.
    if (directionPending) {
      if (0.5f > positionOffset) {
        scrollDirection = 0;
      } else {
        scrollDirection = 1;
      }
      directionPending = false;
    }

    // Because the ratios are read crosswise below, either branch yields ratio[position] +
    // (ratio[position+1] − ratio[position]) × offset. For example, direction 0, position 2, offset
    // 0.25 with ratios 1.0 and 0.8 gives 0.95, the same as the direction-1 example above.
    if (scrollDirection != -1) {
      if (scrollDirection == 0) {
        leftIndex = position + 1;
        rightIndex = position;
        percent = positionOffset;
      } else {
        leftIndex = position;
        rightIndex = position + 1;
        percent = 1 - positionOffset;

      }
    }

    // On the last page position + 1 is clamped back into the list, so both indices point at the
    // last item and the scale stays at its ratio.
    if (leftIndex < 0) {
      leftIndex = 0;
    }
    if (leftIndex >= getData().size()) {
      leftIndex = getData().size() - 1;
    }
    if (rightIndex < 0) {
      rightIndex = 0;
    }
    if (rightIndex >= getData().size()) {
      rightIndex = getData().size() - 1;
    }
    float leftRatio = getData().get(rightIndex).ratio;
    float rightRatio = getData().get(leftIndex).ratio;

    // Only the upper bound is reapplied here; ratios the adapter sets are already clamped to both
    // bounds.
    leftRatio = leftRatio > maxScale ? maxScale : leftRatio;
    rightRatio = rightRatio > maxScale ? maxScale : rightRatio;
    float newRatio = leftRatio + (rightRatio - leftRatio) * percent;
    viewPager.setScale(newRatio);
  }

  @Override
  public void onPageSelected(int position) {
    // Records one slide event for each page selection.
    WDUT.commitClickEvent("item_picture_slide");
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // State 1 is dragging and 2 settling. The move into dragging, or settling without a drag,
    // arms direction detection; any other state clears the flag.
    if (!dragging && 1 == state) {
      dragging = true;
      directionPending = true;
    } else {
      // A drag reports 1, 2, 0: the 1 arms, the 2 only clears dragging, and the 0 does nothing. A
      // settle with no drag before it, such as an autoplay step, arms at 2.
      if (!dragging && 2 == state) {
        directionPending = true;
      }
      dragging = false;
    }
  }


  /**
   * Builds one image page per item and writes each item's clamped ratio back into the item, where
   * the enclosing pager reads it while scrolling. It holds that pager only to set item 0's first
   * scale.
   */
  public static class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<HomeVgateData.BannerItem> items = new ArrayList<HomeVgateData.BannerItem>();
    private int jumpType;
    private GoodsAdvertiseViewPager pager;
    private boolean scaleApplied = false;

    /**
     * A null or empty list leaves the adapter with no items. Otherwise the entries are added to
     * its own list, so later adds or removals on the caller's list don't change the count, though
     * the item objects are shared.
     */
    public BannerPagerAdapter(Context context, GoodsAdvertiseViewPager pager, final int jumpType,
        List<HomeVgateData.BannerItem> list) {
      this.context = context;
      this.jumpType = jumpType;
      this.pager = pager;
      if (list == null || list.size() <= 0) {
        return;
      }
      items.clear();
      items.addAll(list);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<HomeVgateData.BannerItem> getBannerItems() {
      return items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
      WdImageView view = null;
      // A position past the end adds nothing and returns null.
      if(position<items.size()){
        final HomeVgateData.BannerItem banner = items.get(position);
        view = new WdImageView(context);
        final int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        final String url = ToastUtils2.convertUrl(banner.bannerUrl);
        view.load(Uri.parse(url));
        ((WdImageView)view).setUseRegionDecode(2);
        // Ratios are clamped into minScale to maxScale, so 1.5 becomes 1.2 and 0.5 becomes 0.8.
        banner.ratio = WDBImageRadioUtils.getImageRatio(banner.bannerUrl, 1.0f);
        if (banner.ratio > maxScale) {
          banner.ratio = maxScale;
        } else if (banner.ratio < minScale) {
          banner.ratio = minScale;
        }
        // Item 0 sets the pager's scale only the first time this adapter builds it; a later
        // rebuild of page 0 leaves alone the scale that onPageScrolled manages.
        if (0 == position && !scaleApplied) {
          pager.setScale(banner.ratio);
          scaleApplied = true;
        }
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Jump type 3 opens the image viewer with every item's raw address, this page's
            // position and a size taken from screen width; width 1080 with ratio 1.2 gives height
            // 1296.
            if (jumpType == 3) {
              WDUT.commitClickEvent("item_picture");
              ArrayList<String> urls = new ArrayList<String>();
              for (HomeVgateData.BannerItem item : items) {
                urls.add(item.bannerUrl);
              }
              Bundle bundle = new Bundle();
              bundle.putStringArrayList("listUrl", urls);
              bundle.putInt("position", position);
              bundle.putFloat("ratio", banner.ratio);
              bundle.putInt("width", screenWidth);
              bundle.putInt("height", Math.round(screenWidth * banner.ratio));
              WDBRoute.commentImage(context, bundle);
            } else {
              // Any other jump type opens the converted address as an app page and logs that
              // address.
              String targetUrl = AppUtil.appendParamForUrl(url, "");
              Bundle bundle = new Bundle();
              AppUtil.jumpToAppPage(context, targetUrl, 3, bundle);
              Map<String, String> params = new HashMap<String, String>();
              params.put("bannerUrl", url);
              WDUT.commitClickEvent("DT_banner", params);
            }

          }

        });
        // The view itself is the page key: isViewFromObject compares by identity, and destroyItem
        // removes this same view.
        container.addView(view);
      }
      return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }
  }
}
