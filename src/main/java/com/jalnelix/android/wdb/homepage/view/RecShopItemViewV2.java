package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A followed user: avatar, name and description, with a star to mark the user as a favorite. A
 * tap on the row opens the user's page.
 */
public class RecShopItemViewV2 extends LinearLayout {

    /**
     * Told when the favorite mark of the user at a position was switched.
     */
    public interface OnFavoriteChangeListener {
        void onFavoriteChange(int position, boolean isFavor);
    }

    private final WdImageView logoView;
    private final TextView nameView;
    private final TextView descView;
    private final TextView favoriteView;

    public RecShopItemViewV2(Context context) {
        this(context, null);
    }

    public RecShopItemViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        int padding = size / 4;
        setPadding(padding, padding, padding, padding);
        logoView = new WdImageView(context);
        addView(logoView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descView = new TextView(context);
        descView.setTextColor(0xFF999999);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        descView.setSingleLine();
        texts.addView(nameView);
        texts.addView(descView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        favoriteView = new TextView(context);
        favoriteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(favoriteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(final FollowUserModel.FollowUser user, final int position, final OnFavoriteChangeListener listener) {
        if (user == null) {
            return;
        }
        if (!TextUtils.isEmpty(user.headUrl)) {
            logoView.load(user.headUrl);
        }
        nameView.setText(user.userName);
        descView.setText(user.description);
        showFavorite(user.favorite);
        favoriteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                user.favorite = !user.favorite;
                showFavorite(user.favorite);
                if (listener != null) {
                    listener.onFavoriteChange(position, user.favorite);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(user.targetUrl)) {
                    RouteUtils.route(v.getContext(), user.targetUrl);
                }
            }
        });
    }

    private void showFavorite(boolean favorite) {
        favoriteView.setText(favorite ? "★" : "☆");
        favoriteView.setTextColor(favorite ? 0xFFFFC400 : 0xFF999999);
    }
}
