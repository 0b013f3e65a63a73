/*
 * Draws a group avatar from up to four image URLs by showing one of four preinflated layouts,
 * group1 to group4, and loading an image into each slot. setImage picks the layout by URL count,
 * hides the other three and calls build for each slot with a pixel size. build reuses an ImageView
 * already in the slot and skips reloading when its tag already holds the same URL. A null or empty
 * list hides all four layouts and shows the default contact drawable on root.
 */
package com.fenvolin.lib.im.ui.costomview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageOptions;

import java.util.ArrayList;

public class GroupHeaderView extends RelativeLayout {

    /**
     * A resource id used as a view tag key; under it each ImageView stores the URL last loaded
     * into it.
     */
    private static final int IMAGE_VIEW_KEY = R.string.image_view_key;

    private ViewGroup root;
    private ViewGroup group1;
    private ViewGroup group2;
    private ViewGroup group3;
    private ViewGroup group4;

    private FrameLayout photo1_1;
    private FrameLayout photo2_1;
    private FrameLayout photo2_2;
    private FrameLayout photo3_1;
    private FrameLayout photo3_2;
    private FrameLayout photo3_3;
    private FrameLayout photo4_1;
    private FrameLayout photo4_2;
    private FrameLayout photo4_3;
    private FrameLayout photo4_4;

    public GroupHeaderView(Context context) {
        super(context);

        init(context);
    }

    public GroupHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_im_custom_group_header_view, this);

        root = findViewById(R.id.group_header_root);

        group1 = findViewById(R.id.group_header_group_1);
        group2 = findViewById(R.id.group_header_group_2);
        group3 = findViewById(R.id.group_header_group_3);
        group4 = findViewById(R.id.group_header_group_4);

        photo1_1 = findViewById(R.id.group_header_group_1_1);

        photo2_1 = findViewById(R.id.group_header_group_2_1);
        photo2_2 = findViewById(R.id.group_header_group_2_2);

        photo3_1 = findViewById(R.id.group_header_group_3_1);
        photo3_2 = findViewById(R.id.group_header_group_3_2);
        photo3_3 = findViewById(R.id.group_header_group_3_3);

        photo4_1 = findViewById(R.id.group_header_group_4_1);
        photo4_2 = findViewById(R.id.group_header_group_4_2);
        photo4_3 = findViewById(R.id.group_header_group_4_3);
        photo4_4 = findViewById(R.id.group_header_group_4_4);
    }

    /**
     * One URL uses group1, two or three use group2 or group3, and four or more use group4 with
     * only the first four URLs. For example, six URLs show urls 0 to 3.
     */
    public void setImage(ArrayList<String> urls) {
        int num = 0;
        if (urls != null && !urls.isEmpty()) {
            num = urls.size();
        }
        if (num <= 0) {
            group1.setVisibility(GONE);
            group2.setVisibility(GONE);
            group3.setVisibility(GONE);
            group4.setVisibility(GONE);
            root.setBackgroundResource(R.drawable.lib_im_default_contact_icon);
            return;
        }

        int size;
        switch (num) {
            case 1:
                group2.setVisibility(GONE);
                group3.setVisibility(GONE);
                group4.setVisibility(GONE);
                group1.setVisibility(VISIBLE);

                // In the single-image case the size comes from measuring group1 with UNSPECIFIED
                // specs, which gives its natural width rather than a dimen resource.
                int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                group1.measure(widthSpec, heightSpec);

                size = group1.getMeasuredWidth();
                build(photo1_1, urls.get(0), size);
                break;

            case 2:
                group1.setVisibility(GONE);
                group3.setVisibility(GONE);
                group4.setVisibility(GONE);
                group2.setVisibility(VISIBLE);
                size = getContext().getResources().getDimensionPixelSize(R.dimen.im_chat_group_header_2);
                build(photo2_1, urls.get(0), size);
                build(photo2_2, urls.get(1), size);
                break;

            case 3:
                group1.setVisibility(GONE);
                group2.setVisibility(GONE);
                group4.setVisibility(GONE);
                group3.setVisibility(VISIBLE);
                size = getContext().getResources().getDimensionPixelSize(R.dimen.im_chat_group_header_3);
                build(photo3_1, urls.get(0), size);
                build(photo3_2, urls.get(1), size);
                build(photo3_3, urls.get(2), size);
                break;

            default:
                group1.setVisibility(GONE);
                group2.setVisibility(GONE);
                group3.setVisibility(GONE);
                group4.setVisibility(VISIBLE);
                size = getContext().getResources().getDimensionPixelSize(R.dimen.im_chat_group_header_4);
                build(photo4_1, urls.get(0), size);
                build(photo4_2, urls.get(1), size);
                build(photo4_3, urls.get(2), size);
                build(photo4_4, urls.get(3), size);
                break;
        }
        invalidate();
    }

    private void build(ViewGroup viewGroup, String url, int size) {
        // A null URL becomes "" so the tag comparison and the empty check below treat it the same
        // way.
        url = url == null ? "" : url;
        ImageView photo;

        // Each slot holds at most one child, the ImageView added by this method. When that view is
        // reused, its LayoutParams keep the size from when it was created; only the load options
        // get the new size.
        if (viewGroup.getChildCount() > 0) {
            photo = (ImageView) viewGroup.getChildAt(0);
            photo.getTag(IMAGE_VIEW_KEY);
            // An unchanged URL, including "" again, returns early, so repeated setImage calls with
            // the same list do not reload images.
            if (url.equals(photo.getTag(IMAGE_VIEW_KEY))) {
                return;
            }
        } else {
            photo = null;
        }

        if (photo == null) {
            photo = IMLoadImageUtil.getImageLoader().createImageView(getContext());
            photo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            viewGroup.addView(photo, new RelativeLayout.LayoutParams(size, size));
        }

        ImageOptions.ImageOptionsBuilder b = new ImageOptions.ImageOptionsBuilder();
        b.width(size).height(size);

        if (!TextUtils.isEmpty(url)) {
            b.enableTransform(true).placeholder(R.drawable.lib_im_default_contact_icon);
            b.url(url);
        } else {
            int resId = R.drawable.lib_im_default_contact_icon;
            // With no URL, the default drawable's resource id is wrapped into a URL by the
            // loader's scheme, so it loads through the same path as remote images.
            b.enableTransform(true).url(IMLoadImageUtil.getScheme().wrap(String.valueOf(resId), 6)).placeholder(R.drawable.lib_im_default_contact_icon);
        }
        ImageOptions options = b.build();

        // The tag is set before the load starts, so the next build compares against this URL even
        // while the load is still running.
        photo.setTag(IMAGE_VIEW_KEY, url);
        IMLoadImageUtil.getImageLoader().loadImage(photo, options, null);
    }
}
