/*
 * Keeps one process-wide controller that opens the live room's dialog fragments, builds the
 * overflow popup and runs the share flow. Most show methods first check that the fragment manager
 * can still commit, then show a new dialog under a fixed tag, and some record exposure events.
 * Sharing starts in showActivityDialogWithCallback, which stores the activity, loads the live
 * status and opens the share bottom dialog. Its buttons lead through fetchShareCover,
 * fetchPosterUrl, copyPassword or shareViaChannel to handleBitmap, handleUrl or the poster dialog,
 * all of which read the fields stored by that first call.
 */
package melrelor.admin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSONArray;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.fenvolin.lib.design.utils.DensityUtils;
import com.fenvolin.qualator.buyer.proxy.BuyerProxy;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.PermissionHelper;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.request.LiveIdRequest;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveInfoBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveStatusBean;
import com.jalnelix.android.wdb.melrelor.bean.result.PosterUrlBean;
import com.jalnelix.android.wdb.melrelor.widget.dialog.ActivitySortDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.HelpSortDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveCouponDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveCouponListDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveFocusGuideDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveGoodDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveGoodsListDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LivePosterDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.LiveRedPacketDialog;
import com.jalnelix.android.wdb.melrelor.widget.dialog.ShareBottomDialog;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import melrelor.adapter2.GoodsAdapter;
import melrelor.api4.ApiCallback;
import melrelor.api4.LiveApiFactory;
import melrelor.dedup.LiveRoomViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Shows the live room's dialogs, popup menu and share panels.
 */
public class LiveDialogController implements LiveDialogHost {
    /**
     * The instance is created when getInstance first loads this nested class, and the JVM runs
     * that class initialization only once, so every caller shares one controller and its fields.
     */
    private static class InstanceHolder {
        public static LiveDialogController instance = new LiveDialogController();
    }
    /**
     * Overflow popup reused across showMorePopupWindow calls while its content view belongs to the
     * same context; set to null when that context's lifecycle owner is destroyed.
     */
    private PopupWindow popupWindow;
    /**
     * Last goods list dialog opened by showLiveDialog; dismissAll closes only this one.
     */
    private LiveGoodsListDialog goodsListDialog;
    /**
     * Activity-scoped view model taken in showActivityDialogWithCallback. fetchPosterUrl and
     * copyPassword call it and are reached only from buttons of the dialog that method opens, so
     * it is set by then.
     */
    private LiveRoomViewModel shareViewModel;
    /**
     * Activity of the latest share call; share helpers return early or skip their toasts once
     * releaseOnDestroy has cleared it.
     */
    private FragmentActivity activity;
    /**
     * Failed poster loads in the current attempt series; reset to zero on each circle or poster
     * click and again when the retry limit is reached.
     */
    private int shareRetryCount = 0;
    /**
     * Stored together with the activity by the share call and cleared together with it on destroy.
     */
    private FragmentManager fragmentManager;

    /**
     * Returns the shared instance
     */
    public static LiveDialogController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Boost rush callback listener
     */
    public interface BoostRushListener {
        void onBoostRush();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface LiveActionListener {
        void onAction();

        void onAction(String message, boolean flag);

        void onAction(boolean flag);
    }

    /**
     * Show help sort dialog
     * @param fragmentManager Fragment manager
     * @param listener Boost rush listener
     */
    @Override
    public void showCallbackDialog(androidx.fragment.app.FragmentManager fragmentManager, BoostRushListener listener) {
        HelpSortDialog dialog = HelpSortDialog.newInstance();
        dialog.show(fragmentManager, "HelpSortDialog");
        
        // The action listener is attached after show. The cancel button does nothing here, and the
        // boost button records a click before calling the listener if one is given.
        dialog.setOnActionListener(new HelpSortDialog.OnActionListener() {
            @Override
            public void onCancelClick(View view) {
            }

            @Override
            public void onBoostClick(View view) {
                LiveTracker.trackLiveClick(LiveRoomState.getInstance(), "boost_rush");
                if (listener != null) {
                    listener.onBoostRush();
                }
            }
        });
    }

    @Override
    public void showDialogInContext(FragmentManager fragmentManager, Context context) {
        ActivitySortDialog.newInstance().show(fragmentManager, "ActivitySortDialog");
    }

    @Override
    public void showTimedDialog(FragmentManager fragmentManager, String currTime, long dateline, long curTimeStamp) {
        // Showing a dialog fragment after the manager has saved its state throws
        // IllegalStateException, so a null, saved or destroyed manager makes this return without
        // showing anything.
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        LiveRedPacketDialog dialog = new LiveRedPacketDialog();
        dialog.setTimeInfo(currTime, dateline, curTimeStamp);
        dialog.show(fragmentManager, "LiveRedPacketDialog");
    }

    @Override
    public void showGoodsDialog(FragmentManager fragmentManager, LiveGoodsBean goodsBean) {
        // The live id is written onto the caller's bean before anything else, so the bean is
        // updated even when the guard below returns.
        goodsBean.setLiveId(LiveRoomState.getInstance().getLiveId());
        NullMap<String, String> map = new NullMap<>(2);
        map.put("name", "popup_item");
        map.put("itemId", String.valueOf(goodsBean.getItemId()));
        // This exposure is recorded before the guard, so it counts even if the dialog is never
        // shown; the second exposure below is sent only after show.
        UTUtil.commitItemExposure(2201, map);
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        LiveGoodDialog dialog = LiveGoodDialog.newInstance();
        dialog.show(fragmentManager,"liveItemWindowDialog");
        HashMap<String,String> params = new HashMap<>();
        params.put("itemId","" + goodsBean.getItemId());
        params.put("liveId","" + LiveRoomState.getInstance().getLiveId());
        WDUT.trackExposure(params,"livePage","itmeElasticlayer");
    }

    @Override
    public void showCouponDialog(FragmentManager fragmentManager, LiveCouponBean couponBean) {
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        LiveCouponDialog dialog = LiveCouponDialog.newInstance();
        dialog.show(fragmentManager, "liveAdCouponDialog");
    }

    public void showFocusGuideDialog(FragmentManager fragmentManager, LiveFocusGuideDialog dialog) {
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            return;
        }
        // Looking up the tag keeps a second guide dialog from stacking on one that is already
        // added, so repeated calls show it at most once at a time.
        if (fragmentManager.findFragmentByTag("LiveFocusGuideDialog") != null) {
            return;
        }
        dialog.show(fragmentManager, "LiveFocusGuideDialog");
    }

    @Override
    public void showCouponFullDialog(FragmentManager fragmentManager, LiveCouponBean couponBean) {
        // Mirrors showGoodsDialog: the live id goes onto the coupon bean and the first exposure is
        // recorded before the commit guard.
        couponBean.setLiveId(LiveRoomState.getInstance().getLiveId());
        NullMap<String, String> map = new NullMap<>(2);
        map.put("name", "popup_coupon");
        map.put("couponId", String.valueOf(couponBean.getCouponId()));
        UTUtil.commitItemExposure(2201, map);
        if (fragmentManager == null || fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        LiveCouponDialog dialog = LiveCouponDialog.newInstance();
        dialog.show(fragmentManager,"liveRedPacketDialog");
        HashMap<String,String> params = new HashMap<>();
        params.put("couponId","" + couponBean.getCouponId());
        params.put("liveId","" + LiveRoomState.getInstance().getLiveId());
        WDUT.trackExposure(params,"livePage","coupon");
    }

    @Override
    public void showLiveDialog(FragmentManager fragmentManager, GoodsAdapter.GoodsSelectListener listener) {
        // The null check comes first so the state calls in the next guard never run on a null
        // manager.
        if (fragmentManager == null) {
            return;
        }
        if (fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
            return;
        }
        // The new dialog replaces the stored reference, so only the most recent goods list can be
        // closed by dismissAll.
        goodsListDialog = LiveGoodsListDialog.newInstance();
        goodsListDialog.setListener(listener);
        goodsListDialog.show(fragmentManager,"LiveGoodsListDialog");
    }

    @Override
    public void dismissAll() {
        try {
            if (goodsListDialog!=null){
                // dismissAllowingStateLoss does not throw after state has been saved; other
                // exceptions are caught and printed instead of propagating.
                goodsListDialog.dismissAllowingStateLoss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog2(FragmentManager mFM) {
        LiveCouponListDialog.newInstance().show(mFM,"LiveCouponListDialog");
    }

    @Override
    public void showActivityDialog(FragmentManager mFM, FragmentActivity activity) {
        // A null listener makes canShare pass and sends errors to a toast instead of a callback.
        showActivityDialogWithCallback(mFM, activity, null);
    }

    /**
     * Loads the share status and shows the share bottom dialog
     * @param mFM Fragment manager
     * @param activity activity
     * @param listener Share option listener
     */
    @Override
    public void showActivityDialogWithCallback(FragmentManager mFM, FragmentActivity activity, ShareOptionListener listener) {
        // The manager and activity are kept in fields before any check, because the poster,
        // passphrase and cover helpers reached from the bottom dialog read them later.
        this.fragmentManager = mFM;
        this.activity = activity;
        if (activity != null) {
            // Registers a destroy observer so this singleton lets go of the activity once it is
            // gone.
            releaseOnDestroy(activity);
        }
        // Sharing stops here when the listener reports it disabled or when the activity or manager
        // can no longer show a dialog; the error then goes to the listener or a toast.
        if (!canShare(listener) || !isActivityAlive(mFM, activity)) {
            showShareError(listener, "\u5206\u4eab\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }

        // Taken after the liveness check, since ViewModelProviders.of needs a non-null activity.
        shareViewModel = ViewModelProviders.of(activity).get(LiveRoomViewModel.class);
        LiveIdRequest request = new LiveIdRequest();
        request.setId(LiveRoomState.getInstance().getLiveId());
        request.setIsProxyOperate(0);
        LiveApiFactory.getLiveApi().getLiveStatus(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object data) {
                // The result is cast to LiveStatusBean; handleShareStatus then does all checks and
                // UI work.
                handleShareStatus(status, (LiveStatusBean) data);
            }

            private void handleShareStatus(ThorStatus status, LiveStatusBean result) {
                // Both the enabled flag and the activity are checked again because the response
                // arrives later, after the user may have disabled sharing or left the screen; a
                // disabled listener returns silently while the other cases report an error.
                if (!canShare(listener)) {
                    return;
                }
                if (result == null) {
                    showShareError(listener, "\u5206\u4eab\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u91cd\u8bd5");
                    return;
                }

                if (!isActivityAlive(mFM, activity)) {
                    showShareError(listener, "\u5206\u4eab\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u91cd\u8bd5");
                    return;
                }
                // The status values go into shared room state: the value point becomes the item
                // id, which fetchShareCover reads as the badge text, and the share program app id
                // becomes the room title, which handleBitmap uses as the panel user name.
                LiveRoomState.getInstance().setItemId(result.getValuePoint());
                LiveRoomState.getInstance().setRoomTitle(result.getShareProgramAppId());
                ShareBottomDialog dialog = ShareBottomDialog.newInstance();
                // The dismiss callback hands the bottom dialog's option type to onShareStarted
                // through the private helper below.
                dialog.setDismissListener(optionType -> notifyShareStarted(listener, optionType));
                dialog.show(mFM, "ShareBottomDialog");
                // Each button first reports its option code to the listener: 0 close, 1 friends, 2
                // circle, 3 copy word, 4 poster. The codes are fixed here, not read from the view.
                dialog.setShareListener(new ShareBottomDialog.OnShareActionListener() {
                    @Override
                    public void onCloseClick(View view) {
                        notifyShareOption(listener, 0);
                    }

                    @Override
                    public void onFriendsClick(View view) {
                        notifyShareOption(listener, 1);
                        // Friends sharing composes a cover image and opens the link panel through
                        // fetchShareCover and handleBitmap, then sends a text message built from
                        // an empty text and 8, and records three click events.
                        fetchShareCover();
                        LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 8));
                        WDUT.trackClickEvent("\u8f6c\u53d1");
                        NullMap<String, Object> map = new NullMap<>(1);
                        map.put("liveId", LiveRoomState.getInstance().getLiveId());
                        WDUT.trackClickEvent("forward", map);
                        LiveTracker.trackShareChannelClick(LiveRoomState.getInstance(), "share_click","0");
                    }
                    @Override
                    public void onCircleClick(View view) {
                        notifyShareOption(listener, 2);
                        // With no stored share app id a new poster load starts with the retry
                        // counter reset; otherwise the stored id is passed straight to
                        // shareViaChannel as the image URL and no request is made.
                        if (TextUtils.isEmpty(LiveRoomState.getInstance().getShareAppId())) {
                            shareRetryCount = 0;
                            fetchPosterUrl(false);
                        } else {
                            shareViaChannel(false, LiveRoomState.getInstance().getShareAppId());
                        }
                        LiveMsgManager.getInstance().sendMsg(LiveMsgManager.getInstance().buildTextMsg("", 8));
                        WDUT.trackClickEvent("\u8f6c\u53d1");
                        NullMap<String, Object> map = new NullMap<>(1);
                        map.put("liveId", LiveRoomState.getInstance().getLiveId());
                        WDUT.trackClickEvent("forward", map);
                        LiveTracker.trackShareChannelClick(LiveRoomState.getInstance(), "share_click","1");
                    }

                    @Override
                    public void onCopyWordClick(View view) {
                        notifyShareOption(listener, 3);
                        // copyPassword loads the passphrase asynchronously; the copied-text dialog
                        // appears only once it arrives.
                        copyPassword();
                        LiveTracker.trackShareChannelClick(LiveRoomState.getInstance(), "share_click","2");
                    }

                    @Override
                    public void onPosterClick(View view) {
                        notifyShareOption(listener, 4);
                        // Same branch as the circle button but with fromPoster true, so a
                        // successful load opens the poster dialog instead of the link panel.
                        if (TextUtils.isEmpty(LiveRoomState.getInstance().getShareAppId())) {
                            shareRetryCount = 0;
                            fetchPosterUrl(true);
                        } else {
                            shareViaChannel(true, LiveRoomState.getInstance().getShareAppId());
                        }
                        LiveTracker.trackShareChannelClick(LiveRoomState.getInstance(), "share_click","3");
                    }
                });
            }

            @Override
            public void onFailure(ThorException exception) {
                // The error text falls back in order: the exception's description, then its
                // message, then a fixed text; an exception with an empty description and message
                // "timeout" reports "timeout".
                String desc = exception.getDescription();
                if (TextUtils.isEmpty(desc)) {
                    desc = exception.getMessage();
                }
                if (TextUtils.isEmpty(desc)) {
                    desc = "\u7f51\u7edc\u6709\u95ee\u9898,\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                }
                showShareError(listener, desc);
            }
            // Declared inside the callback so the dismiss lambda can reach it; its parameter
            // shadows the outer listener but receives the same object.
            private void notifyShareStarted(ShareOptionListener listener, int optionType) {
                if (listener != null) {
                    listener.onShareStarted(optionType);
                }
            }
        });
    }

    private void notifyShareOption(ShareOptionListener listener, int optionType) {
        if (listener != null) {
            listener.onOptionSelected(optionType);
        }
    }

    private boolean canShare(ShareOptionListener listener) {
        // No listener means sharing is always allowed; with one, its isShareEnabled decides.
        return listener == null || listener.isShareEnabled();
    }

    private boolean isActivityAlive(FragmentManager fragmentManager, FragmentActivity activity) {
        // True only when the manager exists and can still commit and the activity exists and is
        // neither finishing nor destroyed; any one failure blocks sharing.
        return fragmentManager != null
                && !fragmentManager.isDestroyed()
                && !fragmentManager.isStateSaved()
                && activity != null
                && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    /**
     * With a listener the error goes only to it. Without one it is toasted on the activity stored
     * by the last share call, or on the app context once that activity is gone.
     */
    private void showShareError(ShareOptionListener listener, String message) {
        if (listener != null) {
            listener.onShareError(message);
        } else {
            ToastManager.appDefaultToast(activity != null ? activity : AppUtil.getAppContext(), message);
        }
    }

    /**
     * Drops the stored activity, manager and popup that belong to the owner once it is destroyed.
     */
    private void releaseOnDestroy(final LifecycleOwner owner) {
        // The checks compare identity, so if a later call stored a different activity, destroying
        // an older one leaves the newer fields untouched.
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onOwnerDestroy() {
                if (activity == owner) {
                    activity = null;
                    fragmentManager = null;
                }
                // The popup is dropped only when its content view was inflated from the destroyed
                // owner, so a popup built for another context survives.
                if (popupWindow != null && popupWindow.getContentView().getContext() == owner) {
                    popupWindow = null;
                }
            }
        });
    }

    @Override
    public void dismissDialog(FragmentManager mFM) {
        // Opens the poster dialog, which shareViaChannel uses for the poster button, and records
        // the save_poster event with channel 3 only after show has been called.
        if (mFM == null || mFM.isStateSaved() || mFM.isDestroyed()) {
            return;
        }
        LivePosterDialog.newInstance().show(mFM,"livePosterDialog");
        LiveTracker.trackShareChannelClick(LiveRoomState.getInstance(), "save_poster","3");
    }

    /**
     * Share option select listener
     */
    public interface ShareOptionListener {
        /**
         * Checked before the status request and again when the response returns.
         */
        boolean isShareEnabled();

        /**
         * Receives the fixed unavailable text, the request failure text or its fallback; without a
         * listener showShareError toasts the same text.
         */
        void onShareError(String message);

        /**
         * Receives the codes 0 to 4 set by the share bottom dialog buttons.
         */
        void onOptionSelected(int optionType);

        /**
         * Receives the option type passed to the bottom dialog's dismiss listener.
         */
        void onShareStarted(int optionType);
    }

    /**
     * Reconnect callback listener
     */
    public interface ReconnectListener  {
        /**
         * onReconnect is called by the main button of showWithListener's dialog and onCancel by
         * its left button.
         */
        void onReconnect();
        void onCancel();
    }

    /**
     * Handle Bitmap type share image
     *
     * @param bitmap Bitmap image
     * @return true if the share panel was opened, false if the live info is missing
     */
    @Override
    public boolean handleBitmap(Bitmap bitmap) {
        // Returns false before building anything when the index data holder, its value or its live
        // info is null.
        if (LiveRoomState.getInstance().getIndexData()==null|| LiveRoomState.getInstance().getIndexData().getValue() == null||( LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() == null)){

            return false;
        }
        LiveInfoBean liveInfoBean = LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo();
        ShareDO shareDO = new ShareDO();

        ShareLinkPanelBean panelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel panel = new ShareLinkPanelBean.LinkPanel();
        panel.content = "\u793a\u4f8b\u76f4\u64ad";
        panel.url = liveInfoBean.getLiveShareH5Url();
        panel.title = "\u63a8\u8350@" + LiveRoomState.getInstance().getProductId() + " \u7684\u76f4\u64ad\uff0c\u5feb\u6765\u770b\u770b\uff01";

        // The scene list and panel type 1 are the same values handleUrl sends to the share
        // manager.
        panel.scene = "1_2_3_4_5_6";
        panel.imageUrl = liveInfoBean.getPrePost();
        // The composed bitmap travels on the panel together with the live info's pre-post image
        // URL.
        panel.image = bitmap;
        panel.path = liveInfoBean.getLiveShareUrl();
        // A device uid, when present, is appended as a duid pair: share URL page?id=5 with uid abc
        // becomes page?id=5&duid=abc.
        if (!TextUtils.isEmpty(LiveRoomState.getInstance().getDeviceUid())){
            panel.path = liveInfoBean.getLiveShareUrl() + "&duid=" + LiveRoomState.getInstance().getDeviceUid();
        }
        panel.directScene = "1";
        String liveTitle = LiveRoomState.getInstance().getRoomTitle();
        // userName is set only for a non-empty room title, which handleShareStatus filled from the
        // status response.
        if (!TextUtils.isEmpty(liveTitle)){
            panel.userName = liveTitle;
        }
        panelBean.content = panel;
        panelBean.panelType = 1;
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(panelBean);
        shareDO.panelList = jsonArray;
        // The panel is opened with the application context, so this call does not need the stored
        // activity.
        WDBShareManager.jumpToSharePanel(AppUtil.getAppContext(), shareDO);
        return true;
    }

    /**
     * Handle URL type share image
     *
     * @param url Image URL
     * @return true if the share panel was opened, false if the live info is missing
     */
    @Override
    public boolean handleUrl(String url) {
        // Same live info precondition as handleBitmap, though only the image URL from the caller
        // is put on the panel.
        if (LiveRoomState.getInstance().getIndexData()==null|| LiveRoomState.getInstance().getIndexData().getValue() == null|| LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() == null) {
            return false;
        }
        LiveInfoBean liveInfoBean = LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo();
        ShareDO shareDO = new ShareDO();

        ShareLinkPanelBean panelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel panel = new ShareLinkPanelBean.LinkPanel();
        panel.content = "\u793a\u4f8b\u76f4\u64ad";
        panel.scene = "1_2_3_4_5_6";
        panel.imageUrl = url;
        // No title, link path or user name is set here, unlike the bitmap panel.
        panel.directScene = "2";
        panelBean.content = panel;
        panelBean.panelType = 1;
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(panelBean);
        shareDO.panelList = jsonArray;
        WDBShareManager.jumpToSharePanel(AppUtil.getAppContext(), shareDO);
        return true;
    }

    @Override
    public void showWithListener(final Context mContext,  ReconnectListener listener) {
        // Two-button dialog shown on the given context; with a null listener both click handlers
        // skip their call.
        CommonDialog.newInstance()
                .setBodyText("\u4f60\u7684\u76f4\u64ad\u8d26\u53f7\u5728\u5176\u4ed6\u8bbe\u5907\u4e0a\u767b\u5f55\uff0c\u5f53\u524d\u5df2\u65ad\u5f00\u3002\u662f\u5426\u5efa\u7acb\u8fde\u63a5\uff0c\u7ee7\u7eed\u89c2\u770b?")
                .setLeftButtonText("\u53d6\u6d88")
                .setCommonButtonText("\u91cd\u65b0\u8fde\u63a5")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public synchronized void onClick(View view) {
                        if(listener != null ){
                            listener.onReconnect();
                        }
                    }
                })
                .setLeftBtnListener(new View.OnClickListener() {
                    @Override
                    public synchronized void onClick(View view) {
                        if(listener != null ){
                            listener.onCancel();
                        }
                    }
                })
                .showDialog(mContext);
    }

    @Override
    public void showAnchorView(Context context, View mClearScreen) {
        // Shows the overflow popup with only its two fixed items and no translate toggle.
        showMorePopupWindow(context, mClearScreen, false, false, null);
    }

    public void showMorePopupWindow(Context context, View mClearScreen, boolean showTranslateOption, boolean isTranslateEnabled, Runnable translateToggle) {
        // Sizes in dp: each item 24 and each gap 7, converted to pixels with the app context; the
        // calculator gets 3 items when the translate option shows, otherwise 2.
        int popupItemHeightDp = 24;
        int popupItemGapDp = 7;
        int gapPx = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), (float)popupItemGapDp);
        int popupHeight = PopupSizeCalculator.calculatePopupHeight(showTranslateOption ? 3 : 2,
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), (float)popupItemHeightDp), gapPx);
        // The popup and its content view are created for the caller's context and reused while
        // that context stays the same. Later calls from it only rebind it.
        if (popupWindow == null || popupWindow.getContentView().getContext() != context) {
            View bigItemView = LayoutInflater.
                    from(context).
                    inflate(R.layout.wdb_live_clear_screen_layout, null);
            popupWindow = new PopupWindow(bigItemView, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 72), popupHeight, true);
            if (context instanceof LifecycleOwner) {
                releaseOnDestroy((LifecycleOwner) context);
            }
        }

        final View bigItemView = popupWindow.getContentView();

        // Height is set on every call because a reused popup may have been built for the other
        // item count.
        popupWindow.setHeight(popupHeight);
        final TextView mTranslateToggle = bigItemView.findViewById(R.id.translation_toggle);
        TextView mClear = bigItemView.findViewById(R.id.screen_clean);
        TextView mReport = bigItemView.findViewById(R.id.complain);
        // The clear item's top margin depends on whether the toggle sits above it, so it is
        // recomputed each time.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mClear.getLayoutParams();
        params.topMargin = PopupSizeCalculator.calculateTopMargin(showTranslateOption, gapPx);
        mClear.setLayoutParams(params);

        // Listeners are rebound on every call because the content view is reused; a listener kept
        // from an earlier call would run an older runnable, and clearing it when hidden drops that
        // reference.
        if (showTranslateOption) {
            mTranslateToggle.setVisibility(View.VISIBLE);
            mTranslateToggle.setText(isTranslateEnabled ? "\u5173\u95ed\u7ffb\u8bd1" : "\u5f00\u542f\u7ffb\u8bd1");
            mTranslateToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null runnable still lets the tap close the popup.
                    if (translateToggle != null) {
                        translateToggle.run();
                    }
                    popupWindow.dismiss();
                }
            });
        } else {
            mTranslateToggle.setVisibility(View.GONE);
            mTranslateToggle.setOnClickListener(null);
        }

        // A background drawable together with outside touch lets taps outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                NullMap nullMap = new NullMap<String, Object>(1);
                nullMap.put("moreType", "2");
                WDUT.trackClickEvent("more", nullMap);
                // Clearing the screen only posts true to the room's loading data and closes the
                // popup; whatever observes that value does the rest.
                LiveRoomState.getInstance().getLoadingData().setValue(true);
                popupWindow.dismiss();
            }
        });
        mReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // Returns without tracking or navigating when both live info and shop info are
                // missing.
                if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() == null&& LiveRoomState.getInstance().getIndexData().getValue().getShopInfo() == null) {
                    return;
                }
                NullMap nullMap = new NullMap<String, Object>(1);
                nullMap.put("moreType", "1");
                WDUT.trackClickEvent("more", nullMap);

                // A fixed report page is the default; the live info's report URL replaces it when
                // present and non-empty.
                String url = "https://h5.example/m/report-center/index.html#/";
                if(LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() != null && !TextUtils.isEmpty(LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getReportUrl())){
                    url = LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getReportUrl();
                }

                // A URL that already names businessId opens unchanged; otherwise live id, shop id
                // and businessId 10 are appended with the fitting separator: report? gets
                // liveId=..., report?a=1 gets &liveId=..., report gets ?liveId=....
                if(url.contains("businessId")){
                    LiveNavigator.openWebPost(context, url, null, null);
                } else {
                    // Missing shop info gives an empty shop id, so the pair is still appended as
                    // liveShopId= with no value.
                    String liveShopId = LiveRoomState.getInstance().getIndexData().getValue().getShopInfo() == null ? "" : LiveRoomState.getInstance().getIndexData().getValue().getShopInfo().getShopId();
                    if(url.endsWith("?") || url.endsWith("&")){
                        url = url + "liveId="+LiveRoomState.getInstance().getLiveId()+"&liveShopId="+ liveShopId+"&businessId=" + 10;
                    } else {
                        if(url.contains("?")){
                            url = url + "&liveId="+LiveRoomState.getInstance().getLiveId()+"&liveShopId=" + liveShopId +"&businessId=" + 10;
                        }else{
                            url = url + "?liveId="+LiveRoomState.getInstance().getLiveId()+ "&liveShopId=" + liveShopId+ "&businessId=" + 10;
                        }
                    }
                    LiveNavigator.openWebPost(context, url, null, null);
                }
                popupWindow.dismiss();
            }
        });
        // 72dp matches the width the popup was built with; the anchor size, popup height and 4dp
        // value feed the offset calculator, and the popup drops below the anchor shifted by the
        // results.
        int popupWindowWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), (float)72);
        int moveToCenterX = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), (float)4);
        int x = PopupSizeCalculator.calculateOffsetX(mClearScreen.getWidth(), popupWindowWidth);
        int y = PopupSizeCalculator.calculateOffsetY(mClearScreen.getHeight(), popupHeight, moveToCenterX);
        popupWindow.showAsDropDown(mClearScreen, x, y);
    }

    /**
     * Open WeChat app
     * @param url unused
     * @param context context
     * @return true if WeChat was opened
     */
    @Override
    public boolean handleUrlInContext(String url, Context context) {
        Intent intent =  new Intent();
        // A weixin scheme intent opens whatever app handles it; resolveActivity is checked first
        // because startActivity throws ActivityNotFoundException when nothing matches, and a toast
        // is shown instead.
        intent.setData(Uri.parse("weixin://"));
        if (intent.resolveActivity(context.getPackageManager()) != null){
            context.startActivity(intent);
            return true;
        } else {
            ToastManager.appDefaultToast(context, "\u8bf7\u5b89\u88c5\u5fae\u4fe1");
            return false;
        }
    }

    /**
     * Get poster URL and share, retrying after a second on failure
     */
    private void fetchPosterUrl(boolean fromPoster) {
        // Each call is one attempt; a retry calls this method again with the same fromPoster flag.
        shareViewModel.loadPosterUrl(new ApiCallback<PosterUrlBean>() {
            @Override
            public void onSuccess(PosterUrlBean result, int code, ThorStatus status) {
                // A cleared activity ends the attempts silently, which also ends any pending retry
                // chain.
                if (activity == null) {
                    return;
                }
                // Success needs a completed result whose data reports success and carries a
                // non-empty long image URL; that URL is stored as the tip text and then shared.
                if (result != null && result.isCompleted() && result.getData().isSuccess() && !TextUtils.isEmpty(result.getData().getLongImg())) {
                    LiveRoomState.getInstance().setTipText(result.getData().getLongImg());
                    shareViaChannel(fromPoster,result.getData().getLongImg());
                } else {
                    // The counter is checked before it grows: failures at counts 0 to 4 each
                    // schedule a retry one second later, and the failure at count 5 shows the
                    // toast, so one click makes at most six attempts.
                    if (shareRetryCount > 4) {
                        ToastManager.appDefaultToast(activity, "\u83b7\u53d6\u6d77\u62a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        shareRetryCount = 0;
                    } else {
                        shareRetryCount++;
                        WdUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchPosterUrl(fromPoster);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onError(int code, ThorException exception) {
                if (activity == null) {
                    return;
                }
                // A request error toasts its description and does not retry, unlike an unusable
                // success result.
                ToastManager.appDefaultToast(activity, exception.getDescription());
            }
        });
    }

    /**
     * Shows the poster dialog or shares the given image URL
     */
    private void shareViaChannel(boolean fromPoster, String url) {
        if (fromPoster) {
            // The poster branch ignores the URL and opens the poster dialog with the stored
            // activity's manager; the other branch passes the URL to handleUrl.
            LiveDialogController.getInstance().dismissDialog(activity.getSupportFragmentManager());
        } else {
            LiveDialogController.getInstance().handleUrl(url);
        }
    }

    /**
     * Copy share password to clipboard
     */
    private void copyPassword() {
        shareViewModel.loadPassphrase(new ApiCallback<String>() {
            @Override
            public void onSuccess(String passphrase, int code, ThorStatus status) {
                if (activity == null) {
                    return;
                }
                // "clipboard" is the value of Context.CLIPBOARD_SERVICE, so this returns the
                // system clipboard manager.
                ClipboardManager systemService = (ClipboardManager) activity.getSystemService("clipboard");
                BuyerProxy.setPrimaryClip(systemService, ClipData.newPlainText("Label",passphrase));
                LiveTracker.trackLiveExposure(LiveRoomState.getInstance(), (View) null, "password");

                // The body shows the passphrase; the main button opens the weixin app through
                // handleUrlInContext, and the left button records a close and passes null text to
                // BuyerProxy.setText for the same clipboard.
                CommonDialog.newInstance()
                        .setTitleText("\u53e3\u4ee4\u5df2\u590d\u5236")
                        .setBodyText(passphrase)
                        .setLeftButtonText("\u53d6\u6d88")
                        .setCommonButtonText("\u53bb\u5fae\u4fe1\u7c98\u8d34")
                        .setCommonListener(new View.OnClickListener() {
                            @Override
                            public synchronized void onClick(View v) {
                                LiveTracker.trackLiveClick(LiveRoomState.getInstance(), "copy_password");
                                LiveDialogController.getInstance().handleUrlInContext(passphrase,activity);
                            }
                        })
                        .setLeftBtnListener(new View.OnClickListener() {
                            @Override
                            public synchronized void onClick(View v) {
                                LiveTracker.trackLiveClick(LiveRoomState.getInstance(), "password_close");
                                BuyerProxy.setText(systemService, null);
                            }
                        })
                        .showDialog(activity);
            }

            @Override
            public void onError(int code, ThorException exception) {
                // The failure toast is skipped when the activity has already been released.
                if (activity != null) {
                    ToastManager.appDefaultToast(activity, "\u53e3\u4ee4\u590d\u5236\u5931\u8d25");
                }
            }
        });
    }

    /**
     * Get share cover image and share it
     */
    private void fetchShareCover() {
        // The cover image URL comes from the room state's sku id and the title from its product
        // id; the value point is read now, so later room state changes do not reach this share.
        String imgUrl = LiveRoomState.getInstance().getSkuId();
        String title = LiveRoomState.getInstance().getProductId();
        final String valuePoint = LiveRoomState.getInstance().getItemId();
        // Nothing is fetched unless both the image URL and the title are non-empty; handleBitmap
        // reads the product id again when it builds the title.
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(title)) {
            return;
        }
        try {
            WdImageFetchListener wdImageFetchListener = new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String requestId, Bitmap bitmap) {
                    // A successful fetch is composed with the value point and sent to
                    // handleBitmap; failed and cancelled fetches end the friends share without any
                    // message.
                    Bitmap shareBitmap = composeShareImage(bitmap, valuePoint);
                    handleBitmap(shareBitmap);
                }

                @Override
                public void onFetchFailed(String requestId) {
                }

                @Override
                public void onCanceled(String requestId) {
                }
            };
            // Request share image
            WdFetcherBuilder wdFetcherBuilder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(imgUrl));
            // The fetch asks for a 600 by 800 image and decodes a preview frame; building or
            // starting it can throw, which the catch below prints.
            wdFetcherBuilder.setCp(1);
            wdFetcherBuilder.setHeight(800);
            wdFetcherBuilder.setWidth(600);
            wdFetcherBuilder.setCallBack(wdImageFetchListener)
                    .setFetchBehavior(new FetchImgForCallback())
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compose share image
     * @param shareBitmap Share image
     * @param valuePoint Value point
     * @return Composed share image
     */
    private Bitmap composeShareImage(Bitmap shareBitmap, String valuePoint) {
        // Without a live activity there is nothing to inflate against, so null is returned.
        if (activity == null || activity.isFinishing() || shareBitmap == null) {
            return null;
        }
        RelativeLayout shareLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wdb_live_share_mini_pro, null, false);
        ImageView coverImage = shareLayout.findViewById(R.id.live_share_img);
        coverImage.setImageBitmap(shareBitmap);

        // Set value point
        TextView valuePointTv = shareLayout.findViewById(R.id.live_share_value_point_tv);
        ImageView valuePointImg = shareLayout.findViewById(R.id.live_share_value_point_img);
        // The badge text and its icon appear together only when the value point is non-empty;
        // otherwise both are removed from layout.
        if (!TextUtils.isEmpty(valuePoint)) {
            valuePointTv.setText(valuePoint);
            valuePointTv.setVisibility(View.VISIBLE);
            valuePointImg.setVisibility(View.VISIBLE);
        } else {
            valuePointTv.setVisibility(View.GONE);
            valuePointImg.setVisibility(View.GONE);
        }

        // The view is never attached to a window, so it is measured with at most 400 by 320 dp and
        // laid out by hand at its measured size; without this its size stays zero and createBitmap
        // would throw.
        shareLayout.measure(View.MeasureSpec.makeMeasureSpec(DensityUtils.dip2px(activity, 400),
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(DensityUtils.dip2px(activity, 320),
                View.MeasureSpec.AT_MOST));
        shareLayout.layout(0, 0, shareLayout.getMeasuredWidth(), shareLayout.getMeasuredHeight());
        // RGB_565 has no alpha channel and uses two bytes per pixel.
        Bitmap returnedBitmap = Bitmap.createBitmap(shareLayout.getWidth(), shareLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(returnedBitmap);
        shareLayout.draw(c);
        return returnedBitmap;
    }

    /**
     * Save image to cache directory
     * @param bitmap Image
     * @return Cache file path
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        // Returns null when the share cache directory cannot be obtained or does not exist.
        File cacheDirPath = PermissionHelper.getAppExternalCacheDir("wdbuyer_share_cache", true);
        if (cacheDirPath == null || !cacheDirPath.exists()) {
            return null;
        }
        try {
            // Named by the current time in milliseconds with a png suffix inside the cache
            // directory.
            File imageFile = new File(cacheDirPath + File.separator + System.currentTimeMillis() + ".png");
            FileOutputStream stream = new FileOutputStream(imageFile);
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // The path is returned only if the file exists after writing; an IOException is
            // printed and gives null.
            if (imageFile.exists()) {
                return imageFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
