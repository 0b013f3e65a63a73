/*
 * Shows the coffee brand list that a CoffeeBrandPresenter loads from the launching intent, and
 * sends item taps to a BrandClickListener. createContentView inflates the layout and binds the
 * list through ButterKnife. onCreate then shows loading and starts the load, and the presenter
 * reports back through showTitle and the load callbacks.
 */
package com.fenvolin.qualator.buyer.activity.lifeservice.coffee;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.qualator.buyer.activity.AbstractBaseViewActivity;
import com.fenvolin.qualator.buyer.presenter.lifeservice.coffee.CoffeeBrandPresenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.coffee.CoffeeBrandView;

import java.util.List;

public class CoffeeBrandListActivity extends AbstractBaseViewActivity implements CoffeeBrandView {

    CoffeeBrandPresenter presenter;

    @InjectView(2131296317)
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attachView(this);
        this.showLoading();
        // The whole intent is handed over, so the presenter reads whatever extras it needs itself.
        presenter.loadBrands(getIntent());
    }

    @Override
    protected android.view.View createContentView(ViewGroup parent) {
        android.view.View view = android.view.View.inflate(this, 2130903042, null);
        // The click listener below needs listView, which only this injection sets.
        ButterKnife.inject(this, view);
        listView.setOnItemClickListener(new BrandClickListener(this));
        return view;
    }

    @Override
    public void showTitle(String value) {
        setTitleText(value);
    }

    @Override
    protected void addPresenters(List presenters) {
        presenter = new CoffeeBrandPresenter();
        presenter.attachView(this);
        presenters.add(presenter);
    }

    @Override
    protected boolean isTitleFloating() {
        return false;
    }

    @Override
    protected List getTitleActions() {
        return null;
    }

    @Override
    protected void onTitleActionClick(int id) {

    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public void onLoadSuccess() {
        this.showContent();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailure() {
        this.showFailure();
        // Failure hides the list, while onLoadEmpty below leaves its visibility unchanged.
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadEmpty() {
        this.showEmpty();
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onTitleCreated() {

    }

    @Override
    public void onReload() {
        // A retry repeats the first request with the same intent.
        this.showLoading();
        presenter.loadBrands(getIntent());
    }
}
