/*
 * Shows a full-screen popup with a transparent window background for a decoded share passphrase.
 * The CommandResultBean and the password arrive as intent extras, and loadCommandAndRender picks
 * one of six render methods from contentType, or closes the screen for any other type. Every
 * renderer except renderOfficial builds on createContainer, which sets the shared layout, wires
 * the close button and opens redirectUrl through Nav when the container is tapped. onNewIntent
 * re-reads the extras and renders again, and onResume reports url, password and bizType as page
 * properties. finish and the start-activity overrides also notify ActivityStore.
 */
package com.jalnelix.android.wdb.main.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.model.CommandResultBean;
import com.jalnelix.android.wdb.main.util.ImageAspectUtil;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 口令展示
 */


public class DrainageActivity extends DefaultActivity {

    // 常规类
    private static final String DEFAULT_PASSPHASE = "passphase_default";
    // 官方push
    private static final String OFFICIAL_PASSPHASE = "passphase_official";
    // 人物
    private static final String CREATOR_PASSPHASE = "passphase_creator";
    // 图文，短视频
    private static final String FEED_IMAGE_PASSPHASE = "passphase_feed_image";
    private static final String FEED_VIDEO_PASSPHASE = "passphase_feed_video";
    // 商品
    private static final String ITEM_PASSPHASE = "passphase_item";
    // 店铺
    private static final String SHOP_PASSPHASE = "passphase_shop";
    /**
     * Payload for the passphrase currently shown, read from the "data" extra; every render method
     * and onResume read it.
     */
    private CommandResultBean commandResult;
    /**
     * Passphrase string from the "password" extra, reported as the "id" page property.
     */
    private String password;
    /**
     * showImg that renderOfficial last sized and loaded; if a new intent brings the same URL, the
     * resize and reload are skipped.
     */
    private String lastShowImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);             // 关闭翻转及余晖效果
        // Colour 0 is fully transparent, so the window behind this popup stays visible around the
        // passphrase card.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        init();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the exit animation is also turned off.
        overridePendingTransition(0, 0);             // 关闭翻转及余晖效果
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page properties are only attached when there is a redirect URL; bizType is added only
        // when present.
        if(!TextUtils.isEmpty(commandResult.redirectUrl)){
            Map<String,String> map = new NullMap(2);
            map.put("url",commandResult.redirectUrl);
            map.put("id",password);
            if(!TextUtils.isEmpty(commandResult.bizType)){
                map.put("bizType",commandResult.bizType);
            }
            WDUT.appendPageProperty(this,map);
        }
    }

    private void init() {
        // onCreate reads the extras and renders through this method.
        loadCommandAndRender();
    }

    // 拿到数据后 设置界面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because loadCommandAndRender reads getIntent() and would
        // otherwise render the old extras.
        setIntent(intent);
        loadCommandAndRender();
    }

    /** 加载口令和渲染界面 */
    private void loadCommandAndRender() {

        // A bad or wrong-typed extra throws here and closes the screen at once, before any render.
        try {
            commandResult = (CommandResultBean) getIntent().getSerializableExtra("data");
            password=getIntent().getStringExtra("password");
        }catch (Exception e){
            e.printStackTrace();
            finish();
            return;
        }

        if (commandResult == null) {
            finish();
            return;
        }

        String contentType = commandResult.contentType;
        if (DEFAULT_PASSPHASE.equals(contentType)) {
            renderDefault();
        } else if (OFFICIAL_PASSPHASE.equals(contentType)) {
            renderOfficial();
        } else if (CREATOR_PASSPHASE.equals(contentType)) {
            renderPerson();
        } else if (FEED_IMAGE_PASSPHASE.equals(contentType) || FEED_VIDEO_PASSPHASE.equals(contentType)) {
            renderDynamic();
        } else if (ITEM_PASSPHASE.equals(contentType)) {
            renderItem();
        } else if (SHOP_PASSPHASE.equals(contentType)) {
            renderShop();
        } else {
            finish();
        }
    }

    private void renderDefault() {

        // createContainer replaces the whole content view, so each new intent starts from a fresh
        // layout.
        ViewGroup container = createContainer();

        View rootView = LayoutInflater.from(this).inflate(R.layout.wdb_main_view_passphase_common, container, false);
        container.addView(rootView);

        WdImageView contentImageView = container.findViewById(R.id.content_image);
        TextView titleTextView = container.findViewById(R.id.title_tv);
        TextView subTextView = container.findViewById(R.id.content_tv);
        TextView jumpToSeeTv = container.findViewById(R.id.jump_to_see);

        // content image
        if (TextUtils.isEmpty(commandResult.contentImg)) {
            // The top image area is looked up on the activity rather than on container; an empty
            // contentImg hides the whole area.
            findViewById(R.id.content_top).setVisibility(View.GONE);
        } else {
            contentImageView.load(commandResult.contentImg);
            findViewById(R.id.content_top).setVisibility(View.VISIBLE);
        }

        // title 标题
        String title = TextUtils.isEmpty(commandResult.mainTitle) ? "" : commandResult.mainTitle.trim();
        if (TextUtils.isEmpty(title)) {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        // content 子标题
        String subTitle = TextUtils.isEmpty(commandResult.subTitle) ? "" : commandResult.subTitle.trim().replaceAll("(\r\n|\\s)", "");
        if (TextUtils.isEmpty(subTitle)) {
            subTextView.setText("");
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(subTitle);
            subTextView.setVisibility(View.VISIBLE);
        }

        // shareAvatar
        if (commandResult.recUserInfo == null || TextUtils.isEmpty(commandResult.recUserInfo.headImage) || TextUtils.isEmpty(commandResult.recUserInfo.userName)) {
            container.findViewById(R.id.sharer_layout).setVisibility(View.GONE);
        } else {
            WdImageView shareAvatarIv = container.findViewById(R.id.user_head);
            shareAvatarIv.load(commandResult.recUserInfo.headImage);

            TextView shareNameTv = container.findViewById(R.id.user_name);
            shareNameTv.setText(commandResult.recUserInfo.userName);

            // The jump button text is only replaced when the sharer row is shown and buttonContent
            // is non-empty; otherwise the layout's default text stays.
            if (!TextUtils.isEmpty(commandResult.buttonContent)) {
                jumpToSeeTv.setText(commandResult.buttonContent);
            }
        }

    }

    private void renderOfficial() {
        //如果为自动跳转
        if (commandResult.autoRedirect) {
            Map<String,Object> param = new HashMap<>(1);
            param.put("url",commandResult.redirectUrl);
            WDUT.trackClickEvent("jump",param);
            Nav.from(AppUtil.getAppContext()).toUri(commandResult.redirectUrl.trim());
            finish();
            return;
        }

        setContentView(R.layout.wdb_main_activity_passphase_default);
        final WdImageView drainageImage = findViewById(R.id.img_drainage);
        drainageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the image opens the link only if redirectUrl is non-empty, but it
                // closes the popup either way.
                if(!TextUtils.isEmpty(commandResult.redirectUrl)){
                    //统统走nav
                    Map<String, Object> param = new HashMap<>(1);
                    param.put("url",commandResult.redirectUrl);
                    WDUT.trackClickEvent("jump",param);
                    Nav.from(AppUtil.getAppContext()).toUri(commandResult.redirectUrl.trim());
                }
                finish();

            }
        });

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.trackClickEvent("close");
                finish();
            }
        });

        final View layout = findViewById(R.id.layout_drainage);

        // Without both a redirect URL and an image there is nothing to show, so the screen closes.
        if (TextUtils.isEmpty(commandResult.redirectUrl) || TextUtils.isEmpty(commandResult.showImg)) {
            finish();
        } else {

            //之前已经有过image了
            if(commandResult.showImg.equals(lastShowImage)){
                return;
            }else{
                lastShowImage = commandResult.showImg;
            }

            ViewGroup.LayoutParams viewParams = drainageImage.getLayoutParams();
            WdImageUrl wdImageUrl = WdImageUrl.from(commandResult.showImg);
            // The target size comes from the width and height that WdImageUrl reads from the image
            // path.
            int width = wdImageUrl.getWidthInPath();
            int height = wdImageUrl.getHeightInPath();

            //获得设备屏幕宽度，按375宽度等比缩放
            int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // The path size is halved and then scaled by screen width / 375. For example, on a
            // 1080 px screen a 750×1000 path gives delta 2.88 and a size of 1080×1440.
            double delta = deviceWidth * 1.0 / 375;
            width = (int) (width / 2d * delta);
            height = (int) (height / 2d * delta);

            // If the scaled size is wider than the screen or taller than its height, the width
            // becomes 80% of the screen and the height follows the path ratio. For example, a 900
            // px path width on a 1080 px screen gives 1296, so it falls back to 864.
            if (width > deviceWidth || height > Resources.getSystem().getDisplayMetrics().heightPixels) {
                width = (int) Math.round(deviceWidth * 0.8);
                height = (int) (width * wdImageUrl.getRatioInPath(1));
            }

            if (viewParams == null) {
                viewParams = new ViewGroup.LayoutParams(width, height);
            } else {
                viewParams.width = width;
                viewParams.height = height;
            }

            drainageImage.setLayoutParams(viewParams);

            // The surrounding layout gets the same size as the image so that the two stay aligned.
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            layout.setLayoutParams(layoutParams);

            drainageImage.load(WdFetcherBuilder.newBuilderWithString(
                    commandResult.showImg).setCallBack(new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String s, Bitmap bitmap) {
                    // The image becomes visible only once the fetch succeeds; a failed fetch
                    // closes the popup, and a cancelled fetch changes nothing.
                    drainageImage.setVisibility(View.VISIBLE);

                }

                @Override
                public void onFetchFailed(String s) {
                    finish();
                }

                @Override
                public void onCanceled(String s) {

                }
            }));

        }
    }


    /**
     * 生成container
     */
    private ViewGroup createContainer() {

        // Shared shell for the non-official renderers; callers inflate their own content view into
        // the returned container.
        setContentView(R.layout.wdb_main_activity_passphase);

        ViewGroup container = findViewById(R.id.container);

        // 关闭
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //jump
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the container opens redirectUrl as is, without trimming or
                // click tracking, and then closes the popup.
                Nav.from(view.getContext()).toUri(commandResult.redirectUrl);
                finish();
            }
        });

        return container;
    }

    /**
     * 渲染图文类型
     */
    private void renderDynamic() {

        ViewGroup container = createContainer();

        View rootView = LayoutInflater.from(this).inflate(R.layout.wdb_main_view_passphase_dynamic_content, container, false);
        container.addView(rootView);

        WdImageView contentImageView = container.findViewById(R.id.content_image);
        TextView subTextView = container.findViewById(R.id.content_tv);

        // content image
        if (TextUtils.isEmpty(commandResult.contentImg)) {
            findViewById(R.id.content_top).setVisibility(View.GONE);
        } else {
            loadContentImage(contentImageView);
            findViewById(R.id.content_top).setVisibility(View.VISIBLE);
        }

        // sub title 子标题
        String subTitle = TextUtils.isEmpty(commandResult.contentTitle) ? "" : commandResult.contentTitle.trim().replaceAll("(\r\n|\\s)", "");
        if (TextUtils.isEmpty(subTitle)) {
            subTextView.setText("");
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(subTitle);
            subTextView.setVisibility(View.VISIBLE);
        }

        bindSharerInfo(container);
    }

    private void loadContentImage(WdImageView contentImageView) {

        // Only video feeds choose the scale type by aspect ratio: below 1 they are fitted whole,
        // otherwise cropped; image feeds are always cropped to fill.
        if (FEED_VIDEO_PASSPHASE.equals(commandResult.contentType)) {
            if (ImageAspectUtil.getAspectRatio(commandResult.contentImg) < 1) {
                contentImageView.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            } else {
                contentImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
        } else {
            contentImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        }

        contentImageView.load(commandResult.contentImg);
    }

    /**
     * 渲染人物
     */
    private void renderPerson() {

        ViewGroup container = createContainer();

        View rootView = LayoutInflater.from(this).inflate(R.layout.wdb_main_view_passphase_person, container, false);
        container.addView(rootView);

        WdImageView personImageView = container.findViewById(R.id.person_image);
        // The person image is loaded into the view here, and fetched again below as a bitmap so it
        // can be blurred.
        personImageView.load(commandResult.contentImg);

        // person name
        TextView personNameTextView = container.findViewById(R.id.person_name);
        personNameTextView.setText(commandResult.contentName);

        final View personLayout = container.findViewById(R.id.person_layout);
        // Every outcome sets a background: success blurs the bitmap, while failure and cancel pass
        // null, which ends in the placeholder.
        WdImageFetchListener imageFetchListener = new WdImageFetchListener() {
            @Override
            public void onFetchSuccess(String imageUrl, Bitmap bitmap) {
                setBlurredBackground(personLayout, bitmap);
            }

            @Override
            public void onFetchFailed(String imageUrl) {
                setBlurredBackground(personLayout, null);
            }

            @Override
            public void onCanceled(String imageUrl) {
                setBlurredBackground(personLayout, null);
            }
        };

        // FetchImgForCallback only delivers the bitmap to the listener; it is not bound to a view.
        WdFetcherBuilder.newBuilderWithString(commandResult.contentImg).setCallBack(imageFetchListener).setFetchBehavior(new FetchImgForCallback()).build().performFetch();

        // sub title 子标题
        TextView subTextView = container.findViewById(R.id.content_tv);
        String subTitle = TextUtils.isEmpty(commandResult.contentTitle) ? "" : commandResult.contentTitle.trim().replaceAll("(\r\n|\\s)", "");
        if (TextUtils.isEmpty(subTitle)) {
            subTextView.setText("");
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(subTitle);
            subTextView.setVisibility(View.VISIBLE);
        }

        bindSharerInfo(container);
    }


    /**
     * 商品
     */
    private void renderItem() {
        // The item layout needs itemInfo for the price, so without it the screen closes before any
        // layout is set.
        if (commandResult.itemInfo == null) {
            finish();
            return;
        }
        ViewGroup container = createContainer();
        View rootView = LayoutInflater.from(this).inflate(R.layout.wdb_main_view_passphase_item, container, false);
        container.addView(rootView);

        WdImageView contentImageView = container.findViewById(R.id.content_image);
        contentImageView.load(commandResult.contentImg);

        // sub title 子标题
        TextView subTextView = container.findViewById(R.id.content_tv);
        String subTitle = TextUtils.isEmpty(commandResult.contentTitle) ? "" : commandResult.contentTitle.trim().replaceAll("(\r\n|\\s)", "");
        if (TextUtils.isEmpty(subTitle)) {
            subTextView.setText("");
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(subTitle);
            subTextView.setVisibility(View.VISIBLE);
        }

        TextView priceTextView = container.findViewById(R.id.item_price);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("￥");
        spannableStringBuilder.append(commandResult.itemInfo.price);
        // The "￥" sign, index 0 to 1, gets 12dp and the price digits get 15dp. For example, the
        // price "19.9" spans indices 1 to 5.
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(12,true),0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(15,true),1,commandResult.itemInfo.price.length()+1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        priceTextView.setText(spannableStringBuilder);
        bindSharerInfo(container);
    }

    /*渲染店铺*/
    private void renderShop() {
        ViewGroup container = createContainer();
        View rootView = LayoutInflater.from(this).inflate(R.layout.wdb_main_view_passphase_shop, container, false);
        container.addView(rootView);
        WdImageView cover = container.findViewById(R.id.cover);
        // The shop screen loads two images: contentCover as the cover and contentImg as the shop
        // image.
        cover.load(commandResult.contentCover);
        WdImageView shopIv = container.findViewById(R.id.shop_iv);
        shopIv.load(commandResult.contentImg);
        TextView shopTv = container.findViewById(R.id.shop_tv);
        shopTv.setText(commandResult.contentTitle);
        bindSharerInfo(container);
    }

    /*头像和名字*/
    private void bindSharerInfo(ViewGroup container) {
        // Used by every container renderer except renderDefault; the sharer row is hidden unless
        // both the avatar URL and the nickname are non-empty.
        if (TextUtils.isEmpty(commandResult.shareUserImg) || TextUtils.isEmpty(commandResult.shareUserNickname)) {
            container.findViewById(R.id.sharer_layout).setVisibility(View.GONE);
        } else {
            WdImageView avatarIv = container.findViewById(R.id.user_head);
            avatarIv.load(commandResult.shareUserImg);
            TextView nameTv = container.findViewById(R.id.user_name);
            nameTv.setText(commandResult.shareUserNickname);
        }
    }

    private void setBlurredBackground(final View personLayout,Bitmap inputBitmap) {
        // Blurs with radius 25 and forbids reuse of the input bitmap; whenever the result is null,
        // the placeholder drawable is used instead.
        Bitmap blurInputBitmap = ImageBlurUtils.rsBlur(this, //上下文
                inputBitmap, //原图
                25, //模糊半径 （1 - 25）
                false /*图片是否可以复用*/);
        if(blurInputBitmap==null) {
            personLayout.setBackgroundResource(R.drawable.wdb_main_default_place_holder);
        }else {
            // The blurred image is cut to 270×135 dp with 9 dp corners, converted to pixels for
            // this device.
            Bitmap finalBitmap = roundBitmap(blurInputBitmap, AppUtil.DensityUtil.dip2px(getApplicationContext(), 9), AppUtil.DensityUtil.dip2px(getApplicationContext(), 270), AppUtil.DensityUtil.dip2px(getApplicationContext(), 135));

            if(finalBitmap==null) {
                personLayout.setBackgroundResource(R.drawable.wdb_main_default_place_holder);
            }else {
                BitmapDrawable bd = new BitmapDrawable(getResources(), finalBitmap);
                personLayout.setBackground(bd);
            }
        }
    }


    /**
     * Builds a dstWidth×dstHeight bitmap filled with the scaled source and returns null only when
     * the source is null.
     */
    public Bitmap roundBitmap(Bitmap bitmap, int radius, int dstWidth, int dstHeight) {
        if(bitmap ==null) {
            return null;
        }

        // 创建BitmapShader
        BitmapShader mBitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // 变换默认图片
        float scaleWidth;
        float scaleHeight;
        float scaleRatio;
        scaleWidth = (dstWidth * 1f) / (bitmap.getWidth() * 1f);
        scaleHeight = (dstHeight * 1f) / (bitmap.getHeight() * 1f);
        // Taking the larger ratio makes the source cover the whole target. For example, 100×100
        // into 810×405 gives ratios 8.1 and 4.05, so 8.1 is used and the lower part of the image
        // falls outside the target.
        scaleRatio = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

        Matrix matrix = new Matrix();
        // The scale is anchored at the top-left, so any overflow is cut from the right or bottom
        // rather than centred; CLAMP repeats edge pixels if the image falls short.
        matrix.setScale(scaleRatio, scaleRatio);
        mBitmapShader.setLocalMatrix(matrix);

        // 创建画布
        Bitmap mCanvasBitmap =Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mCanvasBitmap);

        // 画默认图片
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(mBitmapShader);

        RectF rectF = new RectF(0, 0, dstWidth, dstHeight);   // 画出边框显示大小
        mCanvas.drawRoundRect(rectF, radius, radius, paint);
        // The rounded rect rounds all four corners; repainting a plain rect from y = radius down
        // squares off the bottom ones, so only the top corners stay rounded.
        mCanvas.drawRect(new RectF(0, radius, dstWidth, dstHeight), paint);

        return mCanvasBitmap;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle bundle) {
        super.startActivities(intents, bundle);
        // Each start path reports to ActivityStore: here and in startActivityForResult after super
        // runs, and in startActivityIfNeeded before it.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int i, Bundle bundle) {
        super.startActivityForResult(intent, i, bundle);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int i, Bundle bundle) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, i, bundle);
    }

}
