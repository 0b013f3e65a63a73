/*
 * Lays out up to maxImageCount image children in a grid whose rows and columns follow layoutMode
 * and the number of images. setImgData adds or removes children so their count matches the capped
 * data size, reuses image views cached by index, and lets the adapter bind each item; the adapter
 * must be set before the first call, because only it creates image views. onMeasure derives one
 * square cell size from the width and column count, and onLayout places the children row by row
 * with that size and the spacing. Null or empty data hides the view.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.jalnelix.android.wdb.buyertip.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格类
 *
 * @param <T> 图片数据类型
 */
public class NineImageView<T> extends ViewGroup {

    /**
     * Three fixed columns, with as many rows as needed.
     */
    public static final int LAYOUT_GRID = 1;     ///< 宫格模式标记
    /**
     * Columns follow the image count; see computeGridSize.
     */
    public static final int LAYOUT_COMPACT = 2;  ///< 紧凑模式标记

    /**
     * Cell side used when exactly one image is shown; -1 means the normal grid cell is used.
     */
    private int singleImageSize;
    private int layoutMode;
    private int maxImageCount;
    private int spacing;
    /**
     * Side of each square cell, set in onMeasure and read by onLayout.
     */
    private int imageSize;
    private int rows, columns;

    private NineImgAdapter<T> adapter;

    /**
     * Views kept by position and never dropped, so a later, longer list reuses them together with
     * their click listeners.
     */
    private List<WdImageView> imageViewList;
    /**
     * Last list passed in; null until the first non-empty call, and that null selects the
     * first-time branch of setImgData.
     */
    private List<T> imgData;

    public NineImageView(Context context) {
        this(context, null);
    }

    public NineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageViewList = new ArrayList<>();
        initAttributes(context, attrs);
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageViewList = new ArrayList<>();
        initAttributes(context, attrs);
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        imageViewList = new ArrayList<>();
        initAttributes(context, attrs);
    }

    /**
     * Defaults are grid mode, nine images, no spacing and no single-image size; spacing is cut to
     * whole pixels.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray arra = context.obtainStyledAttributes(attrs, R.styleable.wdb_buyer_tips_NineImage);
        layoutMode = arra.getInt(R.styleable.wdb_buyer_tips_NineImage_wdb_buyer_tips_showImgTag, LAYOUT_GRID);
        maxImageCount = arra.getInt(R.styleable.wdb_buyer_tips_NineImage_wdb_buyer_tips_maxImgSize, 9);
        spacing = (int) arra.getDimension(R.styleable.wdb_buyer_tips_NineImage_wdb_buyer_tips_spaceSize, 0.0f);
        singleImageSize = arra.getDimensionPixelSize(R.styleable.wdb_buyer_tips_NineImage_wdb_buyer_tips_singleImageSize, -1);
        arra.recycle();
    }

    public void setImgData(List<T> imgData) {
        if (imgData != null && imgData.size() > 0) {
            setVisibility(VISIBLE);
            int numCount = imgData.size();
            // The capped count decides the grid shape.
            if (numCount > maxImageCount) {
                numCount = maxImageCount;
            }
            int[] rc = computeGridSize(numCount, layoutMode);
            rows = rc[0];
            columns = rc[1];

            numCount = imgData.size();
            if (numCount > maxImageCount) {
                numCount = maxImageCount;
            }
            // First call adds one child per shown image; with no adapter obtainImageView returns
            // null and the method returns before storing the data, so imgData stays null.
            if (this.imgData == null) {
                for (int i = 0; i < numCount; i++) {
                    WdImageView imageView = obtainImageView(i);
                    if (imageView == null) {
                        return;
                    }
                    addView(imageView, generateDefaultLayoutParams());
                }
            } else {
                // Later calls compare the capped old and new counts and add or remove trailing
                // children, keeping children at indices 0 to numCount - 1. Example: 5 old, 2 new
                // removes children 2, 3 and 4, whose views stay cached.
                int preCount = this.imgData.size();
                if (preCount > maxImageCount) {
                    preCount = maxImageCount;
                }
                if (numCount > preCount) {
                    for (int i = preCount; i < numCount; i++) {
                        addView(obtainImageView(i), generateDefaultLayoutParams());
                    }
                } else if (numCount < preCount) {
                    removeViews(numCount, preCount - numCount);
                }
            }
            // Stored before binding, and click handlers read this field when clicked, so they see
            // the current list.
            this.imgData = imgData;
            requestLayout();

            numCount = this.imgData.size();
            if (numCount > maxImageCount) {
                numCount = maxImageCount;
            }
            for (int i = 0; i < numCount; i++) {
                WdImageView imageView = (WdImageView) getChildAt(i);
                // Without an adapter the children stay unbound.
                if (adapter != null) {
                    adapter.defineImg(getContext(), imageView, this.imgData.get(i));
                }
            }
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content width inside horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height;
        if (imgData != null && imgData.size() > 0) {
            // Compact mode with 2 or 4 images narrows the width to two of three columns. Example:
            // width 300, spacing 6 gives 6 + 2 * 288 / 3 = 198, so each of the two columns is (198
            // - 6) / 2 = 96, the same cell as (300 - 12) / 3 in a three-column row.
            if (layoutMode == LAYOUT_COMPACT && (imgData.size() == 4 || imgData.size() == 2)) {
                width = spacing + 2 * (width - 2 * spacing) / 3;//调整显示大小
            }
            // A single image uses singleImageSize, capped at the content width.
            if (imgData.size() == 1 && singleImageSize != -1) {
                imageSize = singleImageSize > width ? width : singleImageSize;
            } else {
                imageSize = (width - (columns - 1) * spacing) / columns;
            }
            // Height is rows of cells plus the gaps between them plus vertical padding; width is
            // reported as the full spec size.
            height = imageSize * rows + spacing * (rows - 1) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            // With no data the view measures as a square of the spec width.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imgData == null) {
            return;
        }
        // Only the capped number of children is placed.
        int childrenCount = imgData.size();
        if (childrenCount > maxImageCount) {
            childrenCount = maxImageCount;
        }
        for (int i = 0; i < childrenCount; i++) {
            WdImageView childView = (WdImageView) getChildAt(i);
            // Child i sits at row i / columns and column i % columns. Example: 3 columns, i = 4
            // gives row 1, column 1, left = imageSize + spacing + paddingLeft.
            int rowNum = i / columns;
            int columnNum = i % columns;
            int left = columnNum * (imageSize + spacing) + getPaddingLeft();
            int top = rowNum * (imageSize + spacing) + getPaddingTop();
            int right = left + imageSize;
            int bottom = top + imageSize;
            childView.layout(left, top, right, bottom);
        }
    }

    /**
     * Returns the cached view for the index, or asks the adapter for a new one, gives it a click
     * listener fixed to that index and caches it; logs and returns null when there is no adapter.
     */
    private WdImageView obtainImageView(final int index) {
        if (index < imageViewList.size()) {
            return imageViewList.get(index);
        } else {
            if (adapter != null) {
                WdImageView imageView = adapter.getImageView(getContext());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the fixed index and the item at that index in the list current at
                        // click time.
                        adapter.ItemClick(getContext(), (WdImageView) v, index, imgData.get(index));
                    }
                });
                imageViewList.add(imageView);
                return imageView;
            }
        }
        Log.e("wdexpCommunity", "must be have an adapter");
        return null;
    }

    /**
     * Returns {rows, columns}. Grid: ceil(count / 3), e.g. 7 gives 2 + 1 = 3 rows. Compact: 1 to 3
     * images make one row of count columns, 4 makes 2 x 2, 5 and 6 make 2 x 3, 7 and above make 3
     * x 3. Any other style value leaves both at zero.
     */
    private int[] computeGridSize(int count, int style) {
        int[] ints = new int[2];
        switch (style) {
            case LAYOUT_GRID:
                int column = 3;
                int row = 0;
                int tempRow = count % column == 0 ? 0 : 1;
                row = count / column + tempRow;
                ints[0] = row;
                ints[1] = column;
                break;
            case LAYOUT_COMPACT:
                if (count <= 3) {
                    ints[0] = 1;
                    ints[1] = count;
                } else if (count < 5) {
                    ints[0] = 2;
                    ints[1] = 2;
                } else {
                    ints[0] = 2 + (count >= 7 ? 1 : 0);
                    ints[1] = 3;
                }
                break;
        }
        return ints;
    }

    /**
     * Set before the first setImgData, since view creation depends on it.
     */
    public void setAdapter(NineImgAdapter adapter) {
        this.adapter = adapter;
    }

}
