/*
 * Header of the sign-up success screen. It inflates the award deadline, shop info, a collect
 * button and five share buttons, and exposes them through FreeFoodTasteSuccessView getters. Clicks
 * on the shop-entry link and the shop logo go through onClick to the FreeFoodTasteSuccessPresenter
 * made by newPresenter. The collect button and the share buttons get their own listener objects,
 * each built with this view. isDetached reports whether the view has left its window, and
 * getLoaderManager works only when the context is a FragmentActivity.
 */
package com.fenvolin.qualator.buyer.view.operation;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.interactor.operation.FreeFoodTasteSuccessInteractor;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTasteSuccessPresenter;
import com.fenvolin.qualator.buyer.view.ShopEntryClickListener;
import com.fenvolin.qualator.buyer.view.lifeservice.AbstractBaseLinearLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 免费试吃报名成功界面header
 */
public class FreeFoodTasteSuccessHeader extends AbstractBaseLinearLayout implements FreeFoodTasteSuccessView, View.OnClickListener {

    private TextView awardDeadlineView, wxFriendView, wxFriendCircleView, qzoneView,
            sineWeiboView, qqFriendView, shopNameView, enterShopView;
    private WdImageView shopLogoView;
    private Button collectButton;
    /**
     * Starts false and turns true in onDetachedFromWindow; nothing in this class sets it back to
     * false, so a view that is attached again still reports detached.
     */
    private boolean detached = false;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Delegates to createPresenter, which a subclass can override to supply a different presenter.
     */
    @Override
    protected BasePresenter newPresenter() {
        return createPresenter();
    }

    public FreeFoodTasteSuccessHeader(Context context) {
        super(context);
    }

    public FreeFoodTasteSuccessHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructors here only call super, so this setup runs only if the base class invokes
     * initView.
     */
    @Override
    protected void initView(Context context) {
        setOrientation(VERTICAL);

        // The layout must be inflated first, or every findViewById below returns null.
        inflate(context, R.layout.wdb_free_food_taste_signup_success_header, this);
        awardDeadlineView = (TextView) findViewById(R.id.wdb_award_deadline);
        wxFriendView = (TextView) findViewById(R.id.wdb_wx_friend);
        wxFriendCircleView = (TextView) findViewById(R.id.wdb_wx_friend_circle);
        qzoneView = (TextView) findViewById(R.id.wdb_qzone);
        sineWeiboView = (TextView) findViewById(R.id.wdb_sine_weibo);
        qqFriendView = (TextView) findViewById(R.id.wdb_qq_friend);
        shopLogoView = findViewById(R.id.wdb_shop_logo_icon);
        shopNameView = (TextView) findViewById(R.id.wdb_shop_name);
        collectButton = findViewById(R.id.wdb_collect_shop_checkbox);
        enterShopView = (TextView) findViewById(R.id.wdb_enter_shop);

        // The shop-entry link and the logo share this view as their listener, and onClick routes
        // both to onEnterShopClick.
        enterShopView.setOnClickListener(this);
        shopLogoView.setOnClickListener(this);

        // The collect button and each share button get a new listener object holding this view,
        // not this view's onClick.
        collectButton.setOnClickListener(new CollectShopClickListener(this));
        wxFriendView.setOnClickListener(new ShopEntryClickListener(this));
        wxFriendCircleView.setOnClickListener(new ShopEntryClickListener(this));
        qzoneView.setOnClickListener(new ShopEntryClickListener(this));
        qqFriendView.setOnClickListener(new ShopEntryClickListener(this));
        sineWeiboView.setOnClickListener(new ShopEntryClickListener(this));
    }

    protected FreeFoodTasteSuccessPresenter createPresenter() {
        return new FreeFoodTasteSuccessPresenter(new FreeFoodTasteSuccessInteractor());
    }

    @Override
    public TextView getAwardDeadlineView() {
        return awardDeadlineView;
    }

    @Override
    public TextView getShopNameView() {
        return shopNameView;
    }

    @Override
    public Button getCollectButton() {
        return collectButton;
    }

    @Override
    public WdImageView getShopLogoView() {
        return shopLogoView;
    }

    @Override
    public boolean isDetached() {
        return detached;
    }

    /**
     * Returns null for any context that is not a FragmentActivity, such as the application
     * context, so callers must check for null.
     */
    @Override
    public LoaderManager getLoaderManager() {
        Context context = getContext();
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity)context).getSupportLoaderManager();
        }
        return null;
    }

    @Override
    public void setWxFriendEnabled(boolean enabled) {
        wxFriendView.setEnabled(enabled);
    }

    @Override
    public void setWxFriendCircleEnabled(boolean enabled) {
        wxFriendCircleView.setEnabled(enabled);
    }

    @Override
    public void setQzoneEnabled(boolean enabled) {
        qzoneView.setEnabled(enabled);
    }

    @Override
    public void setSineWeiboEnabled(boolean enabled) {
        sineWeiboView.setEnabled(enabled);
    }

    @Override
    public void setQqFriendEnabled(boolean enabled) {
        qqFriendView.setEnabled(enabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls super first, then records the detach so that isDetached returns true from here on.
        detached = true;
    }

    @Override
    public void onClick(View v) {
        // The presenter field from the base class is cast to the type createPresenter returns; a
        // subclass that returns another type would fail here.
        switch (v.getId()) {
            case R.id.wdb_enter_shop:
            // Both the enter-shop link and the shop logo lead to the same presenter call.
            case R.id.wdb_shop_logo_icon:
                ((FreeFoodTasteSuccessPresenter) presenter).onEnterShopClick(getContext());
                break;
            case R.id.wdb_wx_friend:
                ((FreeFoodTasteSuccessPresenter) presenter).onWxFriendClick(getContext());
                break;
            case R.id.wdb_wx_friend_circle:
                ((FreeFoodTasteSuccessPresenter) presenter).onWxFriendCircleClick(getContext());
                break;
            case R.id.wdb_qq_friend:
                ((FreeFoodTasteSuccessPresenter) presenter).onQqFriendClick(getContext());
                break;
            case R.id.wdb_qzone:
                ((FreeFoodTasteSuccessPresenter) presenter).onQzoneClick(getContext());
                break;
            case R.id.wdb_sine_weibo:
                ((FreeFoodTasteSuccessPresenter) presenter).onSineWeiboClick(getContext());
                break;
            // Unknown ids are ignored.
            default:
                break;
        }
    }
}
