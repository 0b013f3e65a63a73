/*
 * Shows a single tag label that starts with a placeholder highlighted in red over a background,
 * and switches to gray text with the background hidden once a different tag is set. getTagText
 * hides the placeholder from callers by returning an empty string while it is shown.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.R;

public class FollowFeedSelTagsView extends RelativeLayout {
	private TextView tagTextView;
	private View tagBgView;
	private final String placeholderText = "涨粉利器";

	public FollowFeedSelTagsView(Context context) {
		this(context, null);
	}

	public FollowFeedSelTagsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FollowFeedSelTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_layout_feed_sel_tag, this);
		tagTextView = findViewById(R.id.select_tags_txt);
		tagBgView = findViewById(R.id.bg_tag);
		setTagText(placeholderText);
	}

	/**
	 * The placeholder is recognised by its text, so a tag equal to the placeholder also reads back
	 * as an empty string.
	 */
	public CharSequence getTagText() {
		if (tagTextView == null || placeholderText.equals(tagTextView.getText()))
			return "";
		return tagTextView.getText();
	}

	public void setTagText(String tag) {
		if (tagTextView == null) {
			tagBgView.setVisibility(GONE);
			return;
		}
		// Null or empty tags take the gray branch, hiding the background and setting empty text.
		if (!TextUtils.isEmpty(tag) && tag.equals(placeholderText)) {
			tagTextView.setTextColor(getResources().getColor(R.color.wdb_follow_red00));
			if (tagBgView.getVisibility() != View.VISIBLE)
				tagBgView.setVisibility(VISIBLE);
		} else {
			tagTextView.setTextColor(getResources().getColor(R.color.wdb_follow_gray30));
			tagBgView.setVisibility(GONE);
		}
		tagTextView.setText(tag);
	}
}
