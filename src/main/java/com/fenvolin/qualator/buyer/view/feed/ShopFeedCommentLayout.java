/*
 * Compound layout for one shop comment. It inflates the comment layout into itself on a light gray
 * background and exposes the text, name and avatar views as public fields, which bindComment fills
 * from a CommodityCommentDetailBean.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.CommodityCommentDetailBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ShopFeedCommentLayout extends RelativeLayout {

	public TextView commentContent;
	public TextView nameView;
	public WdImageView avatarView;
	
	public ShopFeedCommentLayout(Context context) {
		super(context);
		initViews(context);
	}

	public ShopFeedCommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ShopFeedCommentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Every constructor ends here, so the three public view fields are set as soon as construction
	 * returns.
	 */
	private void initViews(Context context){
		View.inflate(context, R.layout.wdb_shop_feed_comment, this);
		setBackgroundColor(Color.parseColor("#FFF8F8F8"));
		commentContent = findViewById(R.id.wdb_comment_content);
		nameView = findViewById(R.id.wdb_comment_phone);
		avatarView = findViewById(R.id.user_img);
	}
	
	public void bindComment(CommodityCommentDetailBean comment, int position) {
		try {
			ImageFetcher.loadImage(avatarView, comment.buyerLogo);
			String phone = comment.buyerPhone;
			String name = comment.buyerName;
			// The buyer name takes priority over the phone; when both are empty, the name view
			// keeps whatever text it already had.
			if (!TextUtils.isEmpty(name)) {
				nameView.setText(name);
			} else if (!TextUtils.isEmpty(phone)) {
				nameView.setText(phone);
			}

			commentContent.setText(comment.comment);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
