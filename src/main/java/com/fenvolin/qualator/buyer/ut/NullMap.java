/*
 * A HashMap whose put drops null values and empty strings, while storing every other value,
 * including empty non-string objects.
 */
package com.fenvolin.qualator.buyer.ut;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 自定义HashMap，过滤null值及空字符串，这类值不会被放入。
 */
public class NullMap<K,V> extends HashMap<K,V>{  
	@Override
    public V put(K key,V value) {
    	if(!checkNull(value)){
    		return super.put(key, value);
    	}
        // Returns the rejected value itself, not the key's earlier mapping, and leaves the map
        // unchanged.
        return value;
    }

    private boolean checkNull(V value){
    	if(value == null){
    		return true;
    	}
    	
    	if(value instanceof String){
    		return TextUtils.isEmpty((String)value);
    	}
    	
    	return false;
    }
}
