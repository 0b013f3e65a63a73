/*
 * Shows one mechanic passed in the launching intent, together with the products that mechanic
 * offers. onCreate reads the mechanic and tries to take its products from the shared CouponManager
 * cache. With a complete cache it fills the views at once; otherwise it requests the products and
 * fills the views from onRequestSuccess. Tapping a product row opens that product's detail, and
 * the adapter's selection callback goes straight to ordering. Views are bound through the
 * ButterKnife injector, so they can be used only after inject runs in onCreate.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MechanicProductAdapter;
import com.fenvolin.qualator.buyer.adapter.ProductSelectListener;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.massage.CouponManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;
import com.fenvolin.qualator.buyer.model.massage.Mechanic;
import com.fenvolin.qualator.buyer.request.massage.MechanicProductRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 按摩师详情页
 */
public class MassageMechanicActivity extends BaseActivity implements ProductSelectListener {

    @InjectView(R.id.progress)
    View progressView;
    @InjectView(R.id.scrollview)
    ScrollView scrollView;
    @InjectView(R.id.iv_massage_mechanic)
    SimpleDraweeView ivMechanic;

    @InjectView(R.id.text_massage_mechanic)
    TextView textMechanic;
    @InjectView(R.id.text_massage_mechanic_info)
    TextView textMechanicInfo;
    @InjectView(R.id.text_massage_mechanic_titles)
    TextView textMechanicTitles;
    @InjectView(R.id.text_massage_mechanic_intro)
    TextView textMechanicIntro;

    @InjectView(R.id.list_product)
    ListView listProduct;

    /**
     * Required. When the intent carries none, the activity finishes before any view is bound.
     */
    private Mechanic mechanic;
    /**
     * Set only when the cache holds every one of the mechanic's product ids, or from a loaded
     * list. Null means the products must be requested.
     */
    private ArrayList<MassageProduct> products;

    MechanicProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_mechanic);

        readIntentData();

        // The null check comes before ButterKnife.inject, so an activity that is finishing never
        // touches its views.
        if (mechanic == null) {
            finish();
        } else {
            ButterKnife.inject(this);
            if (products != null) {
                populateViews();
            } else {
                loadProducts();
            }
        }
    }

    @OnClick(R.id.base_left)
    void onBack() {
        finish();
    }

    /**
     * List rows come from CouponManager by the mechanic's product ids, not from the products
     * field. A loaded list must therefore be stored in the manager before this runs.
     */
    private void populateViews() {
        textMechanic.setText(mechanic.getName());
        textMechanicInfo.setText(formatMechanicInfo(mechanic));
        textMechanicIntro.setText(mechanic.getIntro());
        textMechanicTitles.setText(formatTitles(mechanic));

        ImageFetcher.load(ivMechanic, mechanic.getImageUrl());

        adapter = new MechanicProductAdapter();
        adapter.setListener(this);
        adapter.setItems(CouponManager.getInstance().getProducts(mechanic.getProductIds()));
        listProduct.setAdapter(adapter);
        // The adapter's getItem result is cast to MassageProduct for the detail launch.
        listProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MassageProductActivity.launch(MassageMechanicActivity.this, (MassageProduct) adapter.getItem(position));
            }
        });

        // Returns the scroll view to the top once the content and list are filled.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Joins age and description, e.g. age 28 and description "X" give "28岁 · X".
     */
    private String formatMechanicInfo(Mechanic mechanic) {
        return mechanic.getAge() + "岁 · " + mechanic.getDescription();
    }

    /**
     * Joins titles with single spaces and drops the trailing space: {"A", "B"} gives "A B". A null
     * or empty array gives an empty string.
     */
    private String formatTitles(Mechanic mechanic) {
        String titles[] = mechanic.getTitles();

        if (titles == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String title : titles) {
            sb.append(title);
            sb.append(" ");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * Latitude and longitude are added only when a location is known. The reply arrives in
     * onRequestSuccess under code 1001, while the spinner shows and the content is hidden.
     */
    private void loadProducts() {
        Map<String, String> params = new HashMap<>();
        LocationInfo locationInfo = LocationHelper.getLocation();
        if (locationInfo != null) {
            params.put("lat", String.valueOf(locationInfo.latitude));
            params.put("lng", String.valueOf(locationInfo.longitude));
        }

        Message message = handler.obtainMessage(1001);
        MechanicProductRequest headRequest = new MechanicProductRequest(this, params, message);
        headRequest.execute();
        progressView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * The spinner is hidden for any code, but the content becomes visible only for a non-null
     * product list. A null list leaves the content hidden and shows a toast.
     */
    @Override
    protected void onRequestSuccess(int msg, Object result) {
        super.onRequestSuccess(msg, result);
        progressView.setVisibility(View.INVISIBLE);

        if (msg == 1001) {
            products = (ArrayList<MassageProduct>) result;
            if (products != null) {
                // Caching the list first lets populateViews read the rows back by product id.
                CouponManager.getInstance().putProducts(products);
                populateViews();
                scrollView.setVisibility(View.VISIBLE);
            } else {
                AppUtil.makeToast(this, R.string.get_mechanic_product_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only hides the spinner; the content stays invisible, as loadProducts left it.
     */
    @Override
    protected void onRequestFail(int msg, NetError error) {
        super.onRequestFail(msg, error);
        progressView.setVisibility(View.INVISIBLE);
    }

    /**
     * A cached list counts only when its size equals the number of product ids. With three ids and
     * two cached products, the field stays null and onCreate requests them.
     */
    private void readIntentData() {
        mechanic = (Mechanic) getIntent().getSerializableExtra("mechanic");
        if (mechanic != null) {
            ArrayList<MassageProduct> products = CouponManager.getInstance().getProducts(mechanic.getProductIds());
            if (products != null && products.size() == mechanic.getProductIds().length) {
                this.products = products;
            }
        }
    }

    @Override
    public void onProductSelected(MassageProduct product) {
        // Opens the order screen with the mechanic's id, the product's price and 1 as the last
        // argument.
        MakeMassageOrderActivity.launch(this, product, mechanic.getId(), product.getPrice(), 1);
    }

    /**
     * The mechanic goes in as a serializable extra under the key that readIntentData reads.
     */
    public static void launch(Activity context, Mechanic mechanic) {
        Intent intent = new Intent(context, MassageMechanicActivity.class);
        intent.putExtra("mechanic", mechanic);
        context.startActivity(intent);
    }

}
