/*
 * Holds the result of an item search: navigations, tags, sort options, a description, the list of
 * SearchItem rows and two counts. Fields are package-private and reached through plain getters and
 * setters with no checks, so unset lists stay null.
 */
package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.productsearch.Navigations;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.productsearch.SortOption;
import com.fenvolin.qualator.buyer.model.productsearch.Tags;

import java.util.ArrayList;

public class RespSearchItemResult{

	//分类树
	Navigations navigations;
	//筛选项
	Tags tags;
	//排序方式
	ArrayList<SortOption> sortOptions;
	String searchDesc;
	
	//数据列表
	ArrayList<SearchItem> viewDatas;
	/**
	 * The two counts are separate ints set independently. Nothing here ties viewCount or
	 * totalCount to the size of viewDatas, and each reads 0 until set.
	 */
	int viewCount;
	int totalCount;
	
	public ArrayList<SearchItem> getViewDatas() {
		return viewDatas;
	}
	public void setViewDatas(ArrayList<SearchItem> viewDatas) {
		this.viewDatas = viewDatas;
	}
	public void setNavigations(Navigations navigations) {
		this.navigations = navigations;
	}
	public Navigations getNavigations() {
		return navigations;
	}
	public String getSearchDesc() {
		return searchDesc;
	}
	public void setSearchDesc(String searchDesc) {
		this.searchDesc = searchDesc;
	}
	public Tags getTags() {
		return tags;
	}
	public void setTags(Tags tags) {
		this.tags = tags;
	}
	public ArrayList<SortOption> getSortOptions() {
		return sortOptions;
	}
	public void setSortOptions(ArrayList<SortOption> sortOptions) {
		this.sortOptions = sortOptions;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	
}
