/*
 * Shows a price filter with two bound fields and three suggested tiers, and keeps them in step
 * with the chosePrices string of the shared SearchFilterInfo. setData parses chosePrices back into
 * the fields. It also parses the three tier values from the search response and highlights a tier
 * when the bounds match one. Typing into a field reparses that bound and rewrites chosePrices
 * through getChoosePrice. Tapping a tier sets or clears both bounds and asks the SearchFilterView
 * to reload results. All paths share lowPrice and highPrice, where -1 means no bound, and
 * findSamePriceRange derives tier highlighting from them.
 */
package com.jalnelix.android.wdb.search.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCategoryPriceView extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    /**
     * Receives the reload requests from tier clicks and gets the previous chosePrices in
     * preChoosePrice whenever a field's text changes.
     */
    private final SearchFilterView searchFilterView;

    /** 最低价格 */
    private EditText mLowPriceEdit;
    /** 最高价格 */
    private EditText mHighPriceEdit;
    /** 最低价格区间 */
    private RelativeLayout mLowPriceRl;
    /** 中间价格区间 */
    private RelativeLayout mMiddlePriceRl;
    /** 最高价格区间 */
    private RelativeLayout mHighPriceRl;
    /** 自动推荐的价格区间 */
    private LinearLayout mSelectTagLl;
    /** 最低端价格区间 */
    private TextView mLowPriceRange;
    /** 中端价格区间 */
    private TextView mMiddlePriceRange;
    /** 高端价格区间 */
    private TextView mHighPriceRange;
    /** 最低端选择性价比 */
    private TextView mLowPriceRadio;
    /** 中端选择性价比 */
    private TextView mMiddlePriceRadio;
    /** 高端价选择性价比 */
    private TextView mHighPriceRadio;
    /** 最低端选中后的勾选icon */
    private ImageView mLowIconBtn;
    /** 中端选中后的勾选icon */
    private ImageView mMiddleIconBtn;
    /** 高端选中后的勾选icon */
    private ImageView mHighIconBtn;

    /**
     * Current bounds. -1 means unbounded on that side. They start at 0 until setData, a text
     * change or a click assigns them.
     */
    private long lowPrice;
    private long highPrice;
    /**
     * Third part of each tier value after the line break, shown in the tier's second text view.
     */
    private String lowRadio;
    private String middleRadio;
    private String highRadio;
    /**
     * Tier bounds parsed by dealString. They stay -1 until a response with exactly three intel
     * prices parses, and keep their last values when a later parse fails.
     */
    private long lowPriceLow = -1;
    private long lowPriceHigh = -1;
    private long middlePriceLow = -1;
    private long middlePriceHigh = -1;
    private long highPriceLow = -1;
    private long highPriceHigh = -1;
    /**
     * Null until setData runs. Its chosePrices is rewritten in place by the watchers and clicks,
     * so the SearchFilterView sees each change.
     */
    private SearchFilterInfo searchFilterInfo;

    public SearchCategoryPriceView(Context context, SearchFilterView view) {
        this(context, view, null);
    }

    /**
     * Views must be inflated and looked up by init before the listener setup calls, which
     * dereference those fields.
     */
    public SearchCategoryPriceView(final Context context, SearchFilterView view, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.searchFilterView = view;

        init();

        initClick();

        initEditChange();

        initFocusChange();

        showOrHide();
    }

    public boolean checkShow() {
        // Reads the global tab configuration flag. The view's visibility is set from it only once,
        // in the constructor.
        boolean b = SearchTabConfig.getInstance().showPriceFilter();
        Log.e("SearchCategoryPriceView", "checkShow:+ "+b );
        return b;
    }

    private void showOrHide() {
        if (checkShow()) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    public void setData(RespSearchItemResult productSearchResult, SearchFilterInfo filterInfo){

        this.searchFilterInfo = filterInfo;
        try {
            // Parses the format that getChoosePrice produces. "0-100" leaves the low field empty
            // with lowPrice 0 and highPrice 100, and "50-*" gives low 50 with no upper bound. A
            // value without "-" throws in substring and is swallowed, leaving the fields as they
            // were.
            String prices = filterInfo.chosePrices;
            if (!TextUtils.isEmpty(prices)) {
                int subLine = prices.indexOf("-");
                // setText below runs the text watchers at once, and they may reset lowPrice or
                // highPrice and rewrite chosePrices. The assignment after each setText is what
                // finally holds.
                String low = prices.substring(0, subLine);
                String high = prices.substring(subLine + 1, prices.length());
                if (!"0".equals(low)) {
                    mLowPriceEdit.setText(low);
                    lowPrice = Long.valueOf(low);
                } else {
                    mLowPriceEdit.setText("");
                    lowPrice = 0;
                }
                if (!"*".equals(high)) {
                    mHighPriceEdit.setText(high);
                    highPrice = Long.valueOf(high);
                } else {
                    mHighPriceEdit.setText("");
                    highPrice = -1;
                }
            } else {
                // An empty filter also drops any tier selection, so the block below refreshes the
                // tier values and shows the tag row.
                mLowPriceEdit.setText("");
                mHighPriceEdit.setText("");
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
            }
        } catch (Exception e) {

        }
        if (productSearchResult != null && productSearchResult.getSearchFilterOptions() != null
                && productSearchResult.getSearchFilterOptions().getIntelPrices() != null && productSearchResult.getSearchFilterOptions().getIntelPrices().size() == 3) {
            // Tier values are reparsed only when no tier is selected, so a selected tier keeps the
            // numbers it was chosen with.
            if (!mLowPriceRl.isSelected() && !mMiddlePriceRl.isSelected() && !mHighPriceRl.isSelected()) {
                List<Object> lowStr = dealString(((KeyValue) productSearchResult.getSearchFilterOptions().getIntelPrices().get(0)).getValue());
                if (lowStr.size() == 3) {
                    lowPriceLow = (long) lowStr.get(0);
                    lowPriceHigh = (long) lowStr.get(1);
                    lowRadio = (String) lowStr.get(2);
                }
                List<Object> middleStr = dealString(((KeyValue) productSearchResult.getSearchFilterOptions().getIntelPrices().get(1)).getValue());
                if (middleStr.size() == 3) {
                    middlePriceLow = (long) middleStr.get(0);
                    middlePriceHigh = (long) middleStr.get(1);
                    middleRadio = (String) middleStr.get(2);
                }
                List<Object> hightStr = dealString(((KeyValue) productSearchResult.getSearchFilterOptions().getIntelPrices().get(2)).getValue());
                if (hightStr.size() == 3) {
                    highPriceLow = (long) hightStr.get(0);
                    highPriceHigh = (long) hightStr.get(1);
                    highRadio = (String) hightStr.get(2);
                }
            }
        }

        // Clearing focus runs the focus listeners, which turn a bound of 0 into -1 if that field
        // had focus.
        clearEditFocus();
        //已有选中的价格区间时直接返回
        if(mLowPriceRl.isSelected() || mMiddlePriceRl.isSelected() || mHighPriceRl.isSelected()){
            return;
        }
        if (productSearchResult != null && productSearchResult.getSearchFilterOptions()!= null
                && productSearchResult.getSearchFilterOptions().getIntelPrices() != null && productSearchResult.getSearchFilterOptions().getIntelPrices().size() == 3) {
            mSelectTagLl.setVisibility(VISIBLE);
            // Each range shows as "low-high", e.g. lowPriceLow 10 and lowPriceHigh 50 give
            // "10-50".
            mLowPriceRange.setText(lowPriceLow + "-" + lowPriceHigh);
            mLowPriceRadio.setText(lowRadio);
            mMiddlePriceRange.setText(middlePriceLow + "-" + middlePriceHigh);
            mMiddlePriceRadio.setText(middleRadio);
            mHighPriceRange.setText(highPriceLow + "-" + highPriceHigh);
            mHighPriceRadio.setText(highRadio);
            // Highlights the tier whose bounds equal the values just parsed from chosePrices.
            findSamePriceRange(lowPrice, highPrice);
        }else {
            mSelectTagLl.setVisibility(GONE);
        }
    }

    /**
     * 解析从后台给定的价格数据, 生成给定的选择数据
     */
    private List<Object> dealString(String value) {
        // Expects "low-high", a line break, then the label text. E.g. "10-50" followed by a break
        // and "X" gives [10L, 50L, "X"]. All three items are added only after every part parses,
        // so the list is either empty or holds exactly three. A missing "-" or break makes
        // substring throw, and a non-numeric bound makes Long.valueOf throw. Both are caught and
        // give the empty list.
        List<Object> resultIndex = new ArrayList<>();
        int subLine = value.indexOf("-");
        int subEnt = value.indexOf("\n");
        try {
            long lowPriceResult = Long.valueOf(value.substring(0, subLine));
            long highResult = Long.valueOf(value.substring(subLine + 1, subEnt));
            String centerRadio = value.substring(subEnt + 1, value.length());
            resultIndex.add(lowPriceResult);
            resultIndex.add(highResult);
            resultIndex.add(centerRadio);
        }catch (Exception e) {
        }
        return resultIndex;
    }

    /**
     * 输入框做是否有焦点的监听
     */
    private void initFocusChange() {

        // On leaving a field, a bound of 0 counts as no bound. Typing "0" in the low field and
        // moving away sets lowPrice to -1 and clears the text, which in turn runs the text
        // watcher.
        mLowPriceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (lowPrice == 0) {
                        lowPrice = -1;
                        mLowPriceEdit.setText("");
                    }
                }
            }
        });

        mHighPriceEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (highPrice == 0) {
                        highPrice = -1;
                        mHighPriceEdit.setText("");
                    }
                }
            }
        });
    }

    /**
     * 初始化输入框的监听
     */
    private void initEditChange() {

        // After every edit the bound is reparsed, the tier highlight recomputed, the old
        // chosePrices saved to preChoosePrice and a new one written. Text that is not a valid
        // long, or a searchFilterInfo that is still null, throws and is caught, leaving the
        // earlier values. Typing does not call loadSearchData.
        mLowPriceEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int before) {
            }

            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s.toString());
                try {
                    if (!empty) {
                        lowPrice = Long.parseLong(s.toString());
                        findSamePriceRange(lowPrice, highPrice);
                        //将之前的chosePrices保留一条数据
                        searchFilterView.preChoosePrice = searchFilterInfo.chosePrices;
                        searchFilterInfo.chosePrices = getChoosePrice();
                    } else {
                        // An empty field means no lower bound, so with highPrice 100 chosePrices
                        // becomes "0-100".
                        lowPrice = -1;
                        findSamePriceRange(lowPrice, highPrice);
                        //将之前的chosePrices保留一条数据
                        searchFilterView.preChoosePrice = searchFilterInfo.chosePrices;
                        searchFilterInfo.chosePrices = getChoosePrice();
                    }
                } catch (Exception e) {
                }

            }
        });

        // Same steps as the low field watcher for the upper bound. Clearing it with lowPrice 50
        // gives "50-*".
        mHighPriceEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int before) {
            }

            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s.toString());
                try {
                    if (!empty) {
                        highPrice = Long.parseLong(s.toString());
                        findSamePriceRange(lowPrice, highPrice);
                        //将之前的chosePrices保留一条数据
                        searchFilterView.preChoosePrice = searchFilterInfo.chosePrices;
                        searchFilterInfo.chosePrices = getChoosePrice();
                    } else {
                        highPrice = -1;
                        findSamePriceRange(lowPrice, highPrice);
                        //将之前的chosePrices保留一条数据
                        searchFilterView.preChoosePrice = searchFilterInfo.chosePrices;
                        searchFilterInfo.chosePrices = getChoosePrice();
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // The edit texts get click handling too, so a tap gives them focus and a cursor in
        // onClick.
        mLowPriceEdit.setOnClickListener(this);
        mHighPriceEdit.setOnClickListener(this);
        mLowPriceRl.setOnClickListener(this);
        mMiddlePriceRl.setOnClickListener(this);
        mHighPriceRl.setOnClickListener(this);
    }


    /**
     * UI中组件初始化
     */
    private void init() {
        // Inflates the layout into this view itself, so every findViewById below searches that
        // layout.
        inflate(mContext, R.layout.wdb_search_category_price_layout, this);

        mLowPriceEdit = findViewById(R.id.edit_low_price);
        mHighPriceEdit = findViewById(R.id.edit_high_price);

        mLowPriceRl = findViewById(R.id.rl_low_price);
        mMiddlePriceRl = findViewById(R.id.rl_middle_price);
        mHighPriceRl = findViewById(R.id.rl_high_price);

        mSelectTagLl = findViewById(R.id.ll_select_tags);

        mLowPriceRange = findViewById(R.id.tv_low_price);
        mMiddlePriceRange = findViewById(R.id.tv_middle_price);
        mHighPriceRange = findViewById(R.id.tv_high_price);

        mLowPriceRadio = findViewById(R.id.tv_low_radio);
        mMiddlePriceRadio = findViewById(R.id.tv_middle_radio);
        mHighPriceRadio = findViewById(R.id.tv_high_radio);

        mLowIconBtn = findViewById(R.id.low_select_icon);
        mMiddleIconBtn = findViewById(R.id.middle_select_icon);
        mHighIconBtn = findViewById(R.id.high_select_icon);
    }

    @Override
    public void onClick(View v) {
        // Each tier branch works as a toggle. Tapping the selected tier clears both bounds and
        // reloads with an empty chosePrices. Tapping another tier copies its bounds, selects it
        // alone, reloads and logs a click event with the new price string.
        int i = v.getId();
        if (i == R.id.rl_low_price) {
            clearEditFocus();
            // The view's context must be an Activity, otherwise this cast throws
            // ClassCastException.
            WindowSoftInputManager.closeSoftInput((Activity) getContext());
            if (v.isSelected()) {
                v.setSelected(false);
                lowPrice = -1;
                highPrice = -1;
                // These setText calls run the text watchers, which also set the bounds to -1 and
                // rewrite chosePrices before the explicit assignment below.
                mLowPriceEdit.setText("");
                mHighPriceEdit.setText("");
                mLowIconBtn.setVisibility(INVISIBLE);
                searchFilterInfo.chosePrices = getChoosePrice();
                searchFilterView.loadSearchData(searchFilterInfo);
            } else {
                lowPrice  = lowPriceLow;
                highPrice = lowPriceHigh;
                // The fields take the tier bounds as text, e.g. "10" and "50". Their watchers
                // recompute the highlight before the selection is forced on below.
                mLowPriceEdit.setText(lowPrice +"");
                mHighPriceEdit.setText(highPrice +"");
                v.setSelected(true);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
                mLowIconBtn.setVisibility(VISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                searchFilterInfo.chosePrices = getChoosePrice();
                searchFilterView.loadSearchData(searchFilterInfo);
                Map<String, String> params = new HashMap<>();
                // Logged only when a tier is chosen, not when it is cleared.
                params.put("price", searchFilterInfo.chosePrices);
                WDUT.commitClickEvent("SS_filter_price", params);

            }
        } else if (i == R.id.rl_middle_price) {
            clearEditFocus();
            WindowSoftInputManager.closeSoftInput((Activity) getContext());
            if (v.isSelected()) {
                v.setSelected(false);
                lowPrice = -1;
                highPrice = -1;
                mLowPriceEdit.setText("");
                mHighPriceEdit.setText("");
                mMiddleIconBtn.setVisibility(INVISIBLE);
                searchFilterInfo.chosePrices = getChoosePrice();
                searchFilterView.loadSearchData(searchFilterInfo);
            } else {
                lowPrice = middlePriceLow;
                highPrice = middlePriceHigh;
                mLowPriceEdit.setText(lowPrice + "");
                mHighPriceEdit.setText(highPrice + "");

                v.setSelected(true);
                mLowPriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
                mMiddleIconBtn.setVisibility(VISIBLE);
                mLowIconBtn.setVisibility(INVISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
                searchFilterInfo.chosePrices = getChoosePrice();
                searchFilterView.loadSearchData(searchFilterInfo);
                Map<String, String> params = new HashMap<>();
                params.put("price", searchFilterInfo.chosePrices);
                WDUT.commitClickEvent("SS_filter_price", params);

            }
        } else if (i == R.id.rl_high_price) {
            clearEditFocus();
            WindowSoftInputManager.closeSoftInput((Activity) getContext());
            if (v.isSelected()) {
                v.setSelected(false);
                lowPrice = -1;
                highPrice = -1;
                mLowPriceEdit.setText("");
                mHighPriceEdit.setText("");
                mHighIconBtn.setVisibility(INVISIBLE);
                searchFilterInfo.chosePrices = getChoosePrice();
                searchFilterView.loadSearchData(searchFilterInfo);
            } else {
                lowPrice = highPriceLow;
                highPrice = highPriceHigh;
                mLowPriceEdit.setText(lowPrice + "");
                mHighPriceEdit.setText(highPrice + "");

                v.setSelected(true);
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(false);
                mHighIconBtn.setVisibility(VISIBLE);
                mLowIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                searchFilterInfo.chosePrices = getChoosePrice();
                searchFilterView.loadSearchData(searchFilterInfo);
                Map<String, String> params = new HashMap<>();
                params.put("price", searchFilterInfo.chosePrices);
                WDUT.commitClickEvent("SS_filter_price", params);

            }
        } else if (i == R.id.edit_low_price) {
            // Focusability is set here before requestFocus so the field can take input in touch
            // mode.
            mLowPriceEdit.setFocusable(true);
            mLowPriceEdit.setFocusableInTouchMode(true);
            mLowPriceEdit.requestFocus();
            mLowPriceEdit.setCursorVisible(true);

        } else if (i == R.id.edit_high_price) {
            mHighPriceEdit.setFocusable(true);
            mHighPriceEdit.setFocusableInTouchMode(true);
            mHighPriceEdit.requestFocus();
            mHighPriceEdit.setCursorVisible(true);

        }
    }

    /**
     * Only the first tier whose low bound equals lowPrice is compared on its high bound. If that
     * high bound differs, all tiers are cleared even when a later tier might match in full. E.g.
     * lowPrice 10 and high 50 against a low tier of 10-50 select the low tier and show its check
     * icon.
     */
    private void findSamePriceRange(long lowPrice, long hightPrice) {
        if (lowPrice == lowPriceLow) {
            if (hightPrice == lowPriceHigh) {
                //都是最低价格
                mLowPriceRl.setSelected(true);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
                mLowIconBtn.setVisibility(VISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
            } else {
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
                mLowIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
            }
        } else if (lowPrice == middlePriceLow) {
            if (hightPrice == middlePriceHigh) {
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(true);
                mHighPriceRl.setSelected(false);
                mLowIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(VISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
                //都是中低价格
            } else {
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
                mLowIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
            }
        } else if (lowPrice == highPriceLow) {
            if (hightPrice == highPriceHigh) {
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(true);
                mLowIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                mHighIconBtn.setVisibility(VISIBLE);
                //都是高价格
            } else {
                mLowPriceRl.setSelected(false);
                mMiddlePriceRl.setSelected(false);
                mHighPriceRl.setSelected(false);
                mLowIconBtn.setVisibility(INVISIBLE);
                mMiddleIconBtn.setVisibility(INVISIBLE);
                mHighIconBtn.setVisibility(INVISIBLE);
            }
        } else {
            mLowPriceRl.setSelected(false);
            mMiddlePriceRl.setSelected(false);
            mHighPriceRl.setSelected(false);
            mLowIconBtn.setVisibility(INVISIBLE);
            mMiddleIconBtn.setVisibility(INVISIBLE);
            mHighIconBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * 检验价格的合法性
     */
    public void checkPrice() {
        // Runs only when both bounds are set. E.g. low 100 and high 20 become low 20 and high 100,
        // and both fields are rewritten to match, which runs the text watchers.
        if (highPrice != -1 && lowPrice != -1) {
            if (highPrice < lowPrice) {
                long temp = highPrice;
                highPrice = lowPrice;
                lowPrice = temp;
                mLowPriceEdit.setText(lowPrice + "");
                mHighPriceEdit.setText(highPrice + "");
            }
        }
    }

    /**
     * 清空输入框的焦点
     */
    public void clearEditFocus() {
        // Clearing focus runs the focus listeners, which reset a bound of 0 to -1 in the field
        // that had focus.
        mLowPriceEdit.clearFocus();
        mHighPriceEdit.clearFocus();
    }

    /**
     * 获取已经选择的价格区间
     */
    public String getChoosePrice() {
        // Builds the filter string from the bounds. Both set gives the smaller first, e.g. low 200
        // and high 50 give "50-200". Only a high bound gives "0-100", only a low bound gives
        // "50-*", and neither gives "". A lowPrice of 0 is a real bound here, so 0 with no high
        // bound gives "0-*".
        String price = "";
        if (highPrice != -1 && lowPrice != -1) {
            if (highPrice < lowPrice) {
                price = highPrice + "-" + lowPrice;
            } else {
                price = lowPrice + "-" + highPrice;
            }
        } else if (lowPrice == -1 && highPrice == -1) {
            price = "";
        } else if (lowPrice == -1) {
            price = "0-" + highPrice;
        } else if (highPrice == -1) {
            price = lowPrice + "-*";
        }
        return price;
    }
}
