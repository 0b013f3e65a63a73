/*
 * Holds a list of tag beans and a map from tag text to an index in that list; lookups go through
 * the map and do not scan the list. isOneLevelTag and getBeanByTag need the map filled with
 * indexes that match result before use. TagsBean.findPositionByText instead scans its secondLevel
 * strings in order.
 */
package com.fenvolin.qualator.buyer.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendTagsBean {
	public List<TagsBean> result;
	public Map<String, Integer> textToPosition;

	public RecommendTagsBean()
	{
		// The map starts empty, so every lookup returns false or null until entries are added to
		// it.
		textToPosition = new HashMap<>();
	}

	public boolean isOneLevelTag(String tag) {

		if(TextUtils.isEmpty(tag))
			return false;

		if (result == null || result.isEmpty()) {
			return false;
		}
		// The index found here is used directly on result, so the map must hold positions that
		// exist in the current list.
		Integer position = textToPosition.get(tag);
		if (position == null) {
			return false;
		}
		TagsBean bean = result.get(position);
		if (bean == null) {
			return false;
		}
		// The tag is checked again against the bean, so a map entry that points at another tag
		// gives false: if "red" maps to 2 but result.get(2).tag is "blue", the answer is false.
		if (bean.tag.equals(tag)) {
			return true;
		} else {
			return false;
		}
	}

	public TagsBean getBeanByTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return null;
		}

		if (result == null || result.isEmpty())
		{
			return null;
		}

		Integer position = textToPosition.get(tag);
		if (position == null) {
			return null;
		}
		// Unlike isOneLevelTag, this returns the bean at the mapped position without checking that
		// its tag matches.
		return result.get(position);
	}

	public static class TagsBean {
		public String tag;
		public String spoor;
		public List<String> secondLevel;
		public boolean isSelected;
		public boolean hasAddSecondView;
		public boolean[] secondClickState;

		/**
		 * 传进来一个文字，比如是“黑色装扮”，返回“黑色装扮”在二级标签中的index，若没有返回-1
		 */
		public int findPositionByText(String secondText)
		{
			if (TextUtils.isEmpty(secondText))
				return -1;
			if (secondLevel == null || secondLevel.isEmpty())
				return -1;

			int size = secondLevel.size();

			// Returns the first match: for secondLevel ["a","b","b"] and "b" the result is 1.
			for (int k = 0; k < size; k++)
			{
				String str = secondLevel.get(k);
				if (secondText.equals(str))
				{
					return k;
				}
			}

			return -1;
		}

	}
}
