/*
 * Keeps one process-wide cart of items keyed by commodity id and pushes count changes to
 * registered observers. addCommodity and reduceCommodity change the count stored on the item
 * object itself, then notify each observer still reachable through its weak reference. An item
 * leaves the map when its count drops to zero. Totals are computed on demand by walking the map.
 * Observers are keyed by hashCode, so two observers with equal hashes count as one.
 */
package com.fenvolin.qualator.buyer.model.cart.biz;

import android.util.SparseArray;

import com.fenvolin.qualator.buyer.model.cart.ICartModelItem;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CartModel {
	
	public static interface CartObserver{
		
		public void onNotifyChange(String id,int count);
		public void onNotifyCartClear();
		
	}
	/**
	 * Created eagerly; the private constructor makes getCart the only way to reach it.
	 */
	private static final CartModel cart = new CartModel();
	public static final CartModel getCart() {
		return cart;
	}
	
	private CartModel(){}
	
	private Map<String,ICartModelItem> cartItems = new LinkedHashMap<String, ICartModelItem>();
	
	private SparseArray<WeakReference<CartObserver>> observers = new SparseArray<WeakReference<CartObserver>>();
	
	/**
	 * Returns the live map, so changes made through it bypass observer notifications.
	 */
	public Map<String,ICartModelItem> getCartItems(){
		return cartItems;
	}

	public void addCommodity(ICartModelItem item){
		// The first item object passed for an id becomes the stored one. Later calls with a
		// different object for the same id increment the stored object, not the argument.
		ICartModelItem modelItem = cartItems.get(item.getCommodityId());
		if(modelItem == null){
			cartItems.put(item.getCommodityId(), item);
			modelItem = item;	
		}
		// A newly stored item with count 0 ends at 1 after this line. An item that arrives with
		// count 3 keeps that count and goes to 4.
		modelItem.setAddCartCount(modelItem.getAddCartCount()+1);
		notifyObservers(modelItem.getCommodityId(), modelItem.getAddCartCount());
	}
	
	/**
	 * Ids not in the cart are ignored, and no notification is sent for them.
	 */
	public void reduceCommodity(ICartModelItem item){
		ICartModelItem modelItem = cartItems.get(item.getCommodityId());
		if(modelItem != null){
			modelItem.setAddCartCount(modelItem.getAddCartCount()-1);
			// Observers are told before the entry is removed, so they see the zero. For example, a
			// count of 1 becomes 0, the observers get (id, 0), and then the entry is dropped.
			notifyObservers(modelItem.getCommodityId(), modelItem.getAddCartCount());
			if(modelItem.getAddCartCount() == 0){
				cartItems.remove(item.getCommodityId());
			}
			
		}
		
	}
	
	/**
	 * Lookup uses hashCode, so a different observer whose hash is already a key is not added.
	 */
	public void registerCartObserver(CartObserver observer){
		if(observers.get(observer.hashCode()) == null)
			observers.put(observer.hashCode(), new WeakReference<CartObserver>(observer));
	}
	
	public int getCartTotalCount(){
		int count = 0;
		for(ICartModelItem item : cartItems.values()){
			count += item.getAddCartCount();
		}
		return count;
	}
	
	/**
	 * Each price string goes through Float.valueOf, so a null or non-numeric price throws. A price
	 * of "12.5" with count 2 adds 25.0 to the total.
	 */
	public float getCartTotalPrice(){
		float totalPrice = 0f;
		for(ICartModelItem item : cartItems.values()){
			float price = Float.valueOf(item.getCommodityPrice());
			totalPrice += price * item.getAddCartCount();
		}
		return totalPrice;
	}
	
	/**
	 * The lookup is by hashCode, the same key registerCartObserver used.
	 */
	public void unRegisterCartObserver(CartObserver observer){
		WeakReference<CartObserver> weakRefObserver = observers.get(observer.hashCode());
		if(weakRefObserver != null){
			observers.remove(observer.hashCode());
			weakRefObserver.clear();
		}

	}

	/**
	 * Stored items are reset to 0 before the map is emptied, so item objects held elsewhere keep
	 * no old count. Observers get one onNotifyCartClear call instead of a change per item, and
	 * nothing is sent when the cart is already empty.
	 */
	public void clearCart(){
		if(cartItems.size() > 0){
			for(Map.Entry<String, ICartModelItem> item : cartItems.entrySet()){
				item.getValue().setAddCartCount(0);
			}
			cartItems.clear();
			notifyCartClear();
		}
	}

	public void clearObserver(){
		observers.clear();
	}
	
	/**
	 * An observer whose referent has been collected is skipped, but its entry stays until it is
	 * unregistered or clearObserver runs.
	 */
	private void notifyObservers(String commodityId,int count ){
		for(int i = 0 ; i < observers.size();i ++){
			CartObserver observer = observers.valueAt(i).get();
			if(observer != null){
				observer.onNotifyChange(commodityId, count);
			}
		}
	}
	
	private void notifyCartClear(){
		for(int i = 0 ; i < observers.size();i ++){
			CartObserver observer = observers.valueAt(i).get();
			if(observer != null){
				observer.onNotifyCartClear();
			}
		}
	}
	
}
