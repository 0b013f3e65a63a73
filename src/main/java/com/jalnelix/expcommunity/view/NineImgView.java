package com.jalnelix.expcommunity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.ImageAdapter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示N宫格的布局控件
 */
public class NineImgView<T> extends ViewGroup {

    private int maxImgSize;// 显示图片的最多个数
    private List<T> imgData;// 数据集合
    private int imgSize;// 每张图片的大小

    private int rowCount;// 行数
    private int columnCount;// 列数
    private ImageAdapter<T> adapter;
    private int spaceSize;// 设置图片的间隙
    private int showTagMode;// 显示宫格模式
    private List<WdImageView> imageViews = new ArrayList<>();
    private int singleImageSize;

    public NineImgView(Context context) {
        this(context, null);
    }

    public NineImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public NineImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NineImgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NineImgView);
        showTagMode = typedArray.getInt(R.styleable.NineImgView_showTag, 1);
        maxImgSize = typedArray.getInt(R.styleable.NineImgView_maxImgSize, 9);
        spaceSize = (int) typedArray.getDimension(R.styleable.NineImgView_spaceSize, 0);
        singleImageSize = typedArray.getDimensionPixelSize(R.styleable.NineImgView_singleImageSize, -1);
        typedArray.recycle();
    }

    public void setImgData(List<T> imgData) {
        if (imgData != null && imgData.size() > 0) {
            int size = clampCount(imgData.size());
            // 表示允许显示的数量
            int[] grideTag = computeGrid(size, showTagMode);
            rowCount = grideTag[0];
            columnCount = grideTag[1];
            if (this.imgData == null) {
                // 表示首次添加数据
                for (int i = 0; i < size; i++) {
                    WdImageView imageView = obtainChildView(i);
                    if (imageView == null) {
                        return;
                    }
                    addView(imageView, generateDefaultLayoutParams());
                }
            } else {
                int oldSize = clampCount(this.imgData.size());
                if (size > oldSize) {
                    // 表示要添加更多的条目
                    for (int i = oldSize; i < size; i++) {
                        WdImageView childView = obtainChildView(i);
                        addView(childView, generateDefaultLayoutParams());
                    }
                } else if (size < oldSize) {
                    // 表示要移除多余的条目
                    removeViews(size, oldSize - size);
                }
            }
            this.imgData = imgData;
            setVisibility(VISIBLE);
            requestLayout();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 位置数量， 不能超过九宫格容纳的范围
     *
     * @param originCount 原始数量
     * @return 安全数量
     */
    private int clampCount(int originCount) {
        int size;
        if (originCount > maxImgSize) {
            size = maxImgSize;
        } else {
            size = originCount;
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widht = MeasureSpec.getSize(widthMeasureSpec);
        // 去除左右的padding
        int innerWidth = widht - getPaddingLeft() - getPaddingRight();
        if (imgData != null && imgData.size() > 0) {
            if (imgData.size() == 1 && singleImageSize != -1) {
                imgSize = singleImageSize <= innerWidth ? singleImageSize : innerWidth;
            } else {
                imgSize = (innerWidth - (columnCount - 1) * spaceSize) / columnCount;
            }
            int heightMeasureSize = imgSize * rowCount + spaceSize * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(widht, heightMeasureSize);
        } else {
            setMeasuredDimension(widht, widht);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imgData != null) {
            // 最多摆放maxImgSize张
            int size = clampCount(imgData.size());
            for (int i = 0; i < size; i++) {
                WdImageView childAt = (WdImageView) getChildAt(i);
                if (adapter != null) {
                    adapter.displayImage(getContext(), childAt, imgData.get(i));
                }
                // 分别适配左右
                int left = (i % columnCount * (imgSize + spaceSize)) + getPaddingLeft();
                int top = (i / columnCount) * (imgSize + spaceSize) + getPaddingTop();
                int right = left + imgSize;
                int bottom = top + imgSize;
                childAt.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * 获取ImageView的集合，提高复用率，无需每次都创建
     *
     * @param position 位置
     * @return ImageView对象
     */
    private WdImageView obtainChildView(final int position) {

        WdImageView childView = null;
        if (position < imageViews.size()) {
            childView = imageViews.get(position);
        } else {
            if (adapter != null) {
                childView = adapter.createImageView(getContext());
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.onImageClick(getContext(), (WdImageView) v, position, imgData.get(position));
                    }
                });
                imageViews.add(childView);
            } else {
                Log.e("wdexpCommunity", "must be have an adapter");
            }
        }
        return childView;
    }

    /**
     * 获取需要摆放的行数
     *
     * @param count   总共的item数量
     * @param hintWay 处理的方式
     * @return 宫格描述int数组
     */
    private int[] computeGrid(int count, int hintWay) {
        int[] gridTag = new int[2];
        switch (hintWay) {
            case 1:
                // 显示九宫格的样式
                int row = count / 3;
                if (count % 3 != 0) {
                    row += 1;
                }
                gridTag[0] = row;
                gridTag[1] = 3;
                break;
            case 2:
                // 每3张图片一个行，超过4张时要区分，为4张时按2/2展示
                if (count <= 3) {
                    // 最多三张时显示在第一行
                    gridTag[0] = 1;
                    gridTag[1] = count;
                } else if (count < 5) {
                    gridTag[0] = 2;
                    gridTag[1] = 2;
                } else {
                    int row2 = 2;
                    if (count >= 7) {
                        row2 += 1;
                    }
                    gridTag[0] = row2;
                    gridTag[1] = 3;
                }
                break;
        }
        return gridTag;
    }

    public void setAdapter(ImageAdapter adapter) {
        this.adapter = adapter;
    }
}
