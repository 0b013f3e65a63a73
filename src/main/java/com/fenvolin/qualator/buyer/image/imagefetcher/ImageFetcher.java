package com.fenvolin.qualator.buyer.image.imagefetcher;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The buyer screens' way to show a picture from a URL (http(s), file or "res:///id") in an image
 * view: optionally requested at a size (the image service then sends a resized copy), with an
 * aspect ratio (height / width) for the view, or round for avatars. Image-library views load
 * through their fetcher; other drawee views through Fresco directly; plain image views get the
 * decoded bitmap. An empty URL clears the view.
 */
public class ImageFetcher {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Settings of one load, for callers that build it field by field. */
    public static class ImageFetchBuilder {
        private final ImageView view;
        public int resizeWidth;
        public int resizeHeight;
        public float ratio;

        public ImageFetchBuilder(ImageView view) {
            this.view = view;
        }

        public void load(String url) {
            ImageFetcher.load(view, url, ratio, resizeWidth, resizeHeight);
        }
    }

    public static void load(ImageView view, String url) {
        load(view, url, 0f, 0, 0);
    }

    public static void load(ImageView view, String url, int width, int height) {
        load(view, url, 0f, width, height);
    }

    public static void load(ImageView view, String url, float ratio) {
        load(view, url, ratio, 0, 0);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url, 0f, 0, 0);
    }

    public static void loadImage(ImageView view, int resId) {
        if (view instanceof WdImageView) {
            ((WdImageView) view).load(resId);
        } else {
            view.setImageResource(resId);
        }
    }

    public static void loadImage(ImageView view, String url, int width, int height) {
        load(view, url, 0f, width, height);
    }

    public static void loadImage(ImageView view, String url, float ratio) {
        load(view, url, ratio, 0, 0);
    }

    public static void loadImage(ImageView view, String url, float ratio, int width, int height) {
        load(view, url, ratio, width, height);
    }

    public static void loadImageWithSize(ImageView view, String url, float ratio, int width, int height) {
        load(view, url, ratio, width, height);
    }

    public static void loadImageWithRatio(ImageView view, String url, float ratio, int width, int height) {
        load(view, url, ratio, width, height);
    }

    public static void loadResizedImage(ImageView view, String url, int width, int height) {
        load(view, url, 0f, width, height);
    }

    public static void loadResizedImage(ImageView view, String url, float ratio, int width, int height) {
        load(view, url, ratio, width, height);
    }

    public static void loadWithSize(ImageView view, String url, int width, int height) {
        load(view, url, 0f, width, height);
    }

    public static void display(ImageView view, String url) {
        load(view, url, 0f, 0, 0);
    }

    public static void displayImage(ImageView view, String url) {
        load(view, url, 0f, 0, 0);
    }

    /** A round picture (a user's or shop's avatar). */
    public static void loadAvatar(ImageView view, String url) {
        if (view instanceof DraweeView && ((DraweeView) view).hasHierarchy()) {
            com.facebook.drawee.interfaces.DraweeHierarchy hierarchy = ((DraweeView) view).getHierarchy();
            if (hierarchy instanceof com.facebook.drawee.generic.GenericDraweeHierarchy) {
                ((com.facebook.drawee.generic.GenericDraweeHierarchy) hierarchy)
                        .setRoundingParams(RoundingParams.asCircle());
            }
        }
        load(view, url, 1f, 0, 0);
    }

    /**
     * ratio is height / width (0 leaves the view's shape); width and height, when positive, ask
     * for a copy of that size.
     */
    public static void load(final ImageView view, String url, float ratio, int width, int height) {
        if (view == null) {
            return;
        }
        if (ratio > 0 && view instanceof DraweeView) {
            ((DraweeView) view).setAspectRatio(1f / ratio);
        }
        if (TextUtils.isEmpty(url)) {
            if (view instanceof WdImageView) {
                ((WdImageView) view).clear();
            } else {
                if (!(view instanceof SimpleDraweeView)) {
                    view.setTag(null);
                }
                view.setImageDrawable(null);
            }
            return;
        }
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(url);
        if (width > 0 && height > 0) {
            builder.setWidth(width).setHeight(height);
        }
        if (view instanceof WdImageView) {
            ((WdImageView) view).load(builder);
        } else if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setImageURI(Uri.parse(url));
        } else {
            final String tag = url;
            view.setTag(tag);
            builder.setCallBack(new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String fetchedUrl, Bitmap bitmap) {
                    final Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig()
                            : Bitmap.Config.ARGB_8888, false);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tag.equals(view.getTag())) {
                                view.setImageBitmap(copy);
                            }
                        }
                    });
                }

                @Override
                public void onFetchFailed(String fetchedUrl) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tag.equals(view.getTag())) {
                                view.setImageDrawable(null);
                            }
                        }
                    });
                }

                @Override
                public void onCanceled(String fetchedUrl) {
                    // A cancelled fetch was replaced by a newer one, which sets the view.
                }
            }).setFetchBehavior(new FetchImgForCallback()).build().performFetch();
        }
    }
}
