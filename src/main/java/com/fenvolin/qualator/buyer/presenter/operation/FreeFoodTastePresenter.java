package com.fenvolin.qualator.buyer.presenter.operation;

import android.content.Intent;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteModel;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteItemView;
import com.fenvolin.qualator.buyer.view.operation.TasteItemListener;

/**
 * Fills a free tasting's row from its dish and hands the row's sign-up to the tasting page.
 */
public class FreeFoodTastePresenter extends BasePresenter<FreeFoodTasteItemView> {

    private final FreeFoodTasteModel model;
    private TasteItemListener itemListener;

    public FreeFoodTastePresenter(FreeFoodTasteModel model) {
        this.model = model;
    }

    public void setData(FreeFoodTasteItemBean item, TasteItemListener itemListener, boolean last) {
        this.itemListener = itemListener;
        model.setItem(item);
        FreeFoodTasteItemView view = getView();
        if (view == null || item == null) {
            return;
        }
        ImageFetcher.loadImage(view.getImage(), item.pic);
        view.getTitle().setText(item.name);
        view.getPrice().setText(view.getPrice().getContext().getString(R.string.wdb_rmb) + model.getPriceText());
        view.getCount().setText(view.getCount().getContext().getString(R.string.wdb_free_food_taste_sign_up_count, item.signUpCount));
        view.getStatus().setText(item.status);
        view.getTagText().setText(item.level);
        view.getTagText().setVisibility(item.level == null ? View.GONE : View.VISIBLE);
        view.getSignUpButton().setSignUpCount(item.signUpCount);
        view.getSignUpButton().setEnabled(model.canSignUp());
        view.getDivider().setVisibility(last ? View.GONE : View.VISIBLE);
    }

    public void onSignUpClick() {
        if (itemListener != null && model.canSignUp()) {
            itemListener.onItemClick(model.getItem());
        }
    }

    public void onImageClick() {
        Intent intent = model.getDetailIntent();
        if (intent != null && getView() != null) {
            getView().openDetail(intent);
        }
    }
}
