/*
 * Shows countries and regions fetched from the common server, grouped under letter headers, with a
 * sticky letter bar above the list. loadCountryCodes fetches the list, and setCountries inserts a
 * header before each run of equal indexStr before giving the list to the adapter. The scroll
 * listener keeps letterIndex and the sticky bar's translation in step with the first visible
 * items. A tap on a country returns it as the activity result and also posts it on the
 * "country_change" message route.
 */
package com.jalnelix.transaction.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.commonserver.model.GetCountryCodeReq;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家地区选择Activity
 *
 */
public class CountrySelActivity extends BaseActivity {
    private RecyclerView countryRecycler;
    private CountryAdapter adapter;
    private List<TransactionCountryInfo> countries = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Sum of vertical scroll since the last reset, used as the sticky bar's push distance; it is
     * set back to 0 whenever the bar returns to its resting place.
     */
    private int scrollOffset;
    /**
     * Holds this activity so the anonymous select listener can build its Intent.
     */
    private Context context;
    private RelativeLayout stickyLayout;
    private TextView letterIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_country_sel);
        context = this;
        stickyLayout = findViewById(R.id.sticky_layout);
        letterIndex = findViewById(R.id.letter_index);
        setTitle("\u9009\u62e9\u56fd\u5bb6\u548c\u5730\u533a");
        initRecyclerView();
        loadCountryCodes();
    }

    private void initRecyclerView() {
        countryRecycler = findViewById(R.id.recycler_view);
        countryRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        countryRecycler.setLayoutManager(layoutManager);
        adapter = new CountryAdapter(this, countries, new CountryAdapter.CountrySelectListener() {
            @Override
            public void onCountrySelected(final TransactionCountryInfo country) {
                Intent intent = new Intent(context, AddressEditActivityV1.class);
                intent.putExtra("country", country);
                // The Intent only carries the result; its target class is never started. The
                // message is posted as well, so receivers that get no activity result still learn
                // of the change.
                setResult(RESULT_OK, intent);
                finish();
                WDMessage message = WDMessage.builder()
                        .extra("country", country)
                        .route("country_change")
                        .build();
                WDMessager.getInstance().post(message);
            }
        });
        countryRecycler.setAdapter(adapter);

        countryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                //获取可视的第一个view
                int topPosition = layoutManager.findFirstVisibleItemPosition();
                // The first fully visible item is what may be the next header pushing the sticky
                // bar.
                int bottomPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                int stickyViewHeight = stickyLayout.getHeight();

                // The bar's letter always follows the topmost visible item, even when it is partly
                // hidden.
                String letter = adapter.getIndexLetter(topPosition);
                letterIndex.setText(letter);

                scrollOffset += dy;
                View bottomView = layoutManager.findViewByPosition(bottomPosition);

                if (dy > 0) {
                    // 向上推移
                    if (adapter.getItemViewType(bottomPosition) == 1
                            && stickyLayout.getBottom() >= bottomView.getTop()) {
                        // 当悬浮的区域小于下一个区域高度且下一个是headerView
                        stickyLayout.setTranslationY(-scrollOffset);
                    } else {
                        // Anything else puts the bar back and restarts the count, so the next push
                        // starts from zero.
                        scrollOffset = 0;
                        stickyLayout.setTranslationY(0);
                    }
                } else {
                    // 向下推移
                    // 如果推出悬浮区域应当是当前item Position底部已经到了headerView的顶部
                    if (adapter.getItemViewType(bottomPosition) == 1
                            && bottomView.getTop() <= stickyViewHeight) {
                        // 当悬浮的区域超过下一个区域高度且下一个是headerView
                        int offset = stickyViewHeight + scrollOffset;
                        if (offset >= 0) {
                            stickyLayout.setTranslationY(-offset);
                        } else {
                            //还原
                            stickyLayout.setTranslationY(0);
                            scrollOffset = 0;
                        }
                    } else {
                        //还原
                        stickyLayout.setTranslationY(0);
                        scrollOffset = 0;
                    }
                }
            }
        });

    }

    private void loadCountryCodes() {
        GetCountryCodeReq getCountryCodeReq = new GetCountryCodeReq();
        ThorCallback callback = new ThorCallback<List<TransactionCountryInfo>>() {
            @Override
            public void onSuccess(ThorStatus status, List<TransactionCountryInfo> countryCodeRespProxyDTOs) {
                handleCountries(status, countryCodeRespProxyDTOs);
            }

            public void handleCountries(ThorStatus status, List<TransactionCountryInfo> countryCodeRespProxyDTOs) {
                // An empty list is treated as an error, the same as a failed request.
                if (countryCodeRespProxyDTOs == null || countryCodeRespProxyDTOs.size() == 0) {
                    showRequestError("");
                } else {
                    setCountries(countryCodeRespProxyDTOs);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                showRequestError(e.getDescription());
            }
        };
        ThorService.getCommonThorServer().getCountryCode(getCountryCodeReq, callback);
    }

    private void setCountries(List<TransactionCountryInfo> list) {
        // Starting from "" means the first country gets a header whenever its indexStr is not
        // empty.
        String lastIndex = "";
        for (int i = 0; i < list.size(); i++) {
            TransactionCountryInfo country = list.get(i);
            if (!lastIndex.equals(country.indexStr)) {
                lastIndex = country.indexStr;
                TransactionCountryInfo header = new TransactionCountryInfo();
                header.indexFlag = true;
                header.indexStr = lastIndex;
                // Inserting at i moves the current country to i+1. The next pass sees it again
                // with a matching lastIndex, so no second header is added. Example: [A1, A2, B1]
                // becomes [hA, A1, A2, hB, B1]. The callback's list is changed in place.
                list.add(i, header);
            }
        }
        adapter.setCountries(list);
    }

    private void showRequestError(String msg) {
        // Both the empty-list path and the failure path end in this toast of the configured
        // request-error hint.
        TransactionUtil.showToast(EmptyViewConfig.getConfig().requestErrorHint);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * These start overrides report each launch to ActivityStore; startActivityIfNeeded reports it
     * before calling super.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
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
