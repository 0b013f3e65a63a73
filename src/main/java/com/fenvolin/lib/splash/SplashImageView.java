/*
 * Shows the stored splash bitmap, hides itself when there is none, and throttles clicks.
 * setOnClickListener keeps the caller's listener and installs this view in its place, so every
 * click passes through onClick. onClick tags the view with the splash tag and forwards at most one
 * click per second.
 */
package com.fenvolin.lib.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class SplashImageView extends LinearLayout implements View.OnClickListener {
	private OnClickListener clickListener;
	private long lastClickTime;
	private Logger log = LoggerFactory.getLogger("splash");
	public SplashImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lib_splash_layout, this);
		Bitmap bitmap = SplashHelper.loadSplashBitmap(context);
		if (bitmap != null) {
			ImageView imageView = (ImageView)findViewById(R.id.lib_second_splash_picture);
			imageView.setImageBitmap(bitmap);
			setVisibility(VISIBLE);
			log.debug("There is a splash picture");
		} else {
			setVisibility(GONE);
			log.debug("There is no splash picture");
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		
		super.setOnClickListener(this);
	}
	
	public int getSplashValue() {
		// Returns -1 while the view is hidden, which happens when no bitmap was loaded, instead of
		// asking SplashHelper for an id.
		return getVisibility() == VISIBLE ? SplashHelper.getSplashId(getContext()) : -1;
	}

	@Override
	public void onClick(View view) {
		if (clickListener != null) {
			long current = System.currentTimeMillis();
			// lastClickTime starts at 0, so the first click passes. With clicks at 5000, 5600 and
			// 6100 ms, the second is dropped (600 ms after the last accepted click) and the third
			// passes (1100 ms after it).
			if (current - lastClickTime > 1000) {// 1 秒之内不允许重复点击splash页面
				lastClickTime = current;
				view.setTag(SplashHelper.getSplashTag(getContext()));
				clickListener.onClick(view);
			}
		}
	}
}
