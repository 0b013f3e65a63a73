/*
 * Shows a seller rule as a bottom-sheet dialog with a title and an image, sized to 70% of the
 * window height. Every constructor ends in initViews, which fills the public fields that show
 * uses. show builds the dialog around a new instance, shows it, sets the title, makes the close
 * icon dismiss the dialog and resizes the view. It then starts an image fetch for the rule's img.
 * On success the bitmap's width-to-height ratio is set on the image view before the image is
 * loaded. On failure or cancellation a fixed fallback drawable is loaded instead.
 */
package com.jalnelix.android.wdb.goods.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.transaction.util.TransactionUtil;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Description: 商品售卖过程及保障TIPS
 */
public class SaleProcessTipView extends FrameLayout {
    /**
     * 展示图片
     */
    public WdImageView imageView;

    /**
     * Filled from the rule's title in show.
     */
    public TextView titleView;

    /**
     * 关闭ICON
     */
    public VIcon closeIcon;

    public SaleProcessTipView(@NonNull Context context) {
        this(context, null);
    }

    public SaleProcessTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaleProcessTipView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_saleprocess_tips_layout, this);
        titleView = findViewById(R.id.tv_title);
        closeIcon = findViewById(R.id.btn_close);
        closeIcon.setIconData("&#xe738;");
        imageView = findViewById(R.id.iv_tips);
    }

    /**
     * 弹出商品售卖过程提示
     *
     * @param activity        所在Activity
     * @param saleProcessRule 售卖规则
     */
    public static void show(final Activity activity, ItemInfoResponse.SellerRule saleProcessRule) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity,
                R.style.wdb_goods_bottom_sheet_dialog);
        final SaleProcessTipView view = new SaleProcessTipView(activity);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // saleProcessRule must be non-null: its title fills the header here, and its img string is
        // parsed for the image fetch below.
        view.titleView.setText(saleProcessRule.title);
        view.closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Integer arithmetic with the multiply first: a 1920-pixel window gives 70 * 1920 / 100 =
        // 1344 pixels.
        int height = 70 * TransactionUtil.getWindowHeight(activity) / 100;
        FrameLayout.LayoutParams parames = (LayoutParams) view.getLayoutParams();
        // Skipped when the view has no layout params, which leaves its height unchanged.
        if (parames != null) {
            parames.height = height;
            parames.gravity = Gravity.BOTTOM;
            view.setLayoutParams(parames);
        }
        // FIT_CENTER scales the image to fit inside the view without cropping, and the aspect
        // ratio set on success then matches the view's shape to the picture.
        view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.imageView.setResizeDecode(false);
        // The builder only describes the request, and performFetch at the end of the chain starts
        // it. Results arrive later in the listener below, which reaches the dialog's view through
        // the captured final variable.
        WdFetcherBuilder.newBuilderWithSource(Uri.parse(saleProcessRule.img))
                .setCallBack(new WdImageFetchListener() {
                    @Override
                    public void onFetchSuccess(String s, Bitmap bitmap) {
                        // A null bitmap returns without loading anything, so the view stays empty
                        // and the fallback drawable is not used in this case.
                        if (bitmap == null) {
                            return;
                        }
                        // Exceptions from sizing or loading are printed and swallowed, so they do
                        // not propagate out of the fetch callback.
                        try {
                            int height = bitmap.getHeight();
                            int width = bitmap.getWidth();
                            // Multiplying by 1.0f forces float division: a 750 x 1000 bitmap gives
                            // 0.75 rather than the integer result 0. A zero height would give
                            // Infinity or NaN instead of throwing.
                            float aspectRatio = width * 1.0f / height;
                            view.imageView.setAspectRatio(aspectRatio);
                            // Loads from the source string passed to the callback; the fetched
                            // bitmap itself is used only to work out the ratio.
                            view.imageView.load(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFetchFailed(String s) {
                        try {
                            // Failure and cancellation both load the same fallback drawable, each
                            // inside its own try block.
                            view.imageView.load(R.drawable.wdb_goods_image_fail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCanceled(String s) {
                        try {
                            view.imageView.load(R.drawable.wdb_goods_image_fail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setFetchBehavior(new FetchImgForCallback())
                .setImageDecodeOptions(
                        ImageDecodeOptions.newBuilder()
                                .setDecodePreviewFrame(true).build())
                .build()
                .performFetch();

    }

}
