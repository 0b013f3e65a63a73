/*
 * Serializable holder for one keyword string, set and read through setKeyword and getKeyword.
 */
package com.fenvolin.qualator.buyer.model.search;

import java.io.Serializable;

public class ReqSuggestionsParam implements Serializable{

	//关键字
	String keyword;
	
	/**
	 * 关键字
	 * @param keyword
	 */
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	public String getKeyword(){
		return keyword;
	}
}
