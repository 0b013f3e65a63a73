/*
 * Shows two massage pages in a ViewPager, a product list and then a mechanic list, switched by a
 * radio group. onCreate injects the views, reads the starting page from the "target_fragment"
 * extra, then builds the pager and selects that page. start launches the screen with CLEAR_TOP and
 * SINGLE_TOP, so an existing instance on the task is brought forward instead of a second one being
 * stacked.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.MechanicListFragment;
import com.fenvolin.qualator.buyer.fragment.ProductListFragment;

import java.util.ArrayList;

/**
 * 按摩：商品列表/技师列表
 */
public class MassageActivity extends BaseActivity {

    @InjectView(R.id.rgMessage)
    RadioGroup rgMessage;

    @InjectView(R.id.viewPager)
    ViewPager viewPager;

    ArrayList fragments;

    /**
     * Index 0 holds rbMassage and index 1 holds rbMechanic, the same indexes as the pages in
     * fragments.
     */
    int[] tabIds = new int[] {
            R.id.rbMassage, R.id.rbMechanic
    };

    private int targetIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.massage_activity_layout);
        ButterKnife.inject(this);

        readTargetIndex();

        setupPager();
    }

    public boolean isLoginRequired() {
        return false;
    }

    @OnClick(R.id.btnBack)
    void onBack() {
        finish();
    }

    /**
     * 读取进入的targetIndex
     */
    private void readTargetIndex() {
        targetIndex = getIntent().getIntExtra("target_fragment", this.targetIndex);
        // Values above the last page index are lowered to 1; for example, 5 becomes 1.
        if (targetIndex > 1) {
            targetIndex = 1;
        }
    }

    /**
     * 设置viewPager
     */
    private void setupPager() {

        fragments = new ArrayList();

        fragments.add(new ProductListFragment());
        fragments.add(new MechanicListFragment());

        // The adapter is built with the pager and a page listener that holds this activity, and no
        // field keeps a reference to it.
        new MassagePagerAdapter(getSupportFragmentManager(), viewPager, fragments, new MassagePageListener(this));

        rgMessage.setOnCheckedChangeListener(new MassageTabListener(this));

        // The starting page is selected only after the adapter is created.
        viewPager.setCurrentItem(targetIndex);
    }

    public static void start(Activity activity) {
        Intent massage = new Intent(activity, MassageActivity.class);
        massage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(massage);
    }

}
