/*
 * Country-code picker page. onCreate finds the views, attaches the side-bar listener, then loads
 * the country codes and fills a list with sticky headers. Touching a side-bar letter scrolls the
 * list to the position CountryCodeUtils gives for that letter. Tapping a country returns its code
 * and name with result code 4 and closes the page. The finish and start overrides report task
 * changes to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.view.ACCountrySideBar;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodeUtils;
import com.jalnelix.android.lib.wdaccount.utils.ViewUtils;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.country.Country;
import melrelor.countrypicker.CountryAdapter;
import melrelor.decoration.StickyHeaderDecoration;

public class ACSelectCountryActivity extends ACBaseActivity {

    private ACCountrySideBar sideBar;
    private RecyclerView mCountryListView;
    private CountryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initEvent uses sideBar and initData uses
        // mCountryListView, and both are found there. The letter listener reads mAdapter, which is
        // only set by initData, so it relies on touches arriving after onCreate.
        initView();
        initEvent();
        initData();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ac_activity_select_country, pageLayout, false);
    }

    private void initData() {
        // The codes are loaded before the adapter is built and before any letter lookup can run.
        CountryCodeUtils.loadCountryCodes(this);
        mAdapter = new CountryAdapter();
        mCountryListView.setAdapter(mAdapter);
        mCountryListView.setLayoutManager(new LinearLayoutManager(this));
        StickyHeaderDecoration mDecoration = new StickyHeaderDecoration(mAdapter);
        mCountryListView.addItemDecoration(mDecoration);
        mAdapter.setOnCountrySelectedListener(new CountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(Country country) {
                Intent intent = new Intent();
                // The extras are keyed mCode and mZoneName. The result code is 4, not RESULT_OK
                // (-1), so the caller has to test for 4.
                intent.putExtra("mCode", country.code);
                intent.putExtra("mZoneName", country.name);
                setResult(4, intent);
                finish();
            }
        });
    }

    private void initEvent() {
        sideBar.setOnTouchingLetterChangedListener(new ACCountrySideBar.OnLetterTouchListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Any NullPointerException from the lookup, the layout manager or the scroll is
                // caught and shown as a toast saying there is no matching country, so the page
                // does not crash.
                try {
                    int position = CountryCodeUtils.indexOfCountryCode(s);
                    mCountryListView.getLayoutManager().scrollToPosition(position);
                    // The whole adapter is refreshed after each jump, not just the rows that
                    // changed.
                    mAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {
                    ACToastUtils.show(ACSelectCountryActivity.this, "没有对应的国家~");
                }
            }
        });
    }

    private void initView() {
        setTitle(R.string.ac_login_select_country_zone);
        mCountryListView = findViewById(R.id.country_list);
        sideBar = findViewById(R.id.side_bar);
        // Passes 100, 0, 100, 0 to ViewUtils.expandTouchArea so the narrow side bar takes touches
        // beyond its own bounds.
        ViewUtils.expandTouchArea(sideBar, 100, 0, 100, 0);
    }

    @Override
    public void finish() {
        // ActivityStore is told about the page before the real finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // The two start overrides record after the start. startActivityIfNeeded records before it,
        // because it has to return the super result.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
