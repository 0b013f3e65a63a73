/*
 * Holds SuggestionsBean items and a spoor string in public fields; getSuggestions and
 * setSuggestion read and write searchSuggests.
 */
package com.fenvolin.qualator.buyer.model.search;

import java.util.List;

public class SearchSuggestionsResult{

	public List<SuggestionsBean> searchSuggests;
	public String spoor;

	public List<SuggestionsBean> getSuggestions() {
		return searchSuggests;
	}

	public void setSuggestion(List<SuggestionsBean> searchSuggests) {
		this.searchSuggests = searchSuggests;
	}

	public String getSpoor() {
		return spoor;
	}

	public void setSpoor(String spoor) {
		this.spoor = spoor;
	}
}
