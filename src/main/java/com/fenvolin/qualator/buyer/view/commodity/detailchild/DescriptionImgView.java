/*
 * Shows one description image sized from dimensions embedded in its URL. initView reserves a
 * square of screen width and registers an ImageSizeListener as the visibility listener of this
 * PercentVisibleLayout. setBean only stores the bean. loadImage takes a bean, reads its width and
 * height with parseSizeFromUrl and then either fixes the view's aspect ratio or, when the size is
 * unknown, loads the image with an ImageLoadListener attached. The size fields are shared:
 * parseSizeFromUrl or resetSize must run before they are read.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.net.Uri;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionImgBean;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.largeImgeview.LongImageView;
import com.fenvolin.qualator.buyer.widget.PercentVisibleLayout;
import com.qualator.wdimage.imagelib.util.UriUtils;

public class DescriptionImgView extends PercentVisibleLayout {
    /**
     * Candidate sizes, largest first, that closestSize chooses from.
     */
    private static final int[] sampleSizes = new int[]{800, 640, 500, 400, 300, 256, 200, 160, 120, 100, 80, 40};
    DescriptionImgBean bean;
    LongImageView imageView;
    private int screenWidth;
    private int imageWidth;
    private int imageHeight;
    private float aspectRatio = 1.0f;
    boolean loaded = false;

    public DescriptionImgView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        screenWidth = AppUtil.getScreenWidth(getContext());
        // Placeholder square of screen width by screen width, used until loadImage switches the
        // view to match-parent width and wrap-content height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        inflate(context, R.layout.commodity_description_img_view, this);
        imageView = (LongImageView) findViewById(R.id.description_img);
        imageView.setLayoutParams(params);
        setVisibleListener(new ImageSizeListener(this));
    }

    /**
     * A null bean hides the view and keeps any earlier bean; nothing is loaded here.
     */
    public void setBean(DescriptionImgBean bean) {
        if (bean == null) {
            setVisibility(GONE);
        } else {
            this.bean = bean;
        }
    }

    final void loadImage(DescriptionImgBean bean2) {
        if (!TextUtils.isEmpty(bean2.url)) {
            parseSizeFromUrl(bean2.url);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            // Zero or negative dimensions mean parsing failed or found nothing. In that case the
            // image loads with no preset ratio, and ImageLoadListener is attached.
            if (imageHeight <= 0 || imageWidth <= 0) {
                new ImageFetcher.ImageFetchBuilder(imageView).resizeWidth = AppUtil.getScreenWidth(getContext());
                imageView.setImageUri(Uri.parse(bean2.url));
                imageView.setListener(new ImageLoadListener(this));
                return;
            }
            int finalWidth = closestSize(screenWidth);
            int finalHeight = closestSize(Math.round(((float) finalWidth) * aspectRatio));

            // The view takes width over height. For example, w=750 and h=1000 give aspectRatio
            // 1.333, so the view gets 0.75.
            if (aspectRatio != 0.0f) {
                imageView.setAspectRatio(1.0f / aspectRatio);
            }
            imageView.setImageUri(Uri.parse(bean2.url));
        }
    }

    public void setBeanWithFlag(final DescriptionImgBean bean2, final boolean widthToFullScreen) {
        setBean(bean2);
    }

    /**
     * Reads the size from "w" and "h" query parameters when both are present. Otherwise it reads a
     * "_W_H" pair just before the last dot, for example "pic_750_1000.jpg" gives 750 by 1000. Any
     * failure ends in resetSize.
     */
    public void parseSizeFromUrl(String description) {
        int endPos;
        ArrayMap<String, String> map = UriUtils.parseParams(description);
        if (map == null) {
            map = new ArrayMap<>();
        }
        if (map.containsKey("w") && map.containsKey("h")) {
            String newWidth = map.get("w");
            String newHeight = map.get("h");
            map.remove("w");
            map.remove("h");
            try {
                imageWidth = Integer.parseInt(newWidth);
                imageHeight = Integer.parseInt(newHeight);
                aspectRatio = ((float) imageHeight) / ((float) imageWidth);
            } catch (Exception e) {
                resetSize();
            }
        } else {
            int lastPointPos = description.lastIndexOf(".");
            if (lastPointPos == -1 || lastPointPos > description.length()) {
                resetSize();
                return;
            }
            // Size is read from the "width_height" part right before the extension
            int sizePos = 1;
            int underlineNum = 0;
            // Walks back from the last dot. For "pic_750_1000.jpg" the first underscore found
            // precedes 1000 and the second precedes 750, so sizePos lands on the 7 and the
            // substring is "750_1000". With fewer than two underscores sizePos stays 1, and the
            // split or parse then rejects the text.
            for (int i2 = lastPointPos; i2 > 0; i2--) {
                if (description.charAt(i2) == '_') {
                    underlineNum++;
                }
                if (underlineNum == 2) {
                    sizePos = i2 + 1;
                    break;
                }
            }
            endPos = lastPointPos;
            String size = description.substring(sizePos, endPos);
            try {
                String[] split = size.split("_");
                if (split.length != 2) {
                    resetSize();
                    return;
                }
                imageWidth = Integer.parseInt(split[0]);
                imageHeight = Integer.parseInt(split[1]);
                // Sizes above 10000 in either direction are treated as not a real size.
                if (imageHeight > 10000 || imageWidth > 10000) {
                    resetSize();
                    return;
                }
                aspectRatio = ((float) imageHeight) / ((float) imageWidth);
            } catch (Exception e2) {
                resetSize();
            }
        }
    }

    /**
     * Zero width and height send loadImage down its unknown-size path, and the ratio falls back to
     * square.
     */
    private void resetSize() {
        imageWidth = 0;
        imageHeight = 0;
        aspectRatio = 1.0f;
    }

    /**
     * Returns the candidate nearest to value. Scanning from 40 upward with a strict comparison
     * keeps the smaller size on a tie: 360 gives 400, 90 gives 80 rather than 100, and 1000 gives
     * 800. Zero or negative input gives 0.
     */
    private int closestSize(int value) {
        if (value <= 0) {
            return 0;
        }
        int result = sampleSizes[0];
        for (int i = sampleSizes.length - 1; i >= 0; i--) {
            int temp = sampleSizes[i];
            if (Math.abs(temp - value) < Math.abs(result - value)) {
                result = temp;
            }
        }
        return result;
    }
}
