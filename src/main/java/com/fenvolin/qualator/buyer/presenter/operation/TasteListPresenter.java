package com.fenvolin.qualator.buyer.presenter.operation;

import com.fenvolin.qualator.buyer.adapter.operation.TasteAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteBean;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteHeaderView;

/**
 * Shows a page of the free tasting: the first fills the header from the tasting's theme, each
 * adds its dishes to the list.
 */
public class TasteListPresenter extends BasePresenter<FreeFoodTasteView> {

    private TasteAdapter adapter;

    public void setAdapter(TasteAdapter adapter) {
        this.adapter = adapter;
    }

    public void showPage(FreeFoodTasteBean data, boolean first) {
        FreeFoodTasteView view = getView();
        if (view == null || data == null) {
            return;
        }
        FreeFoodTasteHeaderView header = view.getHeaderView();
        if (first && header != null) {
            ImageFetcher.loadImage(header.getImage(), data.pic);
            header.getTitle().setText(data.name);
            header.getDescription().setText(data.description);
        }
        if (adapter != null) {
            adapter.addItems(data.items);
        }
    }
}
