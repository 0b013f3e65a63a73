/*
 * A status panel that inflates one layout and switches among its child groups to show a looping
 * loading animation, an error message with an optional reload button, or one of several "no data"
 * layouts. Callers start with showLoading, then end with dimissLoading or one of the showError,
 * showMessage or showNoData methods, each of which sets visibility, text, icon and click handlers.
 * The thor-exception, vap-status and int-code error overloads all reach one private showError. It
 * maps the code to a message and icon and decides whether the reload button calls the listener
 * given to setRefreshListener. The Bundle-driven no-data paths attach navigation actions chosen by
 * a source tag.
 */
package com.jalnelix.android.wdb.business.ui.origin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

@Deprecated
public class LoadingInfoView extends LinearLayout implements View.OnClickListener {
    private ILoadingAnimation animation;
    private TextView    mMessageView;
    private TextView    mNoNoteMessageView;
    private TextView mPublishNewNote;
    private ImageView   mTipView;
    private ViewGroup   mNoNoteView;
    /**
     * Receives onRefresh when the reload button is tapped; while null, taps do nothing.
     */
    private RefreshListener mListener;
    /**
     * Used by the no-notes button to check for an installed package and to start an activity or
     * navigate.
     */
    private Context mContext;

    private ViewGroup   mLoadingView;
    /**
     * Public, so callers can reach the error group and reload button directly instead of going
     * through the show methods.
     */
    public ViewGroup mErrorInfoView;

    private LinearLayout mNoDataView;
    private ImageView mNoDataImage;
    private TextView mNoDataTx;
    private TextView mNoDataBt;

    private LinearLayout mSmallNoDataView;
    private ImageView mSmallNoDataImage;
    private TextView mSmallNoDataTx;
    private TextView mSmallNoDataBt;

    private LottieAnimationView loadingImg;
    private LayoutInflater      mInflater;
    public Button mReloadBtn;

    /**
     * page level
     */
    public static final int LEVEL_PAGE = 0;

    /**
     * module level
     */
    public static final int LEVEL_MOUDLE = 1;

    /**
     * Set by the showError overloads that take a level; starts as LEVEL_PAGE.
     */
    private int levelError = LEVEL_PAGE;

    public LoadingInfoView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    /**
     * Inflates wdb_errorview into this LinearLayout and caches every child view once, so the show
     * methods only toggle and fill them. The tip image starts as the system error icon until a
     * show method replaces it.
     */
    public LoadingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.wdb_errorview, this);
        mLoadingView = this.findViewById(R.id.loadingparent);
        loadingImg = this.findViewById(R.id.load_progress);
        mErrorInfoView = this.findViewById(R.id.errorparent);
        mNoNoteView = this.findViewById(R.id.nonotelayout);
        mMessageView = this.findViewById(R.id.message);
        mNoNoteMessageView = this.findViewById(R.id.nonotemessage);
        mPublishNewNote = this.findViewById(R.id.publish_new_note);
        mTipView = this.findViewById(R.id.tipview);

        mTipView.setImageResource(WDErrorIcon.systemError);

        mNoDataView = this.findViewById(R.id.no_data_info);
        mNoDataImage = this.findViewById(R.id.no_data_image);
        mNoDataTx = this.findViewById(R.id.no_data_tx);
        mNoDataBt = (Button)this.findViewById(R.id.no_data_bt);

        mSmallNoDataView = this.findViewById(R.id.no_data_info_small);
        mSmallNoDataImage = this.findViewById(R.id.no_data_image_small);
        mSmallNoDataTx = this.findViewById(R.id.no_data_tx_small);
        mSmallNoDataBt = (Button)this.findViewById(R.id.no_data_bt_small);

        mReloadBtn = this.findViewById(R.id.reload_btn);
    }

    public void setTipImage(int res){
        mTipView.setImageResource(res);
    }

    /**
     * Shows this view, hides the error group and both no-data groups, then reloads loading.json
     * and loops it with INFINITE until dimissLoading cancels it.
     */
    public void showLoading() {
        this.setVisibility(View.VISIBLE);
        mErrorInfoView.setVisibility(View.GONE);
        mSmallNoDataView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        mLoadingView.setVisibility(VISIBLE);
        loadingImg.setVisibility(VISIBLE);
        loadingImg.setAnimation("loading.json");
        loadingImg.setRepeatCount(LottieDrawable.INFINITE);
        loadingImg.playAnimation();
    }

    /**
     * Hides the whole view and cancels the animation so the infinite loop does not keep running
     * while hidden.
     */
    public void dimissLoading() {
        this.setVisibility(View.GONE);
        loadingImg.cancelAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    public void showError(int code,String defaultText){
        showError(LoadingInfoView.LEVEL_PAGE,code,defaultText);
    }

    /**
     * The level is only stored; the code alone decides the button. Example: code 500 gives 500 <=
     * 1000, so the button shows; 20001 falls in neither range, so it is hidden; 100001 > 100000,
     * so it shows.
     */
    public void showError(int level,int code,String defaultText){
       this.levelError = level;
       // the reload button is shown for codes outside the business error range
       showError(code > 100000 || code <= 1000, code,defaultText);
    }

    @Deprecated
    public void showError(ThorException e){
        showError(LoadingInfoView.LEVEL_PAGE,e);
    }

    @Deprecated
    public void showError(ThorException e, int iconRes){
        showError(LoadingInfoView.LEVEL_PAGE,e);
        // Runs after showError, so this icon replaces whatever icon the code mapping chose.
        setTipImage(iconRes);
  }

    @Deprecated
    public void showError(int level,ThorException e){
        this.levelError = level;
        // Applies the same code range test as the int overload, taking the code and description
        // from the exception.
        showError(e.getCode() > 100000 || e.getCode() <= 1000,e.getCode(),e.getDescription());
    }

    public void showError(com.jalnelix.vap.android.Status status){
        showError(LoadingInfoView.LEVEL_PAGE, status);
    }

    /**
     * A vap call's failure status, shown like a thor error at the given level.
     */
    public void showError(int level, com.jalnelix.vap.android.Status status){
        // Goes through the int-code overload, so a vap status code is tested against the same
        // reload range and network-code list as a thor code.
        showError(level, status.getCode(), status.getDescription());
    }

    public void showError(com.jalnelix.vap.android.Status status, int iconRes){
        showError(LoadingInfoView.LEVEL_PAGE, status);
        setTipImage(iconRes);
    }

    @Deprecated
    public void showError(boolean showReloadButton, String... messageText) {
        showError(showReloadButton,-1,messageText);
    }

    /**
     * Only the first vararg is used as the message, and it is null when none is passed. Code -1
     * shows the configured network error text with the system icon. Code -100000 and the listed IO
     * and HTTP thor codes show a fixed network message with the network icon and ignore the passed
     * text. Every other code shows the passed text.
     */
    private void showError(boolean showReloadButton, int code, String... messageText) {
        String message = null;
        if (messageText != null && messageText.length > 0) {
            message = messageText[0];
        }

        if(code == -1){
            showMessage(EmptyViewConfig.getConfig().networkErrorText);
        }else if (code == -100000
                || code == ThorCode.IO_ERROR.getCode()
                || code == ThorCode.IO_ERROR_READ_BYTES.getCode()
                || code == ThorCode.IO_ERROR_TIMEOUT.getCode()
                || code == ThorCode.IO_ERROR_CONNECT.getCode()
                || code == ThorCode.IO_ERROR_DNS.getCode()
                || code == ThorCode.IO_ERROR_SSL.getCode()
                || code == ThorCode.IO_ERROR_INTERRUPTED.getCode()
                || code == ThorCode.HTTP_ERROR_STATUS_CODE.getCode()
                || code == ThorCode.HTTP_ERROR_STATUS_CODE_NOT_200.getCode()) {
            showMessage("网络不太顺畅哦", WDErrorIcon.networkError);
        } else {
            showMessage(message);
        }
        // When the button is hidden its listener is also cleared, so an earlier listener cannot
        // fire from a stale tap.
        if (showReloadButton) {
            mReloadBtn.setOnClickListener(this);
            mReloadBtn.setVisibility(View.VISIBLE);
        } else {
            mReloadBtn.setOnClickListener(null);
            mReloadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the error group through showMessage rather than the no-data groups, then swaps in the
     * no-data drawable over the system error icon.
     */
    public void showNoData() {
        showMessage("没有相关数据");
        mTipView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data);
    }

    public void showNoData(String message,int tapicon) {
        // String.valueOf turns a null message into the text "null" instead of passing null to
        // setText.
        showMessage(String.valueOf(message));
        mTipView.setImageResource(tapicon);
    }

    public void showNoData(String message) {
        showNoData(message.trim(),com.fenvolin.qualator.buyer.R.drawable.wdb_no_data);
    }


    /**
     * Falls back to the system error icon.
     */
    public void showMessage(String message) {

        showMessage(message,WDErrorIcon.systemError);
    }

    public void showMessage(int messageId, int iconResource) {
        String message = getResources().getString(messageId);
        showMessage(message, iconResource);
    }

    /**
     * Hides the loading group and shows the error group, but leaves this view's own visibility and
     * the no-data groups unchanged. For example, the panel stays GONE after dimissLoading.
     */
    public void showMessage(String message, int iconResource) {

        mLoadingView.setVisibility(View.GONE);
        mErrorInfoView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        mTipView.setImageResource(iconResource);

    }

    /**
     * The size goes through TextView.setTextSize, so it is in sp. It also stays on mMessageView
     * for later messages, because the other overloads never reset it.
     */
    public void showMessage(String message, int iconResource,float textsize) {
        mLoadingView.setVisibility(View.GONE);
        mErrorInfoView.setVisibility(View.VISIBLE);
        mMessageView.setText(message);
        mMessageView.setTextSize(textsize);
        mTipView.setImageResource(iconResource);
    }

    /**
     * Replaces the publish button's listener on each call. A tap launches the named package
     * through its launch intent when it is installed, and otherwise navigates to the fixed URI.
     */
    public void showNoNotesMessage(String message){
        mLoadingView.setVisibility(View.GONE);
        mErrorInfoView.setVisibility(View.GONE);
        mNoNoteView.setVisibility(View.VISIBLE);
        mNoNoteMessageView.setText(message);
        mPublishNewNote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppInstalled(mContext, "com.fenvolin.weishop")) {
                    PackageManager packageManager = mContext.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage("com.fenvolin.weishop");
                    mContext.startActivity(intent);
                } else {
                    Nav.from(mContext).toUri("m.shop.example");
                }
            }
        });

    }

    public LinearLayout getmSmallNoDataView() {
        return mSmallNoDataView;
    }

    public View getmSmallNoDataBt() {
        return mSmallNoDataBt;
    }

    /**
     * Reads the keys fromPlace, drawableId, message, buttontext, style and extra. A style of
     * "small" fills the compact group; any other value, including null, fills the full-size group.
     * A missing drawableId reads as 0. A null buttontext hides the button, but a click listener is
     * still attached.
     */
    public void showNoData(final Context context, Bundle bundel) {

        final String fromPlace = bundel.getString("fromPlace");
        int drawableId = bundel.getInt("drawableId");
        String message =  bundel.getString("message");
        String buttonText = bundel.getString("buttontext");
        String style = bundel.getString("style");
        final String extra = bundel.getString("extra");

        mLoadingView.setVisibility(View.GONE);
        mErrorInfoView.setVisibility(View.GONE);

        if(style!=null && style.equals("small")) {
            mSmallNoDataView.setVisibility(View.VISIBLE);
            mSmallNoDataImage.setImageResource(drawableId);
            mSmallNoDataTx.setText(message);

            if(buttonText == null) {
                mSmallNoDataBt.setVisibility(View.GONE);
            } else {
                mSmallNoDataBt.setVisibility(View.VISIBLE);
                mSmallNoDataBt.setText(buttonText);
            }
            mSmallNoDataBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The small layout ignores taps when fromPlace is empty. Each of the three
                    // listed tags opens the home URI, and any other tag does nothing.
                    if(TextUtils.isEmpty(fromPlace)) return;

                    switch (fromPlace) {
                        case "fragmentBj":
                            Nav.from(context).toUri("weidianbuyer://wdb/home");
                            break;
                        case "fragmentDisountUpdate":
                            Nav.from(context).toUri("weidianbuyer://wdb/home");
                            break;
                        case "fragmentBaby":
                            Nav.from(context).toUri("weidianbuyer://wdb/home");
                            break;
                    }
                }
            });



        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataImage.setImageResource(drawableId);
            mNoDataTx.setText(message);

            if(buttonText == null) {
                mNoDataBt.setVisibility(View.GONE);
            } else {
                mNoDataBt.setVisibility(View.VISIBLE);
                mNoDataBt.setText(buttonText);
            }
            mNoDataBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the GoodsDetailActivity case, extra is passed as shop_id to the shop
                    // detail URI and the context is finished, so that context must be an Activity
                    // for the cast. In the UserCouponsActivity case, extra itself is treated as
                    // the target URI.
                    switch (fromPlace) {
                        case "WeiSyveVanFragment":
                            Nav.from(context).toUri("weidianbuyer://wdb/home");
                            break;
                        case "GoodsDetailActivity":
                            Bundle bd = new Bundle();
                            bd.putString("shop_id",extra);
                            Nav.from(context).withExtras(bd).toUri("weidianbuyer://wdb/shop_detail");
                            ((Activity)context).finish();
                            break;
                        case "UserCouponsActivity":
                            if(extra!=null){
                                Nav.from(context).toUri(extra);
                            }
                            break;
                        case "BabyTabsFragment":
                            Nav.from(context).toUri("weidianbuyer://wdb/home");
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }

    public TextView getmNoDataBt() {
        return mNoDataBt;
    }

    /**
     * Shows the full-size no-data group with the given icon and sp text size. The error group and
     * the button's state are left as they were.
     */
    public void showNoData(int iconid, String message, float textsize) {
        mLoadingView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        mNoDataTx.setText(message);
        mNoDataTx.setTextSize(textsize);
        mNoDataImage.setImageResource(iconid);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Queries package info through the privacy proxy with flags 0. A missing package throws
     * NameNotFoundException, which is logged here, and the method then returns false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Shows the loading group first; for the two known tags, the Bundle overload then hides it
     * again. For any other tag nothing else runs, so the loading group stays visible. No style key
     * is set, so the full-size group is used.
     */
    public void showNoData(Context context, String fromplace, String css, String extra) {

        Bundle bundle = new Bundle();
        mLoadingView.setVisibility(View.VISIBLE);
        switch (fromplace) {
            case "WeiSyveVanFragment":
                bundle.putString("fromPlace", fromplace);
                bundle.putInt("drawableId", R.drawable.wdb_collect_nodata);
                bundle.putString("message", "该分类还没有店铺，去整理未分类店铺");
                bundle.putString("buttontext", "去首页逛逛");
                showNoData(context, bundle);
                break;
            case "GoodsDetailActivity":
                // "soldout" and "illegal" choose different icons and messages. Any other css
                // reuses the soldout icon with the deleted message. All three pass extra along as
                // the shop id.
                if (css.equals("soldout")) {
                    bundle.putString("fromPlace", fromplace);
                    bundle.putInt("drawableId", R.drawable.wdb_ic_goods_delete);
                    bundle.putString("message", "商品已下架啦，看看其他宝贝吧");
                    bundle.putString("buttontext", "进入店铺");
                    bundle.putString("extra", extra);
                    showNoData(context, bundle);
                } else if (css.equals("illegal")) {
                    bundle.putString("fromPlace", fromplace);
                    bundle.putInt("drawableId", R.drawable.wdb_good_detail_delete);
                    bundle.putString("message", "商品被删除啦，看看其他宝贝吧");
                    bundle.putString("buttontext", "进入店铺");
                    bundle.putString("extra", extra);
                    showNoData(context, bundle);
                }
                else{
                    bundle.putString("fromPlace", fromplace);
                    bundle.putInt("drawableId", R.drawable.wdb_ic_goods_delete);
                    bundle.putString("message", "商品被删除啦，看看其他宝贝吧");
                    bundle.putString("buttontext", "进入店铺");
                    bundle.putString("extra", extra);
                    showNoData(context, bundle);
                }
                break;
        }
    }

}
