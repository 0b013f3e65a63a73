/*
 * Binds one shop category to a list row. The row shows the name and a divider above every row but
 * the first. It then shows either an arrow that makes the row clickable or a grid of child
 * categories, two per row. bindCategory stores the category and shopId that later clicks read.
 * Every click goes through openCategoryFilter, which logs an event and opens the commodity filter
 * route.
 */
package com.jalnelix.android.wdb.shop.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.activity.search.SearchInShopActivity;
import com.jalnelix.android.wdb.shop.response.CategoryListResponseV1;
import com.jalnelix.android.wdb.shop.util.ShopDensityUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class ShopCategoryViewHolderV1  extends BaseViewHolder implements View.OnClickListener{

    /**
     * Level reported for master-row clicks; child cells report LEVEL_ONE + 1.
     */
    private static final int LEVEL_ONE = 1;//一级
    private TextView masterCategoryText;
    private ViewGroup masterCategoryLayout;
    private View arrowView;
    private View splitLine;
    private LinearLayout childCategoryLayout;

    private Context context;
    private String shopId;
    private CategoryListResponseV1.CateBean cate;

    private static final int FIRST_POSITION = 0;

    public ShopCategoryViewHolderV1(View itemView, Context context) {
        super(itemView);

        masterCategoryText = itemView.findViewById(R.id.master_category_tv);
        masterCategoryLayout = itemView.findViewById(R.id.master_category_layout);
        arrowView = itemView.findViewById(R.id.arrow);
        splitLine = itemView.findViewById(R.id.split_line);
        childCategoryLayout = itemView.findViewById(R.id.child_category_layout);
        this.context = context;
    }

    /**
     * A null category returns at once and leaves the recycled views as they were. pos only
     * controls the divider, which position 0 hides.
     */
    public void bindCategory(CategoryListResponseV1.CateBean cate, int pos, String shopId) {

        if (cate == null) {
            return;
        }
        this.cate = cate;
        this.shopId = shopId;

        // An empty name clears the text the recycled view last showed.
        if (!TextUtils.isEmpty(cate.cateName)) {
            masterCategoryText.setText(cate.cateName);
        } else {
            masterCategoryText.setText("");
        }

        if (cate.childCateList != null && cate.childCateList.size() > 0) {//属于二级
            arrowView.setVisibility(View.GONE);
            childCategoryLayout.setVisibility(View.VISIBLE);
            // Holders are reused, so rows built for an earlier category must go before new ones
            // are added.
            childCategoryLayout.removeAllViews();

            int count = cate.childCateList.size();
            // i is even at each check because a pair advances it by two. With an odd count, the
            // last child gets a row to itself; three children give rows (0,1) and (2, empty).
            for (int i = 0; i < count; i++) {

                if(i % 2 == 0 && i + 1 < count){//每行两列
                    addCategoryRow(cate.childCateList.get(i),  cate.childCateList.get(i+1),cate.cateName);
                    i++;
                }
                else {
                    addCategoryRow(cate.childCateList.get(i),  null,cate.cateName);
                }
            }


            // A disabled master row takes no clicks even though the listener below is attached, so
            // only the child cells respond.
            masterCategoryLayout.setEnabled(false);
        } else {//一级
            arrowView.setVisibility(View.VISIBLE);
            childCategoryLayout.setVisibility(View.GONE);
            masterCategoryLayout.setEnabled(true);
        }

        if (pos == FIRST_POSITION) {
            splitLine.setVisibility(View.GONE);
        } else {
            splitLine.setVisibility(View.VISIBLE);
        }
        masterCategoryLayout.setOnClickListener(this);
    }


    /**
     * A null bean gives a cell with no text or listener, used as the right cell of an odd last
     * row. pos 0 gets only a top margin, while pos 1 also gets a 3dp left margin as the gap.
     * TableLayout.LayoutParams extends LinearLayout.LayoutParams, so weight 1 applies in the
     * horizontal row.
     */
    private TextView createCategoryView(final CategoryListResponseV1.CateBean bean, int pos,final String oneLevelWord){
        TextView child = new TextView(context);
        child.setTextSize(13);
        child.setMaxLines(1);
        child.setEllipsize(TextUtils.TruncateAt.END);

        child.setTextColor(context.getResources().getColor(R.color.wdb_shop_gray02));
        child.setBackgroundColor(context.getResources().getColor(R.color.wdb_shop_background));

        if(bean != null){
            child.setText(bean.cateName);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Child clicks report level 2 and carry the parent's name as oneLevelWord.
                    openCategoryFilter(bean, LEVEL_ONE + 1,oneLevelWord);
                }
            });
        }

        int topBottomPadding = ShopDensityUtil.dpToPx(context, 15);
        int leftRightPadding = ShopDensityUtil.dpToPx(context, 12);
        ViewCompat.setPaddingRelative(child, leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        int margin = ShopDensityUtil.dpToPx(context, 3);
        if(pos == 0){
            params.setMargins(0, margin, 0, 0);
        }
        else {
            params.setMargins(margin, margin, 0, 0);
        }
        child.setLayoutParams(params);

        return child;
    }

    /**
     * The right cell is always added and is only made INVISIBLE when rightBean is null, so it
     * keeps its share of the row width.
     */
    private void addCategoryRow(CategoryListResponseV1.CateBean  leftBean,
                                CategoryListResponseV1.CateBean  rightBean,final String oneLevelWord) {

        LinearLayout tableRow = new LinearLayout(context);

        tableRow.setBackgroundColor(context.getResources().getColor(R.color.wdb_shop_trans));

        tableRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tableRow.addView(createCategoryView(leftBean,0,oneLevelWord));
        TextView rightText = createCategoryView(rightBean,1,oneLevelWord);
        tableRow.addView(rightText);

        if (rightBean == null){
            rightText.setVisibility(View.INVISIBLE);
        }

        childCategoryLayout.addView(tableRow, rowParam);
    }

    /**
     * A master-row click opens the filter at level 1 with an empty parent word.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.master_category_layout){
            openCategoryFilter(cate, LEVEL_ONE, "");
        }
    }

    /**
     * Inside SearchInShopActivity the name is logged under "class", and elsewhere under cate1Name
     * or cate2Name by level. The route gets the stored shopId, a Bundle with the category and
     * parent word, and FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void openCategoryFilter(CategoryListResponseV1.CateBean category, int level,String oneLevelWord) {
        if(context instanceof SearchInShopActivity){
            Map<String, String> categoryMap = new HashMap<>(1);
            categoryMap.put("class", category.cateName);
            WDUT.commitClickEvent("shopSearchcCass", categoryMap);
        }
        else{
            Map<String, String> categoryMap = new HashMap<>(1);
            categoryMap.put(level == LEVEL_ONE ? "cate1Name" : "cate2Name", category.cateName);
            WDUT.commitClickEvent("shop_cate_name", categoryMap);
        }

        Map<String, String> urlParams = new HashMap<>(1);
        urlParams.put("shopId", shopId);
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putSerializable("category_one_level_word",oneLevelWord);

        WDBRoute.commodityFilter(context, urlParams, Intent.FLAG_ACTIVITY_CLEAR_TOP, args);
    }
}
