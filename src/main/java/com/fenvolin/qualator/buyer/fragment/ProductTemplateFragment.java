/*
 * Abstract template list fragment for ProductInfo items. The first time it becomes visible with
 * visible rows, it hands the products at the grid's visible positions to a ProductListHelper. A
 * local broadcast with the break_background action cancels the helper's work; the receiver is
 * registered in onCreate and unregistered in onDestroy, where the helper is also cancelled and
 * dropped. On view destruction the fragment removes itself as a listener from the
 * StaggeredGridView.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.stat.ProductListHelper;
import com.fenvolin.qualator.buyer.template.Template;
import com.fenvolin.qualator.buyer.template.TemplateAdapter;
import com.fenvolin.qualator.buyer.template.fragment.TemplateFragmentImpl;
import com.fenvolin.widget.StaggeredGridAdapterView;
import com.fenvolin.widget.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 商品列表Fragment
 * </pre>
 */
public abstract class ProductTemplateFragment<S> extends TemplateFragmentImpl<ProductInfo, S> implements StaggeredGridView.Callback, StaggeredGridView.Listener{
	/**
	 * Created in onAttach only when null, so a later attach reuses it; onDestroy cancels it and
	 * clears it.
	 */
	private ProductListHelper dataHelper;
    /**
     * Set by the first loadVisibleItems call even if that call fails, so loading happens at most
     * once per instance.
     */
    private boolean itemsLoaded=false;
    private BroadcastReceiver breakReceiver;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Registered here and unregistered in onDestroy; the two calls must stay paired.
    	breakReceiver=new BreakBackgroundReceiver();
    	IntentFilter filter=new IntentFilter();
    	filter.addAction("com.fenvolin.qualator.buyer.action.break_background");
    	filter.addCategory(Intent.CATEGORY_DEFAULT);
    	getLocalBroadcastManager().registerReceiver(breakReceiver, filter);
    }
    
	@Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	if(dataHelper==null){
    		dataHelper=new ProductListHelper(activity);
    	}
    }
	
	@Override
    public void onDestroyView() {
        try {
            // The whole lookup is inside try so that a failure still lets super.onDestroyView run.
            Template tmp = getTemplate();
            if (tmp != null) {
                View view = tmp.getView();
                if (view instanceof StaggeredGridView) {
                    StaggeredGridView grid = (StaggeredGridView) view;
                    grid.removeListener(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
    
	@Override
	public void onDestroy() {
		// Two separate try blocks, so a failure while cancelling the helper does not skip
		// unregistering the receiver.
		try {
			if(dataHelper!=null){
				dataHelper.cancel();
				dataHelper=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(breakReceiver!=null){
				getLocalBroadcastManager().unregisterReceiver(breakReceiver);
				breakReceiver=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private List<Integer> getVisibleItemIndexes(){
	    try {
	        Template tmp=getTemplate();
	        if(tmp!=null){
	            View view=tmp.getView();
	            if(view instanceof StaggeredGridView){
	                StaggeredGridView grid=(StaggeredGridView)view;
	                // The cast requires the grid's adapter view to be a StaggeredGridAdapterView;
	                // any failure returns null like the other unmatched cases.
	                StaggeredGridAdapterView gridView=(StaggeredGridAdapterView)grid.getAdapterView();
	                return gridView.getVisiblePositions();
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}
	
	@Override
	public void onBecomeVisible() {
		// If no positions are visible, loadVisibleItems is not called and the flag stays false, so
		// the next onBecomeVisible tries again.
		if(!itemsLoaded){
		    List<Integer> visibleItems=getVisibleItemIndexes();
	        if(visibleItems!=null && visibleItems.size()>0){
                loadVisibleItems(visibleItems);
            }
		}
		super.onBecomeVisible();
	}
	
	/**
	 * 取出可见位置对应的商品，交给dataHelper处理
	 */
	private void loadVisibleItems(List<Integer> visibleItems) {
	    try {
	        TemplateAdapter<ProductInfo> adapter=getAdapter();
	        if(adapter!=null){
	            if(visibleItems!=null && visibleItems.size()>0){
	                List<ProductInfo> items=new ArrayList<ProductInfo>(visibleItems.size());
	                int count=adapter.getCount();
	                // Positions at or past the adapter count are skipped; e.g. with count 5 and
	                // visible [3, 4, 5], only items 3 and 4 are loaded.
	                for(Integer i:visibleItems){
	                    if(count > i){
	                        items.add((ProductInfo)adapter.getItem(i));
	                    }
	                }
	                if(dataHelper!=null){
	                    dataHelper.load(items);
	                }
	            }
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try, so an exception still marks the items as loaded.
        itemsLoaded=true;
    }
	
	/**
     * <pre>
     * 取消加载
     * </pre>
     */
    private void cancelLoading(){
        try {
            if(dataHelper!=null){
                dataHelper.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    private class BreakBackgroundReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.fenvolin.qualator.buyer.action.break_background".equals(intent.getAction())){
				cancelLoading();
			}
		}
    	
    }
}
