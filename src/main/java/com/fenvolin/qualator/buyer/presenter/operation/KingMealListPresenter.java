package com.fenvolin.qualator.buyer.presenter.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.interactor.operation.KingMealListInteractor;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteRecommendBean;
import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteRecommendItem;
import com.fenvolin.qualator.buyer.view.operation.KingMealItemView;
import com.fenvolin.qualator.buyer.view.operation.ListItemView;

/**
 * Fills a king meal's row from its meal and hands the row's sign-up to the list page.
 */
public class KingMealListPresenter extends BasePresenter<ListItemView> {

    private final KingMealListInteractor interactor;
    private KingMealItemView itemListener;

    public KingMealListPresenter(KingMealListInteractor interactor) {
        this.interactor = interactor;
    }

    public void setData(KingMealItem item, KingMealItemView itemListener, boolean last) {
        this.itemListener = itemListener;
        interactor.setItem(item);
        ListItemView view = getView();
        if (view == null || item == null) {
            return;
        }
        Context context = view.getNameView().getContext();
        ImageFetcher.loadImage(view.getPicView(), item.pic);
        view.getNameView().setText(item.name);
        view.getDescriptionView().setText(item.description);
        view.getLeftDayView().setText(context.getString(R.string.wdb_king_meal_left_day, item.leftDay));
        view.getCurrentPriceView().setText(context.getString(R.string.wdb_rmb) + interactor.formatPrice(item.price));
        view.getOriginalPriceView().setText(context.getString(R.string.wdb_rmb) + interactor.formatPrice(item.originalPrice));
        view.getOriginalPriceView().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        view.getSignUpView().setSignUpCount(item.enrollCount);
        view.getSignUpView().setEnabled(interactor.canSignUp());
        view.getCommodityArea().removeAllViews();
        boolean hasRecommends = item.recommends != null && !item.recommends.isEmpty();
        if (hasRecommends) {
            for (FreeFoodTasteRecommendBean recommend : item.recommends) {
                FreeFoodTasteRecommendItem recommendItem = new FreeFoodTasteRecommendItem(context);
                recommendItem.setData(recommend);
                view.getCommodityArea().addView(recommendItem);
            }
        }
        view.getTitleArea().setVisibility(hasRecommends ? View.VISIBLE : View.GONE);
        view.getCommodityArea().setVisibility(hasRecommends ? View.VISIBLE : View.GONE);
        view.getDividerView().setVisibility(last ? View.GONE : View.VISIBLE);
    }

    public void onSignUpClick() {
        if (itemListener != null && interactor.canSignUp()) {
            itemListener.onSignUpClick(interactor.getItem());
        }
    }

    public void onItemClick() {
        Intent intent = interactor.getDetailIntent();
        if (intent != null && getView() != null) {
            getView().prepareIntent(intent);
        }
    }
}
