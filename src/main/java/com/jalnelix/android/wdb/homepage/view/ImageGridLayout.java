/*
 * Arranges image views in a grid. setImageUrls or setVideoCard replaces all children and sets the
 * item aspect ratio (width over height). onMeasure then picks the column count and one item size
 * from the child count and that ratio, and writes the size into each child's layout params. For
 * wrap or unbounded specs it also sizes the grid itself to the rows and columns in use. onLayout
 * places the children row by row from the values the last measure pass left, and every child click
 * passes the whole URL list and the child's index to the listener.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.RoundingParams;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;

/**
 * 宫格排列的图片布局
 */

public class ImageGridLayout extends ViewGroup {
    /**
     * 每行的列数
     */
    private int columnCount;
    /**
     * 列之间的间距
     */
    private float spacing;
    /**
     * 默认的列间距
     */
    private final float defaultSpacing = 3;
    /**
     * 子条目的宽高比
     */
    private float itemAspectRatio;

    /**
     * 默认的宽高比
     */
    private final float defaultAspectRatio = 0.7653061f;

    /**
     * 子条目的宽
     */
    private int itemWidth;
    /**
     * 子条目的高
     */
    private int itemHeight;

    /**
     * 默认宽度
     */
    int defaultWidth;

    /**
     * 默认高度
     */
    int defaultHeight;

    public ImageGridLayout(Context context) {
        this(context, null);
    }

    public ImageGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 201dp width and 170dp height are the base sizes used only when exactly one child is
        // shown.
        defaultWidth = AppUtil.DensityUtil.dip2px(getContext(),201f);
        defaultHeight = AppUtil.DensityUtil.dip2px(getContext(),170f);
        // Spacing is kept in pixels from here on; the 3dp default is converted once.
        this.spacing = AppUtil.DensityUtil.dip2px(context, defaultSpacing);
        imageUrls = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For one child, ratio 1 gives a 201dp square. A portrait ratio keeps the 201dp width, so
        // 0.75 gives about 268dp of height. A landscape ratio keeps the 170dp height, so 1.5 gives
        // about 255dp of width.
        if (childCount == 1) { // 只有一张图的情况
            columnCount = 1;
            if (itemAspectRatio == 1.0f) {
                itemWidth = defaultWidth;
                itemHeight = itemWidth;
            } else if (itemAspectRatio < 1.0f) {
                itemWidth = defaultWidth;
                itemHeight = (int) (itemWidth / itemAspectRatio);
            } else {
                int maxWidth = (int)(defaultHeight * itemAspectRatio);
                // The landscape width is also capped at the screen width less 72dp, and then at
                // the spec width.
                int screenMaxWidth = AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 72f);
                itemWidth = Math.min(screenMaxWidth, maxWidth);
                if (itemWidth > width) {
                    itemWidth = width;
                }
                itemHeight = defaultHeight;
            }

            LogUtil.getLogger().d("ImageGridLayout----" + itemAspectRatio + "--w:" + itemWidth + "--h:" + itemHeight);
        } else { // 默认按照九宫格处理
            // Two or four children use two columns; three, or five and more, use three.
            if (childCount <= 4 && childCount != 3) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }
            // The cell width is always a third of the inner width less two gaps, whatever the
            // column count: 360px with no padding and 9px spacing gives (360 − 18) / 3 = 114px.
            // With several images the ratio is 1, so the cells are square.
            itemWidth = (int) ((width - getPaddingLeft() - getPaddingRight() - spacing * 2) / 3);
            itemHeight = (int) (itemWidth/itemAspectRatio);
        }

        // Each child's params are overwritten with the cell size, so measureChild turns them into
        // exact specs.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
        }

        // An EXACTLY height is kept; otherwise the height follows the rows.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int height = measureHeight(itemHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        // Likewise, the width wraps the columns unless the spec is EXACTLY.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            int wrapWidth = measureWidth(itemWidth);
            super.onMeasure(MeasureSpec.makeMeasureSpec(wrapWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // A non-negative size in params makes getChildMeasureSpec return EXACTLY that size,
        // whatever the parent spec.
        int widthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width);
        int heightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingLeft() + getPaddingRight(), params.height);
        child.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 计算高度
     * @param itemHeight 子条目的高度
     * @return 测量的高
     */
    private int measureHeight(int itemHeight) {
        int height = getPaddingTop() + getPaddingBottom();
        int childCount = getChildCount();
        if (childCount > 0) {
            // row counts the gaps between rows: 5 children in 3 columns give row = 1, so two rows
            // and one gap, for padding + 2 × itemHeight + spacing.
            int row = (childCount - 1) / columnCount;
            height += (row + 1) * itemHeight + row * spacing;
        }
        return height;
    }

    /**
     * 计算宽度
     * @param itemWidth 子条目的宽度
     * @return 测量的宽
     */
    private int measureWidth(int itemWidth) {
        int width = getPaddingLeft() + getPaddingRight();
        int childCount = getChildCount();
        if (childCount > 0) {
            // For example, 4 children in 2 columns reach the else branch: padding + 2 × itemWidth
            // + spacing.
            if (childCount < columnCount) { // 只有一行的情况下
                width += itemWidth * childCount + (childCount - 1) * spacing;
            } else { // 多行的情况下
                width += itemWidth * columnCount + (columnCount - 1) * spacing;
            }
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Placement is row-major: with 3 columns, child 4 sits at row 1, column 1, so left =
            // paddingLeft + itemWidth + spacing.
            int col = i % columnCount;
            int row = i / columnCount;
            int left = (int) (getPaddingLeft() + col * (itemWidth + spacing));
            int top = (int) (getPaddingTop() + row * (itemHeight + spacing));
            int right = left + itemWidth;
            int bottom = top + itemHeight;
            view.layout(left, top, right, bottom);
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * onMeasure assigns columnCount on every pass, so a value set here lasts only until the next
     * measure; invalidate() redraws without requesting layout.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        invalidate();
    }

    public float getSpacing() {
        return spacing;
    }

    /**
     * 间距
     * @param spacing 像素dp
     */
    public void setSpacing(float spacing) {
        // The value is used as pixels in the layout math, and invalidate() does not remeasure.
        this.spacing = spacing;
        invalidate();
    }

    public float getItemAspectRatio() {
        return itemAspectRatio;
    }

    /**
     * 宽高比
     * @param itemAspectRatio 当前为1的时候是正方形的
     */
    public void setItemAspectRatio(float itemAspectRatio) {
        // setImageUrls and setVideoCard overwrite this value, so set it after them for it to apply
        // on the next measure.
        this.itemAspectRatio = itemAspectRatio;
    }

    /**
     * Holds a copy of the last URLs shown; this same list object is handed to the click listener.
     */
    public ArrayList<String> imageUrls;

    /**
     * 设置图片,默认宽高，正方形宫格
     * @param imageUrls 图片的集合
     */
    public void setImageUrls(ArrayList<String> imageUrls) {
        // Children are removed before the null check, so null or empty input clears the grid but
        // leaves the previous URLs in imageUrls.
        removeAllViews();
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        this.imageUrls.clear();
        this.imageUrls.addAll(imageUrls);
        if (imageUrls.size() == 1) {
            // For one image, the ratio comes from its URL, clamped; the image gets 6dp corners and
            // is requested as PNG.
            itemAspectRatio = getImageRatio(imageUrls.get(0));
            WdImageView image = new WdImageView(getContext());
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setCornersRadius(AppUtil.DensityUtil.dip2px(getContext(), 6));

            image.getHierarchy().setRoundingParams(roundingParams);
            image.getHierarchy().setFailureImage(R.drawable.wdb_homepage_default_place_holder);
            image.getHierarchy().setPlaceholderImage(R.drawable.wdb_homepage_default_place_holder);
            addView(image);

            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(ImageGridLayout.this.imageUrls,0);
                    }
                }
            });
            WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(imageUrls.get(0)))
                    .setImgFormat(WdImageUrl.Format.PNG.name());
            image.load(builder);
        } else {
            // For several images, the ratio is forced to 1 so the cells are square, and each image
            // gets 3dp corners.
            itemAspectRatio = 1.0f;
            for (int i = 0; i < imageUrls.size(); i++) {
                WdImageView image = new WdImageView(getContext());
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(AppUtil.DensityUtil.dip2px(getContext(), 3));
                image.getHierarchy().setRoundingParams(roundingParams);
                image.getHierarchy().setFailureImage(R.drawable.wdb_homepage_default_place_holder);
                image.getHierarchy().setPlaceholderImage(R.drawable.wdb_homepage_default_place_holder);
                image.load(imageUrls.get(i));
                addView(image);
                // The index is copied into a final local so the listener reports this image's
                // position.
                final int position = i;
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageClickListener != null) {
                            onImageClickListener.onImageClick(ImageGridLayout.this.imageUrls,position);
                        }
                    }
                });
            }

        }
    }

    /**
     * 设置视频封面
     * @param url 封面图片地址
     */
    public void setVideoCard(String url) {
        // Shows one video cover in place of images. The URL goes into imageUrls even when null,
        // and its ratio drives the single-child sizing.
        removeAllViews();
        imageUrls.clear();
        imageUrls.add(url);
        itemAspectRatio = getImageRatio(url);
        VideoCoverView video = new VideoCoverView(getContext());
        addView(video);
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(imageUrls,0);
                }
            }
        });
        video.setCoverImg(url);
    }


    private OnImageClickListener onImageClickListener;

    public void setOnImageClickListener(OnImageClickListener imageClickListener) {
        onImageClickListener = imageClickListener;
    }

    public interface OnImageClickListener {
        void onImageClick(ArrayList<String> imageUrls, int position);
    }

    private float getImageRatio(String url) {
        // Clamps the ratio to [0.5625, 1.78]: 2.0 becomes 1.78, 0.4 becomes 0.5625, and anything
        // above 1.77 jumps to 1.78.
        float ratio = ImageUtil2.getAspectRatio(url);
        if (ratio > 1.77f) {
            ratio = 1.78f;
        } else if (ratio < 0.5625f) {
            ratio = 0.5625f;
        }
        return ratio;
    }
}
