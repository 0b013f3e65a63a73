/*
 * Lays out a list of items as square images in a grid of up to maxImg cells. setImgData clamps the
 * item count, picks rows and columns for the grid or adaptive style, and adds or removes trailing
 * child views. Those views come from the adapter and are cached by index, so each position keeps
 * the same view. onMeasure turns the width into a cell size and a total height, and onLayout
 * places each child and has the adapter bind its item. The adapter must be set before the first
 * call to setImgData, or no views are created.
 */
package com.jalnelix.android.wdb.business.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.ui.adapter.NineImgAdapter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 通用封装的 - 可自定义间隔、最大图片数,
 * 支持<b>宫格</b>、<b>自适应</b>样式
 */

public class WDNineImgView<T> extends ViewGroup {
    /**
     * 普通宫格模式，显示方式为3、6、9式。
     */
    public static final int NORMAL = 0x01;

    /**
     * 自适应模式，1,2,3，以3(宽)x(N/3＋1）高(N>3)为限。
     */
    public static final int ADAPTER = 0x02;
    /**
     * 宫格最大数。
     */
    private int maxImg;
    /**
     * 图片间隙
     */
    private int mSpace;
    /**
     * 图片大小
     */
    private int mImgSize;
    /**
     * 行数
     */
    private int mRow;
    /**
     * 显示模式，NORMAL或ADAPTER
     */
    private int mShowTag;
    /**
     * 图片数据
     */
    private List<T> mDataList;
    /**
     * WdImageView存放list 
     */
    private List<WdImageView> mImageList = new ArrayList<>();
    /**
     * Set together with mRow by setImgData. onMeasure and onLayout divide by it once data is
     * present.
     */
    private int mColumn;

    private NineImgAdapter<T> mAdapter;
    /**
     * Pixel size for a lone image. -1 means unset, in which case a single image is sized like any
     * grid cell.
     */
    private int mSingleImgSize;

    public WDNineImgView(Context context) {
        this(context, null);
    }

    public WDNineImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WDNineImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WDNineImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Defaults are the grid style, nine images, no spacing and no single-image size.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.wdb_ui_NineImgView);
        mShowTag = array.getInt(R.styleable.wdb_ui_NineImgView_wdb_ui_showImgTag, NORMAL);
        maxImg = array.getInt(R.styleable.wdb_ui_NineImgView_wdb_ui_maxImgSize, 9);
        mSpace = (int) array.getDimension(R.styleable.wdb_ui_NineImgView_wdb_ui_spaceSize, 0);
        mSingleImgSize = array.getDimensionPixelSize(R.styleable.wdb_ui_NineImgView_wdb_ui_singleImageSize, -1);
        array.recycle();
    }

    /**
     * A null or empty list only hides the view and keeps the old data and children. For example,
     * going from 5 items to 2 removes children 2 to 4, and going back to 5 re-adds the cached
     * views 2 to 4 from mImageList.
     */
    public void setImgData(List<T> txts) {
        if (txts != null && txts.size() > 0) {
            int maxNum = getMaxNum(txts.size());
            int[] rowAndCol = calculateRowAndCol(maxNum, mShowTag);
            mRow = rowAndCol[0];
            mColumn = rowAndCol[1];
            // On the first call a child is created for every index. A missing adapter stops the
            // method here, before the data is stored and before the visibility changes.
            if (mDataList == null) {
                for (int i = 0; i < maxNum; i++) {
                    WdImageView img = getImageView(i);
                    if (img == null) {
                        return;
                    }
                    addView(img, generateDefaultLayoutParams());
                }
            } else {
                // Counts are compared after clamping to maxImg. With maxImg 9, replacing 10 items
                // with 12 changes no children.
                int oldCount = getMaxNum(mDataList.size());
                if (maxNum > oldCount) {
                    for (int i = oldCount; i < maxNum; i++) {
                        addView(getImageView(i), generateDefaultLayoutParams());
                    }
                } else if (maxNum < oldCount) {
                    removeViews(maxNum, oldCount - maxNum);
                }
            }
            // Stored after the children are adjusted, because the comparison above needs the old
            // size.
            this.mDataList = txts;
            setVisibility(VISIBLE);
            requestLayout();
        } else {
            setVisibility(GONE);
        }
    }

    private int getMaxNum(int size) {
        return size > maxImg ? maxImg : size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used as the width whatever its mode. Children are never measured,
        // because onLayout assigns their bounds directly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthRes = width - getPaddingLeft() - getPaddingRight();
        if (mDataList != null && mDataList.size() > 0) {
            // In adapter mode, two or four images shrink the usable width so that two columns get
            // the same cell size as three would. Example: width 300 and space 10 give
            // (300-20)*2/3+10 = 196, so each cell is (196-10)/2 = 93, the same as (300-20)/3.
            if (mShowTag == ADAPTER && (mDataList.size() == 4 || mDataList.size() == 2)) {
                widthRes = widthRes - mSpace * 2;
                widthRes = widthRes * 2 / 3 + mSpace;
            }
            // A single image with a configured size uses that size, capped at the usable width.
            if (mDataList.size() == 1 && mSingleImgSize != -1) {
                mImgSize = mSingleImgSize <= widthRes ? mSingleImgSize : widthRes;
            } else {
                // Example: width 300, no padding, space 10 and three columns give (300-20)/3 = 93
                // per cell. Two rows then make the height 2*93+10 = 196.
                mImgSize = (widthRes - (mColumn - 1) * mSpace) / mColumn;
            }
            int height = mRow * mImgSize + (mRow - 1) * mSpace + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(width, height);
        } else {
            // Without data the view measures as a square, width by width.
            setMeasuredDimension(width, width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The adapter binds each item on every layout pass, not only when the data changes.
        if (mDataList != null) {
            int count = getMaxNum(mDataList.size());
            for (int i = 0; i < count; i++) {
                WdImageView img = (WdImageView) getChildAt(i);
                if (mAdapter != null) {
                    mAdapter.defineImg(getContext(), img, mDataList.get(i));//显示图片的操作
                }
                // Cells fill row by row. With three columns and 93-pixel cells, index 4 falls in
                // row 1, column 1, so its left edge is 93+10 plus the left padding.
                int row = i / mColumn;
                int col = i % mColumn;
                int left = col * (mImgSize + mSpace) + getPaddingLeft();
                int top = row * (mImgSize + mSpace) + getPaddingTop();
                int right = left + mImgSize;
                int bottom = top + mImgSize;
                img.layout(left, top, right, bottom);
            }
        }
    }

    private WdImageView getImageView(final int i) {
        WdImageView radioImg = null;
        // Views are reused by index; only an index beyond the cache asks the adapter for a new
        // view.
        if (i < mImageList.size()) {
            radioImg = mImageList.get(i);
        } else {
            if (mAdapter != null) {
                radioImg = mAdapter.getImageView(getContext());
                radioImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is fixed when the view is created, but the item and the
                        // adapter are read at click time. A click therefore reports whatever item
                        // currently sits at that position to the current adapter.
                        mAdapter.ItemClick(getContext(), (WdImageView) v, i, mDataList.get(i));
                    }
                });

                mImageList.add(radioImg);
            } else {
                Log.e("wdexpCommunity", "must be have an adapter");
            }
        }
        return radioImg;
    }

    /**
     * 计算行列
     */
    private int[] calculateRowAndCol(int num, int showTag) {
        // Returns {rows, columns}. The grid style always uses three columns and rounds the rows
        // up, so 4 images give 2 rows. The adaptive style puts 1 to 3 images in one row, 4 in a
        // 2x2 square, 5 or 6 in two rows of three, and 7 or more in three rows of three.
        int sn[] = new int[2];
        switch (showTag) {
            case NORMAL:
                int temp = num / 3;
                sn[0] = num % 3 == 0 ? temp : (temp + 1);
                sn[1] = 3;
                break;
            case ADAPTER:
                if (num <= 3) {
                    sn[0] = 1;
                    sn[1] = num;
                } else if (num < 5) {
                    sn[0] = 2;
                    sn[1] = 2;
                } else {
                    sn[0] = (num < 7 ? 1 : 2) + 1;
                    sn[1] = 3;
                }
                break;
        }
        return sn;
    }

    /**
     * Views already created stay cached. From then on, binding, clicks and new views all go
     * through the adapter set here.
     */
    public void setAdapter(NineImgAdapter adapter) {
        this.mAdapter = adapter;
    }
}
