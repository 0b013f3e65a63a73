/*
 * Binds one category entry to a list row: it shows the name and either an arrow or a grid of child
 * categories, two per row. A tap on the row or on a child sends a click event through WDUT, then
 * opens the commodity filter screen through WDBRoute, passing the chosen bean in a Bundle. bind
 * must run before any tap, because onClick and openCategory read the cateBean and shopId that bind
 * stores. The Context passed in builds the child views, launches the route and picks which click
 * event to send.
 */
package melrelor.category;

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
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

import melrelor.shop3.DensityUtil;

public class CategoryViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Used both as the column index passed to bind and createCategoryView, and as the level value
     * openCategory compares against, where 1 means a top-level tap.
     */
    private static final int COLUMN_FIRST = 0;
    private static final int COLUMN_SECOND = 1;

    private TextView masterCategoryTv;
    private ViewGroup masterCategoryLayout;
    private View arrowView;
    private View splitLineView;
    private LinearLayout childCategoryLayout;

    /**
     * Values from the latest non-null bind; the click handlers read them later, so a recycled
     * holder acts on whatever it was last bound to.
     */
    private CategoryListResponseV1.CateBean cateBean;
    private Context context;
    private String shopId;

    public CategoryViewHolder(View itemView, Context context) {
        super(itemView);
        masterCategoryTv = itemView.findViewById(R.id.master_category_tv);
        masterCategoryLayout = itemView.findViewById(R.id.master_category_layout);

        arrowView = itemView.findViewById(R.id.arrow);
        splitLineView = itemView.findViewById(R.id.split_line);

        childCategoryLayout = itemView.findViewById(R.id.child_category_layout);

        // The context must stay usable while the holder lives; every child view and every launch
        // uses it.
        this.context = context;
    }

    /**
     * A null bean returns early and leaves the previous binding on screen. An empty name clears
     * the text the view shows.
     */
    public void bind(CategoryListResponseV1.CateBean cateBean, int column, String shopId) {
        if (cateBean == null) {
            return;
        }
        // shopId is set only after the null check, so a null bean also keeps the previous shopId.
        this.cateBean = cateBean;


            /*
            * 更新UI
            * */
        this.shopId = shopId;
        if (!TextUtils.isEmpty(cateBean.cateName)) {
            masterCategoryTv.setText(cateBean.cateName);
        } else {
            masterCategoryTv.setText("");
        }

        // With children, the arrow hides and the child area shows; the area is emptied before new
        // rows are added, or rows from an earlier bind of this recycled holder would pile up.
        if (cateBean.childCateList != null && cateBean.childCateList.size() > 0) {
            arrowView.setVisibility(View.GONE);
            childCategoryLayout.setVisibility(View.VISIBLE);

            //更新子分类View
            childCategoryLayout.removeAllViews();

            int childSize = cateBean.childCateList.size();
            for (int i = 0; i < childSize; i++) {
                // Children are paired two per row. With 5 children: i=0 adds row (0,1), and the
                // extra i++ with the loop's ++ lands on 2, which adds (2,3); at i=4, 4+1<5 fails,
                // so (4,null) adds a half-filled row.
                if (i % 2 == 0 && i + 1 < childSize) //顺便判断下数组越界
                {
                    addChildRow(cateBean.childCateList.get(i), cateBean.childCateList.get(i + 1), cateBean.cateName);
                    i++;
                } else {
                    addChildRow(cateBean.childCateList.get(i), null, cateBean.cateName);
                }
            }
            //有子分类，点击主分类不做响应
            masterCategoryLayout.setEnabled(false);
        } else {
            //无子分类，点击主分类，进商品列表页
            masterCategoryLayout.setEnabled(true);

            // Without children, the row itself is the tap target, so the arrow shows and the child
            // area collapses.
            arrowView.setVisibility(View.VISIBLE);
            childCategoryLayout.setVisibility(View.GONE);
        }


        // The divider hides only for the first column; any other column value shows it.
        if (column == COLUMN_FIRST) {
            splitLineView.setVisibility(View.GONE);
        } else {
            splitLineView.setVisibility(View.VISIBLE);
        }

        // The listener is set on every bind, but while the layout is disabled (it has children),
        // Android does not fire it.
        masterCategoryLayout.setOnClickListener(this);
    }


    //子分类目录设置
    private TextView createCategoryView(final CategoryListResponseV1.CateBean ccBean,
                                        int columnIdx,
                                        final String oneLevelXword) {
        // A null bean still yields a styled view with no text and no listener; addChildRow uses it
        // as an invisible spacer for an odd last child.
        TextView ccView = new TextView(context);
        ccView.setTextSize(13);
        ccView.setMaxLines(1);
        ccView.setEllipsize(TextUtils.TruncateAt.END);
        ccView.setTextColor(context.getResources().getColor(R.color.wdb_shop_gray02));
        ccView.setBackgroundColor(context.getResources().getColor(R.color.wdb_shop_background));
        if (ccBean != null) {
            ccView.setText(ccBean.cateName);
            // A child tap opens at level 2 and passes the parent's name along.
            ccView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(ccBean, 2, oneLevelXword);
                }
            });
        }

        // Padding is given in dp and turned into pixels, so it keeps the same physical size on any
        // screen density.
        int padding_tb = DensityUtil.dp2px(context, 15);
        int padding_lr = DensityUtil.dp2px(context, 12);

        ViewCompat.setPaddingRelative(ccView, padding_lr, padding_tb, padding_lr, padding_tb);

        // Both cells carry weight 1 inside a horizontal row, so the two split the row width
        // evenly.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int margin = DensityUtil.dp2px(context, 3);
        // 第一列的上边margin
        if (columnIdx == COLUMN_FIRST) {
            params.setMargins(0, margin, 0, 0);
        } else { // 其他列的margin
            params.setMargins(margin, margin, 0, 0);
        }
        ccView.setLayoutParams(params);
        return ccView;
    }

    /**
     * Builds one horizontal row of two cells and appends it to the child area, so rows stack in
     * the order bind calls this.
     */
    private void addChildRow(final CategoryListResponseV1.CateBean firstChild,
                             final CategoryListResponseV1.CateBean secondChild,
                             final String oneLevelXword) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(context.getResources().getColor(R.color.wdb_shop_trans));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView firstView = createCategoryView(firstChild, COLUMN_FIRST, oneLevelXword);
        linearLayout.addView(firstView);
        TextView secondView = createCategoryView(secondChild, COLUMN_SECOND, oneLevelXword);
        linearLayout.addView(secondView);
        // INVISIBLE instead of GONE keeps the empty cell's space, so a lone last child still fills
        // half the row, not all of it.
        if (secondChild == null) {
            secondView.setVisibility(View.INVISIBLE);
        }
        childCategoryLayout.addView(linearLayout, layoutParams);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.master_category_layout) {
            // A top-level tap passes level 1 and an empty parent name.
            openCategory(cateBean, 1, "");
        }
    }

    /**
     * The column argument is the level, not a layout column. From onClick it is 1, which equals
     * COLUMN_SECOND, so the key is "cate1Name". From a child tap it is 2, so the key is
     * "cate2Name".
     */
    private void openCategory(CategoryListResponseV1.CateBean ccBean, int column, String oneLevelCateName) {
        // Inside the in-shop search screen, a different event name is sent, under the key "class".
        if (context instanceof SearchInShopActivity) {
            Map<String, String> args = new HashMap<>(1);
            args.put("class", ccBean.cateName);
            WDUT.commitClickEvent("shopSearchcCass", args);
        } else {
            Map<String, String> args = new HashMap<>(1);
            args.put(column == COLUMN_SECOND ? "cate1Name" : "cate2Name", ccBean.cateName);
            WDUT.commitClickEvent("shop_cate_name", args);
        }

        // The shop id goes in the route parameters, while the bean and the parent name go in the
        // Bundle. The launch uses FLAG_ACTIVITY_CLEAR_TOP.
        Map<String, String> params = new HashMap<>(1);
        params.put("shopId", shopId);
        Bundle newCategoryArgs = new Bundle();
        newCategoryArgs.putSerializable("category", ccBean);
        newCategoryArgs.putSerializable("category_one_level_" + "word", oneLevelCateName);
        WDBRoute.commodityFilter(context, params, Intent.FLAG_ACTIVITY_CLEAR_TOP, newCategoryArgs);
    }

}
