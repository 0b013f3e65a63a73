/*
 * Hosts a shop detail page whose body fragment is chosen at runtime from the template type the
 * presenter reports. addPresenters creates a TemplatePresenter from the launching intent and
 * registers this activity as its TemplateListener. The presenter's callbacks map to base-class
 * show methods, and onTemplateTypeReady builds an argument bundle and attaches the matching
 * fragment into content_layout under the tag "template". onKeyDown, removeTemplate and
 * attachTemplate all find the current fragment by that tag. The shopId, categoryId and intent
 * fields are shared state: onNewIntent updates them, and reloadTemplate pushes them into the
 * presenter before loading again.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.presenter.Presenter;
import com.fenvolin.qualator.buyer.presenter.TemplatePlugin;
import com.fenvolin.qualator.buyer.presenter.template.TemplateListener;
import com.fenvolin.qualator.buyer.presenter.template.TemplatePresenter;
import com.fenvolin.qualator.buyer.fragment.AbstractBaseViewFragment;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.coffee.CoffeeShopDetailTemplate;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.conveniencestore.ConvenienceStoreDetailTemplate;
import com.fenvolin.qualator.buyer.fragment.normalshop.NormalWeiShopDetailTemplate;
import com.fenvolin.qualator.buyer.model.ShopTemplateType;
import com.fenvolin.qualator.buyer.model.TemplateType;

import java.util.Iterator;
import java.util.List;

public class WeiShopDetailTemplateContainerActivity extends AbstractBaseViewActivity
        implements TemplateListener {
    private String shopId;
    private String categoryId;
    /**
     * The latest intent: replaced in onNewIntent, passed to the presenter on reload, and the
     * source of latitude and longitude in showTemplate.
     */
    private Intent intent = null;
    /**
     * Assigned only in addPresenters; reloadTemplate and attachTemplate both use it.
     */
    private TemplatePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        shopId = getIntent().getStringExtra("shop_id");
        categoryId = getIntent().getStringExtra("category_id");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The attached template fragment gets the key first, and a consumed key returns true.
        // Otherwise the default activity handling runs.
        AbstractBaseViewFragment fragment = (AbstractBaseViewFragment) getSupportFragmentManager().findFragmentByTag("template");
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The header, bottom bar, page and empty callbacks, and extra items are switched off or left
     * empty; the page body comes only from the template fragment.
     */
    @Override
    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    protected View createHeaderView(ViewGroup view) {
        return null;
    }

    @Override
    protected void onPageSelected(int position) {
    }

    @Override
    protected void onEmptyState() {
    }

    @Override
    protected boolean isBottomBarVisible() {
        return false;
    }

    @Override
    protected void addPresenters(List presenterList) {
        // reqId and enterFrom come from the base class and are passed into the presenter along
        // with the launching intent.
        presenter = new TemplatePresenter(getIntent(), reqId, enterFrom);
        presenter.setTemplateListener(this);
        presenterList.add(presenter);
    }

    @Override
    protected List getExtraItems() {
        return null;
    }

    @Override
    public void onReload() {
        reloadTemplate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null intent closes the activity instead of updating it.
        if (intent != null) {
            this.intent = intent ;
            String newShopId = intent.getStringExtra("shop_id");
            String newCategoryId = intent.getStringExtra("category_id");

            // Reloads whenever the shop id changed. With the same shop id nothing reloads,
            // though the intent field is still replaced.
            if (!TextUtils.equals(newShopId, shopId)) {
                // An empty new shop id shows the unavailable state and leaves shopId and
                // categoryId unchanged.
                if (!TextUtils.isEmpty(newShopId)) {
                    shopId = newShopId;
                    categoryId = newCategoryId;
                    reloadTemplate();
                } else {
                    showShopUnavailable();
                }
            }
        } else {
            finish ();
        }

        // The base class sees the new intent only after this activity has handled it.
        super.onNewIntent(intent);
    }

    /**
     * The current fragment is removed first. Then the presenter receives the shop, category and
     * intent before loadContent and loadTemplate run.
     */
    private void reloadTemplate() {
        removeTemplate();

        presenter.setShopId(shopId);
        presenter.setCategoryId(categoryId);
        presenter.setIntent(intent);
        loadContent();
        presenter.loadTemplate();
    }

    private void removeTemplate() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        AbstractBaseViewFragment fragment = (AbstractBaseViewFragment) fragmentManager.findFragmentByTag("template");
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            // Running the pending transaction now means a later lookup by tag no longer finds the
            // removed fragment, so attachTemplate takes its add path.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onRefreshRequested() {
        loadContent();
    }

    @Override
    public void onLoadFailed() {
        showLoadFailed();
    }

    @Override
    public void onNoNetwork() {
        showNoNetwork();
    }

    @Override
    public void onShopUnavailable() {
        showShopUnavailable();
    }

    @Override
    public void onMessage(boolean retry, String message) {
        showMessage(retry, message);
    }

    @Override
    public boolean isLoadingBlocked() {
        return false;
    }

    @Override
    public void onTemplateReady() {
        showTemplateReady();
    }

    @Override
    public void onTemplateTypeReady(ShopTemplateType type) {
        showTemplate(type);
    }
    /**
     * latitude and longitude are copied only when the current intent's extras contain them, so a
     * missing coordinate stays absent from the fragment arguments and is not passed on as 0.0.
     */
    private void showTemplate(ShopTemplateType type) {
        Bundle args = new Bundle();
        args.putString("shop_id", shopId);
        args.putString("category_id", categoryId);
        args.putString("enter_from", enterFrom);
        args.putString("reqID", reqId);
        args.putString("template_type", TemplateType.nameOf(type));

        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                if (data.containsKey("latitude")) {
                    args.putDouble("latitude", data.getDouble("latitude"));
                }
                if (data.containsKey("longitude")) {
                    args.putDouble("longitude",data.getDouble("longitude"));
                }
            }
        }

        attachTemplate(args, type);
    }

    private void attachTemplate(Bundle args, ShopTemplateType type) {
        // Nothing is attached once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        AbstractBaseViewFragment oldFragment = (AbstractBaseViewFragment) fragmentManager.findFragmentByTag("template");

        AbstractBaseViewFragment templateFragment = null;
        // Only NORMAL, CONVENIENCE_STORE and COFFEE map to fragments; any other type shows the
        // load-failed state and attaches nothing.
        switch(type) {
            case NORMAL:
                templateFragment = new NormalWeiShopDetailTemplate();
                break;
            case CONVENIENCE_STORE:
                templateFragment = new ConvenienceStoreDetailTemplate();
                break;
            case COFFEE:
                templateFragment = new CoffeeShopDetailTemplate();
                break;
            default:
                showLoadFailed();
                return;
        }

        if (templateFragment != null) {
            templateFragment.setArguments(args);

            // Each of the new fragment's presenters that implements TemplatePlugin is added to the
            // activity's presenter before the fragment is committed.
            List templatePresenters = templateFragment.getPresenters();
            if (templatePresenters != null) {
                Iterator it = templatePresenters.iterator();
                while (it.hasNext()) {
                    Presenter templatePresenter = (Presenter) it.next();
                    if (templatePresenter instanceof TemplatePlugin) {
                        TemplatePlugin templatePlugin = (TemplatePlugin) templatePresenter;
                        presenter.addPlugin(templatePlugin);
                    }
                }
            }
            // An existing "template" fragment is replaced, otherwise the new one is added. Either
            // way the transaction runs at once through executePendingTransactions.
            if (oldFragment != null) {
                fragmentManager.beginTransaction().replace(R.id.content_layout, templateFragment, "template").commit();
            } else {
                fragmentManager.beginTransaction().add(R.id.content_layout, templateFragment, "template").commit();
            }
            fragmentManager.executePendingTransactions();
        }
    }
}
