/*
 * Binds a card with a left area (title plus up to three avatars) and a right area (a bold label
 * with the right title in brackets); each area opens a page through HybridClient. bind hides the
 * whole card when the model or its feed is null and shows each area only when its title is
 * non-empty. With both areas shown, a divider and the two icons appear. Otherwise one see button
 * appears, opening the right-title target if that title exists, else the evaluation page. Each
 * opening records a WDUT click event first.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.LinearCircleLayout;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersonalBuyerSayModel;
import com.jalnelix.android.wdb.homepage.widget.CustomEllipsizeText;

import java.util.ArrayList;
import java.util.List;

public class BuyerSayView extends RelativeLayout {
	private Context context;
	private View rootView;
	private View divider;
	private View leftArea;
	private LinearCircleLayout userIcons;
	private TextView contentView;
	private View leftIcon;
	private View rightArea;
	private View rightIcon;
	private CustomEllipsizeText rightText;
	private View seeButton;
	private String shopId;
	private PersonalBuyerSayModel model;

	public BuyerSayView(Context context) {
		super(context);
		init(context);
	}

	public BuyerSayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public BuyerSayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.wdb_homepage_buyer_say, this);
		rootView = findViewById(R.id.root_view);
		// Outline clipping needs API 21 or newer; on older versions the card is drawn unclipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			rootView.setClipToOutline(true);
			rootView.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// The outline copies the background drawable's shape, so the root view needs a
					// background for this to work.
					view.getBackground().getOutline(outline);
					outline.setAlpha(0.3f);
				}
			});
		}
		divider = findViewById(R.id.divider);
		seeButton = findViewById(R.id.see_btn);
		leftArea = findViewById(R.id.left_area);
		userIcons = findViewById(R.id.user_icons);
		contentView = findViewById(R.id.content);
		leftIcon = findViewById(R.id.left_ic);
		rightArea = findViewById(R.id.right_area);
		rightIcon = findViewById(R.id.right_ic);
        rightText = findViewById(R.id.right_txt);
        rightText.setEllipsizeText(getContext().getResources().getString(R.string.wdb_homepage_ellipsize), 2);
	}

	public void bind(PersonalBuyerSayModel model, String shopId) {
		// Stored before the null check, so click handlers and later opens read the latest values.
		this.model = model;
		this.shopId = shopId;
		if (model == null || model.feed == null) {
			rootView.setVisibility(View.GONE);
			return;
		}
		rootView.setVisibility(View.VISIBLE);
		// true only when both the left and the right area are shown
		boolean areas = true;

		if (!TextUtils.isEmpty(model.feed.leftTitle)) {
			leftArea.setVisibility(View.VISIBLE);
			updateLeftArea();
		} else {
			leftArea.setVisibility(View.GONE);
			areas = false;
		}

		if (!TextUtils.isEmpty(model.feed.rightTitle)) {
			rightArea.setVisibility(View.VISIBLE);
			updateRightArea();
		} else {
			rightArea.setVisibility(View.GONE);
			areas = false;
		}

		if (areas) {
			divider.setVisibility(View.VISIBLE);
			leftIcon.setVisibility(View.VISIBLE);
			rightIcon.setVisibility(View.VISIBLE);
			seeButton.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.GONE);
			seeButton.setVisibility(View.VISIBLE);
			leftIcon.setVisibility(View.GONE);
			rightIcon.setVisibility(View.GONE);

			// With neither title set, the button opens the evaluation page.
			seeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(model.feed.rightTitle)) {
						openFansGroup();
					} else {
						openBuyerEvaluation();
					}
				}
			});
		}


	}

	private void updateLeftArea() {
		contentView.setText(model.feed.leftTitle);
		// A null or empty list hides the avatar row instead of showing it blank.
		if (model.feed.leftLogoList == null || model.feed.leftLogoList.isEmpty()) {
			userIcons.setVisibility(View.GONE);
		} else {
			// Example: 5 logos show the first 3; 2 logos show both.
			userIcons.setData(firstThreeLogos(model.feed.leftLogoList));
			userIcons.setVisibility(View.VISIBLE);
		}

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBuyerEvaluation();
			}
		};
		leftArea.setOnClickListener(listener);
	}

	private void openBuyerEvaluation() {
		WDUT.trackClickEvent("buyer_reviews");
		String shopId = this.shopId;
		// The shop id from the last bind becomes the query value.
		String url = "shopbuyer://app.example/his_buyers_evaluation?shopId=" + shopId;
		HybridClient.toStaticH5(AppUtil.getAppContext(), url);
	}

	private void openFansGroup() {
		WDUT.trackClickEvent("fans_group");
		HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.rightTargetUrl);
	}

	private void updateRightArea() {
		// bind calls this only when the right title is non-empty, so from there the else branch
		// runs.
		if (TextUtils.isEmpty(model.feed.rightTitle)) {
			rightText.setText("");
		} else {
            SpannableString spannableString = new SpannableString("粉丝群[" + model.feed.rightTitle + "]");
            // Bold covers only the first three characters, the fixed label before the bracket; the
            // bracketed title keeps the normal weight.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rightText.setText(spannableString);
		}
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				openFansGroup();
			}
		};
		rightArea.setOnClickListener(listener);
	}

	private List<String> firstThreeLogos(List<String> logos) {
		List<String> results = new ArrayList<>();
		// Math.min covers lists shorter than three; the caller has already checked that the list
		// is not null or empty.
		int shown = Math.min(3, logos.size());
		for (int i = 0; i < shown; i++) {
			results.add(logos.get(i));
		}
		return results;
	}
}
