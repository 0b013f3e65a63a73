/*
 * Shows a dialog listing the options of one shop discount and returns the chosen option to the
 * caller as an activity result. startDiscountDialogActivity packs the discount, item list, shop id
 * and index, confirm time and a logo flag into intent extras. onCreate reads them, fills in the
 * title and rule link, and then initRecyclerView builds the rows. It splits them into selectable
 * and unusable options, with view types that depend on whether every tool code names a coupon.
 * When the adapter reports a selection, submitSelection copies the chosen option into an
 * ItemDiscount and sets RESULT_OK with the shop id and index before finishing. The finish and
 * start overrides report each transition to ActivityStore.
 */
package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.BaseDiscount;
import com.jalnelix.transaction.vap.buy.model.ItemDiscount;
import com.jalnelix.transaction.vap.buy.model.ItemInfo;
import com.jalnelix.transaction.vap.buy.model.Option;
import com.vidan.android.navtomain.ActivityStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscountDialogActivity extends BaseDialogActivity {
    private static final String TAG = "DiscountDialogActivity";


    /**
     * Read from the CONFIRM_TIME extra, falling back to the current time when the extra is absent.
     */
    public long confirmTime;




    /**
     * Filled from the ITEMS extra, which the launcher only attaches when its list is Serializable;
     * without it, itemListString becomes the empty string.
     */
    public List<ItemInfo> mItemList;

    public String promotionId;

    private BaseDiscount discount;
    /**
     * Result object, filled in submitSelection and returned under NEW_SHOP_DISCOUNT_ITEM.
     */
    private ItemDiscount itemDiscount = new ItemDiscount();
    private TextView discountNameView;
    private WdRecyclerView recyclerView;
    private DiscountListAdapter adapter;
    /**
     * Replaced in onCreate by the SHOP_ID extra and echoed back to the caller as NEW_SHOP_ID.
     */
    private String shopId = "";
    /**
     * Echoed back unchanged under SHOP_INDEX, so the caller can tell which shop's discount the
     * result belongs to.
     */
    private int shopIndex;


    private RelativeLayout parentLayout;
    private TextView ruleTextView;//使用规则

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_discount_dialog);
        initViews();

        //数据解析
        discount = (BaseDiscount) getIntent().getSerializableExtra("SHOP_DISCOUNT");
        mItemList = (List<ItemInfo>) getIntent().getSerializableExtra("ITEMS");

        // Joins the item ids with underscores; for example, ids 11 and 12 give "11_12".
        itemListString = listToString(mItemList, "_");

        discountNameView.setText(discount.getLogo());
        shopId = getIntent().getStringExtra("SHOP_ID");
        shopIndex = getIntent().getIntExtra("SHOP_INDEX",0);
        confirmTime = getIntent().getLongExtra("CONFIRM_TIME", System.currentTimeMillis());


        if (discount == null) {
            finish();
        }


        //规则名称不为空时显示规则名称，否则显示默认的优惠规则

        if(TextUtils.isEmpty(discount.getRuleName())){
            ruleTextView.setText("优惠规则");
            ruleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(DiscountDialogActivity.this).toUri("https://promo.example/discount-rules.html");
                }
            });
        }else{
            ruleTextView.setText(discount.getRuleName());
            ruleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the rule URL carried by the discount itself, not the fixed page used
                    // when there is no rule name.
                    Nav.from(DiscountDialogActivity.this).toUri(discount.getRuleUrl());

                }
            });
        }




        // The list is built only after discount has been read, because initRecyclerView reads its
        // option lists and tool codes.
        initRecyclerView();
        bindCloseListeners();
    }

    /**
     * Must run after setContentView, since the lookups search the inflated layout.
     */
    private void initViews() {
        parentLayout = findViewById(R.id.parent);
        discountNameView = findViewById(R.id.discount_name);
        ruleTextView = findViewById(R.id.tv_red_ruler);
    }


    /**
     * A separator goes before every id except the first; the first is detected by the builder
     * still being empty. Ids "a", "b" and "c" with "_" give "a_b_c", and a null list gives "".
     */
    public String listToString(List<ItemInfo> mItemList, String linkTag) {
        if (mItemList == null) return "";
        StringBuilder builder = new StringBuilder();
        for (ItemInfo info : mItemList) {
            if (TextUtils.isEmpty(builder)) {

            } else {
                builder.append(linkTag);
            }
            builder.append(info.getItemId());
        }

        return builder.toString();
    }

    /**
     * Set once in onCreate from mItemList.
     */
    public String itemListString;

    /**
     * Starts the dialog for a result under requestCode. The caller's onActivityResult then
     * receives NEW_SHOP_DISCOUNT_ITEM, NEW_SHOP_ID and SHOP_INDEX on a selection.
     */
    public static void startDiscountDialogActivity(Activity activity, BaseDiscount discount, List<ItemInfo> itemList, String shopId, int shopIndex, long confirmTime, int requestCode, boolean isShowLeadingLogo) {
        Intent discountIntent = new Intent(activity, DiscountDialogActivity.class);
        discountIntent.putExtra("SHOP_DISCOUNT", discount);
        discountIntent.putExtra("SHOP_ID", shopId);
        discountIntent.putExtra("SHOP_ID", shopId);
        discountIntent.putExtra("SHOP_INDEX", shopIndex);
        discountIntent.putExtra("CONFIRM_TIME", confirmTime);
        // ITEMS is only attached when the list's runtime class is Serializable, such as ArrayList;
        // otherwise the extra is simply absent.
        if (itemList instanceof Serializable) {
            discountIntent.putExtra("ITEMS", (Serializable) itemList);
        }
        // Read in initRecyclerView, where it defaults to true when missing.
        discountIntent.putExtra("SHOW_LEADING_LOGO", isShowLeadingLogo);
        activity.startActivityForResult(discountIntent, requestCode);


    }

    /**
     * Tapping the content root or the close button finishes without calling setResult, so the
     * caller receives the default RESULT_CANCELED.
     */
    private void bindCloseListeners() {
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.discount_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Builds the result from the option the adapter reports as selected. If nothing is selected,
     * it falls back to the first option in the discount that is flagged as checked.
     */
    private void submitSelection() {
        itemDiscount.setLogo(discount.getLogo());
        Option selectOption = adapter.getSelectedOption();
        if (selectOption == null) {
            //未选择时取默认选中的选项
            if(CollectionUtil.isEmpty(discount.getOptionList())){
                finish();
            }
            for (Option option : discount.getOptionList()) {
                // Only the first option with isChecked equal to 1 is taken, even if several carry
                // the flag.
                if (option.getIsChecked() == 1) {
                    selectOption = option;
                    break;
                }
            }
        }





        itemDiscount.setId(selectOption.getId());
        // The returned discount is always marked as checked, whatever flag the source option had.
        itemDiscount.setIsChecked(1);
        itemDiscount.setTitle(selectOption.getTitle());
        itemDiscount.setExtend(selectOption.getExtend());

        // The intent serves only as a carrier for setResult; the named component is not started
        // from here.
        Intent intent =new Intent(this,OrderConfirmActivity.class);
        intent.putExtra("NEW_SHOP_DISCOUNT_ITEM",itemDiscount);
        intent.putExtra("NEW_SHOP_ID",shopId);
        intent.putExtra("SHOP_INDEX",shopIndex);

        setResult(RESULT_OK,intent);

        finish();


    }


    /**
     * True only when the tool code list is non-empty and every entry contains "Coupon" or
     * "coupon". For example, ["cashCoupon", "shopCoupon"] gives true, while ["cashCoupon",
     * "redPacket"] gives false.
     */
    private boolean isCouponOnly() {
        if (CollectionUtil.isEmpty(discount.toolCode)) {
            return false;
        }
        for (String s : discount.toolCode) {
            if (!s.contains("Coupon") && !s.contains("coupon")) {
                return false;
            }
        }
        return true;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.invalid_item_list);
        // A 15dp top padding with clipping turned off lets rows scroll up through the padding
        // area.
        recyclerView.getContentView().setPadding(0, AppUtil.DensityUtil.dip2px(this, 15), 0, 0);
        recyclerView.getContentView().setClipToPadding(false);
        // Pull-to-refresh is disabled; the list is filled once from the intent data.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.removeDefaultItemDecoration();
        adapter = new DiscountListAdapter();

        // Passes the SHOW_LEADING_LOGO extra to the adapter, defaulting to true.
        adapter.setCanMakeUp( getIntent().getBooleanExtra("SHOW_LEADING_LOGO", true));
        recyclerView.setAdapter(adapter);



        // Coupon-only discounts use view types 1 and 4 for usable and unusable options, and other
        // discounts use 5 and 6. Type 0 marks the reason row and type 3 the spacer.
        if (isCouponOnly()) {
            setOptionViewType(discount.getOptionList(), 1);
            setOptionViewType(discount.getUnOptionList(), 4);
            // List.contains matches whole elements, so this only fires for an entry exactly equal
            // to "cashCoupon".
            if(!CollectionUtil.isEmpty(discount.toolCode)&&discount.toolCode.contains("cashCoupon")){
                adapter.setCouponType("cash_coupon");
            }
            // The reason row is added first so it sits above every option.
            if(discount.getUnableReasonDesc()!=null){
                List<Option> reasonDescList=new ArrayList<>();
                discount.getUnableReasonDesc().setViewType(0);
                reasonDescList.add(discount.getUnableReasonDesc());
                adapter.addData(reasonDescList);
            }
            adapter.addData(discount.getOptionList());
            // The spacer row is only inserted when there are unusable options to separate.
            if(!CollectionUtil.isEmpty(discount.getUnOptionList())){
                List<Option> unUseOptions=new ArrayList<>();
                Option spaceOption=new Option();
                spaceOption.setViewType(3);
                unUseOptions.add(spaceOption);
                adapter.addData(unUseOptions);

            }
            adapter.addData(discount.getUnOptionList());

        } else {
            setOptionViewType(discount.getOptionList(), 5);
            setOptionViewType(discount.getUnOptionList(), 6);

            if(discount.getUnableReasonDesc()!=null){
                List<Option> reasonDescList=new ArrayList<>();
                discount.getUnableReasonDesc().setViewType(0);
                reasonDescList.add(discount.getUnableReasonDesc());
                adapter.addData(reasonDescList);
            }

            adapter.addData(discount.getOptionList());

            adapter.addData(discount.getUnOptionList());
        }

        // Each selection submits and closes the dialog at once; there is no separate confirm step.
        adapter.setOnOptionSelectListener(new DiscountListAdapter.OnOptionSelectListener() {
            @Override
            public void onOptionSelected() {
                submitSelection();
            }
        });

        // 列表底部留白
        LinearLayout linearLayout=new LinearLayout(this);
        // A blank 46dp footer leaves room below the last row.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TransactionUtil.ScreenUtil.dip2px(46.0f));
        linearLayout.setLayoutParams(params);
        recyclerView.addFooterView(linearLayout);


    }

    /**
     * Changes the view type on the Option objects themselves. A null list or null entries are
     * skipped.
     */
    private void setOptionViewType(List<Option> optionList, int canselectType) {
        if (optionList == null) return;
        for (Option option : optionList) {
            if (option != null) {
                option.setViewType(canselectType);
            }
        }
    }

    @Override
    public void finish() {
        // Every exit path, whether close button, background tap or selection, goes through this
        // ActivityStore call before the activity finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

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
        // Unlike the two overrides above, this one records with ActivityStore before calling super
        // rather than after.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
