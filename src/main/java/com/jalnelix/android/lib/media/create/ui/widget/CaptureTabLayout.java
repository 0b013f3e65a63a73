/*
 * A horizontal tab strip built on RecyclerView that drives a ViewPager2: a snap helper keeps one
 * tab centred, and when scrolling stops the centred tab is highlighted and its page is selected on
 * the next animation frame. While the strip scrolls, TabTransformer scales and cross-fades each
 * tab's indicator and selected images by how far the tab is from the centre. Clicking the centred
 * tab forwards its selected image to the page, and clicking any other tab scrolls it to the
 * centre. setupWithViewPager must be called before the view is attached, because the page callback
 * is registered only in onAttachedToWindow. checkNewMaterial separately asks MaterialBoxManager
 * for new-material info and reports through the NewMaterialCallback.
 */
package com.jalnelix.android.lib.media.create.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.jalnelix.android.lib.media.base.flow.CaptureTabPage;
import com.jalnelix.android.lib.media.create.R;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.MaterialConstants;
import com.jalnelix.android.lib.media.materialbox.model.NewMaterial;
import com.jalnelix.android.lib.media.ugckit.NewMaterialCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab Layout：添加动画效果
 */
public class CaptureTabLayout extends RecyclerView {

  /**
   * One shared instance is set on every laid-out child in onLayout.
   */
  private ItemClickListener                itemClickListener;
  /**
   * Stays null until setupWithViewPager; the page switch and the page callback registration are
   * skipped while it is null.
   */
  private ViewPager2                       viewPager;
  private TabTransformer                   indicatorTransformer;
  private LinearSnapHelper                 snapHelper;
  /**
   * Created lazily on attach and cleared on detach, so it is null whenever the view is not
   * attached.
   */
  private TabScrollListener                scrollListener;
  private ViewPager2.OnPageChangeCallback  pageChangeListener;
  /**
   * Receives the outcome of checkNewMaterial; each use checks it for null first.
   */
  private NewMaterialCallback newMaterialCallback;

  public CaptureTabLayout(Context context) {
    this(context, null);
  }

  public CaptureTabLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CaptureTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }


  public void setupWithViewPager(ViewPager2 viewPager) {
    this.viewPager = viewPager;
  }

  /**
   * 初始化
   */
  private void initViews(Context context) {
    // 标签居中吸附
    snapHelper = new TabSnapHelper();
    // Snapping decides which child counts as the selected tab; every later lookup goes through
    // findSnapView.
    snapHelper.attachToRecyclerView(this);

    // 初始化标签动画过渡实现
    indicatorTransformer = new TabTransformer();

    // 初始化 Item 布局
    setLayoutManager(new CaptureTabLayoutManager(context));
    // The layout manager is always a CaptureTabLayoutManager, which is why getOrientation can cast
    // it to LinearLayoutManager.
    addItemDecoration(new TabItemDecoration(context));

    // 初始化 Item 点击监听
    itemClickListener = new ItemClickListener();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Children can be created or rebound on any layout pass, so the click listener is set again on
    // every child after each one.
    super.onLayout(changed, l, t, r, b);
    for (int i = 0, itemCount = getLayoutManager().getChildCount(); i < itemCount; i++) {
      getLayoutManager().getChildAt(i).setOnClickListener(itemClickListener);
    }
  }

  /**
   * Shows the strip again. Hidden children are made visible only while scrolling is idle, and the
   * snapped child is left as it is.
   */
  public void showTabs() {
    setVisibility(View.VISIBLE);
    for (int i = 0; i < getLayoutManager().getChildCount(); i++) {
      View childAt = getLayoutManager().getChildAt(i);
      if (childAt.getVisibility() != VISIBLE &&
              scrollListener.isIdle() &&
              getLayoutManager().getPosition(snapHelper.findSnapView(getLayoutManager())) != i) {
        childAt.setVisibility(View.VISIBLE);
      }
    }
  }

  public void hideTabs() {
    setVisibility(View.GONE);
  }

  /**
   * Page changes are registered only if a ViewPager2 was already set; one set after attachment is
   * not registered until the next attach.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    addOnScrollListener(getOnScrollListener());
    if (viewPager != null) {
      viewPager.registerOnPageChangeCallback(getOnPageChangeListener());
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Both listeners are removed and nulled, so a later attach creates and registers fresh ones
    // instead of adding duplicates.
    super.onDetachedFromWindow();
    if (scrollListener != null) {
      removeOnScrollListener(scrollListener);
      scrollListener = null;
    }
    if (viewPager != null && pageChangeListener != null) {
      viewPager.unregisterOnPageChangeCallback(pageChangeListener);
      pageChangeListener = null;
    }
  }

  private OnScrollListener getOnScrollListener() {
    if (scrollListener != null) {
      return scrollListener;
    }
    scrollListener = new TabScrollListener();
    return scrollListener;
  }

  private ViewPager2.OnPageChangeCallback getOnPageChangeListener() {
    if (pageChangeListener != null) {
      return pageChangeListener;
    }
    pageChangeListener = new ViewPager2.OnPageChangeCallback() {
      int selectedPosition = 0;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }

      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        selectedPosition = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
      }
    };
    return pageChangeListener;
  }

  /**
   * Does nothing unless an adapter is set and it has at least 3 items. An empty type id, a false
   * newest flag or a failed request all report onNoNewMaterial; otherwise the image is shown on
   * the first tab.
   */
  public void checkNewMaterial() {
    if (getAdapter() == null) {
      return;
    }
    if (getAdapter().getItemCount() < 3) {
      return;
    }

    MaterialResourceCallback<NewMaterial> newestFlagResult = new MaterialResourceCallback<NewMaterial>() {
      @Override
      public void onSuccess(NewMaterial netNewMaterialInfo) {
        handleNewMaterial(netNewMaterialInfo);
      }

      public void handleNewMaterial(NewMaterial newMaterial) {
        if (TextUtils.isEmpty(newMaterial.materialTypeId) || !newMaterial.newestFlag) {
          if (newMaterialCallback != null) {
            newMaterialCallback.onNoNewMaterial();
          }
          return;
        }

        showNewMaterial(newMaterial.materialTypeId, newMaterial.newestImg);
      }

      @Override
      public void onFail(int errorCode, String desc) {
        if (newMaterialCallback != null) {
          newMaterialCallback.onNoNewMaterial();
        }
      }
    };
    
    List<String> list = new ArrayList<>();
    list.add("12");
    // The request uses the default scene and a list that holds a single type id.
    MaterialBoxManager.getInstance().checkMaterialNewest(MaterialConstants.DEFAULT_SCENE, list, newestFlagResult);
  }

  /**
   * Only works while adapter position 0 has a bound holder. If it does not, or the image string is
   * empty, neither callback method is called.
   */
  private void showNewMaterial(String materialTypeId, String newestImg) {
    ViewHolder holder = findViewHolderForAdapterPosition(0);
    if (holder == null) {
      return;
    }
    View view = holder.itemView;
    if (newMaterialCallback != null && !TextUtils.isEmpty(newestImg)) {
      newMaterialCallback.onNewMaterial(newestImg, view);
    }
  }

  /**
   * 切换 ViewPager 页面
   */
  private void setViewPagerPage(final int position) {
    // Posting to the next animation frame defers the page change until after the current scroll
    // callback returns; false switches the page without the pager's own scroll animation.
    if (viewPager != null) {
      postOnAnimation(new Runnable() {
        @Override
        public void run() {
          viewPager.setCurrentItem(position, false);
        }
      });
    }
  }

  /**
   * 更新动画
   */
  private void updateTransforms() {
    for (int i = 0, itemCount = getLayoutManager().getChildCount(); i < itemCount; i++) {
      View child = getLayoutManager().getChildAt(i);
      float fraction = getOffsetRatio(child);
      if (indicatorTransformer != null) {
        indicatorTransformer.transform(child, fraction);
      }
    }
  }

  /**
   * 偏移百分比
   */
  private float getOffsetRatio(View child) {
    float fraction;
    int orientationLength = getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
    fraction = 1.0F * getCenterOffset(child);
    fraction = fraction / orientationLength;
    fraction = Math.min(1, fraction);
    fraction = Math.max(-1, fraction);
    return fraction;
  }

  /**
   * 计算偏移量
   */
  private int getCenterOffset(View child) {

    OrientationHelper orientationHelper = getOrientationHelper();
    int recycleViewCenter = (orientationHelper.getEndAfterPadding() - orientationHelper.getStartAfterPadding()) / 2
            + orientationHelper.getStartAfterPadding();

    return getLeftWithMargin(child) + getMarginWidth(child) / 2 - recycleViewCenter;
  }


  /**
   * 获取含 Margin 的左边界
   */
  private int getLeftWithMargin(View child) {
    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
    return child.getLeft() - params.leftMargin;
  }

  /**
   * 获取含左右 Margin 的宽度
   */
  private int getMarginWidth(View child) {
    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
    // Uses the measured width even when the orientation is vertical.
    return child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
  }

  /**
   * Returns the {@link OrientationHelper} for the {@link RecyclerView} based on the LayoutManager
   * orientation.
   *
   * @return OrientationHelper for the RecyclerView based on the LayoutManager orientation.
   */
  public OrientationHelper getOrientationHelper() {
    if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
      return OrientationHelper.createHorizontalHelper(getLayoutManager());
    } else {
      return OrientationHelper.createVerticalHelper(getLayoutManager());
    }
  }

  /**
   * 获取布局方向
   */
  private int getOrientation() {
    return ((LinearLayoutManager) getLayoutManager()).getOrientation();
  }

  public void setNewMaterialCallback(NewMaterialCallback newMaterialCallback) {
    this.newMaterialCallback = newMaterialCallback;
  }

  /**
   * 添加动画效果
   */
  private class TabScrollListener extends OnScrollListener {
    /**
     * Starts idle, so isIdle is true before the first scroll event arrives.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    private boolean isIdle() {
      return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      scrollState = newState;
      // While dragging or settling, every tab is shown and each page built by the adapter that is
      // a CaptureTabPage gets onTabScrolling.
      if (newState == RecyclerView.SCROLL_STATE_DRAGGING
              || newState == RecyclerView.SCROLL_STATE_SETTLING) {
        ensureItemsVisible();
        int count = viewPager.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
          Fragment fragment = ((FragmentStateAdapter) viewPager.getAdapter()).createFragment(i);
          if (fragment instanceof CaptureTabPage) {
            ((CaptureTabPage) fragment).onTabScrolling();
          }
        }
      } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        ensureItemsVisible();

        // If no child is snapped, index stays 0 and the first page is selected.
        int index = 0;
        View target = snapHelper.findSnapView(getLayoutManager());
        if (target != null) {
          index = getLayoutManager().getPosition(target);
          // Highlight, page switch and onTabSelected all use the same snapped position.
          highlightTitle(target);
        }
        // 切换页面
        setViewPagerPage(index);
        try {
          Fragment fragment = ((FragmentStateAdapter) viewPager.getAdapter()).createFragment(index);
          if (fragment instanceof CaptureTabPage) {
            ((CaptureTabPage) fragment).onTabSelected();
          }
        } catch (Exception e) {
        }
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      updateTransforms();
    }

    /**
     * 改变标签样式
     */
    private void highlightTitle(View target) {
      // Only attached children are restyled: the snapped tab gets a 15 sp bold title, every other
      // tab gets 13 sp normal.
      for (int i = 0, count = getLayoutManager().getChildCount(); i < count; i++) {
        View child = getLayoutManager().getChildAt(i);
        if (child != target) {
          TextView titleView = child.findViewById(R.id.capture_tab_item_title);
          if (titleView != null) {
            titleView.setTextSize(13);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
          }
        } else {
          TextView titleView = target.findViewById(R.id.capture_tab_item_title);
          if (titleView != null) {
            titleView.setTextSize(15);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
          }
        }
      }
    }

    /**
     * 确保标签栏及全部标签可见
     */
    private void ensureItemsVisible() {

      // Works on attached children only, and skips any slot that returns null.
      int itemCount = getLayoutManager().getChildCount();

      if (getVisibility() != VISIBLE) {
        setVisibility(View.VISIBLE);
      }

      for (int i = 0; i < itemCount; i++) {
        View child = getLayoutManager().getChildAt(i);
        if (child == null) {
          continue;
        }
        if (child.getVisibility() != VISIBLE) {
          child.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * 标签点击监听
   */
  class ItemClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      // Clicks are ignored while the strip is still moving, so the snapped view used below is
      // settled.
      if (scrollListener != null && !scrollListener.isIdle()) {
        return;
      }
      View target = snapHelper.findSnapView(getLayoutManager());
      // A click on the centred tab goes to that tab's page as onTabClick with the tab's selected
      // image, and only when that image exists.
      if (v == target) {
        Adapter adapter = viewPager.getAdapter();
        if (adapter instanceof FragmentStateAdapter) {
          Fragment fragment = ((FragmentStateAdapter) adapter).createFragment(getLayoutManager().getPosition(target));
          View selectView = target.findViewById(R.id.capture_tab_item_selected);
          if (fragment instanceof CaptureTabPage
                  && selectView != null) {
            ((CaptureTabPage) fragment).onTabClick(selectView);
          }
        }

      } else {
        // Smooth-scrolls the clicked tab to the centre; the page then changes when the scroll goes
        // idle.
        smoothScrollToPosition(getItemPosition(v));
      }
    }

    private int getItemPosition(View child) {
      return getLayoutManager().getPosition(child);
    }
  }

  /**
   * 添加过渡效果
   */
  class TabTransformer {

    /**
     * Runs only on tabs that have both images. Scale is 1 - 0.382 × |fraction|, so a centred tab
     * is full size and a tab one length away is 0.618. Scaling and fading are done around each
     * image's centre.
     */
    public void transform(View view, float fraction) {
      ImageView indicatorView = view.findViewById(R.id.capture_tab_item_indicator);
      ImageView highlightView = view.findViewById(R.id.capture_tab_item_selected);
      if (indicatorView == null || highlightView == null) {
        return;
      }
      indicatorView.setPivotX(indicatorView.getWidth() / 2F);
      highlightView.setPivotX(highlightView.getWidth() / 2F);
      indicatorView.setPivotY(indicatorView.getHeight() / 2F);
      highlightView.setPivotY(highlightView.getHeight() / 2F);

      // 缩放动画
      float scale = 1.0F - 0.382F * Math.abs(fraction);
      indicatorView.setScaleX(scale);
      indicatorView.setScaleY(scale);
      highlightView.setScaleX(scale);
      highlightView.setScaleY(scale);

      // 透明动画
      fadeOutIndicator(indicatorView, highlightView, Math.abs(fraction));
      // This call must come after fadeOutIndicator because it can overwrite the indicator's alpha.
      // At 0.3 the indicator first gets 0.3, then the selected image gets 0.7 and the indicator 0.
      // At 0.5 or more the indicator is 1 and the selected image 0.
      fadeInSelected(highlightView, indicatorView, Math.abs(fraction));
    }

    private void fadeInSelected(ImageView imageView, ImageView otherImageView, float fraction) {
      float alpha = 1.0F - fraction;
      if (alpha > .5F) {
        imageView.setAlpha(alpha);
        otherImageView.setAlpha(0F);
      } else {
        imageView.setAlpha(0F);
      }
    }

    private void fadeOutIndicator(ImageView imageView, ImageView highlightView, float fraction) {
      if (fraction >= .5F) {
        imageView.setAlpha(1F);
        highlightView.setAlpha(0F);
      } else {
        imageView.setAlpha(fraction);
      }
    }
  }
}
