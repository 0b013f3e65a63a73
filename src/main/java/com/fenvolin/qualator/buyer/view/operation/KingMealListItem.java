/*
 * One row of the meal list. It inflates a picture, name, description, days left, current and
 * original prices, a sign-up control and an area for recommended goods, then exposes them through
 * ListItemView getters. Its presenter is a KingMealListPresenter made by newPresenter. Taps on the
 * sign-up control and on the picture go to listener objects built with this view. prepareIntent
 * launches the goods detail screen with an intent the caller has filled.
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

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.fenvolin.qualator.buyer.interactor.operation.KingMealListInteractor;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.operation.KingMealListPresenter;
import com.fenvolin.qualator.buyer.view.lifeservice.AbstractBaseLinearLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 免费试吃的列表item
 */
public class KingMealListItem extends AbstractBaseLinearLayout implements ListItemView {

    private WdImageView picView;
    private TextView nameView, descriptionView, leftDayView, currentPriceView, originalPriceView;
    private FreeFoodTasteSignUp signUpView;
    private View dividerView;
    /**
     * titleArea and commodityArea hold the title and the entries of the recommended-goods area.
     */
    private ViewGroup titleArea, commodityArea;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Delegates to createPresenter, which a subclass can override.
     */
    @Override
    protected BasePresenter newPresenter() {
        return createPresenter();
    }

    public KingMealListItem(Context context) {
        super(context);
    }

    public KingMealListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructors only call super, so this setup depends on the base class calling initView.
     */
    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.wdb_free_food_taste_list_item, this);
        picView = findViewById(R.id.wdb_operation_pic);
        nameView = (TextView) findViewById(R.id.wdb_food_name);
        descriptionView = (TextView) findViewById(R.id.wdb_food_description);
        leftDayView = (TextView) findViewById(R.id.wdb_left_day);
        currentPriceView = (TextView) findViewById(R.id.wdb_current_price);
        originalPriceView = (TextView) findViewById(R.id.wdb_original_price);
        // signUpView is a FreeFoodTasteSignUp, whose setEnabled switches its label and its count
        // colour.
        signUpView = findViewById(R.id.wdb_sign_up);
        commodityArea = (ViewGroup) findViewById(R.id.wdb_recommend_commodity_area);
        titleArea = (ViewGroup) findViewById(R.id.wdb_recommend_commodity_title);
        dividerView = findViewById(R.id.wdb_divider);

        // Only the sign-up control and the picture are clickable; the rest of the row has no
        // listener here.
        signUpView.setOnClickListener(new SignUpClickListener(this));
        picView.setOnClickListener(new MealItemClickListener(this));
    }

    protected KingMealListPresenter createPresenter() {
        return new KingMealListPresenter(new KingMealListInteractor());
    }

    @Override
    public WdImageView getPicView() {
        return picView;
    }

    @Override
    public TextView getNameView() {
        return nameView;
    }

    @Override
    public TextView getDescriptionView() {
        return descriptionView;
    }

    @Override
    public TextView getLeftDayView() {
        return leftDayView;
    }

    @Override
    public TextView getCurrentPriceView() {
        return currentPriceView;
    }

    @Override
    public TextView getOriginalPriceView() {
        return originalPriceView;
    }

    @Override
    public FreeFoodTasteSignUp getSignUpView() {
        return signUpView;
    }

    @Override
    public View getDividerView() {
        return dividerView;
    }

    @Override
    public ViewGroup getTitleArea() {
        return titleArea;
    }

    @Override
    public ViewGroup getCommodityArea() {
        return commodityArea;
    }

    @Override
    public void prepareIntent(Intent intent) {
        Context context = getContext();
        // Sets the target to GoodsDetailActivity, which replaces any component the caller had set;
        // the caller's extras are kept.
        intent.setClass(getContext(), GoodsDetailActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, a GoodsDetailActivity already in the task has the
        // activities above it removed and receives this intent, instead of a new instance being
        // stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is added only for contexts that are not activities, such as the application
        // context, where starting an activity needs it.
        if (!(context instanceof FragmentActivity) && !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Starts the activity here, so a single call both prepares and launches it.
        context.startActivity(intent);
    }
}
