/*
 * One compound view switches between a loading spinner, an error panel with an optional reload
 * button, a no-note panel and large or compact no-data panels, all inflated from one layout in the
 * constructor. Callers call showLoading while a request runs, then one of the show methods.
 * showErrorStatus runs a Status through VapErrorUtils, and showErrorPage turns the result into a
 * server-error, offline or plain-message page. The reload button forwards clicks to the single
 * stored RetryListener, which all three setters write. showEmptyByPlace builds a Bundle for the
 * calling page and hands it to showNoDataFromBundle, whose button listeners route by the same
 * fromPlace string.
 */
package com.fenvolin.qualator.buyer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.util.VapErrorUtils;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;
import com.jalnelix.vap.android.Status;

/**
 * Implements OnClickListener itself so showErrorPage can register this on the reload button; the
 * click only forwards to retryListener.
 */
public class LoadingInfoView extends LinearLayout implements View.OnClickListener{

    /**
     * The one callback type the view stores and calls; both subinterfaces below can be passed to
     * any of the setters.
     */
    public interface RetryListener {
        void onRetry();
    }

    /** The name most screens implement; the view calls it like any RetryListener. */
    public interface OnRetryListener extends RetryListener {
    }

    /** The older collections' name: its reload runs on the reload button. */
    public interface OnReloadListener extends RetryListener {
        void onReload();

        /**
         * Bridges the shared callback to onReload, so an OnReloadListener only has to implement
         * onReload.
         */
        @Override
        default void onRetry() {
            onReload();
        }
    }


    private LayoutInflater inflater;
    private ViewGroup loadingParent;
    private ImageView loadingView;
    /**
     * Frame animation taken from loadingView's drawable; showLoading plays it only on API 22.
     */
    private AnimationDrawable loadingAnimation;
    /**
     * Bound to loadProgress in the constructor; showLoading starts it on every API level except
     * 22.
     */
    private ILoadingAnimation loader;
    private ViewGroup errorParent;
    private ViewGroup noNoteLayout;
    private TextView message;
    private TextView noNoteMessage;
    private ImageView loadProgress;
    private TextView publishNewNote;
    private ImageView tipView;
    /**
     * Public, but showErrorPage resets its click listener and visibility on every error page.
     */
    public Button reloadButton;
    /**
     * Holds only one listener: the last setter call wins, and while it is null reload clicks do
     * nothing.
     */
    private RetryListener retryListener;
    private LinearLayout noDataInfo;
    private ImageView noDataImage;
    private TextView noDataText;
    private TextView noDataButton;
    private LinearLayout noDataInfoSmall;
    private ImageView noDataImageSmall;
    private TextView noDataTextSmall;
    private TextView noDataButtonSmall;
    /**
     * Set from the type given to showErrorStatus; showStatus and showStatusWithImage pass 0.
     */
    private int pageType = 0;

    /**
     * Inflates the layout into this LinearLayout and looks up each child once. The cast of
     * loading_view's drawable needs that image to hold an AnimationDrawable, or construction
     * throws ClassCastException.
     */
    public LoadingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored first because showEmptyByPlace and the nested click listeners read this.context
        // rather than the view's own getContext().
        this.context = context;
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.wdb_errorview, this);

        loadingParent = findViewById(R.id.loadingparent);
        loadProgress = findViewById(R.id.load_progress);
        loadingView = findViewById(R.id.loading_view);
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        loader = new DefaultLoadingAnimation(context);
        loader.bind(loadProgress);
        errorParent = findViewById(R.id.errorparent);
        noNoteLayout = findViewById(R.id.nonotelayout);
        message = (TextView) findViewById(R.id.message);
        noNoteMessage = findViewById(R.id.nonotemessage);
        publishNewNote = findViewById(R.id.publish_new_note);
        tipView = findViewById(R.id.tipview);
        noDataInfo = findViewById(R.id.no_data_info);
        noDataImage = findViewById(R.id.no_data_image);
        noDataText = findViewById(R.id.no_data_tx);
        noDataButton = (Button) findViewById(R.id.no_data_bt);
        noDataInfoSmall = findViewById(R.id.no_data_info_small);
        noDataImageSmall= findViewById(R.id.no_data_image_small);
        noDataTextSmall = findViewById(R.id.no_data_tx_small);
        noDataButtonSmall = (Button) findViewById(R.id.no_data_bt_small);
        reloadButton = findViewById(R.id.reload_btn);

    }

    public LoadingInfoView(Context context) {
        this(context, null);
        this.context = context;
    }

    public void setTipImageResource(int resId) {
        tipView.setImageResource(resId);
    }

    /**
     * Shows the whole view and its loading panel and hides the error panel. On API 22 exactly it
     * hides loadProgress and plays the frame animation. On any other level it hides that image and
     * starts loader on loadProgress instead.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        loadingParent.setVisibility(VISIBLE);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            loadingView.setVisibility(VISIBLE);
            // Rewinds to the first frame so each call starts the animation from the beginning.
            loadingAnimation.selectDrawable(0);
            loadingAnimation.start();
            loadProgress.setVisibility(GONE);
        } else {
            loadingView.setVisibility(GONE);
            loadProgress.setVisibility(VISIBLE);
            loader.start();
        }
        errorParent.setVisibility(GONE);
    }

    public void showStatus(Status status){
        showErrorStatus(0, status);
    }

    /**
     * The image is set after showErrorStatus so it replaces whichever icon the error page chose.
     */
    public void showStatusWithImage(Status status, int resId){
        showErrorStatus(0, status);
        setTipImageResource(resId);
    }

    /**
     * Traced by code: a Status with code -1 shows the default server-error text whatever the
     * description is. Code -100000 shows the network-disabled text and icon. Any other code shows
     * the formatted description with the system-error icon. The reload button appears only when
     * isShouldRetry is true.
     */
    public void showErrorStatus(int type, Status status) {
        this.pageType = type;
        VapErrorUtils.ErrorInfo errorInfo = VapErrorUtils.getFormatError(status);
        showErrorPage(errorInfo.isShouldRetry(), status.getCode(), errorInfo.getDescription());
    }

    /**
     * Always passes code -1, so the page shows the default server-error text and the message
     * arguments are not displayed; display only decides the reload button.
     */
    @Deprecated
    public void showError(boolean display,String... message){
        showErrorPage(display,-1,message);
    }

    private void showErrorPage(boolean display,int code, String... message) {
        // Takes the first vararg, or null when the array is null or empty; only the last branch
        // below displays it.
        String msg = (message != null && message.length > 0) ? message[0] : null;

        if (code == -1) {
            //服务器馒头
            showSystemError(AppUtil.getAppContext().getResources().getString(R.string.wdb_server_default_error_page));
        } else if (code == -100000) {
            //断网了
            showErrorMessage(AppUtil.getAppContext().getResources().getString(R.string.wdb_network_disable_page), R.drawable.wdb_network_disable);
        } else {
            showSystemError(msg);

        }
        // The listener is cleared whenever the button is hidden, so clicks never reach
        // retryListener from a page that did not offer a retry.
        if(display){
            reloadButton.setOnClickListener(this);
            reloadButton.setVisibility(VISIBLE);
        }else{
            reloadButton.setOnClickListener(null);
            reloadButton.setVisibility(GONE);
        }
    }

    public void showNoData() {
        showSystemError("没有相关数据");
        // Set after showSystemError so the no-data icon replaces the system-error icon that call
        // chose.
        tipView.setImageResource(R.drawable.wdb_no_data);
    }

    public void showMessageWithImage(String message, int resId) {
        // String.valueOf turns a null message into the text "null" rather than an empty line.
        showSystemError(String.valueOf(message));
        tipView.setImageResource(resId);
    }

    public void showSystemError(String message) {
        showErrorMessage(message, R.drawable.wdb_system_error);
    }

    /**
     * Hides only the loading panel before showing the error panel; it leaves the reload button,
     * the no-note panel and both no-data panels as they were.
     */
    public void showErrorMessage(String message, int resId) {
        loadingParent.setVisibility(GONE);
        errorParent.setVisibility(VISIBLE);
        this.message.setText(message);
        tipView.setImageResource(resId);
    }

    public void showErrorMessageSized(String message, int resId, float textSize){
        loadingParent.setVisibility(GONE);
        errorParent.setVisibility(VISIBLE);
        this.message.setText(message);
        // TextView.setTextSize(float) reads the size as sp, and it stays on the message view for
        // later calls that do not set it.
        this.message.setTextSize(textSize);
        tipView.setImageResource(resId);
    }

    /**
     * Hides the loading and error panels and attaches a new publish listener on each call.
     */
    public void showNoNote(String message) {
        loadingParent.setVisibility(GONE);
        errorParent.setVisibility(GONE);
        noNoteLayout.setVisibility(VISIBLE);
        noNoteMessage.setText(message);
        publishNewNote.setOnClickListener(new PublishNoteClickListener(this));
    }

    /**
     * Reads fromPlace, drawableId, message, buttontext, style and extra. Only a style equal to
     * "small" picks the compact panel; null or any other value picks the large one. A missing
     * drawableId reads as 0 from Bundle.getInt.
     */
    public void showNoDataFromBundle(Context context,Bundle bundle){
        String fromPlace = bundle.getString("fromPlace");
        int drawable = bundle.getInt("drawableId");
        String message = bundle.getString("message");
        String buttonText = bundle.getString("buttontext");
        String type = bundle.getString("style");
        final String data = bundle.getString("extra");//额外数据
        loadingParent.setVisibility(GONE);
        errorParent.setVisibility(GONE);
        if(type != null && type.equals("small")){
            noDataInfoSmall.setVisibility(VISIBLE);
            noDataImageSmall.setImageResource(drawable);
            noDataTextSmall.setText(message);
            // A null buttontext hides the button; otherwise it is shown with that text.
            if(buttonText == null){
                noDataButtonSmall.setVisibility(GONE);
            }else {
                noDataButtonSmall.setVisibility(VISIBLE);
                noDataButtonSmall.setText(buttonText);
            }

            // Attached even when the button is hidden; the compact listener gets no extra data.
            noDataButtonSmall.setOnClickListener(new NoDataSmallClickListener(this, fromPlace,context));
        }else {
            noDataInfo.setVisibility(VISIBLE);
            noDataImage.setImageResource(drawable);
            noDataText.setText(message);
            if(buttonText == null){
                noDataButton.setVisibility(GONE);
            }else {
                noDataButton.setVisibility(VISIBLE);
                noDataButton.setText(buttonText);
            }

            // extra travels only to the large panel's listener, which uses it as a shop id or a
            // link depending on fromPlace.
            noDataButton.setOnClickListener(new NoDataClickListener(this, fromPlace, context, data));
        }
    }

    /**
     * Exposes only the large panel's button; the compact one is not reachable from outside.
     */
    public TextView getNoDataButton() {
        return noDataButton;
    }

    /**
     * All three setters write this one field, so a later setOnReloadListener replaces an earlier
     * setOnRetryListener.
     */
    public void setRetryListener(RetryListener listener) {
        this.retryListener = listener;
    }

    public void setOnRetryListener(RetryListener listener) {
        setRetryListener(listener);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        setRetryListener(listener);
    }

    Context context;

    /**
     * Runs only for the reload button, the one view this listener is registered on.
     */
    @Override
    public void onClick(View v) {
        if(retryListener != null){
            retryListener.onRetry();
        }
    }
    /**
     * 检查应用是否安装
     */
    private boolean isPackageInstalled(Context context, String packageName){
        boolean result = false;
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(info != null){
            result = true;
        }

        return result;
    }

    /**
     * 空白处理  - 按照页面来分
     */
    public void showEmptyByPlace(Context context,String fromPlace, String orderState, String data) {
        loadingParent.setVisibility(VISIBLE);
        Bundle bundle = new Bundle();
        /**
         * GoodsDetailActivity ：商品详情页面
         * WeiSyveVanFragment：微店收藏页面
         */
        int index = -1;
        switch (fromPlace){
            case "WeiSyveVanFragment":
                index = 0;
                break;
            case "GoodsDetailActivity":
                index = 1;
                break;
        }
        switch (index){
            case 0://微店收藏页面
                //为空
                bundle.putString("fromPlace",fromPlace);
                bundle.putInt("drawableId", R.drawable.wdb_collect_nodata);
                bundle.putString("message", this.context.getString(R.string.wdb_collect_shop_nodata));
                bundle.putString("buttontext", this.context.getString(R.string.wdb_go_home));
                showNoDataFromBundle(context,bundle);
                break;
            case 1://商品详情页面.根据不同的状态区分

                // Example: GoodsDetailActivity with "soldout" shows the goods-delete icon, the
                // sold-close text and an enter-shop button, with data passed as extra, which the
                // large listener sends on as shop_id. "illegal" uses a different icon with the
                // delete text. Any other state pairs the delete text with the soldout icon.
                if(orderState.equals("soldout")){
                    //已下架
                    bundle.putString("fromPlace",fromPlace);
                    bundle.putInt("drawableId", R.drawable.ic_goods_delete);
                    bundle.putString("message", this.context.getString(R.string.wdb_sold_close));
                    bundle.putString("buttontext", this.context.getString(R.string.wdb_enter_shop));
                    bundle.putString("extra", data);
                    showNoDataFromBundle(context,bundle);
                }else if(orderState.equals("illegal")){
                    //已删除
                    bundle.putString("fromPlace",fromPlace);
                    bundle.putInt("drawableId", R.drawable.wdb_good_detail_delete);
                    bundle.putString("message", this.context.getString(R.string.wdb_sold_delete));
                    bundle.putString("buttontext", this.context.getString(R.string.wdb_enter_shop));
                    bundle.putString("extra", data);
                    showNoDataFromBundle(context,bundle);
                }else {
                    bundle.putString("fromPlace",fromPlace);
                    bundle.putInt("drawableId", R.drawable.ic_goods_delete);
                    bundle.putString("message", this.context.getString(R.string.wdb_sold_delete));
                    bundle.putString("buttontext", this.context.getString(R.string.wdb_enter_shop));
                    bundle.putString("extra", data);
                    showNoDataFromBundle(context,bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The publish button of the no-note panel: opens the shop app when it is installed, else its
     * page.
     */
    static class PublishNoteClickListener implements View.OnClickListener {
        private final LoadingInfoView view;

        PublishNoteClickListener(LoadingInfoView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Uses the view's stored context for both the package check and the navigation.
            Context context = view.context;
            if (view.isPackageInstalled(context, "com.fenvolin.weishop")) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.fenvolin.weishop");
                context.startActivity(intent);
            } else {
                Nav.from(context).toUri("m.shop.example");
            }
        }
    }

    /**
     * The button of the compact no-data panel: the list pages lead back home.
     */
    static class NoDataSmallClickListener implements View.OnClickListener {
        private final LoadingInfoView view;
        private final String fromPlace;
        private final Context context;

        NoDataSmallClickListener(LoadingInfoView view, String fromPlace, Context context) {
            this.view = view;
            this.fromPlace = fromPlace;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Returns early because a switch on a null String throws NullPointerException.
            if (fromPlace == null) {
                return;
            }
            switch (fromPlace) {
                case "fragmentBj":
                case "fragmentDisountUpdate":
                case "fragmentBaby":
                    Nav.from(context).toUri("weidianbuyer://wdb/home");
                    break;
                // Other places, including the ones showEmptyByPlace uses, give this button no
                // action.
                default:
                    break;
            }
        }
    }

    /**
     * The button of the large no-data panel: home from the shop collection, the shop of a goods
     * page that is gone (extra holds its shop id), or the link of the coupons page (extra).
     */
    static class NoDataClickListener implements View.OnClickListener {
        private final LoadingInfoView view;
        private final String fromPlace;
        private final Context context;
        private final String data;

        NoDataClickListener(LoadingInfoView view, String fromPlace, Context context, String data) {
            this.view = view;
            this.fromPlace = fromPlace;
            this.context = context;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Same null guard as the compact listener, so a Bundle without fromPlace yields a
            // button that does nothing.
            if (fromPlace == null) {
                return;
            }
            switch (fromPlace) {
                case "WeiSyveVanFragment":
                case "BabyTabsFragment":
                    Nav.from(context).toUri("weidianbuyer://wdb/home");
                    break;
                case "GoodsDetailActivity":
                    Bundle bundle = new Bundle();
                    bundle.putString("shop_id", data);
                    Nav.from(context).withExtras(bundle).toUri("weidianbuyer://wdb/shop_detail");
                    // Finishes the current screen only when the listener's context is an Activity,
                    // so back does not return to the gone goods page.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    break;
                case "UserCouponsActivity":
                    // Navigates only when extra carried a link; a null extra leaves the click
                    // without effect.
                    if (data != null) {
                        Nav.from(context).toUri(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
