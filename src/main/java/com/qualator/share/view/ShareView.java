/*
 * A vertical, horizontally centred tile with an icon above a name. Its content comes either from
 * an app-supplied layout in ShareUtil.shareR[1] or from the bundled one, and its values come from
 * XML attributes or from setIconAndName.
 */
package com.qualator.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualator.share.R;
import com.qualator.share.util.ShareUtil;

public class ShareView extends LinearLayout {
	private ImageView iconView;
	private TextView nameView;

	public ShareView(Context context) {
		this(context, null);
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// A positive id replaces the bundled tile layout; either layout must contain views with
		// the ids icon and name.
		if (ShareUtil.shareR[1] > 0)
			LayoutInflater.from(context).inflate(ShareUtil.shareR[1], this);
		else
			LayoutInflater.from(context).inflate(R.layout.share_view, this);

		iconView = findViewById(R.id.icon);
		nameView = findViewById(R.id.name);
		// Attributes apply only when the view is inflated from XML. The code path used by
		// ShareDialog passes null and sets values afterwards.
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShareView);
			if (ta.hasValue(R.styleable.ShareView_shareview_icon)) {
				Drawable icon = ta.getDrawable(R.styleable.ShareView_shareview_icon);
				iconView.setImageDrawable(icon);
			}

			if (ta.hasValue(R.styleable.ShareView_shareview_name)) {
				String name = ta.getString(R.styleable.ShareView_shareview_name);
				nameView.setText(name);
			}
			ta.recycle();
		}
	}

	public void setIconAndName(int iconResId, String name) {
		// Overwrites any icon and name set from XML attributes.
		iconView.setImageResource(iconResId);
		nameView.setText(name);
	}
}
