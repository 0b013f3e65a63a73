/*
 * Lays out up to maxImages square image views in a grid whose row and column counts come from
 * calcGrid. setImgData picks the grid shape, adds or removes child views to match the new count,
 * and stores the data. onMeasure then derives the square side from the available width, and
 * onLayout places each child and asks the adapter to load its image. Image views are created
 * through the adapter and cached by position, so setAdapter must be called before setImgData.
 */
package com.fenvolin.qualator.buyer.backuser.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据参数配置展示 九宫图
 */
public class BackUserNineImgView<T> extends ViewGroup {

    /**
     * Gap in pixels between cells, used both horizontally and vertically.
     */
    private int spacing;
    /**
     * The last list accepted by setImgData. Its size capped at maxImages matches the child count,
     * and layout does nothing while it is null.
     */
    private List<T> imgData;

    /**
     * Every image view ever created, indexed by position. Views removed from the layout stay here
     * and are re-added when the count grows again.
     */
    private List<WdImageView> imageViews = new ArrayList<>();
    private NineImgAdapter<T> adapter; //图片加载与点击事件的 adapter
    private int maxImages;  // 显示图片的最大数量

    private int layoutMode;// 1-固定三列，2-按数量决定行列

    private int itemSize; //image的 w=h 边长

    private int rowCount;// 布局的行数
    private int columnCount;// 布局的列数
    private int fixedSize = -1;//只有一张图片时的固定边长，-1 表示不固定

    public BackUserNineImgView(Context context) {
        this(context, null);
    }

    public BackUserNineImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BackUserNineImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackUserNineImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet set) {
        TypedArray typedArray = context.obtainStyledAttributes(set, R.styleable.NineImgView);
        // 属性下标按 NineImgView 的声明顺序
        layoutMode = typedArray.getInt(3, 1);
        maxImages = typedArray.getInt(2, 9);
        spacing = (int) typedArray.getDimension(1, 0);
        fixedSize = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();
    }

    public void setImgData(List<T> data) {
        // A null or empty list hides the view but keeps the previous data and children.
        if (data == null || data.size() <= 0) {
            setVisibility(GONE);
            return;
        }

        int dataSize = limitCount(data.size());
        int[] ints = calcGrid(dataSize, layoutMode);
        rowCount = ints[0];
        columnCount = ints[1];

        // The first call adds one view per image. If no adapter is set, getImageView returns null
        // and the method returns early, so imgData stays null.
        if (imgData == null) {
            for (int i = 0; i < dataSize; i++) {
                WdImageView imageView = getImageView(i);
                if (imageView == null) {
                    return;
                }
                addView(imageView, generateDefaultLayoutParams());
            }
        } else {
            // Later calls add or remove only the difference between the old and new capped counts.
            // For example, going from 2 to 5 images adds views 2 to 4, and going from 5 to 2
            // removes them again.
            int oldCount = limitCount(imgData.size());
            if (dataSize > oldCount) {// 增加图片
                for (int i = oldCount; i < dataSize; i++) {
                    addView(getImageView(i), generateDefaultLayoutParams());
                }
            } else if (dataSize < oldCount) { // 减少图片
                removeViews(dataSize, oldCount - dataSize);
            }
        }
        imgData = data;
        setVisibility(VISIBLE);
        // Triggers a new measure and layout with the updated rows, columns and data.
        requestLayout();
    }

    private int limitCount(int count) {
        return count > maxImages ? maxImages : count;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int imageLayoutWidth = width - getPaddingLeft() - getPaddingRight();
        // Width comes from the spec and height is derived. For example, with a 330px content
        // width, 3 columns and 15px spacing, the side is (330 − 30) / 3 = 100; 2 rows then give a
        // height of 100·2 + 15 plus the vertical padding.
        if (imgData != null && imgData.size() >0) {
            //计算每个image的w=h的边长
            if (imgData.size() == 1 && fixedSize != -1){
                // A single image with a fixed size is clamped to the content width.
                itemSize = fixedSize>imageLayoutWidth? imageLayoutWidth:fixedSize;
            }else {
                itemSize = (imageLayoutWidth - spacing * (columnCount - 1)) / columnCount;
            }
            //直接给出宽高的值 不用计算wrapcontent
            setMeasuredDimension(width, itemSize * rowCount + spacing * (rowCount -1) + getPaddingTop() + getPaddingBottom());
        } else {
            // With no data the view measures as a square of the given width.
            setMeasuredDimension(width, width);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imgData == null) {
            return;
        }

        // Every layout pass rebinds each child through defineImg. A child's cell follows from its
        // index: with 3 columns, index 4 is row 1, column 1, so its left edge is itemSize +
        // spacing + paddingLeft.
        int childenCount = limitCount(imgData.size());
        for (int i = 0; i < childenCount; i++) {
            WdImageView imageView = (WdImageView) getChildAt(i);
            if (adapter != null) {
                adapter.defineImg(getContext(), imageView, imgData.get(i));
            }
            int row = i / columnCount;
            int column = i % columnCount;

            int left = column * (itemSize + spacing) + getPaddingLeft();
            int top = row * (itemSize + spacing) + getPaddingTop();
            int right = left + itemSize;
            int bottom = top + itemSize;
            imageView.layout(left, top, right, bottom);
        }
    }

    /**
     * Returns the cached view for a position or creates one through the adapter. The click handler
     * captures the position but reads imgData at click time, so it reports the item currently in
     * that slot.
     */
    private WdImageView getImageView(final int position) {
        WdImageView imageView;
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            if (adapter == null) {
                Log.e("wdexpCommunity", "must be have an adapter");
                return null;
            }
            imageView = adapter.getImageView(getContext());

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.ItemClick(getContext(), (WdImageView) v, position, imgData.get(position));
                }
            });
            imageViews.add(imageView);
        }
        return imageView;
    }


    /**
     * Returns {rows, columns}. Mode 1 uses three columns and ceil(num/3) rows, so 7 images give 3
     * rows. Mode 2 puts up to 3 images in one row with that many columns, shows 4 as 2×2, 5 or 6
     * as 2×3, and 7 or more as 3×3.
     */
    private int[] calcGrid(int num, int mode) {
        int[] arr = new int[2];
        switch (mode) {
            case 1: {
                int baseRow = num / 3;
                int extraRow = num % 3 == 0 ? 0 : 1;
                arr[0] = baseRow + extraRow;
                arr[1] = 3;
            }
            break;
            case 2: {
                if (num <= 3) { //<=3 1行
                    arr[0] = 1;
                    arr[1] = num;
                } else if (num < 5) {// 3<x<5 2行2列
                    arr[0] = 2;
                    arr[1] = 2;
                } else {// >= 5 3列
                    int baseRow = num < 7 ? 0 : 1;
                    arr[0] = baseRow + 2;
                    arr[1] = 3;
                }
                break;
            }
        }
        return arr;
    }

    public void setAdapter(NineImgAdapter adapter) {
        this.adapter = adapter;
    }

}
