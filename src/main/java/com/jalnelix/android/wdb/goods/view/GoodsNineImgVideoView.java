/*
 * Shows up to maxImgCount square tiles in rows and columns: the first list entry as a video cover,
 * the rest as images. setImgVideoData picks the grid shape and adds or removes children. onMeasure
 * then derives the tile size and total height, and onLayout binds each child through the
 * DescriptionImageRenderer and places it. Image tiles come from the renderer, so setAdapter has to
 * be called before data is set. Without it, the first-load loop stops after the video tile and
 * returns before the list is stored.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.goods.adapter.DescriptionImageRenderer;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class GoodsNineImgVideoView<T> extends ViewGroup {

    /**
     * Grid style always uses three columns; compact style uses fewer columns for one to four
     * items, as computeGridSize shows.
     */
    public static final int STYLE_GRID = 1;
    public static final int STYLE_COMPACT = 2;
    private List<T> imgList;
    private int columnCount;
    private int rowCount;
    /**
     * 子View的边长
     */
    private int itemSize;
    /**
     * 水平和垂直之间的距离
     */
    private int spaceSize;
    /**
     * 只有一个时的宽度
     */
    private int singleImageSize;
    /**
     * 图片最大数量
     */
    private int maxImgCount;

    private int layoutStyle;
    private DescriptionImageRenderer<T> adapter;

    public GoodsNineImgVideoView(Context context) {
        this(context, null);
    }

    public GoodsNineImgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public GoodsNineImgVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }


    /**
     * When an attribute is absent the defaults are grid style, at most 9 tiles and no spacing.
     * singleImageSize defaults to -1, which onMeasure treats as no special size for a lone item.
     */
    private void readAttributes(Context context, AttributeSet attrsSet) {
        TypedArray ta = context.obtainStyledAttributes(attrsSet, R.styleable.wdb_ui_NineImgView);
        layoutStyle = ta.getInt(R.styleable.wdb_ui_NineImgView_wdb_ui_showImgTag, STYLE_GRID);
        maxImgCount = ta.getInt(R.styleable.wdb_ui_NineImgView_wdb_ui_maxImgSize, 9);
        spaceSize = (int) ta.getDimension(R.styleable.wdb_ui_NineImgView_wdb_ui_spaceSize, 0);
        singleImageSize = ta.getDimensionPixelSize(R.styleable.wdb_ui_NineImgView_wdb_ui_singleImageSize, -1);
        ta.recycle();
    }

    /**
     * A null or empty list only hides the view; the children and the stored list stay as they
     * were.
     */
    public void setImgVideoData(List<T> imgList) {
        if (imgList != null
                && imgList.size() > 0) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            return;
        }

        int childCount = clampCount(imgList.size());
        int[] size = computeGridSize(childCount, layoutStyle);
        rowCount = size[0];
        columnCount = size[1];

        if (this.imgList == null) {
            // 如果是首次加载，直接添加所有的View

            for (int i = 0; i < childCount; i++) {
                if (i == 0) {
                    // Child 0 is always the video tile. Its click handler reads the list at click
                    // time, so after later updates it passes the current first entry.
                    final VideoImgView videoView = new VideoImgView(getContext());
                    videoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adapter.bindVideo(getContext(), videoView, GoodsNineImgVideoView.this.imgList.get(0));
                        }
                    });
                    addView(videoView, generateDefaultLayoutParams());
                } else {
                    WdImageView imageView = createImageView(i);
                    if (imageView == null) {
                        return;
                    }
                    addView(imageView, generateDefaultLayoutParams());
                }
            }
        } else {

            // Later calls reuse the existing children: image tiles are appended at the end or
            // trailing tiles removed, so child 0 stays the video view. For example, going from 5
            // to 3 items removes 2 views starting at index 3. Contents are not rebound here;
            // onLayout does that after the requestLayout below.
            int oldChildCount = this.imgList.size();
            oldChildCount = clampCount(oldChildCount);
            if (childCount > oldChildCount) {
                for (int i = oldChildCount; i < childCount; i++) {
                    WdImageView imageView = createImageView(i);
                    addView(imageView, generateDefaultLayoutParams());
                }
            } else if (childCount < oldChildCount) {
                removeViews(childCount, oldChildCount - childCount);
            }

        }
        this.imgList = imgList;
        requestLayout();

    }

    private int clampCount(int childCount) {
        if (childCount > maxImgCount) return maxImgCount;

        return childCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = measureWidthSize - getPaddingLeft() - getPaddingRight();
        if (imgList != null && imgList.size() > 0) {
            // Compact layouts of 2 or 4 items use two columns. Shrinking the width to two thirds
            // of the three-column span plus one gap gives them the same tile size as three-column
            // rows. For example, width 320 and space 10 give 300*2/3+10 = 210, so a tile is
            // (210-10)/2 = 100, matching (320-20)/3 = 100.
            if (layoutStyle == STYLE_COMPACT && imgList.size() == 4) {
                availableWidth = (availableWidth - spaceSize * 2) * 2 / 3 + spaceSize;
            }
            else if (layoutStyle == STYLE_COMPACT && imgList.size() == 2) {
                availableWidth = (availableWidth - spaceSize * 2) * 2 / 3 + spaceSize;
            }
            // A single item uses singleImageSize capped at the available width; when it is unset,
            // the item falls back to the column formula.
            if (imgList.size() == 1 && singleImageSize != -1) {
                if (singleImageSize <= availableWidth) {
                    itemSize = singleImageSize;
                } else {
                    //如果singleImageSize大于availableWidth，则itemSize按照availableWidth计算
                    itemSize = availableWidth;
                }
            } else {
                itemSize = (availableWidth - spaceSize * (columnCount - 1)) / columnCount;
            }

            // Height is the rows of tiles plus the gaps between them. For example, 3 rows of 100
            // with spacing 10 give 320, plus vertical padding.
            setMeasuredDimension(measureWidthSize, rowCount * itemSize + (rowCount - 1) * spaceSize + getPaddingTop() + getPaddingBottom());
        } else {
            setMeasuredDimension(measureWidthSize, measureWidthSize);
        }

        if (columnCount == 0 || getChildCount() == 0) return;
        // 只测量第一个子View
        int i = 0;
        int row = i / columnCount;
        int column = i % columnCount;

        int left = itemSize * column + getPaddingLeft() + spaceSize * column;
        int top = itemSize * row + getPaddingTop() + spaceSize * row;
        // left + itemSize - left reduces to itemSize, so child 0 is measured as an exact itemSize
        // square. The image tiles get no measure pass and are sized only by layout.
        getChildAt(i).measure(MeasureSpec.makeMeasureSpec(left + itemSize - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(top + itemSize - top, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Binding runs on every layout pass. Child 0 is cast to VideoImgView and the others to
        // CommentImageView, so the renderer's createImageView must return CommentImageView
        // instances.
        if (imgList == null) return;
        int childCount = imgList.size();
        childCount = clampCount(childCount);
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (i == 0) {
                if (adapter != null) {
                    adapter.bindVideoCover(getContext(), ((VideoImgView) childView), imgList.get(i));
                }
            } else {
                if (adapter != null) {
                    adapter.bindCommentImage(getContext(), (CommentImageView) childView, imgList.get(i));
                }
            }
            // Placement is row-major. With 3 columns, index 4 lands in row 1, column 1, at
            // paddingLeft + itemSize + spaceSize from the left.
            int row = i / columnCount;
            int column = i % columnCount;

            int left = itemSize * column + getPaddingLeft() + spaceSize * column;
            int top = itemSize * row + getPaddingTop() + spaceSize * row;

            childView.layout(left, top, left + itemSize, top + itemSize);
        }
    }

    /**
     * The click handler passes the tile's index, fixed when the view was created, rather than the
     * item itself.
     */
    private WdImageView createImageView(final int position) {
        if (adapter != null) {
            WdImageView imageView = adapter.createImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.bindImage(getContext(), ((WdImageView) view), position);
                }
            });
            return imageView;
        } else {
            Log.e("wdexpCommunity", "must be have an adapter");
            return null;
        }
    }


    /**
     * 计算行数、列数，根据img.size()计数个数。
     *
     * @param count
     * @return 第[0]位为rows，第[1]位是column
     */
    private int[] computeGridSize(int count, int layoutStyle) {
        // In compact style, 1 to 3 items give one row of that many columns, 4 give 2x2, 5 or 6
        // give 2x3, and 7 or more give 3x3. Grid style rounds up to whole rows of three, so 7
        // items give 3 rows. Any other style leaves both values 0.
        int[] rowsAndColumns = new int[2];
        switch (layoutStyle) {
            case STYLE_COMPACT:
                if (count <= 3) {
                    rowsAndColumns[0] = 1;
                    rowsAndColumns[1] = count;
                } else if (count < 5){
                    rowsAndColumns[0] = 2;
                    rowsAndColumns[1] = 2;
                } else {
                    int rowsPlus = 0;
                    if (count >= 7){
                        rowsPlus = 1;
                    }
                    rowsAndColumns[0] = 2 + rowsPlus;
                    rowsAndColumns[1] = 3;
                }
                break;
            case STYLE_GRID:
                int rowsOffset = count % 3 == 0 ? 0 : 1;
                rowsAndColumns[0] = count / 3 + rowsOffset;
                rowsAndColumns[1] = 3;
                break;
        }
        return rowsAndColumns;
    }

    public void setAdapter(DescriptionImageRenderer<T> adapter) {
        this.adapter = adapter;
    }
}
