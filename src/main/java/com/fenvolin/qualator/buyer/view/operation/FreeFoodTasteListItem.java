/*
 * Builds one free tasting list row and exposes its child views through the FreeFoodTasteItemView
 * getters so other code can fill them. initView inflates the layout and looks up each child. It
 * then attaches SignUpClickListener to the sign up button and LogoClickListener to the image, each
 * given this row. newPresenter supplies a FreeFoodTastePresenter backed by a new
 * FreeFoodTasteModel, and openDetail starts the goods detail screen from an intent the caller
 * supplies.
 */
package com.fenvolin.qualator.buyer.view.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteModel;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTastePresenter;
import com.fenvolin.qualator.buyer.view.lifeservice.AbstractBaseLinearLayout;

public class FreeFoodTasteListItem extends AbstractBaseLinearLayout implements FreeFoodTasteItemView {

    private SimpleDraweeView image;
    private TextView titleText;
    private TextView priceText;
    private TextView countText;
    private TextView statusText;
    private TextView tagText;
    private FreeFoodTasteSignUp signUpButton;
    private View divider;
    private ViewGroup infoContainer;
    private ViewGroup actionContainer;

    @Override
    protected BasePresenter newPresenter() {
        return createPresenter();
    }


    public FreeFoodTasteListItem(Context context) {
        super(context);
    }

    public FreeFoodTasteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        View.inflate(context, 2130903197, this);
        image = findViewById(R.id.image);
        titleText = findViewById(2131296803);
        priceText = findViewById(R.id.price);
        countText = findViewById(R.id.count);
        statusText = findViewById(R.id.status);
        tagText = findViewById(R.id.level);
        signUpButton = findViewById(R.id.sign_up);
        actionContainer = findViewById(R.id.action);
        infoContainer = findViewById(R.id.info_container);
        divider = findViewById(R.id.divider);

        // Listeners are attached only after every lookup, because signUpButton and image are null
        // before their findViewById.
        signUpButton.setOnClickListener(new SignUpClickListener(this));
        image.setOnClickListener(new LogoClickListener(this));
    }



    /**
     * 华丽分割线_______________________________________________
     * 对外接口
     */

    protected FreeFoodTastePresenter createPresenter() {
        // Each call pairs a new presenter with its own new model.
        return new FreeFoodTastePresenter(new FreeFoodTasteModel());
    }


    @Override
    public SimpleDraweeView getImage() {
        return image;
    }

    @Override
    public TextView getTitle() {
        return titleText;
    }

    @Override
    public TextView getPrice() {
        return priceText;
    }

    @Override
    public TextView getCount() {
        return countText;
    }

    @Override
    public TextView getStatus() {
        return statusText;
    }

    @Override
    public TextView getTagText() {
        return tagText;
    }

    @Override
    public FreeFoodTasteSignUp getSignUpButton() {
        return signUpButton;
    }

    @Override
    public View getDivider() {
        return divider;
    }

    @Override
    public ViewGroup getInfoContainer() {
        return infoContainer;
    }

    @Override
    public ViewGroup getActionContainer() {
        return actionContainer;
    }

    /**
     * The caller's intent is modified in place, keeping its extras, before it is started.
     */
    @Override
    public void openDetail(Intent intent) {
        Context context = getContext();
        // setClass replaces any component already on the intent, so the target is always
        // the goods page, GoodsDetailActivity.
        intent.setClass(getContext(), GoodsDetailActivity.class);
        // CLEAR_TOP combined with SINGLE_TOP means that if a GoodsDetailActivity is already in the
        // task, the activities above it are finished. That instance then receives the intent
        // through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context. Without it, startActivity throws.
        if (!(context instanceof FragmentActivity) && !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
