/*
 * Shows one chat image full screen inside a fragment. When a distinct small URL exists, a small
 * preview is loaded first, and the big image then replaces it. Load tasks are posted to a Handler
 * bound to the creating thread's looper. The image loader reports each outcome back through
 * IMLoadCallback as a message code, which the Handler routes to the big-image success or failure
 * handler. On big-image success, the drawn bitmap is scanned for a QR code on a background thread,
 * and zoom gestures are attached. A long press opens a bottom sheet with save and QR actions, and
 * the scan result is shared with it under the fragment's monitor.
 */
package com.fenvolin.lib.im.ui.image;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvolin.lib.im.R;
import com.fenvolin.lib.im.image.IMLoadImageUtil;
import com.fenvolin.lib.im.image.ImageLoadListener;
import com.fenvolin.lib.im.image.ImageOptions;
import com.fenvolin.lib.im.ui.costomview.CustomDialog;
import com.fenvolin.lib.im.ui.image.scale.IMScaleImageWrap;
import com.fenvolin.lib.im.ui.image.scale.PhotoViewAttacher;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.BitmapUtils;
import com.fenvolin.lib.im.util.others.DeviceUtils2;
import com.fenvolin.lib.im.util.others.QrCodeScanner;
import com.fenvolin.lib.im.util.others.SystemUtils;
import com.fenvolin.lib.im.util.others.ToastUtil2;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.lib.ut.WDUT;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements IPageAlias so that WDUT page show and hide reporting in onResume and onPause can read
 * the page id from spm().
 */
public class ScanImageFragment extends Fragment implements IPageAlias {
    /**
     * Argument key under which newInstance stores the parcelable item that onCreate reads back.
     */
    private static final String IM_IMAGE_ITEM_KEY = "image_item_key";
    private static final String IM_IMAGE_FROM_TYPE_KEY = "image_from_type";

    /**
     * The small-image load uses this code for both success and failure, so the big load starts
     * whether or not the preview loaded.
     */
    private static final int IM_SCAN_SMALL = 1;//small image loaded, load big image
    private static final int IM_SCAN_BIG_SUCCESS = 2;//load big image success
    private static final int IM_SCAN_BIG_FAIL = 3;//load big image fail
    private static final int IM_BIG_IMAGE_WIDTH_MIN = 180;

    private ScanImageItem mScanItem;
    private ImageView mBigImageView, mSmallImageView;
    private LinearLayout mLyLoading;
    private IMScaleImageWrap mScaleImageWrap;
    private RelativeLayout mImageContainer;

    /**
     * Set by LoadBigTask. It is true when the loader supplied its own zoomable view, and it makes
     * handleLoadBigSuccess choose customZoom over defaultZoom.
     */
    private boolean customImageViewZoomable;

    /**
     * Screen size in pixels, captured in onActivityCreated and read by isVerySmallImage. Both stay
     * 0 until then.
     */
    private int mDeviceWidth;
    private int mDeviceHeight;

    private String rqCodeResult = null;
    /**
     * Becomes true once the scan thread has finished, with or without a result. It tells
     * onItemLongClick whether to wait for the scan through a callback.
     */
    private boolean rqCodeFirstRequest = false;
    Context mContext;

    /**
     * The class is instantiated reflectively, so a subclass (for example one overriding
     * onItemClick) can be shown. A null class, or any reflection failure, falls back to the base
     * fragment. In every case the item is attached as arguments.
     */
    public static ScanImageFragment newInstance(Class zClass, ScanImageItem scanItem) {
        Class zhis = zClass;
        if(zhis == null){
            zhis = ScanImageFragment.class;
        }
        ScanImageFragment fragment = null;
        try{
            // Needs an accessible no-argument constructor; otherwise the exception is caught and
            // the base class is used instead.
            fragment = (ScanImageFragment)zhis.newInstance();
        }catch (Exception e){
            ImLog.warn("ScanImageFragment newInstance fail:" + e.getMessage());
            fragment = new ScanImageFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(IM_IMAGE_ITEM_KEY, scanItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mDeviceWidth = DeviceUtils2.getScreenWidth(mContext);
        mDeviceHeight = DeviceUtils2.getScreenHeight(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mScanItem = (ScanImageItem)bundle.getParcelable(IM_IMAGE_ITEM_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.lib_im_img_msg_preveiw_activity, container, false);
        initViews(contentView);
        loadBegin();
        return contentView;
    }

    @Override
    public String spm() {
        return IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue();
    }

    @Override
    public void onResume() {
        WDUT.onPageShow(this);
        super.onResume();
        if(mScaleImageWrap != null){
            ImLog.debug("imageScan:on resume and scale is:"+mScaleImageWrap.getScale());
        }
    }

    @Override
    public void onPause() {
        WDUT.onPageHide(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        release();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser && mScaleImageWrap != null){
            if(mScaleImageWrap.getScale() > mScaleImageWrap.getMinimumScale()){
                mScaleImageWrap.setScale(mScaleImageWrap.getMinimumScale());
            }
        }
    }

    /**
     * Only the loading overlay and the image container come from the layout. The small and big
     * image views are created in code by the load tasks.
     */
    private void initViews(View root) {
        mLyLoading = root.findViewById(R.id.ly_loading_container);
        mImageContainer = root.findViewById(R.id.previewIV);
    }

    /**
     * Chooses the load order. An empty small URL, or one equal to the big URL, goes straight to
     * the big image. Otherwise the small preview loads first, and its callback triggers the big
     * load.
     */
    private void loadBegin(){

        if(TextUtils.isEmpty(mScanItem.smallUrl)){
            ImLog.debug("imageScan:load big image when small is empty");
            loadBigImage();
        }else if(mScanItem.smallUrl.equals(mScanItem.bigUrl)){
            ImLog.debug("imageScan:load big image small url = big");
            loadBigImage();
        }else{

            loadSmallImage();
        }
    }

    /**
     * Runnables posted by loadSmallImage and loadBigImage arrive with what equal to 0. They fall
     * through to super.dispatchMessage, which runs them, while the three load codes are handled
     * here directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int sWhat = msg.what;

            if (sWhat == IM_SCAN_SMALL) {
                loadBigImage();
            }else if(sWhat == IM_SCAN_BIG_SUCCESS){
                handleLoadBigSuccess();
            }else if(sWhat == IM_SCAN_BIG_FAIL){
                handleLoadBigFail();
            }
            else {
                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * Posting defers view creation to a later pass of the looper instead of running it inside
     * onCreateView.
     */
    private void loadSmallImage(){
        handler.post(new LoadSmallTask());
    }

    private void loadBigImage(){
        handler.post(new LoadBigTask());
    }

    /**
     * Does nothing once the fragment is detached. It swaps the preview and loading overlay for the
     * big view, then starts the QR scan on the drawing-cache bitmap. Gesture handling is attached
     * last.
     */
    private void handleLoadBigSuccess(){
        ImLog.debug("imageScan:load big success");
        if(getActivity() == null){
            return;
        }
        if(mSmallImageView != null){
            //hide the small preview once the big image is shown
            mSmallImageView.setVisibility(View.GONE);
        }
        if(mLyLoading != null){
            mLyLoading.setVisibility(View.GONE);
        }
        if(mBigImageView != null){
            mBigImageView.setVisibility(View.VISIBLE);
            // Enabling the cache here also provides the bitmap that onItemLongClick later reads
            // for saving.
            mBigImageView.setDrawingCacheEnabled(true);
            final Bitmap bitmap = mBigImageView.getDrawingCache();
            if(null != bitmap){
                Thread scanBitmapsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImLog.debug("start scan qrcode");
                        long time = System.currentTimeMillis();
                        String result = QrCodeScanner.scanQrCode(bitmap, "imageShow");
                        RQcodeScanCallback callback;
                        // This lock pairs with the synchronized block in onItemLongClick. Either
                        // the long press sees rqCodeFirstRequest as true, or the callback it
                        // registered is picked up here.
                        synchronized (ScanImageFragment.this) {
                            rqCodeResult = result;
                            rqCodeFirstRequest = true;
                            callback = mRQcodeScanCallback;
                        }
                        ImLog.debug("scan qrcode over ["+rqCodeResult+"] time:"+(System.currentTimeMillis()- time));
                        if(callback != null){
                            // Runs on the scan thread, so the callback itself must post any UI
                            // change.
                            callback.onScanOver();
                        }
                    }
                });
                scanBitmapsThread.start();
            }

        }

        if(mBigImageView == null){
            return;
        }
        if(customImageViewZoomable){
            customZoom();
        }else {
            defaultZoom();
        }
    }

    /**
     * Wraps a plain image view with IMScaleImageWrap for pinch zoom. A tap forwards to the
     * onItemClick hook, and a long press opens the action sheet.
     */
    private void defaultZoom(){

        mScaleImageWrap = new IMScaleImageWrap();
        mScaleImageWrap.setImageView(mBigImageView, true);
        mScaleImageWrap.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ScanImageFragment.this.onItemClick(view);
            }
        });
        mScaleImageWrap.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ScanImageFragment.this.onItemLongClick();
                return true;
            }
        });
    }

    /**
     * The loader's zoomable view handles gestures itself. Only a click, which finishes the host
     * activity, and a long press are wired here.
     */
    private void customZoom(){
        mBigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mBigImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClick();
                return true;
            }
        });
    }

    /**
     * Builds the action sheet. The save entry follows isSave, and the QR entry follows whether a
     * code was found. The sheet is shown only if one of them is visible. Example: if isSave is
     * false and the scan is still running, the sheet is not shown, and the registered callback
     * later returns early because isShowing is false.
     */
    private void onItemLongClick(){
        if(getActivity() == null){
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        final View view = getLayoutInflater().inflate(R.layout.lib_im_scanimage_bottom_dialog, null);
        dialog.setContentView(view);
        boolean showDialog = true;
        // This is the drawing cache enabled when the big image loaded. If it is null, the save
        // button does nothing.
        final Bitmap bitmap = mBigImageView.getDrawingCache();
        if(mScanItem.isSave){
            view.findViewById(R.id.lib_im_scanimage_bottom_dialog_onsave).setVisibility(View.VISIBLE);
            showDialog &= true;
        }else {
            view.findViewById(R.id.lib_im_scanimage_bottom_dialog_onsave).setVisibility(View.GONE);
            showDialog &= false;
        }
        if(rqCodeResult != null ){
            view.findViewById(R.id.lib_im_scanimage_bottom_dialog_scancode).setVisibility(View.VISIBLE);
            showDialog = true;
            IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getShowEventID(),"a68b3f.detail.picture_ewm.0",
                    IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue());
        }else {
            view.findViewById(R.id.lib_im_scanimage_bottom_dialog_scancode).setVisibility(View.GONE);
            //scan still running, show the entry when it finds a code
            synchronized (this) {
            // If the scan has not finished, a callback is registered so that the QR entry can
            // appear later. If it has finished, the result is checked again under the lock.
            if(!rqCodeFirstRequest) {

                // Invoked on the scan thread. It posts to the sheet's view to reach the UI thread,
                // and it skips the update if the sheet has been dismissed meanwhile.
                mRQcodeScanCallback = new RQcodeScanCallback() {
                    @Override
                    public void onScanOver() {
                        if (rqCodeResult != null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!dialog.isShowing()) {
                                        return;
                                    }
                                    view.findViewById(R.id.lib_im_scanimage_bottom_dialog_scancode).setVisibility(View.VISIBLE);
                                    IMReportManager.getInstance().simpleReport(IMReportManager.getInstance().getShowEventID(), "a68b3f.detail.picture_ewm.0",
                                            IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue());
                                }
                            });
                        }
                    }
                };
            } else if (rqCodeResult != null) {
                view.findViewById(R.id.lib_im_scanimage_bottom_dialog_scancode).setVisibility(View.VISIBLE);
                showDialog = true;
            }
            }
        }
        // Clearing the callback stops a late scan result from touching this sheet.
        view.findViewById(R.id.lib_im_scanimage_bottom_dialog_cancle).setOnClickListener(v -> {
            mRQcodeScanCallback = null;
            dialog.dismiss();
        });
        view.findViewById(R.id.lib_im_scanimage_bottom_dialog_scancode).setOnClickListener(v -> {
            if (!isVisibleRQcode()) {
                showRQcodeErrorDialog();
            } else {
                IMUtils.processUrlInMsg(getActivity(), rqCodeResult);
            }
            mRQcodeScanCallback = null;
            dialog.dismiss();
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getClickEventID(), "a68b3f.detail.picture_ewm.1");
        });
        // Requests storage write permission first. saveToGallery returning null counts as failure.
        // The toasts are posted to the UI thread, and the sheet is dismissed only inside the
        // granted callback.
        view.findViewById(R.id.lib_im_scanimage_bottom_dialog_onsave).setOnClickListener(v -> {
            if (bitmap != null) {
                new WDPermission(ScanImageFragment.this).request(new VDCommonPDefaultListener() {
                            @Override
                            public void onPermissionGranted() {
                                if (BitmapUtils.saveToGallery(ScanImageFragment.this.getActivity(), bitmap, "", "") == null) {
                                    ImLog.debug("imageScan:save bitmap failed");
                                    SystemUtils.runInUIThread(
                                            () -> ToastUtil2.showToast(ScanImageFragment.this.mContext, "图片保存失败")
                                    );
                                } else {
                                    SystemUtils.runInUIThread(
                                            () -> ToastUtil2.showToast(ScanImageFragment.this.mContext, "图片已保存至 /SDCard/Pictures/KDImages")
                                    );
                                }
                                mRQcodeScanCallback = null;
                                dialog.dismiss();
                            }
                        },
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
        if(showDialog) {
            dialog.show();
        }
    }


    /***
     * 扫描到的二维码是否可以处理
     * @return 包含http或http可以直接处理， 不包含是否是有效的域名，是：添加http，否：复制
     */
    private boolean isVisibleRQcode(){
        // An empty or null result cannot be handled as a link.
        if(TextUtils.isEmpty(rqCodeResult)){
            return false;
        }
        // Two custom schemes are accepted directly; the first only when the host app's package
        // name matches the given id.
        if(rqCodeResult.startsWith("weidianbuyer://") && getActivity().getPackageName().equals("com.fenvolin.qualator.buyer")){
            return true;
        }else if(rqCodeResult.startsWith("kdweidian://")){
            return true;
        }else if(rqCodeResult.startsWith("http://") || rqCodeResult.startsWith("https://")) {
            return true;
        }else {
            String regex = "(http[s]{0,1}://)?[a-zA-Z0-9\\.\\-]+" +
                    "((\\.com)|(\\.net)|(\\.org)|(\\.cn)|(\\.mobi)|(\\.biz)|(\\.info)|(\\.cc)|(\\.tv)|(\\.hk)|(\\.fm)|(\\.tel)|(\\.name))+" +
                    "(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(rqCodeResult);
            boolean isUrl = matcher.find();
            if (isUrl){
                if (!rqCodeResult.startsWith("http")) {
                    rqCodeResult = "http://" + rqCodeResult;
                }
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Shows the raw scanned text. The copy button puts it on the clipboard and toasts only when
     * copying reports success, and the other button dismisses the dialog.
     */
    private void showRQcodeErrorDialog(){
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setMessage(rqCodeResult);
        customDialog.setNegativeButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface customDialog, int arg1) {
                boolean copy = SystemUtils.copyContentToClipboard(mContext, rqCodeResult);
                if (copy) {
                    Toast.makeText(mContext.getApplicationContext(), "已经复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
            }
        });
        customDialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface customDialog, int arg1) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * An empty hook, called only from the tap listener set in defaultZoom. Subclasses created
     * through newInstance can override it.
     */
    protected void onItemClick(View view){

    }

    /**
     * Toasts and hides the overlay only when the loading container exists, that is, once the view
     * has been created.
     */
    private void handleLoadBigFail(){
        if(mLyLoading != null){
            ToastUtil2.showToast(mContext, "加载大图失败");
            mLyLoading.setVisibility(View.GONE);
        }
    }


    /**
     * Detaches the gesture listeners and drops the zoom wrapper and big view references. The small
     * preview view is left untouched.
     */
    private void release(){
        ImLog.debug("imageScan: begin to release");
        if(mScaleImageWrap != null){
            mScaleImageWrap.setOnLongClickListener(null);
            mScaleImageWrap.setOnViewTapListener(null);
            mScaleImageWrap = null;
        }
        if(mBigImageView != null){
            mBigImageView.setOnLongClickListener(null);
            mBigImageView.setOnClickListener(null);

            mBigImageView = null;
        }
    }

    /**
     * Creates a loader image view sized to the small dimensions, centre-cropped and centred in the
     * container. The load outcome is sent back with IM_SCAN_SMALL either way.
     */
    private class LoadSmallTask implements Runnable{
        public LoadSmallTask() {
        }

        @Override
        public void run() {

            ImageOptions options = new ImageOptions.ImageOptionsBuilder().
                    setWidth(mScanItem.innerItem.smallWidth).
                    setHeight(mScanItem.innerItem.smallHeight).
                    setUrl(mScanItem.smallUrl).
                    setPlaceholderRes(R.color.im_picwall_default).build();
            ImageView smallImageView = IMLoadImageUtil.getImageLoader().createImageView(mContext);
            // Kept so that handleLoadBigSuccess can hide the preview once the big image is shown.
            mSmallImageView = smallImageView;
            smallImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(options.getWidth(), options.getHeight());
            mImageContainer.addView(smallImageView, params);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            IMLoadImageUtil.getImageLoader().loadImage(smallImageView, options, new IMLoadCallback(handler, IM_SCAN_SMALL, IM_SCAN_SMALL));
        }
    }

    /**
     * Sizes the big image through ScanUtils.convertSize and enables the memory cache when wrapWH
     * is set. It prefers the loader's zoomable view, then a plain loader view, then a platform
     * ImageView, and records which one it used in customImageViewZoomable.
     */
    private class LoadBigTask implements Runnable{
        @Override
        public void run() {

            ScanUtils.ScanImageSize size = ScanUtils.convertSize(getActivity(),mScanItem.bigUrl,mScanItem.innerItem.pagerHeight,
                    mScanItem.innerItem.pagerHeight);
            ImageOptions.ImageOptionsBuilder optionsBuilder = new ImageOptions.ImageOptionsBuilder().setWidth(size.width).
                    setHeight(size.height).setUrl(mScanItem.bigUrl).setPlaceholderRes(R.color.im_tran_white);
            if(size.wrapWH) {
                optionsBuilder.setCacheInMemory(true);
            }
            ImageOptions options = optionsBuilder.build();
            ImageView bigImageView = IMLoadImageUtil.getImageLoader().createZoomableImageView(mContext);

            if(bigImageView == null){
                customImageViewZoomable = false;
                bigImageView = IMLoadImageUtil.getImageLoader().createImageView(mContext);
                if(bigImageView == null){
                    bigImageView = new ImageView(mContext);
                }
            }else {
                customImageViewZoomable = true;
            }
                // Assigned before loading starts so that the success handler finds the view.
                mBigImageView = bigImageView;
            bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            // Very small images keep their computed size instead of filling the container, so they
            // are not stretched by the full-size layout.
            if(isVerySmallImage(mScanItem)){
                params = new RelativeLayout.LayoutParams(options.getWidth(),options.getHeight());
            }
            mImageContainer.addView(bigImageView, params);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            IMLoadImageUtil.getImageLoader().loadImage(bigImageView, options, new IMLoadCallback(handler, IM_SCAN_BIG_SUCCESS, IM_SCAN_BIG_FAIL));
        }
    }

    /**
     * Integer thresholds relative to the screen size. Example: with a width of 1080, a 300x200
     * image counts as very small because 300 < 360. With a height of 2340, a 200x400 image counts
     * because 400 < 585.
     */
    private boolean isVerySmallImage(ScanImageItem item){
        if(item.innerItem.bigWidth >= item.innerItem.bigHeight && item.innerItem.bigWidth < mDeviceWidth/3){
            return true;
        }else if( item.innerItem.bigHeight > item.innerItem.bigWidth && item.innerItem.bigHeight < mDeviceHeight/4 ){
            return true;
        }
        return false;
    }

    /**
     * Registered by onItemLongClick while the scan is pending, and read by the scan thread under
     * the fragment's monitor. The sheet's buttons clear it.
     */
    RQcodeScanCallback mRQcodeScanCallback;

    private interface RQcodeScanCallback {
        void onScanOver();
    }

    /**
     * Holds the handler weakly, so a pending image load does not keep the handler and the fragment
     * it references alive. Each outcome becomes an empty message with the matching code.
     */
    private static class IMLoadCallback implements ImageLoadListener{
        private WeakReference<Handler> handerWeak;
        private int successCode;
        private int failCode;

        public IMLoadCallback(Handler handler, int successCode, int failCode) {
            handerWeak = new WeakReference<>(handler);
            this.successCode = successCode;
            this.failCode = failCode;
        }

        @Override
        public void onLoadingFailed() {
            // If the handler has been collected, the outcome is dropped silently.
            Handler handler = handerWeak.get();
            if(handler != null){
                handler.sendEmptyMessage(failCode);
            }
        }

        @Override
        public void onLoadingComplete() {
            Handler handler = handerWeak.get();
            if(handler != null) {
                handler.sendEmptyMessage(successCode);
            }
        }

        /**
         * Progress updates are ignored; only completion and failure drive the UI.
         */
        @Override
        public void onLoadingProgress(int progress) {

        }
    }



}
