/*
 * Shows a strip of image thumbnails after any child views already in this layout, and keeps the
 * URL and tag of each added image in two parallel lists where list index i matches child view i
 * plus the number of those leading views. Tapping a thumbnail removes it by its tag and then
 * reports its URL and tag to the registered delete callback. The leading-view count is captured on
 * the first add, so any fixed children must be in place before addImage is first called.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedSearchImgsLayout extends LinearLayout {

    private List<String> imgUrls;
    private List<String> imgTags;

    private ImgDeleteCallback imgDelCallback;

    /**
     * Number of child views that come before the first thumbnail; removeImage adds it to a list
     * index to find the matching child.
     */
    private int leadingViewCount;

    public FeedSearchImgsLayout(Context context) {
        super(context);
        initLists(context);
    }

    public FeedSearchImgsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists(context);
    }

    public FeedSearchImgsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLists(context);
    }

    private void initLists(Context context) {
        imgUrls = new ArrayList<String>();
        imgTags = new ArrayList<String>();
    }

    public void addImage(String url, String tag) {
        // Captured only while no image has been added and no count was taken yet, e.g. two header
        // children present on the first call give 2.
        if (imgUrls.size() == 0 && leadingViewCount == 0) {
            leadingViewCount = this.getChildCount();
        }
        imgUrls.add(url);
        imgTags.add(tag);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp left margin separates each thumbnail from the view before it.
        layoutParams.setMargins(AppUtil.DensityUtil.dip2px(getContext(), 10), 0, 0, 0);
        View view = createItemView(url, tag);
        this.addView(view, layoutParams);
    }

    public void clearImages() {
        imgUrls.clear();
        imgTags.clear();
        this.removeAllViews();
    }

    /**
     * Removes the first image whose tag equals the given one, so with duplicate tags only the
     * earliest entry goes. An empty or null tag, no match, or a computed child index past the last
     * child leaves everything unchanged.
     */
    public void removeImage(String tag) {
        if(TextUtils.isEmpty(tag)) {
            return;
        }
        int fixedPosition = -1;
        for (int i = 0; i < imgTags.size(); i++) {
            if (imgTags.get(i).equals(tag)) {
                fixedPosition = i;
                break;
            }
        }
        if (fixedPosition < 0 || fixedPosition + leadingViewCount >= this.getChildCount()) {
            return;
        }
        // Lists and children are removed at the same logical position, list index i mapping to
        // child i + leadingViewCount, e.g. a tag at index 1 with two leading views removes child
        // 3.
        imgUrls.remove(fixedPosition);
        imgTags.remove(fixedPosition);

        //需要进行偏移
        this.removeViewAt(fixedPosition + leadingViewCount);
    }

    private View createItemView(final String url, final String tag) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; addImage supplies the layout params when it attaches the
        // view.
        View view = inflater.inflate(R.layout.feed_shop_search_item_view, null);
        WdImageView imageView = view.findViewById(R.id.item_img);
        // An empty or null URL leaves the image unloaded, but the item is still added and can
        // still be tapped.
        if (!TextUtils.isEmpty(url)) {
            ImageFetcher.loadImage(imageView, url);
        }
        // The listener captures this item's url and tag, so a tap removes the view first and then
        // notifies the callback even when removal found nothing.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeImage(tag);
                if(imgDelCallback != null) {
                    imgDelCallback.onImageDeleted(url, tag);
                }
            }
        });
        return view;
    }

    public ImgDeleteCallback getImgDelCallBack() {
        return imgDelCallback;
    }

    public void setImgDelCallBack(ImgDeleteCallback imgDelCallback) {
        this.imgDelCallback = imgDelCallback;
    }

    /**
     * 图片删除回调
     */
    public static interface ImgDeleteCallback {
        public void onImageDeleted(String url, String tag);
    }
}
