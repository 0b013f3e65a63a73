/*
 * Opens a shop detail page. It gathers the shop id and tracking values from intent extras and
 * route parameters. Unless the intent carries the downgrade extra or the presenter asks for the
 * native page, it forwards everything to the wx shop_detail URL and finishes. Otherwise it stays
 * as a full-screen host with no title bar. There the ShopDetailPresenter loads the shop and calls
 * back through the ShopDetailView methods to show loading, empty or error states, or to load a
 * template. The template is a fragment tagged FRAGMENT_TAG; it gets the first chance at key
 * events, and its TemplateItem presenters are registered with the activity's presenter.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.AbstractBaseViewActivity;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.TemplateItem;
import com.fenvolin.qualator.buyer.presenter.shop.ShopDetailPresenter;
import com.fenvolin.qualator.buyer.fragment.AbstractBaseViewFragment;
import com.fenvolin.qualator.buyer.fragment.normalshop.NormalWeiShopDetailTemplate;
import com.fenvolin.qualator.buyer.model.WeiShopDetailTypeConverter;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.widget.menu.MenuItem2;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vap.android.Status;

import java.util.List;
import java.util.Set;

public class WeiShopDetailTemplateContainerActivity extends AbstractBaseViewActivity implements ShopDetailPresenter.ShopDetailView {
    /**
     * Tag used to find, replace and remove the single template fragment; every fragment lookup in
     * this class goes through it.
     */
    public static final String FRAGMENT_TAG = "template";
    private String shopId;

    /**
     * Created in showMenuPopup, not in onCreate; onCreate, refreshTemplate and showTemplate all
     * call it.
     */
    private ShopDetailPresenter presenter;
    private String categoryId;
    private String adsk;
    private String cpc;
    private String spoor;
    private String sk;
    /**
     * Kept so that loadTemplate can later copy location extras from the launching intent.
     */
    private Intent intent=null;
    private String actionId;
    private String showStory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Intent extras are read first; the route parameters below may override them or fill them
        // in.
        shopId = intent.getStringExtra("shop_id");
        categoryId = intent.getStringExtra("category_id");
        adsk=intent.getStringExtra("adsk");
        cpc=intent.getStringExtra("cpc");
        spoor=intent.getStringExtra("spoor");
        sk=intent.getStringExtra("sk");
        actionId=intent.getStringExtra("actionId");
        if(mParams != null) {
            // shopId and categoryId are overwritten from mParams unconditionally, even with null,
            // and the later checks fall back in the order shop_id, id, userid. For example, extra
            // shop_id=5 with params {id=7} gives null from shopId, nothing from shop_id, then 7
            // from id.
            shopId = mParams.get("shopId");
            categoryId = mParams.get("subid");
            showStory = mParams.get("showStory");
            if (! TextUtils.isEmpty(mParams.get("shop_id"))) {
                shopId = mParams.get("shop_id");
            }
            if (! TextUtils.isEmpty(mParams.get("category_id"))) {
                categoryId = mParams.get("category_id");
            }
            if(TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("id");
            }
            if(TextUtils.isEmpty(shopId)){
                shopId=mParams.get("userid");
            }
            // Each tracking value keeps a non-empty intent extra and takes the route parameter
            // only when the extra is empty.
            if(TextUtils.isEmpty(adsk)){
            	adsk=mParams.get("adsk");
            }
            if(TextUtils.isEmpty(cpc)){
            	cpc=mParams.get("cpc");
            }
            if(TextUtils.isEmpty(spoor)){
            	spoor=mParams.get("spoor");
            }
            if(TextUtils.isEmpty(sk)){
            	sk=mParams.get("sk");
            }
            if(TextUtils.isEmpty(actionId)){
                actionId = mParams.get("actionId");
            }
        }

        // Unless downgraded, hand the shop over to the wx shop detail page
        if(!intent.hasExtra("weex_shop_down_grade")) {
            // presenter must already be set by showMenuPopup at this point; an empty shopId always
            // keeps the native page.
            if (!TextUtils.isEmpty(shopId) && ! presenter.shouldUseNativePage()) {
                // The query starts with shopId and adds each other value only when it is
                // non-empty. For example, shopId=5, sk=a and cpc=c give shopId=5&sk=a&cpc=c, with
                // the values appended as they are.
                StringBuilder uri = new StringBuilder();
                uri.append("shopId=" + shopId);
                if (!TextUtils.isEmpty(adsk)) {
                    uri.append("&adsk="+ adsk);
                }
                if (!TextUtils.isEmpty(spoor)) {
                    uri.append("&spoor=" + spoor);
                }
                if (!TextUtils.isEmpty(sk)) {
                    uri.append("&sk=" + sk);
                }
                if (!TextUtils.isEmpty(actionId)) {
                    uri.append("&actionId=" + actionId);
                }
                if (!TextUtils.isEmpty(cpc)) {
                    uri.append("&cpc=" + cpc);
                }
                if (!TextUtils.isEmpty(categoryId)) {
                    uri.append("&categoryId=" + categoryId);
                }
                if (!TextUtils.isEmpty(showStory)) {
                    uri.append("&showStory=" + showStory);
                }
                // All original extras travel with the navigation, and finish closes this container
                // once the wx page has been requested.
                Nav.from(this).withExtras(intent.getExtras()).toUri(buildUrl(uri));
                finish();
            }
        }
    }

    private String buildUrl(StringBuilder uri) {
        String url;
        if(mParams == null) {
            url = "http://wx/shop_detail?" + uri.toString();
        }else {
            try {
                Uri updateUri = Uri.parse("http://wx/shop_detail?" + uri.toString());
                Set<String> names = mParams.keySet();
                for(String name : names) {
                    // getQueryParameter gives null for an absent name, so an existing but empty
                    // value also lets the route value be appended.
                    if(TextUtils.isEmpty(updateUri.getQueryParameter(name))) {
                        uri.append("&").append(name).append("=").append(mParams.get(name));
                    }
                }
            }catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
            url = "http://wx/shop_detail?" + uri.toString();
        }
        return  url;
    }

    /**
     * The template fragment sees the key first; the default handling runs only when the fragment
     * does not consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        AbstractBaseViewFragment fragment = (AbstractBaseViewFragment)fm.findFragmentByTag(FRAGMENT_TAG);
        if(fragment != null && fragment.onKey(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * No content view or menu items are built here; visible content comes from the template
     * fragment added in showTemplate.
     */
    @Override
    protected View createContentView(ViewGroup root) {
        return null;
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        return null;
    }

    @Override
    protected void onMenuItemSelected(int itemId) {

    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    /**
     * Builds the presenter from the intent and mParams, wires this activity as its view and adds
     * it to the supplied list.
     */
    @Override
    protected void showMenuPopup(List<BasePresenter> presenters) {
        presenter = new ShopDetailPresenter(getIntent(), mParams);
        presenter.setViewListener(this);
        presenters.add(presenter);
    }

    @Override
    public void onRefresh() {
        refreshTemplate();
    }

    /**
     * Removes the current template before asking the presenter to reload, so a template delivered
     * through loadWeiShopTemplate is added fresh; the loading state shows while the request runs.
     */
    private void refreshTemplate(){
        removeTemplateFragment();
        presenter.loadShopDetail(shopId);
        showLoadingState();
        presenter.bindActivity(getActivity());
    }

    private void removeTemplateFragment(){
        FragmentManager fm = getSupportFragmentManager();
        AbstractBaseViewFragment templateFragment = (AbstractBaseViewFragment)fm.findFragmentByTag(FRAGMENT_TAG);
        if(templateFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after state is saved, and
            // executePendingTransactions applies it at once so a later lookup by tag no longer
            // finds it.
            fm.beginTransaction().remove(templateFragment).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    public void showLoadingProxy() {
        showLoadingState();
    }

    @Override
    public void showNoDataProxy() {
        showEmptyState();
    }

    @Override
    public void showErrorClickableProxy(Status status) {
        showError(status);
    }

    @Override
    public void showErrorUnClickableProxy() {
        showErrorState();
    }

    /**
     * Shows the title bar but hides the menu area so the error page keeps a title. For status code
     * 10001 the normal error is replaced by a no-data view with its own drawable, the status
     * description as message and no button text, plus a fixed title.
     */
    @Override
    protected void showError(Status status) {
        getTitleBar().setVisibility(View.VISIBLE);
        getMenuArea().setVisibility(View.INVISIBLE);
        super.showError(status);
        if(status.getCode() == 10001) {
            LoadingInfoView infoView = getLoadingView();
            Bundle data = new Bundle();
            data.putString("fromPlace", "WeiShopDetailTemplateContainerActivity");
            data.putInt("drawableId", R.drawable.shop_noshow);
            data.putString("message", status.getDescription());
            data.putString("buttontext", null);
            infoView.showNoData(this, data);
            setTitleText("店铺已违规");
        }
    }

    @Override
    public void finishLoadingProxy() {
        showContent();
    }

    @Override
    public void loadWeiShopTemplate(WeiShopDetailTypeConverter.TEMPLATE_TYPE templateType) {
        loadTemplate(templateType);
    }

    /**
     * Packs the ids and tracking values into the template's arguments. Latitude and longitude are
     * copied only when they are present as intent extras, so a template finds those keys absent
     * rather than set to 0.
     */
    private void loadTemplate(WeiShopDetailTypeConverter.TEMPLATE_TYPE templateType) {
        Bundle data = new Bundle();
        data.putString("shop_id", shopId);
        data.putString("category_id", categoryId);
        data.putString("adsk", adsk);
        data.putString("cpc", cpc);
        data.putString("spoor", spoor);
        data.putString("actionId", actionId);
        data.putString("sk", sk);
        data.putString("template_type", WeiShopDetailTypeConverter.convert(templateType));//Important,must send this to the template!
        if(intent !=null){
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                if (bundle.containsKey("latitude")) {
                    data.putDouble("latitude", bundle.getDouble("latitude"));
                }
                if (bundle.containsKey("longitude")) {
                    data.putDouble("longitude", bundle.getDouble("longitude"));
                }
            }
        }
        showTemplate(data,templateType);
    }

    private void showTemplate(Bundle data, WeiShopDetailTypeConverter.TEMPLATE_TYPE templateType){
        // Does nothing once the activity is finishing, so no fragment is committed to a closing
        // activity.
        if(this.isFinishing()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        AbstractBaseViewFragment oldFragment = (AbstractBaseViewFragment)fm.findFragmentByTag(FRAGMENT_TAG);

        AbstractBaseViewFragment fragment = null;
        // Only NORMAL maps to a fragment; any other type leaves fragment null and shows the empty
        // state.
        switch (templateType){
            case NORMAL:
                fragment = new NormalWeiShopDetailTemplate();
                break;
        }

        if(fragment != null) {
            fragment.setArguments(data);
            // initTitleBar runs before the fragment is attached; its TemplateItem presenters are
            // handed to the activity presenter, and other presenters are ignored.
            List<BasePresenter> presenters = fragment.initTitleBar();
            if (presenters != null) {
                for (BasePresenter p : presenters) {
                    if(p instanceof TemplateItem) {
                        presenter.addTemplateItem((TemplateItem) p);
                    }
                }
            }

            // Replaces an existing template or else adds one, using the same container and tag, so
            // lookups by FRAGMENT_TAG find the new fragment.
            if(oldFragment != null) {
                fm.beginTransaction().replace(R.id.wdb_title_bar_container, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }else {
                fm.beginTransaction().add(R.id.wdb_title_bar_container, fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }

            // Runs the commit now so the fragment is attached before this method returns.
            fm.executePendingTransactions();
        }else {
            showEmptyState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false state flag under couponstate triggers a full template reload and then resets the
        // flag to true. A missing flag reads as true, so nothing reloads; commit writes
        // synchronously.
        SharedPreferences preferences = getSharedPreferences("couponstate", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        boolean state = preferences.getBoolean("state", true);
        if(!state){
            refreshTemplate();
            editor.putBoolean("state" , true);
            editor.commit();
        }
    }

    /**
     * Passed to the presenter through bindActivity in refreshTemplate.
     */
    @Override
    public BaseMVPActivity getActivity() {
        return this;
    }
}
