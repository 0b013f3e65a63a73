/*
 * Builds sticker elements from paster materials in three ways. Location and nickname text stickers
 * are inflated into a live view, laid out, drawn to a bitmap and handed back through a callback.
 * Saved stickers are rebuilt at once at their stored size, and new image stickers are built from
 * the material's dp size. Text stickers render a TextView with the material's color, size and
 * nine-patch background, then wrap the bitmap in a DrawableSticker labelled with the text.
 * Animated materials become GifStickers while playing and single-image stickers otherwise, with
 * getPasterPath choosing which file backs the image.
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

import framework.sticker.DrawableSticker;
import framework.sticker.GifSticker;
import framework.sticker.ImageSticker;
import framework.sticker.SegmentImageSticker;
import framework.sticker.StickerElement;

import java.io.File;

public class PasterFactory {

    //获取是否为动画效果
    private static boolean hasAnimatedFrames(PasterMaterial material) {
        // A material counts as animated if it lists frame paths or is flagged dynamic; either
        // condition alone is enough.
        return !ListUtils.isEmptyList(material.getPaths()) || material.isDynamicSticker();
    }

    /**
     * Renders the text off screen: the inflated view is never attached to a parent, so it is
     * measured and laid out by hand at the saved paster size before being drawn into a bitmap.
     * Returns null when no bitmap can be made.
     */
    private static StickerElement createTextSticker(PasterMaterial material, TCPasterViewInfo pasterInfo, Context context, String str, int layoutId, int txtId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        TextView textView = view.findViewById(txtId);
        // The color is applied only when it starts with '#', so a value like "#FF0000" is parsed
        // and anything else keeps the layout's own color.
        if (material.getTextColor() != null && material.getTextColor().startsWith("#")) {
            textView.setTextColor(Color.parseColor(material.getTextColor()));
        }
        // Zero or negative sizes keep the layout's text size.
        if (material.getTextSize() > 0) {
            textView.setTextSize(material.getTextSize());
        }
        textView.setBackground(NinePatchLoader.loadNinePatchDrawable(context, getPasterPath(material), material.getNinePatch()));
        textView.setText(str);
        // Both specs are EXACTLY, so the view takes the stored size plus 15 pixels of width, with
        // the width truncated to int first; for example a 200.7 x 60 paster renders as 215 x 60.
        view.measure(View.MeasureSpec.makeMeasureSpec((int) pasterInfo.getWidth() + 15, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) pasterInfo.getHeight(), View.MeasureSpec.EXACTLY));
        // Layout is needed so that getWidth and getHeight below return the measured size; a view
        // that was only measured still reports zero for both.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = com.jalnelix.android.lib.media.ugckit.sticker.ViewBitmapUtils.createBitmap(view, view.getWidth(), view.getHeight());
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);

        DrawableSticker drawableSticker = new DrawableSticker(bd);
        // The label keeps the rendered text with the sticker.
        drawableSticker.setLabel(str);
        return drawableSticker;
    }

    /**
     * Receives the finished sticker later from addStickerView, once the temporary view has been
     * laid out and captured.
     */
    public interface PasterCallback {
        void onStickerCreated(StickerElement sticker, PasterMaterial material);
    }

    //添加贴纸view
    public static void addStickerView(final Context context, final ViewGroup parent, final PasterMaterial material, final PasterCallback callback) {
        // Only location and nickname materials are handled here; any other material returns
        // without adding a view or calling back.
        if (material.isLocationSticker()) {
            LocationHelper.LocationInfo info = LocationHelper.getCachedLocation(context);
            // With no cached location the user is told to retry and a location request is started;
            // no sticker is made in this call, so the caller has to call again later.
            if (info == null) {
                ToastUtils2.showToast(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT);
                LocationHelper.requestLocation(context);
                return;
            }
            final String str = info.city;
            // A city that is empty or the literal string "null" counts as not yet resolved, so
            // reverse geocoding is started and the call ends.
            if (TextUtils.isEmpty(str) || "null".equals(str)) {
                ToastUtils2.showToast(context, "APP正在请求定位，请稍后重试", Toast.LENGTH_SHORT);
                LocationHelper.reverseGeocode(info, context);
                return;
            }
            final View view = LayoutInflater.from(context).inflate(R.layout.wdv_sticker_layout_location2, null);
            final TextView textView = view.findViewById(R.id.txt_content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (material.getTextColor() != null && material.getTextColor().startsWith("#")) {
                textView.setTextColor(Color.parseColor(material.getTextColor()));
            }
            if (material.getTextSize() > 0) {
                textView.setTextSize(material.getTextSize());
            }
            textView.setBackground(NinePatchLoader.loadNinePatchDrawable(context, getPasterPath(material),
                    material.getNinePatch()));
            textView.setText(str);
            // The view is added to parent so that it gets measured with WRAP_CONTENT; the bitmap
            // is taken only after that layout pass.
            parent.addView(view, params);

            final PasterMaterial paster = material;
            final PasterCallback callbackCopy = callback;
            // The capture waits for the first global layout, when the view has its real size.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so it runs once even if later
                            // layouts happen.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // A zero width means there is nothing to draw; the view stays in
                            // parent and no callback is made.
                            if (view.getWidth() <= 0) {
                                return;
                            }
                            Bitmap bitmap = com.jalnelix.android.lib.media.ugckit.sticker.ViewBitmapUtils.createBitmap(view,
                                    view.getWidth(), view.getHeight());
                            if (bitmap == null) {
                                return;
                            }
                            // parent is cleared only after a successful capture, so it works as a
                            // temporary host; all of its children are removed, not just this view.
                            parent.removeAllViews();
                            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);

                            DrawableSticker drawableSticker = new DrawableSticker(bd);
                            drawableSticker.setLabel(str);

                            // With a null callback the sticker is built but not passed on.
                            if (callbackCopy != null) {
                                callbackCopy.onStickerCreated(drawableSticker, paster);
                            }
                        }
                    });
        } else if (material.isNameSticker()) {
            final View view = LayoutInflater.from(context).inflate(R.layout.wdv_sticker_layout_nickname, null);
            final TextView textView = view.findViewById(R.id.txt_content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (material.getTextColor() != null && material.getTextColor().startsWith("#")) {
                textView.setTextColor(Color.parseColor(material.getTextColor()));
            }
            if (material.getTextSize() > 0) {
                textView.setTextSize(material.getTextSize());
            }

            // The nickname is read once and used for both the text and the label, so they match.
            final String nickName = NicknameUtils.getAtNickname();
            // Unlike the location branch, the background comes straight from the local path rather
            // than from getPasterPath.
            textView.setBackground(NinePatchLoader.loadNinePatchDrawable(context, material.getLocalPath(), material.getNinePatch()));
            textView.setText(nickName);
            parent.addView(view, params);

            final PasterMaterial paster = material;
            final PasterCallback callbackCopy = callback;
            // Same one-shot capture as the location branch: take the bitmap after the first
            // layout, clear parent, label the sticker with the nickname, then call back.
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (view.getWidth() <= 0) {
                                return;
                            }
                            Bitmap bitmap = com.jalnelix.android.lib.media.ugckit.sticker.ViewBitmapUtils.createBitmap(view,
                                    view.getWidth(), view.getHeight());
                            if (bitmap == null) {
                                return;
                            }
                            parent.removeAllViews();
                            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);

                            DrawableSticker drawableSticker = new DrawableSticker(bd);
                            drawableSticker.setLabel(nickName);

                            if (callbackCopy != null) {
                                callbackCopy.onStickerCreated(drawableSticker, paster);
                            }
                        }
                    });
        }
    }

    /**
     * Picks the image file for a material: path if that file exists on disk, else localPath, else
     * absPath when localPath is empty. Returns null for a null material, and the localPath or
     * absPath result is not checked on disk.
     */
    public static String getPasterPath(PasterMaterial material) {
        String path = null;
        if (material != null) {
            if (material.getPath() != null && new File(material.getPath()).exists()) {
                return material.getPath();
            }
            path = material.getLocalPath();
            if (TextUtils.isEmpty(path)) {
                path = material.getAbsPath();
            }
        }
        return path;
    }

    //恢复贴纸view
    public static StickerElement restoreSticker(Context context, PasterMaterial material, TCPasterViewInfo pasterInfo, boolean isPlaying) {
        Log.i("PasterFactory", " restore material: " + material);
        StickerElement sticker = null;
        // Location stickers reuse the saved text, so a restored sticker shows the city it was
        // created with; only when no text was saved does it fall back to the cached location,
        // returning null if that city is unknown.
        if (material.isLocationSticker()) {
            String str = pasterInfo.getText();
            if (TextUtils.isEmpty(str)) {
                LocationHelper.LocationInfo location = LocationHelper.getCachedLocation(context);
                str = location != null ? location.city : null;
                if (TextUtils.isEmpty(str) || "null".equals(str)) {
                    return sticker;
                }
            }
            sticker = createTextSticker(material, pasterInfo, context, str, R.layout.wdv_sticker_layout_location2, R.id.txt_content);
        } else if (material.isNameSticker()) {
            // Nickname stickers always use the current nickname, not saved text; an empty nickname
            // yields null.
            String nickName = NicknameUtils.getAtNickname();
            if (TextUtils.isEmpty(nickName)) {
                return sticker;
            }
            sticker = createTextSticker(material, pasterInfo, context, nickName, R.layout.wdv_sticker_layout_nickname, R.id.txt_content);
            if (sticker == null) {
                return sticker;
            }
        } else if (hasAnimatedFrames(material)) {
            // While playing, the animation is rebuilt as a GifSticker from the frame count, period
            // and local frame paths; otherwise one image file stands in for it.
            if (isPlaying) {
                sticker = new GifSticker(pasterInfo.getWidth(), pasterInfo.getHeight(), material.getCount(), material.getPeriod(), material.getLocalPaths(), material);
            } else {
                try {
                    // Any exception while building the still image leaves sticker null.
                    sticker = material.isSegmentSticker() ?
                            new SegmentImageSticker(pasterInfo.getWidth(), pasterInfo.getHeight(), Uri.parse("file://" + getPasterPath(material))) :
                            new ImageSticker(pasterInfo.getWidth(), pasterInfo.getHeight(), Uri.parse("file://" + getPasterPath(material)));
                } catch (Exception e) {
                }
            }
        } else {
            // A material that is neither a text sticker nor animated is restored only if it is
            // marked static; otherwise null is returned.
            if (material.isStaticPaster()) {
                // Segment materials get a SegmentImageSticker and others an ImageSticker, both
                // loading getPasterPath as a file URI.
                sticker = material.isSegmentSticker() ?
                        new SegmentImageSticker(pasterInfo.getWidth(), pasterInfo.getHeight(), Uri.parse("file://" + getPasterPath(material))) :
                        new ImageSticker(pasterInfo.getWidth(), pasterInfo.getHeight(), Uri.parse("file://" + getPasterPath(material)));
            }
        }
        return sticker;
    }


    //创建贴纸view
    public static StickerElement createSticker(Context context, PasterMaterial paster, boolean isPlaying) {
        // New stickers take their size from the material in dp converted to pixels, whereas
        // restoreSticker uses the size saved in TCPasterViewInfo without conversion.
        float width = ScreenUtils.dp2pxFloat(context, paster.getWidth());
        float height = ScreenUtils.dp2pxFloat(context, paster.getHeight());
        StickerElement sticker = null;

        //如果是动画且播放，就添加一个gif
        if ((hasAnimatedFrames(paster)) && isPlaying) {
            sticker = new GifSticker(width, height, paster.getKeyFrame(), paster.getPeriod(), paster.getLocalPaths(), paster);
        } else if ((hasAnimatedFrames(paster)) && !isPlaying) { //如果是动画但不播放，就添加一个静态贴纸
            sticker = paster.isSegmentSticker() ?
                    new SegmentImageSticker(width, height, Uri.parse("file://" + getPasterPath(paster))) :
                    new ImageSticker(width, height, Uri.parse("file://" + getPasterPath(paster)));
        } else if (paster.isStaticPaster() && !paster.isLocationSticker()) { //存在静态的贴纸，就添加一个静态贴纸
            // Location materials are left out here even when static, so for them this method
            // returns null unless they are animated.
            sticker = paster.isSegmentSticker() ?
                    new SegmentImageSticker(width, height, Uri.parse("file://" + getPasterPath(paster))) :
                    new ImageSticker(width, height, Uri.parse("file://" + getPasterPath(paster)));
        }

        // Null when the material is neither animated nor a static non-location paster.
        return sticker;
    }
}
