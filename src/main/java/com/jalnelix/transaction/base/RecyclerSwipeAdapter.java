/*
 * Gives vlayout delegate adapters the swipe library's open and close handling by forwarding every
 * swipe-management call to one SwipeItemRecyclerMangerImpl. The manager is built with this adapter
 * when the instance is created, and all open-item state lives there. Subclasses therefore only
 * supply view holder creation and binding.
 */
package com.jalnelix.transaction.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;

import java.util.List;

/**
 * RecyclerSwipeAdapter
 * delegates the swipe item management to a SwipeItemRecyclerMangerImpl.
 *
 * @param <VH> ViewHolder Class
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends DelegateAdapter.Adapter<VH> implements SwipeAdapterInterface, SwipeItemMangerInterface {

  /**
   * Public so subclasses can reach the manager directly. It keeps the open positions and layouts
   * that getOpenItems, getOpenLayouts and isOpen report.
   */
  public SwipeItemRecyclerMangerImpl swipeManager = new SwipeItemRecyclerMangerImpl(this);

  public void openItem(int position) {
    swipeManager.openItem(position);
  }

  public void closeItem(int position) {
    swipeManager.closeItem(position);
  }

  public void closeAllExcept(SwipeLayout layout) {
    swipeManager.closeAllExcept(layout);
  }

  public void closeAllItems() {
    swipeManager.closeAllItems();
  }

  public List<Integer> getOpenItems() {
    return swipeManager.getOpenItems();
  }

  public List<SwipeLayout> getOpenLayouts() {
    return swipeManager.getOpenLayouts();
  }

  public void removeShownLayouts(SwipeLayout layout) {
    swipeManager.removeShownLayouts(layout);
  }

  public boolean isOpen(int position) {
    return swipeManager.isOpen(position);
  }

  public Attributes.Mode getMode() {
    return swipeManager.getMode();
  }

  /**
   * Inside the manager, the mode decides whether one or several items may be open at once.
   */
  public void setMode(Attributes.Mode mode) {
    swipeManager.setMode(mode);
  }

  @Override
  public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

  @Override
  public abstract void onBindViewHolder(VH holder, int position);
}
