/*
 * Turns paster materials into sticker overlay elements. restoreSticker rebuilds one from saved
 * size and text, and createSticker makes a new one sized from the material's dp values. In both,
 * frame materials become an animated element on import and a single-image element otherwise, while
 * plain images come from the file chosen by getPasterPath. Location and nickname text stickers are
 * drawn from a layout into a bitmap wrapped in a DrawableOverlay: createTextSticker lays the view
 * out by hand and returns the overlay at once. addTextSticker instead lets the container lay the
 * view out and delivers the result later through PasterCallback.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.media.base.helper.LocationHelper;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.NinePatchLoader;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.sticker.DensityUtils2;

import java.io.File;

import melrelor.overlay.BaseStickerElement;
import melrelor.overlay.CutoutStickerElement;
import melrelor.overlay.DrawableOverlay;
import melrelor.overlay.GifStickerElement;
import melrelor.overlay.ImageStickerElement;

public class PasterViewFactory
{

    /**
     * True when the material has a non-empty list of frame paths or is flagged dynamic.
     */
    private static boolean isFrameSticker(PasterMaterial paster)
    {
        return !ListUtils.isEmptyList(paster.getPaths()) || paster.isDynamicSticker();
    }


    /**
     * Checks run in the order location, nickname, frame, static, and the first match wins; a
     * material matching none yields null. Sizes are taken from info as saved, with no dp
     * conversion as in createSticker.
     */
    public static BaseStickerElement restoreSticker(Context context, PasterMaterial paster, TCPasterViewInfo info, boolean isImport)
    {
        BaseStickerElement sticker = null;
        Log.i("PasterFactory", " restore material: " + paster);
        if (paster.isLocationSticker())
        {
            String text = info.getText();
            // Saved text wins; only when it is empty is the cached city used, and a missing city
            // or the literal string "null" drops the sticker.
            if (TextUtils.isEmpty(text))
            {
                // 再获取一次
                LocationHelper.LocationInfo location = LocationHelper.getCachedLocation(context);
                text = location == null ? null : location.city;
                if (TextUtils.isEmpty(text) || "null".equals(text))
                {
                    return null;
                }
            }
            sticker = createTextSticker(paster, info, context, text, R.layout.wdv_sticker_layout_location2, R.id.txt_content);
        }
        else if (paster.isNameSticker())
        {
            // A nickname sticker always shows the current nickname, not saved text, so an empty
            // nickname drops it.
            String text = NicknameUtils.getAtNickname();
            if (TextUtils.isEmpty(text))
            {
                return null;
            }
            sticker = createTextSticker(paster, info, context, text, R.layout.wdv_sticker_layout_nickname, R.id.txt_content);
            if (sticker == null)
            {
                return null;
            }
        }
        else if (isFrameSticker(paster))
        {
            if (isImport)
            {
                // On import the animated element is rebuilt from the material's frame count,
                // period and local frame paths.
                sticker = new GifStickerElement(info.getWidth(), info.getHeight(), paster.getCount(), paster.getPeriod(), paster.getLocalPaths(), paster);
            }
            else
            {
                try
                {
                    float width = info.getWidth();
                    float height = info.getHeight();
                    // Otherwise only one file is shown, and segment stickers get the cutout
                    // element; any exception while building drops the sticker instead of
                    // propagating.
                    Uri uri = Uri.parse("file://" + getPasterPath(paster));
                    if (paster.isSegmentSticker())
                    {
                        sticker = new CutoutStickerElement(width, height, uri);
                    }
                    else
                    {
                        sticker = new ImageStickerElement(width, height, uri);
                    }
                }
                catch (Exception e)
                {
                    return null;
                }
            }
        }
        else if (paster.isStaticPaster())
        {
            {
                // Same single-image construction as the frame branch, but without the exception
                // guard.
                float width = info.getWidth();
                float height = info.getHeight();

                Uri uri = Uri.parse("file://" + getPasterPath(paster));

                if (paster.isSegmentSticker())
                {
                    sticker = new CutoutStickerElement(width, height, uri);
                }
                else
                {
                    sticker = new ImageStickerElement(width, height, uri);
                }
            }
        }

        return sticker;
    }


    /**
     * Renders the layout off-screen into a bitmap and wraps it in an overlay named after the text.
     * A text color not starting with '#' is ignored.
     */
    private static BaseStickerElement createTextSticker(PasterMaterial paster, TCPasterViewInfo info, Context context, String text, int layoutId, int txtContentId)
    {
        // Inflated without a parent, so the root must be measured and laid out by hand before it
        // can be captured.
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        TextView textView = rootView.findViewById(txtContentId);
        if (paster.getTextColor() != null && paster.getTextColor().startsWith("#"))
        {
            textView.setTextColor(Color.parseColor(paster.getTextColor()));
        }
        if (paster.getTextSize() > 0)
        {
            textView.setTextSize(paster.getTextSize());
        }
        textView.setBackground(NinePatchLoader.loadNinePatchDrawable(context, getPasterPath(paster), paster.getNinePatch()));
        textView.setText(text);
        // Both dimensions are EXACTLY: the saved width plus 15 px, and the saved height, so info
        // 200x60 gives a 215x60 bitmap.
        rootView.measure(View.MeasureSpec.makeMeasureSpec((int) info.getWidth() + 15, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) info.getHeight(), View.MeasureSpec.EXACTLY));
        // layout makes getWidth and getHeight equal the measured size; without it they stay 0 and
        // the capture has no size.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        Bitmap bitmap = DensityUtils2.captureView(rootView, rootView.getWidth(), rootView.getHeight());
        if (bitmap == null)
        {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        DrawableOverlay ret;
        ret = new DrawableOverlay(drawable);
        ret.setName(text);
        return ret;
    }


    /**
     * Receives the overlay built by addTextSticker with the material it came from; it is called on
     * a later layout pass, not during addTextSticker itself.
     */
    public interface PasterCallback
    {
        void onPasterCreated(BaseStickerElement overlay, PasterMaterial paster);
    }


    /**
     * Adds the text view to container so the view system lays it out, then captures it in a
     * one-shot layout listener that clears container and passes the overlay to callback. Materials
     * that are neither location nor nickname stickers do nothing.
     */
    public static void addTextSticker(final Context context, final ViewGroup container, final PasterMaterial paster, final PasterCallback callback)
    {
        if (paster.isLocationSticker())
        {

            LocationHelper.LocationInfo location = LocationHelper.getCachedLocation(context);
            // Without a cached location, a request is started and the method returns with no
            // callback; the sticker has to be added again once a location exists.
            if (location == null)
            {
                ToastUtils2.showToast(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT);
                LocationHelper.requestLocation(context);
                return;
            }
            final String name = location.city;
            // A location without a usable city starts reverse geocoding instead and likewise
            // returns without a callback.
            if (TextUtils.isEmpty(name) || "null".equals(name))
            {
                ToastUtils2.showToast(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT);
                LocationHelper.reverseGeocode(location, context);
                return;
            }

            final View rootView = LayoutInflater.from(context).inflate(R.layout.wdv_sticker_layout_location2, null);
            TextView textView = rootView.findViewById(R.id.txt_content);
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (paster.getTextColor() != null && paster.getTextColor().startsWith("#"))
            {
                textView.setTextColor(Color.parseColor(paster.getTextColor()));
            }
            if (paster.getTextSize() > 0)
            {
                textView.setTextSize(paster.getTextSize());
            }
            textView.setBackground(NinePatchLoader.loadNinePatchDrawable(context, getPasterPath(paster), paster.getNinePatch()));
            textView.setText(name);
            container.addView(rootView, contentLayoutParams);

            // Capture waits for the first layout pass because the wrap_content size is only known
            // then.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removed first so it runs once; if that pass gives zero width or no bitmap,
                    // no overlay is made and callback is never called.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (rootView.getWidth() <= 0)
                    {
                        return;
                    }

                    Bitmap bitmap = DensityUtils2.captureView(rootView, rootView.getWidth(), rootView.getHeight());
                    if (bitmap == null)
                    {
                        return;
                    }
                    // Every child of container is removed, not only rootView.
                    container.removeAllViews();

                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    DrawableOverlay ret;
                    ret = new DrawableOverlay(drawable);
                    ret.setName(name);
                    if (callback != null)
                    {
                        callback.onPasterCreated(ret, paster);
                    }
                }
            });
        }
        else if (paster.isNameSticker())
        {
            final View rootView = LayoutInflater.from(context).inflate(R.layout.wdv_sticker_layout_nickname, null);
            TextView textView = rootView.findViewById(R.id.txt_content);
            FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (paster.getTextColor() != null && paster.getTextColor().startsWith("#"))
            {
                textView.setTextColor(Color.parseColor(paster.getTextColor()));
            }
            if (paster.getTextSize() > 0)
            {
                textView.setTextSize(paster.getTextSize());
            }
            final String name = NicknameUtils.getAtNickname();
            // The nine-patch background here comes straight from getLocalPath, not through
            // getPasterPath as in the location branch.
            textView.setBackground(NinePatchLoader.loadNinePatchDrawable(context, paster.getLocalPath(), paster.getNinePatch()));
            textView.setText(name);
            container.addView(rootView, contentLayoutParams);


            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (rootView.getWidth() <= 0)
                    {
                        return;
                    }

                    Bitmap bitmap = DensityUtils2.captureView(rootView, rootView.getWidth(), rootView.getHeight());
                    if (bitmap == null)
                    {
                        return;
                    }

                    container.removeAllViews();

                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    DrawableOverlay ret;
                    ret = new DrawableOverlay(drawable);
                    ret.setName(name);

                    if (callback != null)
                    {
                        callback.onPasterCreated(ret, paster);
                    }
                }
            });
        }
    }

    /**
     * Converts the material's dp width and height to pixels using the screen density before
     * building the element.
     */
    public static BaseStickerElement createSticker(Context context, PasterMaterial pasterItem, boolean isImport)
    {
        BaseStickerElement ret = null;
        float pxWidth = ScreenUtils.dp2pxFloat(context, pasterItem.getWidth());
        float pxHeight = ScreenUtils.dp2pxFloat(context, pasterItem.getHeight());


        if (isFrameSticker(pasterItem) && isImport)
        {
            // The frame count here comes from getKeyFrame, whereas restoreSticker uses getCount.
            ret = new GifStickerElement(pxWidth, pxHeight, pasterItem.getKeyFrame(), pasterItem.getPeriod(), pasterItem.getLocalPaths(), pasterItem);
        }
        else if (isFrameSticker(pasterItem) && !isImport)
        {
            Uri uri = Uri.parse("file://" + getPasterPath(pasterItem));
            if (pasterItem.isSegmentSticker())
            {
                ret = new CutoutStickerElement(pxWidth, pxHeight, uri);
            }
            else
            {
                ret = new ImageStickerElement(pxWidth, pxHeight, uri);
            }
        }
        else if (pasterItem.isStaticPaster() && !pasterItem.isLocationSticker())
        {
            Uri uri = Uri.parse("file://" + getPasterPath(pasterItem));
            if (pasterItem.isSegmentSticker())
            {
                ret = new CutoutStickerElement(pxWidth, pxHeight, uri);
            }
            else
            {
                ret = new ImageStickerElement(pxWidth, pxHeight, uri);
            }
        }
        // Null for location stickers and for materials that are neither frame nor static pasters.
        return ret;
    }

    /**
     * Uses getPath when that file exists on disk, else getLocalPath, else getAbsPath when the
     * local path is empty; a null paster gives null.
     */
    public static String getPasterPath(PasterMaterial paster)
    {
        String result = null;
        if (paster != null)
        {
            if (paster.getPath() != null && new File(paster.getPath()).exists())
            {
                return paster.getPath();
            }
            result = paster.getLocalPath();
            if (TextUtils.isEmpty(result))
            {
                result = paster.getAbsPath();
            }
        }
        return result;
    }
}
