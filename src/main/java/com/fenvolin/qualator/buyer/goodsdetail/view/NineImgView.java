/*
 * Shows up to maxImgCount images as a grid of square cells, with a NineImgAdapter creating,
 * binding and handling clicks for each image view. setAdapter must come before setImgData, because
 * new cells are created only through the adapter. setImgData picks the rows and columns, adds or
 * removes children to match the list and requests layout. onMeasure then works out the cell size
 * from the width, and onLayout binds each item and places it. Image views are cached by position
 * and reused when the grid grows again.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.goodsdetail.adapter.NineImgAdapter;
import com.jalnelix.expcommunity.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片展示控件
 */

public class NineImgView<T> extends ViewGroup {
    /**
     * Set by setImgData from calcGrid, then read by onMeasure and onLayout.
     */
    private int columnCount;
    private int rowCount;
    private int layoutStyle;    // 九宫格展示的样式
    private int maxImgCount;    // 最多图片数目
    private int imgGap; //图片之间的间隔
    private int imgSize; //计算好的每张图片的大小，包括宽高
    private int fixedImgSize; //如果是单张图片， 单独设置图片的大小
    private NineImgAdapter<T> adapter;
    /**
     * Holds every image view created so far, by position. Views removed from the grid stay here so
     * they can be added back.
     */
    private List<WdImageView> imgViews = new ArrayList<>();
    /**
     * The last non-empty list passed to setImgData, or null until one has been shown.
     */
    private List<T> imgData;

    public NineImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public NineImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);

    }

    @TargetApi(21)
    public NineImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    public NineImgView(Context context) {
        this(context, null);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineImgView);
        // Read by position in R.styleable.NineImgView: 3 is the style (default 1), 2 the maximum
        // count (default 9), 1 the gap (default 0, truncated to int) and 0 the single-image size
        // (default -1, meaning not set).
        layoutStyle = a.getInt(3, 1);
        maxImgCount = a.getInt(2, 9);
        imgGap = (int) a.getDimension(1, 0f);
        fixedImgSize = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    public void setImgData(List<T> list) {
        // A null or empty list hides the view but keeps the old children and imgData. A later
        // non-empty list makes it visible again.
        if (list != null && list.size() > 0) {
            setVisibility(VISIBLE);
            int validNum = limitCount(list.size());
            int[] grid = calcGrid(validNum, layoutStyle);
            rowCount = grid[0];
            columnCount = grid[1];
            // On the first fill this builds validNum children. Without an adapter it returns
            // early: the view stays visible, imgData stays null and no layout is requested.
            if (imgData == null) {
                for (int i = 0; i < validNum; i++) {
                    WdImageView imageView = obtainImageView(i);
                    if (imageView == null) {
                        return;
                    }
                    addView(imageView, generateDefaultLayoutParams());
                }
            } else {
                // Later fills change only the difference. Going from 5 images to 2 removes
                // children 2 to 4, and going back to 5 re-adds the cached views for those
                // positions. Children that stay are rebound to the new items in onLayout.
                int lastValidNum = limitCount(imgData.size());
                if (validNum > lastValidNum) { //增加图片
                    for (int i = lastValidNum; i < validNum; i++) {
                        addView(obtainImageView(i), generateDefaultLayoutParams());
                    }
                } else if (validNum < lastValidNum) { //减少图片
                    removeViews(validNum, lastValidNum - validNum);
                }
            }
            // Stored only after the children are adjusted, because the branches above compare with
            // the previous list's count.
            imgData = list;
            requestLayout();
        } else {
            setVisibility(GONE);
        }
    }

    // 让最多显示的图片数目在限定的最大值之内
    private int limitCount(int count) {
        return count > maxImgCount ? maxImgCount : count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes straight from the spec, whatever its mode. Only the height is computed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int img_width = width - getPaddingLeft() - getPaddingRight();
        if (imgData != null && imgData.size() > 0) {
            //两张或者四张图片时，按三列的宽度排布
            if (layoutStyle == 2 && (imgData.size() == 4 || imgData.size() == 2)) {
                // With style 2 and two or four images, two columns take the width of two out of
                // three. Example: 330 px of content and a 15 px gap give (330 - 30) * 2 / 3 + 15 =
                // 215, so each cell is (215 - 15) / 2 = 100, the same as (330 - 30) / 3 in a
                // three-column row.
                img_width = (img_width - 2 * imgGap) * 2 / 3 + imgGap;
            }
            // A single image with a fixed size set uses that size, capped at the available width.
            if (imgData.size() == 1 && fixedImgSize != -1) {
                imgSize = fixedImgSize <= img_width ? fixedImgSize : img_width;
            } else {
                imgSize = (img_width - (columnCount - 1) * imgGap) / columnCount;
            }
            // The height is the rows of cells, plus the gaps between them, plus vertical padding.
            // For example, 3 rows of 100 px cells with a 15 px gap give 3 * 100 + 2 * 15 = 330
            // plus padding.
            int height = imgSize * rowCount + imgGap * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(width, height);
        } else {
            // With no data, the view is measured as a square as wide as its width.
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Binding runs on every layout pass, so the requestLayout in setImgData is what puts new
        // items into reused views. Child i is paired with item i.
        if (imgData != null) {
            int validNum = limitCount(imgData.size());
            for (int i = 0; i < validNum; i++) {
                WdImageView imageView = (WdImageView) getChildAt(i);
                if (adapter != null) {
                    adapter.bindImage(getContext(), imageView, imgData.get(i));
                }
                // Example with 3 columns: i = 4 goes to column 1, row 1, so its left edge is
                // imgSize + imgGap plus the left padding.
                int l_x = i % columnCount * (imgSize + imgGap) + getPaddingLeft();
                int t_x = i / columnCount * (imgSize + imgGap) + getPaddingTop();
                int r_x = l_x + imgSize;
                int b_x = t_x + imgSize;
                imageView.layout(l_x, t_x, r_x, b_x);
            }
        }
    }

    //取缓存的图片ImageView，没有则通过adapter创建
    private WdImageView obtainImageView(final int position) {
        // Returns the cached view for this position. If there is none, it creates one through the
        // adapter and caches it.
        WdImageView imageView;
        if (position < imgViews.size()) {
            imageView = imgViews.get(position);
        } else if (adapter != null) {
            imageView = adapter.createImageView(getContext());
            // The listener is set once, when the view is created, so the position is fixed then.
            // The item is looked up in imgData at click time, so a click follows the current list.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageClick(getContext(), (WdImageView) v, position, imgData.get(position));
                }
            });
            imgViews.add(imageView);
        } else {
            Log.e("wdexpCommunity", "must be have an adapter");
            return null;
        }
        return imageView;
    }

    //根据图片个数计算出展示的九宫格的行列数
    private int[] calcGrid(int size, int style) {
        // Returns {rows, columns}. In style 2, up to 3 images form one row with one column per
        // image, 4 images form 2 by 2, 5 or 6 form 2 by 3, and 7 or more form 3 by 3. Style 1
        // always uses 3 columns and enough rows; for example, 7 images give 7 / 3 + 1 = 3 rows.
        int[] grid = new int[2];
        switch (style) {
            case 2: //按图片个数调整行列
                if (size <= 3) {
                    grid[0] = 1;
                    grid[1] = size;
                } else if (size < 5) {
                    grid[0] = 2;
                    grid[1] = 2;
                } else if (size < 7) {
                    grid[0] = 1 + 1;
                    grid[1] = 3;
                } else {
                    grid[0] = 2 + 1;
                    grid[1] = 3;
                }
                break;
            case 1: //3列
                grid[0] = size / 3 + (size % 3 == 0 ? 0 : 1);
                grid[1] = 3;
                break;
            default:
                break;
        }
        return grid;
    }


    /**
     * Used by obtainImageView to create cells, by onLayout to bind items and by the click
     * handlers.
     */
    public void setAdapter(NineImgAdapter adapter) {
        this.adapter = adapter;
    }

}
