/*
 * Lays out product cells in a two-row GridLayout whose column count comes from the constructor,
 * measuring every cell square at a width derived from the screen width. initView computes that
 * width once, so later changes in screen width are not picked up. onMeasure uses the width both
 * for the children and for the grid's own height, while GridLayout's normal layout places the
 * cells.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.goods.GoodsGridAdapter;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class GuessYouLikeItemView extends GridLayout {

    /**
     * Six cell view ids, public and static so they can be read without an instance.
     */
    public static final int[] itemViewIds = new int[]{R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three, R.id.wdb_item_four,
            R.id.wdb_item_five, R.id.wdb_item_six};

    private Context context;
    private int itemWidth;
    private int horizontalPadding;
    private GoodsGridAdapter.GuessYouLikeClickListener clickListener;
    private int rowCount = 2;
    /**
     * 列数
     */
    private int columnCount;
    private int itemSpacing;
    private int page;

    public GuessYouLikeItemView(Context context, int columnCount, int page) {
        super(context);
        this.context = context;
        this.page = page;
        this.columnCount = columnCount;
        this.page = page;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.wdb_gyl_viewpager_itemview, this);
        // Adding 0.5 before the cast rounds the pixel dimension to the nearest whole pixel.
        itemSpacing = (int) (context.getResources().getDimension(R.dimen.wdb_gyl_item_space) + 0.5);
        horizontalPadding = (int) (context.getResources().getDimension(R.dimen.wdb_guess_you_like_left_right) + 0.5);
        final int screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        // Screen width minus the gaps between columns and both side paddings, shared equally, e.g.
        // 1080 px, 3 columns, a 20 px gap and 30 px padding give (1080 - 40 - 60) / 3 = 326 after
        // integer division. columnCount must be nonzero or this division throws.
        itemWidth = (screenWidth - (columnCount - 1) * itemSpacing - horizontalPadding * 2)
                / columnCount;
        setOrientation(HORIZONTAL);
        setColumnCount(columnCount);
        setRowCount(rowCount);
        invalidate();
    }

    private void measureItems() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            // itemWidth is the exact width and height of the parent spec given to measureChild,
            // which combines it with each child's layout params and padding.
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores the incoming spec and covers two rows plus one gap, e.g. 326 * 2 + 20 =
        // 672; width takes the size from the spec.
        int height = itemWidth * rowCount + (rowCount - 1) * itemSpacing;
        measureItems();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnGuessYouLikeItemClickListener(GoodsGridAdapter.GuessYouLikeClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return true;
    }

    public int getItemWith() {
        return itemWidth;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

}
