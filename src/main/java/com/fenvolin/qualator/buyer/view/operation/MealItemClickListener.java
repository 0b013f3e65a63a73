package com.fenvolin.qualator.buyer.view.operation;

import android.view.View;

import com.fenvolin.qualator.buyer.presenter.operation.KingMealListPresenter;

/**
 * A king meal's picture: opens the meal's goods page.
 */
final class MealItemClickListener implements View.OnClickListener {

    private final KingMealListItem item;

    MealItemClickListener(KingMealListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((KingMealListPresenter) item.getPresenter()).onItemClick();
    }
}
