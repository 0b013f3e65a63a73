/*
 * Activity shown as a dialog with a contact's display name, remark, weChat logo and weChat id
 * taken from the page parameters. It lets the user copy the id or save a card image of these
 * details. onCreate reads the parameters, binds the views, sets the click handlers and fills the
 * views, in that order, because each step uses fields set by the one before. Saving first makes
 * sure write-storage permission is held, then inflates a separate card layout off screen, fills
 * it, lays it out at a fixed size and passes a rendered bitmap to ImageSaveUtil. finish and the
 * start-activity overrides report to ActivityStore around the framework calls.
 */
package com.jalnelix.android.wdb.business.common.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.compat.R;
import com.vidan.android.navtomain.ActivityStore;

import java.util.List;

/**
 * 公海客户跳转信息
 */
public class PrecipitationCustomerDialog extends DefaultActivity {

    /**
     * These values are set by readParams and are null when a key is absent, in which case the text
     * views show empty text.
     */
    private String displayName;
    private TextView displayNameTv;
    private String remarkText;
    private TextView remarkTv;
    private String weChatLogoUrl;
    private WDImageView wechatLogoImg;
    private String weChatId;
    private TextView wechatTv;

    private TextView saveQrBtn;
    private TextView copyWechatBtn;

    private ImageView closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_common_activity_precipitation_customer_dialog);
        readParams();
        findViews();
        setClickListeners();
        fillContent();
    }

    private void fillContent() {
        displayNameTv.setText(displayName);
        remarkTv.setText(remarkText);
        wechatLogoImg.load(weChatLogoUrl);
        wechatTv.setText(weChatId);
    }

    /**
     * The drawable is stretched to fill the given pixel size; opaque drawables get RGB_565, and
     * any other opacity gets ARGB_8888 to keep transparency.
     */
    public static Bitmap drawableToBitmap(@NonNull Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);
        return bitmap;
    }

    private void setClickListeners() {
        saveQrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewTop) {
                // 步骤一：先检查权限
                if (ContextCompat.checkSelfPermission(viewTop.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveQrCode(viewTop);
                } else {
                    // The view's context is cast to Activity for WDPermissions; the save then runs
                    // only from onGranted, and a denial does nothing.
                    WDPermissions.init((Activity) viewTop.getContext())
                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionListener(new OnPermissionListener() {
                                @Override
                                public void onGranted(List<String> grantedList) {
                                    saveQrCode(viewTop);
                                }

                                @Override
                                public void onDenied(List<String> deniedList) {

                                }
                            })
                            .request();
                    // step 2：如果没有权限，请求权限
                }
            }
        });

        copyWechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the weChat id from the page parameters and confirms with a toast.
                AppUtil.copyToClipboard(weChatId);
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "复制成功");
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void saveQrCode(View viewTop) {
        // 步骤二：保存图片
        View qrCodeView = LayoutInflater.from(viewTop.getContext()).inflate(R.layout.wdb_common_precipitation_customer_wechat_qr_layout, null, false);
        ((TextView) qrCodeView.findViewById(R.id.display_name_tv)).setText(displayName);
        ((TextView) qrCodeView.findViewById(R.id.remark_tv)).setText(remarkText);
        ((TextView) qrCodeView.findViewById(R.id.wechat_tv)).setText(weChatId);
        // Uses whatever the on-screen logo view holds at click time, rendered at that view's
        // layout width and height. If no drawable is loaded yet, the card's logo view is left as
        // inflated.
        Drawable logoDrawable = wechatLogoImg.getDrawable();
        if (logoDrawable != null) {
            ((WDImageView) qrCodeView.findViewById(R.id.wechat_logo_img)).setImageBitmap(drawableToBitmap(logoDrawable, wechatLogoImg.getLayoutParams().width, wechatLogoImg.getLayoutParams().height));
        }
        // Lays out the detached card at exactly 375 by 456 dp converted to pixels. This gives it
        // the size that captureView reads, since an inflated view that was never laid out reports
        // 0 by 0, which Bitmap.createBitmap rejects.
        createQrBitmap(qrCodeView, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 375.0F), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 456.0F));
        // captureView renders the card a second time into a new bitmap without the white fill. The
        // save is asynchronous and shows a toast on success or failure, while progress and cancel
        // are ignored.
        ImageSaveUtil.saveBitmapAsync(viewTop.getContext(), captureView(qrCodeView), new ImageSaveUtil.DownloadCallback() {
            @Override
            public void onSuccess(String filePath) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "保存成功");
            }

            @Override
            public void onFailure(@NonNull Throwable e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "保存失败");
            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private Bitmap captureView(View qrCodeView) {
        // 创建 Bitmap 并画上视图内容
        Bitmap bitmap = Bitmap.createBitmap(qrCodeView.getWidth(), qrCodeView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        qrCodeView.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readParams() {
        // getArrayParams is inherited from DefaultActivity; the keys display_name, remark,
        // weChatLogo and weChat fill the four shown fields.
        ArrayMap<String, String> params = getArrayParams();
        displayName = params.get("display_name");
        remarkText = params.get("remark");
        weChatLogoUrl = params.get("weChatLogo");
        weChatId = params.get("weChat");
    }

    private void findViews() {
        displayNameTv = findViewById(R.id.display_name_tv);
        remarkTv = findViewById(R.id.remark_tv);
        wechatLogoImg = findViewById(R.id.wechat_logo_img);
        wechatTv = findViewById(R.id.wechat_tv);
        saveQrBtn = findViewById(R.id.save_qr_btn);
        copyWechatBtn = findViewById(R.id.copy_wechat_btn);
        closeBtn = findViewById(R.id.subscribe_close_btn);
    }

    /**
     * @param view   输入你要保存为图片的View
     * @param width  输入你要保存为图片的宽
     * @param height 输入你要保存为图片的高
     *
     * @return 返回一个保存了你view的图片
     */
    public Bitmap createQrBitmap(View view, int width, int height) {
        //指定大小
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        //布局位置
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        //创建Bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The EXACTLY specs above force the requested size whatever the view's layout params say.
        // The white fill makes transparent parts of the card come out white.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        //绘制视图
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 结束当前页面
     */
    @Override
    public void finish() {
        // ActivityStore is told before the framework finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the framework call here and in startActivityForResult, but before it in
        // startActivityIfNeeded.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
