/*
 * Runs a checkout screen. It reads session credentials from its arguments and loads the order's
 * init info and pay-type list unless they were passed in. It then shows the price, the pay types
 * and a banner. On the pay button it routes the selected type into a balance, bound-card,
 * new-card, fingerprint, WeChat, Alipay or UnionPay flow. Requests go through the inherited payApi
 * and are kept in RequestHandle fields so onDestroy can cancel them. Outcomes return through
 * onActivityResult, a local broadcast, the PayBridge listener and the inherited polling callbacks,
 * and most paths end in finishWithResult with a WDPayResult code.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.activity.InputBankcardInfoActivity;
import com.fenvolin.payment.activity.InputBankcardNumberActivity;
import com.fenvolin.payment.activity.PayByPasswordActivity;
import com.fenvolin.payment.activity.PayCenterActivity;
import com.fenvolin.payment.activity.PayResultProcessingActivity;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.activity.SmsCodeVerifyActivity;
import com.fenvolin.payment.adapter.PayTypeAdapter;
import com.fenvolin.payment.api.PayApiClient;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.fingerprint.BioAuthParams;
import com.fenvolin.payment.fingerprint.BioPayRequest;
import com.fenvolin.payment.fingerprint.BioPermissionUtil;
import com.fenvolin.payment.fingerprint.FingerprintAuthHelper;
import com.fenvolin.payment.dialog.PromptDialog;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.BannerItem;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.ChannelInfoModel;
import com.fenvolin.payment.model.GlobalInfo;
import com.fenvolin.payment.model.InitPayInfo;
import com.fenvolin.payment.model.PayChanelTypeInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.PayTypeResolver;
import com.fenvolin.payment.model.PrePayInfo;
import com.fenvolin.payment.model.UserInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.pay.AliPayHelper;
import com.fenvolin.payment.pay.PayBridge;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.PayPasswordRequest;
import com.fenvolin.payment.request.PayTypeListRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.util.AnalyticsUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.PayConfig;
import com.fenvolin.payment.util.PaymentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.widget.PasswordInputEditText;
import com.fenvolin.payment.widget.banner.Banner;
import com.fenvolin.payment.widget.banner.BannerAdapter;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.tencent.b.b.f.f;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;
import com.qualator.lib.imagehunter.ImageHunter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 *     desc   : 收银台首页
 * </pre>
 */
public class PaymentCenterFragment
        extends BaseErrorReloadFragment
        implements PayCenterActivity.ActivityResultListener, PayBridge.PayBridgeListener {
    /**
     * request code for {@link H5PaymentActivity}
     */
    private static final int REQUEST_H5_FLOW = 1001;

    /**
     * request code for {@link InputBankcardNumberActivity }
     */
    private static final int REQUEST_INPUT_BANKCARD_NUMBER = 1002;

    /**
     * request code for {@link InputBankcardInfoActivity}
     */
    private static final int REQUEST_INPUT_BANKCARD_INFO = 1003;

    /**
     * request code for {@link PayResultProcessingActivity}
     */
    private static final int REQUEST_PAY_PROCESSING = 1004;

    /**
     * request code for {@link PayByPasswordActivity}
     */
    private static final int REQUEST_PAY_BY_PASSWORD = 1005;

    /**
     * request code for {@link SmsCodeVerifyActivity}
     */
    private static final int REQUEST_SMS_CODE = 1006;

    /**
     * request code for {@link H5PaymentActivity}
     */
    private static final int REQUEST_H5_SERVICE = 10007;

    /**
     * request code for {@link InputBankcardInfoActivity}
     */
    private static final int REQUEST_BANKCARD_INFO_SUPPLY = 10008;

    /**
     * request code for {@link SmsCodeVerifyActivity}
     */
    private static final int REQUEST_SMS_CODE_SUPPLY = 10009;

    /**
     * Alipay
     */
    private static final int PAY_TYPE_ALIPAY = 1;

    /**
     * WeChat pay
     */
    private static final int PAY_TYPE_WECHAT = 2;

    /**
     * Password pay
     */
    private static final int PAY_TYPE_PASSWORD = 3;

    /**
     * 默认银行卡ID
     */
    private static final String DEFAULT_CARD_ID = "0";

    /**
     * 各种支付渠道
     */
    private static final int PAY_STATE_WECHAT = 2;
    /**
     * These are the values stored in payMode that pick the analytics event name in
     * handlePayResult, reportCheckPayError and onPaymentRejected. payByType assigns WECHAT, ALIPAY
     * and SMS. It also stores the raw values 7, 10 and 11, which equal none of these constants, so
     * those modes send no mode-specific error event.
     */
    private static final int PAY_STATE_PASSWORD = 3;
    private static final int PAY_STATE_SMS = 4;
    private static final int PAY_STATE_UNUSED = 5;
    private static final int PAY_STATE_BIND_CARD = 6;
    private static final int PAY_STATE_ALIPAY = 1;


    /**
     * Keys of the arguments bundle read in onCreate. TOKEN, CT, USS and USER_ID must all map to
     * non-empty strings, or the fragment finishes at once with code 20004. The pay-type list, user
     * info and init info are optional. When init info is present, onViewCreated skips the network
     * load and shows content directly.
     */
    public static final String EXTRA_TOKEN = "token";

    /**
     * Width-to-height ratio of the bottom banner. onViewCreated sets the banner height to screen
     * width divided by this value, truncated to int. For example, a 1080-pixel-wide screen gives
     * 1080 / 4.6875 = 230.4, stored as 230 pixels.
     */
    public static final float BANNER_RATIO = 4.6875f;

    public static final String EXTRA_CT = "ct";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_IS_SELLER = "isSeller";
    public static final String EXTRA_USS = "uss";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_USER_INFO = "userInfo";
    public static final String EXTRA_INIT_PAY_INFO = "initPayInfo";
    public static final String EXTRA_PAY_TYPE_LIST = "payTypeList";
    /**
     * This is also the key onSaveInstanceState writes prePayInfo under and restorePrePayInfo reads
     * it back from, so a pending notifyToken survives recreation of the fragment.
     */
    public static final String EXTRA_PRE_PAY_INFO = "prePayInfo";
    /**
     * main view
     */
    private View containerUp;
    /**
     * containerUp and containerDown are set INVISIBLE, which keeps their layout space, while a
     * load runs. showPayContent makes them visible again.
     */
    private View containerDown;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView goodsNameText;
    private ScrollView scrollView;
    private ListView payTypeListView;
    private Button payButton;
    private TextView faqText;
    private Banner banner;
    /**
     * Session credentials copied from the arguments. Together with uid they are forwarded
     * unchanged to every payApi call and to the extras of each screen this fragment starts.
     */
    private String token;
    private String ct;
    /**
     * These dialogs are stored only so onDestroy can dismiss them if they are still showing.
     * handlePayError assigns them in its 1003, 998 and 1006 cases, and handlePasswordPayResult
     * also writes goToPayDialog for risk level 4.
     */
    private PromptDialog changeMessageDialog;
    private PromptDialog rebindCardDialog;
    private PromptDialog goToPayDialog;
    private String userId;
    private boolean seller;
    private String uss;
    private String uid;
    /**
     * Pay types shown in the list. The value comes from the arguments or the latest pay-type list
     * response and is handed to payTypeAdapter in showPayContent. The adapter, not this field,
     * tracks which entry is selected.
     */
    private ArrayList<PayTypeInfo> payTypes;
    /**
     * Result of the last pre-pay request. Its notifyToken is the key that every later state check
     * and polling call uses, so it must be set before a wallet or UnionPay flow reports back. It
     * is saved in onSaveInstanceState and restored in onCreate.
     */
    private PrePayInfo prePayInfo;
    /**
     * Order data: paymentInfo with money and price texts, banner items, havePwd, showNum,
     * auto-scroll timings and the public key. showPayContent, onPayClicked and payByType read it
     * without a null check, so they may only run once it is set from the arguments or by
     * requestInitPayInfo.
     */
    private InitPayInfo initPayInfo;
    private UserInfo userInfo;
    /**
     * Host activity, cast in onAttach; a host that is not a BaseActivity makes that cast throw
     * ClassCastException. It supplies loading indicators, selection and prompt dialogs, and the
     * Context for Intents and analytics.
     */
    private BaseActivity hostActivity;
    private ArrayList<BannerItem> bannerItems;
    /**
     * One handle per request kind, and onDestroy cancels all eight. requestPayTypeList,
     * requestInitPayInfo, payWithPassword, requestPrePayInfo and checkPaymentState first cancel
     * the earlier request of their own kind. The channel, free-password and biometrics handles are
     * simply overwritten.
     */
    private RequestHandle payTypeRequest;
    private RequestHandle prePayRequest;
    private RequestHandle paymentStateRequest;
    private RequestHandle payPasswordRequest;
    private RequestHandle channelRequest;
    private RequestHandle initPayRequest;
    private RequestHandle freePasswordRequest;
    private RequestHandle biometricsRequest;
    private PayTypeAdapter payTypeAdapter;
    /**
     * Phone number from the pre-pay risk info. checkRiskThenPay overwrites it only with a
     * non-empty value, and payByType passes it to the SMS verification screen.
     */
    private String telePhone;
    private BannerAdapter<BannerItem> bannerAdapter;
    /**
     * Pay type chosen at the most recent pay click. After a reload, showPayContent reselects the
     * entry in the new list that equals it and then clears it, so the choice survives one refresh.
     */
    private PayTypeInfo selectedPayType;
    /**
     * Created in onCreate and used only by payByFingerprint. Its release call is made from the
     * authentication result callback.
     */
    private FingerprintAuthHelper fingerprintManager;

    /**
     * 当前支付模式
     */
    private int payMode = 0;
    /**
     * 当前请求状态，同时需要 {@link #payTypes} 和 {@link #initPayInfo} 两个接口返回数据
     */
    private int loadStatusBits = 0;
    /**
     * 标记是否在等待支付结果，用于从支付工具回到商户App时，查询支付结果
     */
    private boolean awaitingPayResult;

    /**
     * The bundle must carry the keys read in onCreate. A null bundle makes onCreate finish with
     * code 20004.
     */
    public static PaymentCenterFragment newInstance(Bundle args) {
        PaymentCenterFragment fragment = new PaymentCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 参数初始化
        Bundle bundle = getArguments();
        // A missing bundle is reported to analytics and the fragment finishes at once with code
        // 20004. On this path no adapter is created and no receiver is registered.
        if (bundle == null) {
            AnalysisAgent.sendCustomEvent(hostActivity,
                    "YOUR_ANALYTICS_PID",
                    "payError",
                    "",
                    null,
                    "",
                    "error_start_sdk_for_payment_params_error", 1, 0);
            finishWithResult(new WDPayResult(getActivity(), 20004));
        } else {
            token = bundle.getString(EXTRA_TOKEN);
            ct = bundle.getString(EXTRA_CT);
            userId = bundle.getString(EXTRA_USER_ID);
            seller = bundle.getBoolean(EXTRA_IS_SELLER, false);
            uss = bundle.getString(EXTRA_USS);
            payTypes = bundle.getParcelableArrayList(EXTRA_PAY_TYPE_LIST);
            userInfo = bundle.getParcelable(EXTRA_USER_INFO);
            uid = bundle.getString(EXTRA_UID);
            initPayInfo = bundle.getParcelable(EXTRA_INIT_PAY_INFO);
            // token, ct, uss and userId are all required, while uid is not checked here even
            // though it goes to every request. This failure branch sends the same analytics event
            // and code 20004 as the missing-bundle branch.
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ct)
                    || TextUtils.isEmpty(uss) || TextUtils.isEmpty(userId)) {
                AnalysisAgent.sendCustomEvent(hostActivity,
                        "YOUR_ANALYTICS_PID",
                        "payError",
                        "",
                        null,
                        "",
                        "error_start_sdk_for_payment_params_error", 1, 0);
                finishWithResult(new WDPayResult(getActivity(), 20004));
            } else {
                // prePayInfo is restored before the rest of setup. That way onResume or
                // onActivityResult after a recreation can still query the pending payment by its
                // notifyToken.
                restorePrePayInfo(savedInstanceState);
                payTypeAdapter = new PayTypeAdapter(hostActivity);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_SDK");
                // Listens inside the app for the WeChat result action, which resultReceiver turns
                // into handleWxResponse. This registration is paired with the unregister at the
                // end of onDestroy.
                LocalBroadcastManager.getInstance(hostActivity).registerReceiver(resultReceiver, filter);
                fingerprintManager = new FingerprintAuthHelper(hostActivity);
                AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.load.0", "收银台首页", null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only prePayInfo is saved. Credentials come back from the arguments, and pay types and
        // init info are re-read from the arguments or reloaded when the view is recreated.
        outState.putParcelable(EXTRA_PRE_PAY_INFO, prePayInfo);
    }

    private void restorePrePayInfo(Bundle savedInstanceState) {
        // prePayInfo is read only when the saved state contains the key, so a first creation
        // leaves the field null.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PRE_PAY_INFO)) {
            prePayInfo = savedInstanceState.getParcelable(EXTRA_PRE_PAY_INFO);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each handle stays null until its request kind has been used, hence a separate null check
        // before each cancel.
        if (payTypeRequest != null)
            payTypeRequest.cancel();
        if (prePayRequest != null)
            prePayRequest.cancel();
        if (paymentStateRequest != null)
            paymentStateRequest.cancel();
        if (payPasswordRequest != null)
            payPasswordRequest.cancel();
        if (channelRequest != null)
            channelRequest.cancel();
        if (initPayRequest != null)
            initPayRequest.cancel();
        if (freePasswordRequest != null)
            freePasswordRequest.cancel();
        if (biometricsRequest != null)
            biometricsRequest.cancel();
        if (rebindCardDialog != null && rebindCardDialog.isShowing())
            rebindCardDialog.dismiss();
        if (changeMessageDialog != null && changeMessageDialog.isShowing())
            changeMessageDialog.dismiss();
        if (goToPayDialog != null && goToPayDialog.isShowing())
            goToPayDialog.dismiss();
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(resultReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 收银台ScrollView
        scrollView = view.findViewById(R.id.container_payment_scroll);
        // 上方显示金额区域
        containerUp = view.findViewById(R.id.container_up);
        // 支付方式,Banner等区域
        containerDown = view.findViewById(R.id.container_down);
        // 价格标签
        priceText = view.findViewById(R.id.text_price);
        // 原价
        originalPriceText = view.findViewById(R.id.text_original_price);
        // 中划线
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // 商品名称标签
        goodsNameText = view.findViewById(R.id.text_goods_name);
        // 支付方式列表ListView
        payTypeListView = view.findViewById(R.id.list_pay_types);
        // 立即支付按钮
        payButton = view.findViewById(R.id.btn_pay);
        // 支付疑问和帮助
        faqText = view.findViewById(R.id.text_pay_faq);
        faqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayFaq();
            }
        });

        // 底部Banner
        banner = view.findViewById(R.id.payment_banner);
        ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
        // The banner height is derived from screen width over BANNER_RATIO and applied before any
        // adapter is set, so the banner keeps that aspect whatever its images are.
        bannerParams.height = (int) (PaymentUtils.getScreenWidth(hostActivity) / BANNER_RATIO);
        banner.setLayoutParams(bannerParams);

        payTypeListView.setAdapter(payTypeAdapter);
        // 点击item，展开收起具体的payType
        payTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 1 is the fold/unfold row. Tapping it toggles the adapter's folded
                // state and changes no selection.
                if (payTypeAdapter.getItemViewType(position) == 1) {
                    payTypeAdapter.toggleFolded();
                    payTypeAdapter.notifyDataSetChanged();
                } else {
                    PayTypeInfo info = payTypeAdapter.getPayType(position);
                    // Entries with status 2 cannot be selected, and updatePriceAndButton uses the
                    // same status to disable the pay button. It runs here so the price and button
                    // label follow the new selection.
                    if (info != null && info.status != 2) {
                        payTypeAdapter.setSelectedPayType(info);
                        updatePriceAndButton();
                        payTypeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // 立即支付
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayClicked();
            }
        });
        // 处理Banner点击
        banner.setOnBannerItemClickListener(new Banner.OnBannerItemClickListener() {
            @Override
            public void onBannerItemClick(int position) {
                // 上报统计KPI
                BannerItem bannerItem = bannerAdapter.getItems().get(position);
                // The item comes from bannerAdapter, which setupBanner only creates when banner
                // items exist. The click is sent to analytics before any detail page opens; items
                // without a detail URL are tracked but not opened.
                HashMap<String, String> params = new HashMap<>();
                params.put("id", "a68b3f.shouyintai.banner_click.0");
                params.put("activityName", bannerItem.getName());
                AnalysisAgent.sendEvent(hostActivity, "2101", 1, params);
                if (!TextUtils.isEmpty(bannerItem.getDetailUrl())) {
                    openBannerDetail(bannerItem);
                }
            }
        });
        // 上报Banner展示
        banner.setSelectionChangeListener(new Banner.OnSelectionChangeListener() {
            @Override
            public void onSelectionChange(int selection) {
                trackBannerShown(selection);
            }
        });
        // With no init info in the arguments, both init info and pay types are fetched, and
        // content appears once both have arrived. Otherwise the banner and content are built at
        // once from the arguments.
        if (initPayInfo == null) {
            // 未传参数，需要显示Loading加载
            restartLoading();
        } else {
            // 已传入参数，直接显示
            setupBanner();
            showPayContent();
        }
    }

    private void setupBanner() {
        // init bottom banner
        if (initPayInfo.bannerItems != null && initPayInfo.bannerItems.size() > 0) {
            // The banner is set up only for a non-empty item list; otherwise it is hidden.
            // onResume and onPause check visibility, so they then skip the auto-play calls.
            bannerItems = initPayInfo.bannerItems;
            bannerAdapter = new BannerAdapter<BannerItem>(bannerItems) {

                @Override
                protected void bindTitle(TextView textView, BannerItem item) {
                    // 不显示标题
                }

                @Override
                public void bindImage(ImageView imageView, BannerItem item) {
                    ImageHunter.with(hostActivity).centerCrop()
                            .error(R.mipmap.bg_default_banner)
                            .placeholder(R.mipmap.bg_default_banner)
                            .load(item.getImageUrl()).into(imageView);
                }
            };
            banner.setBannerAdapter(bannerAdapter);
            banner.setVisibility(View.VISIBLE);
            // Auto-scroll timings come straight from initPayInfo.loopTime and durationTime.
            banner.setAutoScrollTime(initPayInfo.loopTime, initPayInfo.durationTime);
            // The first item is reported as shown here. Later items are reported by the selection
            // listener set in onViewCreated.
            trackBannerShown(0);
            banner.refresh();
            // Auto-play runs only with two or more items; a single item stays still.
            if (bannerItems.size() <= 1) {
                banner.stopAutoPlay();
            } else {
                banner.startAutoPlay();
            }
        } else {
            // 无Banner时，隐藏Banner
            banner.setVisibility(View.GONE);
        }
    }

    private void trackBannerShown(int selection) {
        // Positions outside the item list, and the case where no banner items were ever set,
        // report nothing.
        if (bannerItems == null || selection < 0 || selection >= bannerItems.size())
            return;
        // 上报统计KPI
        BannerItem bannerItem = bannerItems.get(selection);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "a68b3f.shouyintai.banner_show.0");
        params.put("activityName", bannerItem.getName());
        LoggerFactory.getDefaultLogger().d("PaymentCenterFragment:" + bannerItem.getName());
        AnalysisAgent.sendEvent(hostActivity, "2101", 1, params);
    }

    private void openBannerDetail(BannerItem bannerItem) {
        // Opens the banner's detail URL in H5PaymentActivity with plain startActivity, so its
        // return never reaches onActivityResult.
        Intent intent = new Intent(hostActivity, H5PaymentActivity.class);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("url", bannerItem.getDetailUrl());
        startActivity(intent);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_fragment_payment, container, false);
    }

    @Override
    protected void onReload() {
        // The error view's reload depends on what is already held. Without init info, both
        // requests restart; with it, only the pay-type list is fetched again and shown directly.
        if (initPayInfo == null) {
            restartLoading();
        } else {
            showLoadingState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerFactory.getDefaultLogger().d("PaymentPresenter:onResume()");
        // 如果在等待支付结果状态时，则查询支付结果，并展示支付结果
        if (awaitingPayResult) {
            // awaitingPayResult is set when a WeChat request is sent and cleared by the WeChat
            // result broadcast. Still being set here means the user came back without that
            // broadcast. The flag is cleared first, so a later resume does not query again.
            // Without a notifyToken the fragment finishes with code 40001.
            LoggerFactory.getDefaultLogger().d("PaymentPresenter:check pay result");
            awaitingPayResult = false;
            if (prePayInfo == null || TextUtils.isEmpty(prePayInfo.notifyToken)) {
                // 无支付token
                finishWithResult(new WDPayResult(hostActivity, 40001));
            } else {
                checkPaymentState(prePayInfo.notifyToken);
            }
        }
        // Banner auto-play is resumed and paused with the fragment, and only while the banner is
        // visible.
        if (banner.getVisibility() == View.VISIBLE) {
            banner.resumeAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner.getVisibility() == View.VISIBLE) {
            banner.pauseAutoPlay();
        }
    }

    private PayTypeInfo getSelectedPayType() {
        return payTypeAdapter.getSelectedPayType();
    }

    /**
     * Reloads only the pay-type list with show = true. Its success then calls showPayContent
     * directly with the init info already held, without waiting on loadStatusBits.
     */
    private void showLoadingState() {
        // Hide everything
        containerUp.setVisibility(View.INVISIBLE);
        containerDown.setVisibility(View.INVISIBLE);
        requestPayTypeList(true);
    }

    /**
     * Full reload. It clears loadStatusBits, then starts the init-info and pay-type requests
     * together. Each success ORs in its bit: pay types 0x01, init info 0x02. onRequestCompleted
     * shows content only at 0x03, whichever arrives last. For example, pay types first gives 0x01
     * and nothing shows; init info then makes it 0x03.
     */
    private void restartLoading() {
        containerUp.setVisibility(View.INVISIBLE);
        containerDown.setVisibility(View.INVISIBLE);
        loadStatusBits = 0;
        requestInitPayInfo();
        requestPayTypeList(false);
    }

    /**
     * 请求可用支付方式列表
     *
     * @param show true:刷新页面显示支付列表，false:判断是否需要刷新页面显示支付列表
     */
    public void requestPayTypeList(final boolean show) {
        // Any earlier pay-type request is cancelled, so only the latest response updates payTypes
        // and userInfo.
        if (payTypeRequest != null)
            payTypeRequest.cancel();
        payTypeRequest = payApi.requestPayTypeListInfo(uid, userId, uss, token, ct,
                PayConfig.sdkVersion,
                new RequestCallbacks.RequestCallback<PayTypeListRequest.PayTypeListResponse>() {
                    @Override
                    public void onSuccess(PayTypeListRequest.PayTypeListResponse response) {
                        hostActivity.hideLoading();
                        // Marks the pay-type half of loadStatusBits. This only matters when show
                        // is false and onRequestCompleted checks for 0x03.
                        loadStatusBits = loadStatusBits | 0x01;
                        payTypes = response.payTypes;
                        userInfo = response.userInfo;
                        // An empty or missing list makes the fragment finish with code 20002.
                        if (payTypes == null || payTypes.size() == 0)
                            finishWithResult(new WDPayResult(hostActivity, 20002));
                        if (show) {
                            showPayContent();
                        } else {
                            onRequestCompleted();
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                        // Codes for which handleErrorCode returns true stop here. Others go to
                        // handleRequestError, which finishes for two codes and shows the error
                        // view otherwise.
                        if (!handleErrorCode(error.failure.getCode())) {
                            handleRequestError(error);
                        }
                    }
                });
        // The loading indicator is tied to this request, and cancelling it finishes with code
        // 20001, the same code a back press gives. In restartLoading this indicator also covers
        // the init-info request started just before, which shows none of its own.
        hostActivity.showLoading(payTypeRequest, new BaseActivity.CancelAction() {
            @Override
            public void onCancelled() {
                finishWithResult(new WDPayResult(hostActivity, 20001));
            }
        });
    }

    /**
     * 请求支付初始化信息
     */
    private void requestInitPayInfo() {
        if (initPayRequest != null) {
            initPayRequest.cancel();
        }
        initPayRequest = payApi.requestInitPayInfo(uid, userId, uss, token, ct,
                new RequestCallbacks.RequestCallback<InitPayInfo>() {
                    @Override
                    public void onSuccess(InitPayInfo response) {
                        // Marks the init-info half of loadStatusBits before onRequestCompleted
                        // checks for 0x03.
                        loadStatusBits = loadStatusBits | 0x02;
                        initPayInfo = response;
                        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
                            // Copies the order id into the static GlobalInfo.orderId, but only
                            // when payment info is present.
                            GlobalInfo.orderId = initPayInfo.paymentInfo.orderId;
                        }
                        onRequestCompleted();
                        // The response's public key goes into the static
                        // PasswordInputEditText.publicKey. This happens after onRequestCompleted,
                        // so content may already be on screen when the key is set.
                        PasswordInputEditText.publicKey = response.publicKey;
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        // No handleErrorCode check is made here, unlike the pay-type failure path;
                        // every failure goes to handleRequestError.
                        hostActivity.hideLoading();
                        handleRequestError(error);
                    }
                });
    }

    /**
     * 网络请求完成后检测是否显示支付方式列表和银行卡列表
     */
    public void onRequestCompleted() {
        // 0x03 means both bits are set: pay types (0x01) and init info (0x02). With only one of
        // them the method returns without showing anything.
        if (loadStatusBits == 0x03) {
            hostActivity.hideLoading();
            setupBanner();
            showPayContent();
        }
    }

    /**
     * 根据支付信息显示收银台支付内容，包含支付方式列表，价格金额
     */
    private void showPayContent() {
        // When isAllCent holds, the list is hidden and the button is labelled pay_now and always
        // enabled. onPayClicked then goes to payWithPassword, so no pay type needs to be selected.
        if (initPayInfo.paymentInfo.isAllCent(hostActivity)) {
            containerUp.setVisibility(View.VISIBLE);
            containerDown.setVisibility(View.VISIBLE);
            payTypeListView.setVisibility(View.GONE);
            goodsNameText.setText(initPayInfo.paymentInfo.detail);
            priceText.setText(initPayInfo.paymentInfo.finalPriceText);
            payButton.setText(R.string.pay_now);
            payButton.setEnabled(true);
        } else {
            containerUp.setVisibility(View.VISIBLE);
            containerDown.setVisibility(View.VISIBLE);
            payTypeAdapter.setPayTypes(payTypes);
            // 恢复之前选中的支付方式
            if (selectedPayType != null && payTypes != null && payTypes.size() > 0) {
                // Re-selects the entry that equals the type chosen before the reload.
                // selectedPayType is cleared right after, so this restore happens once per pay
                // click.
                for (PayTypeInfo info : payTypes) {
                    if (info.equals(selectedPayType)) {
                        payTypeAdapter.setSelectedPayType(info);
                    }
                }
            }
            selectedPayType = null;
            // 默认展示的支付方式数量
            if (initPayInfo.showNum >= 0)
                payTypeAdapter.setShowNum(initPayInfo.showNum);
            // A negative showNum leaves the adapter's own count in place. After notifying the
            // adapter, the view scrolls back to the top and price and button are refreshed for the
            // current selection.
            payTypeAdapter.notifyDataSetChanged();
            scrollView.scrollTo(0, 0);
            updatePriceAndButton();
        }
    }

    protected void updatePriceAndButton() {
        PayTypeInfo info = getSelectedPayType();
        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
            goodsNameText.setText(initPayInfo.paymentInfo.detail);
            // When the selected type has a discounted price, that price becomes the main price and
            // finalPriceText moves to the struck-through original-price view. Otherwise that view
            // is emptied and hidden.
            if (info != null && !TextUtils.isEmpty(info.discountFinalPriceText)) {
                priceText.setText(info.discountFinalPriceText);
                originalPriceText.setText(initPayInfo.paymentInfo.finalPriceText);
                originalPriceText.setVisibility(View.VISIBLE);
            } else {
                originalPriceText.setText("");
                originalPriceText.setVisibility(View.GONE);
                priceText.setText(initPayInfo.paymentInfo.finalPriceText);
            }
        }

        // Label precedence: an outdated card shows the change-card-info text, then enablePwdFree
        // shows the password-free text, else the default pay-now text. A card that is both
        // outdated and password-free gets the first label.
        if (info != null && info instanceof BankCardTypeInfo && ((BankCardTypeInfo) info).outdate) {
            // 当银行卡变更为重新绑卡
            payButton.setText(R.string.pay_change_card_info);
        } else if (info != null && info instanceof BankCardTypeInfo && ((BankCardTypeInfo) info).enablePwdFree) {
            // 当银行卡支持小额免密支付
            payButton.setText(R.string.pay_by_password_free);
        } else {
            // 默认 "立即支付"
            payButton.setText(R.string.pay_now);
        }

        // The button is disabled with no selection or with a status-2 selection. This keeps
        // onPayClicked's list branch from running without a selected type.
        if (info == null || info.status == 2) {
            payButton.setEnabled(false);
        } else {
            payButton.setEnabled(true);
        }
    }

    /**
     * 网络请求失败
     */
    private void handleRequestError(RequestFailure.RequestError2 error) {
        // The failure is toasted first. Codes 10001 and 10003 then finish with 30001 and 30002;
        // any other code shows the error view, whose reload calls onReload.
        ToastUtils.showFailure(hostActivity, error.failure);
        switch (error.failure.getCode()) {
            case 10001:
                finishWithResult(new WDPayResult(hostActivity, 30001));
                break;
            case 10003:
                finishWithResult(new WDPayResult(hostActivity, 30002));
                break;
            default:
                showErrorView();
                break;
        }
    }

    /**
     * 点击了立即支付按钮
     */
    private void onPayClicked() {
        // isAllCent routes straight to payWithPassword, skipping the pre-pay request and the risk
        // checks.
        if (initPayInfo.paymentInfo.isAllCent(hostActivity)) {
            // 余额全额支付
            payWithPassword();
        } else {
            // 如果是其他支付方式，跳转或者后续交易
            PayTypeInfo info = getSelectedPayType();
            // Remembered so showPayContent can reselect this type if the list is reloaded while
            // the flow is open.
            selectedPayType = info;
            if (info instanceof PayChanelTypeInfo) {
                PayChanelTypeInfo payChanelTypeInfo = (PayChanelTypeInfo) info;
                // A PayChanelTypeInfo with id 0 is the add-a-new-card entry and opens the
                // card-number screen. Other channel entries fall through to the pre-pay request
                // below.
                if (payChanelTypeInfo.id == 0) {
                    // 新增银行卡支付
                    startBankcardNumberInput(payChanelTypeInfo);
                    return;
                }
            } else {
                // 如果是绑卡支付
                BankCardTypeInfo bankCardInfo = (BankCardTypeInfo) info;
                // Any selection that is not a PayChanelTypeInfo is treated as a bound card. An
                // outdated card opens the card-info screen with actionType 1006 instead of paying.
                if (bankCardInfo.outdate) {
                    startBindCard(info, info.promotionCode);
                    return;
                }

                // 推荐指纹支付且设备支持时
                if (bankCardInfo.recommendPayType == 1
                        && com.tencent.b.b.c_2.a()) {
                    // Fingerprint pay is tried only when the card's recommendPayType is 1 and the
                    // check on the line above passes. If the local auth key for payByBioInfoNative
                    // is not ready, the key is removed, the server is asked to turn biometrics
                    // off, and the normal flow below continues.
                    if (BioPermissionUtil.isAuthKeyReady(hostActivity, "payByBioInfoNative")) {
                        payByFingerprint(bankCardInfo, bankCardInfo.promotionCode);
                        return;
                    } else {
                        BioPermissionUtil.removeAuthKey("payByBioInfoNative");
                        // 关闭生物识别
                        disableBiometrics();
                    }
                }

                // 已绑卡支付：先校验渠道信息
                if (PayTypeResolver.getPayType(info, initPayInfo.havePwd) == 4) {
                    // PayTypeResolver code 4, computed from the card and havePwd, sends a bound
                    // card through channel checks to free-password or password payment without a
                    // pre-pay request. All other cases request a pre-pay order first.
                    payWithBankCard(bankCardInfo, bankCardInfo.promotionCode);
                    return;
                }
            }
            // 请求支付交易单
            requestPrePayInfo(info, info.promotionCode);
            // Tracks the pay click with the selected type's short title, or an empty string when
            // nothing is selected.
            AnalyticsUtils.track(hostActivity, "a68b3f.zpvdfo6s.pay.0"
                    , "收银台首页－立即支付", "", "way", getSelectedPayType() != null ? getSelectedPayType().getShortTitle() : "");
        }
    }

    /**
     * 设置指纹支付状态为关闭
     */
    private void disableBiometrics() {
        // Fire-and-forget request that sets the soter biometrics status off. Both outcomes only
        // hide the loading, and this method shows none itself.
        biometricsRequest = payApi.disableBiometricsStatus(uid, userId, uss, 1, "soter",
                new RequestCallbacks.RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        hostActivity.hideLoading();
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                    }
                });
    }

    /**
     * 余额全额支付
     */
    public void payWithPassword() {
        if (payPasswordRequest != null)
            payPasswordRequest.cancel();
        // A BankCardTypeInfo whose bankCardId is "0", the same value as DEFAULT_CARD_ID, is sent
        // as the card for this balance payment.
        BankCardTypeInfo bankCardTypeInfo = new BankCardTypeInfo();
        bankCardTypeInfo.bankCardId = "0";
        String paymentInfo = "";
        // The order amount is sent as a string; without payment info, an empty string goes out.
        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
            paymentInfo = initPayInfo.paymentInfo.money;
        }
        payPasswordRequest = payApi.requestPayWithPassword(uid, userId, uss, token, ct,
                paymentInfo,
                "hqlkkZhNKu6UPAIW5i+Hqt6MHHjsqqgIjEnb1iog1MsO3dr8+xmhzL8iqEV3z3jtJW2ah8iuc1t3JIBZdDX3B4W2n4/DR/9cGl6hDb1dQqmN2uErf2nDOggy2Rv803ekNrRJWvqt9C9B7AcWhPAjDdgVp44iBvgrjA1mrv2okgc=",
                "",
                bankCardTypeInfo,
                new RequestCallbacks.RequestCallback<PayPasswordRequest.PayPasswordResult>() {
                    @Override
                    public void onSuccess(PayPasswordRequest.PayPasswordResult result) {
                        hostActivity.hideLoading();
                        // Success goes through handlePasswordPayResult with an empty promotion
                        // code, the same path free-password and fingerprint payments use.
                        handlePasswordPayResult(result, "");
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                        if (!handleErrorCode(error.failure.getCode())) {
                            ToastUtils.showFailure(hostActivity, error.failure);
                        }
                    }
                });
        hostActivity.showLoading(false);
    }

    /**
     * 请求交易单详情
     */
    public void requestPrePayInfo(final PayTypeInfo payType, final String promotionCode) {
        if (prePayRequest != null)
            prePayRequest.cancel();
        String paymentInfo = "";
        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
            paymentInfo = initPayInfo.paymentInfo.money;
        }
        prePayRequest = payApi.requestPrePayInfo(uid, userId, uss, token, ct,
                paymentInfo,
                promotionCode,
                payType,
                new RequestCallbacks.RequestCallback<PrePayInfo>() {
                    @Override
                    public void onSuccess(PrePayInfo info) {
                        hostActivity.hideLoading();
                        // A 10001 status with error code 10100 or 10101 does not start payment.
                        // Instead a dialog lets the user either reload the pay-type list or retry
                        // the pre-pay request with a null promotion code. The failure callback
                        // treats those two codes the same way.
                        if (info.payResultInfo != null &&
                                info.payResultInfo.payStatusCode == 10001
                                && (info.payResultInfo.errorCode == 10100
                                || info.payResultInfo.errorCode == 10101))
                            showSelectionDialog(info.payResultInfo.errorCode, info.payResultInfo.errorDesc);
                        else {
                            // Stored before checkRiskThenPay, because that method and payByType
                            // read prePayInfo from the field rather than from a parameter.
                            prePayInfo = info;
                            checkRiskThenPay(payType, promotionCode);
                            AnalyticsUtils.track(hostActivity, "a68b3f.payment.request",
                                    "",
                                    payType.getShortTitle(),
                                    "request",
                                    "prePay.do",
                                    "code", "0",
                                    "desc", "",
                                    "riskLevel", info.riskInfo != null ? String.valueOf(info.riskInfo.riskLevel) : "0",
                                    "payStatusCode", info.payResultInfo != null ? info.payResultInfo.getPayStatusCodeString() : "P",
                                    "payErrorCode", info.payResultInfo != null ? String.valueOf(info.payResultInfo.errorCode) : "",
                                    "payErrorDesc", info.payResultInfo != null ? String.valueOf(info.payResultInfo.errorDesc) : "");

                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                        if (!handleErrorCode(error.failure.getCode())) {
                            if (error.failure.getCode() == 10100
                                    || error.failure.getCode() == 10101) {
                                showSelectionDialog(error.failure.getCode(), error.failure.getMessage());
                            } else {
                                ToastUtils.showFailure(hostActivity, error.failure);
                                // Only failures marked reportable go to the payError event. Every
                                // failure is still tracked by the request event below.
                                if (error.failure.isReportable()) {
                                    AnalysisAgent.sendCustomEvent(hostActivity,
                                            "YOUR_ANALYTICS_PID",
                                            "payError",
                                            "",
                                            null,
                                            error.failure.getMessage(),
                                            "error_get_pre_pay_info_error_while_start", 1, 0);
                                }
                            }
                        }
                        AnalyticsUtils.track(hostActivity, "a68b3f.payment.request",
                                "",
                                payType.getShortTitle(),
                                "request",
                                "prePay.do",
                                "code", String.valueOf(error.failure.getCode()),
                                "desc", error.failure.getMessage(),
                                "riskLevel", "",
                                "payStatusCode", "",
                                "payErrorCode", "",
                                "payErrorDesc", "");
                    }

                    // Declared inside the callback so both buttons can reach payType. The retry
                    // button drops the promotion code.
                    private void showSelectionDialog(int errorCode, String message) {
                        hostActivity.showSelectionDialog(message, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                showLoadingState();
                            }
                        }, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                requestPrePayInfo(payType, null);
                            }
                        });
                    }
                });
        hostActivity.showLoading(prePayRequest);
    }

    private void checkRiskThenPay(final PayTypeInfo payType, final String promotionCode) {
        if (prePayInfo != null && prePayInfo.payResultInfo != null) {
            // Any pay status other than 10000 ends the flow through handlePayError with this
            // order's error code and description, and no payment tool is started.
            switch (prePayInfo.payResultInfo.payStatusCode) {
                case 10000:
                    break;
                default:
                    AnalysisAgent.sendCustomEvent(hostActivity,
                            "YOUR_ANALYTICS_PID",
                            "payError",
                            "",
                            null,
                            prePayInfo.payResultInfo.errorCode + ": " + prePayInfo.payResultInfo.errorDesc, "error_make_pay_order_error", 1, 0);
                    handlePayError(prePayInfo.payResultInfo.errorCode,
                            prePayInfo.payResultInfo.errorDesc,
                            "",
                            promotionCode);
                    return;
            }
        }
        if (prePayInfo != null && prePayInfo.riskInfo != null) {
            if (!TextUtils.isEmpty(prePayInfo.riskInfo.telePhone))
                telePhone = prePayInfo.riskInfo.telePhone;
            // Risk levels 0, 2 and any unlisted level pay at once. Level 1 asks for confirmation
            // first, and cancel only closes the dialog. Level 3 shows the description and finishes
            // with code 30003 when dismissed.
            switch (prePayInfo.riskInfo.riskLevel) {
                case 0:
                    payByType(payType, promotionCode);
                    break;
                case 1:
                    hostActivity.showSelectionDialog(prePayInfo.riskInfo.description, R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                        }
                    }, R.string.pay_continue_pay, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            payByType(payType, promotionCode);
                        }
                    });
                    break;
                case 2:
                    payByType(payType, promotionCode);
                    break;

                case 3:
                    hostActivity.showPromptMessage(prePayInfo.riskInfo.description, 10002, new PromptDialog.DialogClickListener() {
                        @Override
                        public void onClick(PromptDialog dialog) {
                            dialog.dismiss();
                            finishWithResult(new WDPayResult(hostActivity, 30003));
                        }
                    });
                    AnalysisAgent.sendCustomEvent(hostActivity,
                            "YOUR_ANALYTICS_PID",
                            "payError",
                            "",
                            null,
                            prePayInfo.riskInfo.description, "error_risk_manage_error", 1, 0);
                    break;
                default:
                    payByType(payType, promotionCode);
                    break;
            }
        } else {
            payByType(payType, promotionCode);
        }
    }

    /**
     * 根据账户类型进入的支付流程
     */
    public void payByType(PayTypeInfo payType, String promotionCode) {
        // Mode codes from PayTypeResolver: 2 and 9 start WeChat, 3 Alipay, 5 channel checks then
        // SMS verification, and 7 the PayPlugin unified pay. 10 starts UnionPay, and 11 to 14
        // UnionPay SE with the server-given seType. Any other code finishes with 20003. payMode is
        // set before each start, so later analytics and the processing screen see the mode.
        switch (PayTypeResolver.getPayType(payType, initPayInfo.havePwd)) {
            case 2:
            case 9:
                // 微信支付
                payMode = PAY_STATE_WECHAT;
                startWechatPay(hostActivity, prePayInfo.wxPayInfo);
                break;
            case 3:
                payMode = PAY_STATE_ALIPAY;
                startAlipay(prePayInfo.aliPayInfo.url);
                break;
            case 5:
                payMode = PAY_STATE_SMS;
                verifySmsCodeThenPay(payType, telePhone, prePayInfo.payResultInfo != null ? prePayInfo.payResultInfo.notifyToken : "", promotionCode);
                break;
            case 7:
                // 微信支付统一下单
                payMode = 7;
                startWechatWftPay(hostActivity, prePayInfo.wxwftPayInfo);
                break;
            case 10:
                //银联云闪付代码
                payMode = 10;
                // With no unionPayInfo nothing is started and the screen stays as it is; the SE
                // branch below behaves the same.
                if (prePayInfo.unionPayInfo != null) {
                    startUnionPay(hostActivity, prePayInfo.unionPayInfo);
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                //银联可信支付代码
                payMode = 11;
                if (prePayInfo.unionPayInfo != null) {
                    startUnionSePay(hostActivity, prePayInfo.unionPayInfo, prePayInfo.unionPayInfo.seType);
                }
                break;
            default:
                finishWithResult(new WDPayResult(hostActivity, 20003));
                break;
        }
    }

    /**
     * The transaction number tn comes from the pre-pay response. The result comes back through the
     * host's activity-result path into onActivityPayResult and then handleUnionPayResult.
     */
    private void startUnionPay(BaseActivity context, final PrePayInfo.UnionPayInfo unionPayInfo) {
        //调用银联控件代码
        UPPayAssistEx.startPay(context, "", "", unionPayInfo.tn, "00");
        AnalyticsUtils.track(context, "", "startPayByUnionPay", "native", "desc", "");

    }

    /**
     * Same as startUnionPay, but the SE type string is passed as the last argument and tracked as
     * the desc value.
     */
    private void startUnionSePay(BaseActivity context, PrePayInfo.UnionPayInfo unionPayInfo, String type) {
        //type 为 SE 类型
        UPPayAssistEx.startSEPay(context, null, null, unionPayInfo.tn, "00", type);
        AnalyticsUtils.track(context, "", "startPayByUnionPay", "native", "desc", type);

    }

    private void verifyChannelThen(PayTypeInfo payType, final String promotionCode, final VerifyCallback callback) {
        // Only bound cards are checked. For any other type, including null, neither the callback
        // nor an input screen runs, and nothing happens.
        if (payType != null && payType instanceof BankCardTypeInfo) {
            // 先检测是否需要补充银行卡信息
            final BankCardTypeInfo bankCardInfo = (BankCardTypeInfo) payType;
            channelRequest = payApi.requestChannelInfoById(uid, token, payType.payMode,
                    bankCardInfo.bankCardId,
                    new RequestCallbacks.RequestCallback<ChannelInfoModel>() {
                        @Override
                        public void onSuccess(ChannelInfoModel response) {
                            hostActivity.hideLoading();
                            // Any single required check, or a non-empty certificate-type list,
                            // opens the card-info screen under REQUEST_BANKCARD_INFO_SUPPLY, and
                            // the callback is not called. With no checks, the callback continues
                            // the payment.
                            if (response.checkRealName || response.checkBindPhoneNumber
                                    || (response.checkCertType != null && response.checkCertType.length > 0)
                                    || response.checkCvv || response.checkExpiryDate
                                    || response.checkCardNo) {
                                // 补充银行卡信息
                                startBankcardInfoInput(bankCardInfo, response, promotionCode);
                            } else {
                                callback.onVerified();
                            }
                        }

                        @Override
                        public void onFail(RequestFailure.RequestError2 error) {
                            // A failed channel lookup only shows a toast, and the payment does not
                            // continue.
                            hostActivity.hideLoading();
                            ToastUtils.showFailure(hostActivity, error.failure);
                        }
                    });
            hostActivity.showLoading(channelRequest);
        }
    }

    /**
     * 补充银行卡信息，输入身份证、CVV码、有效期等
     */
    private void startBankcardInfoInput(BankCardTypeInfo bankcardInfo, ChannelInfoModel supplyCardInfo, String promotionCode) {
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        CardBinInfoModel cardBinInfoModel = new CardBinInfoModel();
        // Copies the card's type, type name, bank code and bank name into a CardBinInfoModel and
        // always asks for CVV and expiry date. The channel checks are sent both inside the model
        // and as the separate supplyCardInfo extra.
        cardBinInfoModel.cardType = bankcardInfo.dbcr;
        cardBinInfoModel.cardTypeName = bankcardInfo.dbcrDesc;
        cardBinInfoModel.bankCode = bankcardInfo.bankNo;
        cardBinInfoModel.bankName = bankcardInfo.bankName;
        cardBinInfoModel.needCvv = true;
        cardBinInfoModel.needDate = true;
        cardBinInfoModel.channelInfo = supplyCardInfo;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);
        intent.putExtra("bankcardInfo", cardBinInfoModel);
        intent.putExtra("payTypeInfo", bankcardInfo);
        // actionType 1007 is what separates this start of InputBankcardInfoActivity from
        // startBindCard (1006) and startRebindCard (1008). is_password is true only when payMode
        // equals 3.
        intent.putExtra("actionType", 1007);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("is_password", payMode == PAY_TYPE_PASSWORD);
        if (!TextUtils.isEmpty(promotionCode))
            intent.putExtra("promotionCode", promotionCode);
        intent.putExtra("supplyCardInfo", supplyCardInfo);
        startActivityForResult(intent, REQUEST_BANKCARD_INFO_SUPPLY);
    }

    /**
     * 已绑卡支付流程
     */
    private void payWithBankCard(final BankCardTypeInfo bankcardInfo, final String promotionCode) {
        verifyChannelThen(bankcardInfo, promotionCode, new VerifyCallback() {
            @Override
            public void onVerified() {
                // Once channel checks pass, recommendPayType 3 pays without a password through
                // payByFreePassword; any other value opens the password screen.
                if (bankcardInfo.recommendPayType == 3) {
                    // 小额免密支付
                    payByFreePassword(bankcardInfo, promotionCode);
                } else {
                    // "下一步"，支付密码页面
                    startPayByPassword(bankcardInfo, promotionCode);
                }
            }
        });
    }

    /**
     * 小额免密支付
     */
    private void payByFreePassword(final BankCardTypeInfo bankcardInfo, final String promotionCode) {
        AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.no_password_pay.0",
                "收银台首页－免密支付", "");
        String paymentInfo = "";
        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
            paymentInfo = initPayInfo.paymentInfo.money;
        }
        freePasswordRequest = payApi.requestPayByFreePassword(uid, userId, uss, token, ct,
                paymentInfo,
                promotionCode,
                bankcardInfo,
                new RequestCallbacks.RequestCallback<PayPasswordRequest.PayPasswordResult>() {
                    @Override
                    public void onSuccess(PayPasswordRequest.PayPasswordResult result) {
                        hostActivity.hideLoading();
                        // Same 10100/10101 handling as requestPrePayInfo, except that the retry
                        // calls payByFreePassword again with a null promotion code.
                        if (result.payResultInfo != null &&
                                result.payResultInfo.payStatusCode == 10001
                                && (result.payResultInfo.errorCode == 10100
                                || result.payResultInfo.errorCode == 10101))
                            showSelectionDialog(result.payResultInfo.errorCode, result.payResultInfo.errorDesc);
                        else {
                            // All other results, including risk outcomes, go through
                            // handlePasswordPayResult.
                            handlePasswordPayResult(result, promotionCode);
                            AnalyticsUtils.track(hostActivity, "a68b3f.payment.request",
                                    "",
                                    "小额免密支付",
                                    "request",
                                    "payByPwd.do",
                                    "code", "0",
                                    "desc", "",
                                    "riskLevel", result.riskInfo != null ? String.valueOf(result.riskInfo.riskLevel) : "0",
                                    "payStatusCode", result.payResultInfo != null ? result.payResultInfo.getPayStatusCodeString() : "P",
                                    "payErrorCode", result.payResultInfo != null ? String.valueOf(result.payResultInfo.errorCode) : "",
                                    "payErrorDesc", result.payResultInfo != null ? String.valueOf(result.payResultInfo.errorDesc) : "");
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                        AnalyticsUtils.track(hostActivity, "a68b3f.payment.request",
                                "",
                                "密码支付",
                                "request",
                                "payByPwd.do",
                                "code", String.valueOf(error.failure.getCode()),
                                "desc", error.failure.getMessage(),
                                "riskLevel", "",
                                "payStatusCode", "",
                                "payErrorCode", "",
                                "payErrorDesc", "");
                        if (!handleErrorCode(error.failure.getCode())) {
                            if (error.failure.getCode() == 10100
                                    || error.failure.getCode() == 10101)
                                showSelectionDialog(error.failure.getCode(), error.failure.getMessage());
                            else
                                ToastUtils.showFailure(hostActivity, error.failure);
                        }
                    }

                    private void showSelectionDialog(int errorCode, String message) {
                        hostActivity.showSelectionDialog(message, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                showLoadingState();
                            }
                        }, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                payByFreePassword(bankcardInfo, null);
                            }
                        });
                    }
                });
        hostActivity.showLoading(false);
    }

    private void payByFingerprint(final BankCardTypeInfo bankcardInfo, final String promotionCode) {
        // BioAuthParams carries the device id and the payByBioInfoNative scene. The BioPayRequest
        // is not sent here; it is passed to fingerprintManager.startAuthentication together with
        // these params.
        BioAuthParams params = new BioAuthParams(hostActivity, payApi, uid, userId, uss,
                PaymentUtils.getDeviceId(hostActivity), "payByBioInfoNative");
        String paymentInfo = "";
        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
            paymentInfo = initPayInfo.paymentInfo.money;
        }
        BioPayRequest bioPayRequest = new BioPayRequest(payApi, uid, userId, uss, token, ct,
                paymentInfo,
                promotionCode, 1, bankcardInfo,
                new BioPayRequest.BioPayCallback() {
                    @Override
                    public void onPaySuccess(PayPasswordRequest.PayPasswordResult response) {
                        hostActivity.hideLoading();
                        // Results from the fingerprint flow follow the same rules as free-password
                        // payment. This includes the 10100/10101 dialog, whose retry calls
                        // payByFingerprint with a null promotion code.
                        if (response.payResultInfo != null &&
                                response.payResultInfo.payStatusCode == 10001
                                && (response.payResultInfo.errorCode == 10100
                                || response.payResultInfo.errorCode == 10101))
                            showSelectionDialog(response.payResultInfo.errorCode, response.payResultInfo.errorDesc);
                        else {
                            handlePasswordPayResult(response, promotionCode);
                            AnalyticsUtils.track(hostActivity, "a68b3f.payment.request",
                                    "",
                                    "指纹支付",
                                    "request",
                                    "payByBioInfo.do",
                                    "code", "0",
                                    "desc", "",
                                    "riskLevel", response.riskInfo != null ? String.valueOf(response.riskInfo.riskLevel) : "0",
                                    "payStatusCode", response.payResultInfo != null ? response.payResultInfo.getPayStatusCodeString() : "P",
                                    "payErrorCode", response.payResultInfo != null ? String.valueOf(response.payResultInfo.errorCode) : "",
                                    "payErrorDesc", response.payResultInfo != null ? String.valueOf(response.payResultInfo.errorDesc) : "");
                        }
                    }

                    @Override
                    public void onPayFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                        if (!handleErrorCode(error.failure.getCode())) {
                            if (error.failure.getCode() == 10100
                                    || error.failure.getCode() == 10101)
                                showSelectionDialog(error.failure.getCode(), error.failure.getMessage());
                            else
                                ToastUtils.showFailure(hostActivity, error.failure);
                        }
                        AnalyticsUtils.track(hostActivity, "a68b3f.payment.request",
                                "",
                                "指纹支付",
                                "request",
                                "payByBioInfo.do",
                                "code", String.valueOf(error.failure.getCode()),
                                "desc", error.failure.getMessage(),
                                "riskLevel", "",
                                "payStatusCode", "",
                                "payErrorCode", "",
                                "payErrorDesc", "");
                    }

                    private void showSelectionDialog(int errorCode, String message) {
                        hostActivity.showSelectionDialog(message, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                showLoadingState();
                            }
                        }, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                payByFingerprint(bankcardInfo, null);
                            }
                        });
                    }
                });
        com.tencent.b.b.c.a_2 fingerprintAuthParams = new com.tencent.b.b.c.a_2();
        fingerprintManager.startAuthentication(hostActivity.getString(R.string.pay_verify_fingerprint_for_pay), fingerprintAuthParams,
                params, bioPayRequest, new com.tencent.b.b.a.b_2<com.tencent.b.b.a.a_2>() {

                    @Override
                    public void a(@NonNull com.tencent.b.b.a.a_2 authResult) {
                        LoggerFactory.getDefaultLogger().d(authResult.toString());
                        // The helper is released on every authentication result, before the result
                        // is inspected.
                        fingerprintManager.release();
                        if (!authResult.a()) {
                            // When authResult.a() is false, a password fallback dialog is offered
                            // unless i_ equals 24. Its message comes from
                            // BioPermissionUtil.getErrorMessage for that value, and the value and
                            // j_ are tracked. When i_ equals 26, one more call follows.
                            if (authResult.i_ != 24) {
                                showPasswordFallbackDialog(BioPermissionUtil.getErrorMessage(hostActivity, authResult.i_));
                            }
                            LoggerFactory.getDefaultLogger().e("prepareAuthenticate error=" + authResult.i_ + " msg=" + authResult.j_);
                            AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.zhiwen_pay.0", "fingerprintAuthenticate",
                                    "payByBioInfoNative", "code", "" + authResult.i_, "desc", authResult.j_);
                            if (authResult.i_ == 26) {
                                f.a().b();
                            }
                        } else {
                            AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.zhiwen_pay.0", "fingerprintAuthenticate",
                                    "payByBioInfoNative", "code", "0");
                        }
                    }

                    private void showPasswordFallbackDialog(String message) {
                        hostActivity.showSelectionDialog(message, R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                // 统计KPI
                                AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.zhiwen_pay.close", "收银台首页－指纹支付输入密码弹窗－取消", "");
                            }
                        }, R.string.pay_pay_by_password, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                // The password choice calls payWithBankCard when havePwd is true.
                                // Otherwise it falls back to a pre-pay request for the same card.
                                if (initPayInfo.havePwd) {
                                    payWithBankCard(bankcardInfo, promotionCode);
                                } else {
                                    requestPrePayInfo(bankcardInfo, promotionCode);
                                }
                                // 统计KPI
                                AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.zhiwen_pay.pay", "收银台首页－指纹支付输入密码弹窗－密码支付", "");
                            }
                        });
                    }
                }
        );
    }

    /**
     * 密码支付页面
     */
    private void startPayByPassword(PayTypeInfo payType, String promotionCode) {
        // This screen takes snake_case extra keys (user_id, promotion_code, pay_type_info), unlike
        // the other screens. Its return is handled only by the generic branches of
        // onActivityResult, since REQUEST_PAY_BY_PASSWORD has no case of its own.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_PAY_BY_PASSWORD", PayByPasswordActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("uid", uid);
        intent.putExtra("user_id", userId);
        intent.putExtra("uss", uss);
        if (!TextUtils.isEmpty(promotionCode)) {
            intent.putExtra("promotion_code", promotionCode);
        }
        intent.putExtra("pay_type_info", payType);
        intent.putExtra("init_pay_info", initPayInfo);
        intent.putExtra("user_info", userInfo);
        startActivityForResult(intent, REQUEST_PAY_BY_PASSWORD);
    }

    /**
     * 快捷支付，需要短信验证的先过渠道信息校验信息收集
     */
    private void verifySmsCodeThenPay(final PayTypeInfo payType, final String mobile, final String notifyToken, final String promotionCode) {
        // Channel checks run first. Only when no card info is missing does the SMS screen open,
        // with the risk phone number and the pre-pay notify token.
        verifyChannelThen(payType, promotionCode, new VerifyCallback() {
            @Override
            public void onVerified() {
                startSmsCodeVerify(payType, mobile, notifyToken, promotionCode);
            }
        });
    }

    /**
     * 短信验证支付页面
     */
    private void startSmsCodeVerify(PayTypeInfo payType, String mobile, String notifyToken, String promotionCode) {
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_PAY_BY_SMS_CODE", SmsCodeVerifyActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        if (!TextUtils.isEmpty(promotionCode)) {
            intent.putExtra("promotionCode", promotionCode);
        }
        intent.putExtra("payTypeInfo", payType);
        intent.putExtra("mobile", mobile);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);
        intent.putExtra("notifyToken", notifyToken);
        // startSmsVerifyWithRisk also uses actionType 5; the two differ in request code, which is
        // REQUEST_SMS_CODE here.
        intent.putExtra("actionType", 5);
        startActivityForResult(intent, REQUEST_SMS_CODE);
    }

    /**
     * 新增银行卡支付
     */
    private void startBankcardNumberInput(PayTypeInfo addTypeInfo) {
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_NUMBER", InputBankcardNumberActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        // The order amount is sent when known. isPluralBank is set only for channel entries, and
        // the user's name fills the card owner.
        if (initPayInfo != null && initPayInfo.paymentInfo != null) {
            intent.putExtra("orderAmount", initPayInfo.paymentInfo.money);
        }
        if (!TextUtils.isEmpty(addTypeInfo.promotionCode)) {
            intent.putExtra("promotionCode", addTypeInfo.promotionCode);
        }
        if (addTypeInfo instanceof PayChanelTypeInfo)
            intent.putExtra("isPluralBank", ((PayChanelTypeInfo) addTypeInfo).isPluralBank);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("bankcardOwner", userInfo.name);
        startActivityForResult(intent, REQUEST_INPUT_BANKCARD_NUMBER);
    }

    private void openPayFaq() {
        // Opens the FAQ page in H5PaymentActivity with plain startActivity, so nothing comes back
        // to onActivityResult.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_USE_H5", H5PaymentActivity.class);
        intent.putExtra("url", "https://cashier.example/faq/list.html?isApp=true");
        intent.putExtra("isGetRequesst", true);
        startActivity(intent);
    }

    private void startAlipay(String url) {
        // AliPayHelper reports back through this fragment's PayBridge listener methods below.
        new AliPayHelper(hostActivity, this).pay(url);
    }

    @Override
    public void onPaySuccess() {
        // Success, a raw result and failure from the bridge all start polling on
        // prePayInfo.notifyToken. The server state therefore decides the outcome through the
        // polling callbacks, not the bridge's own report.
        startPaymentStatePolling(prePayInfo.notifyToken, null, uid, userId, uss, token, ct);
    }

    @Override
    public void onPayResult(String result) {
        startPaymentStatePolling(prePayInfo.notifyToken, null, uid, userId, uss, token, ct);
    }

    @Override
    public void onPayFailed(String memo) {
        startPaymentStatePolling(prePayInfo.notifyToken, null, uid, userId, uss, token, ct);
    }

    /**
     * 支付取消回调
     */
    @Override
    public void onPayCancel() {
    }

    /**
     * 收银台h5链接
     *
     * @param url
     */
    @Override
    public void onOpenUrl(String url) {
        // URLs from the bridge open as an H5 service, and their return is handled under
        // REQUEST_H5_SERVICE.
        startH5Service(url);
    }

    public void startWechatPay(Context context, PrePayInfo.WXPayInfo wxPayInfo) {
        // WeChat is called only when its app is installed. Otherwise a toast is shown and nothing
        // else happens, though payByType has already set payMode.
        IWXAPI api = payApi.getWXAPI();
        if (api.isWXAppInstalled()) {
            // Set before sending, so onResume queries the state if the user returns before the
            // result broadcast arrives. setPayType(2) records the type on the shared PayApiClient.
            awaitingPayResult = true;
            PayReq req = new PayReq();
            req.appId = wxPayInfo.appId;
            req.partnerId = wxPayInfo.parterId;
            req.prepayId = wxPayInfo.prepayId;
            req.packageValue = wxPayInfo.pkg;
            req.nonceStr = wxPayInfo.nonceStr;
            req.timeStamp = wxPayInfo.timeStamp;
            req.sign = wxPayInfo.sign;
            PayApiClient.getInstance().setPayType(2);
            api.sendReq(req);
        } else {
            ToastUtils.showTextRes(hostActivity, R.string.pay_wx_is_not_installed);
        }
    }

    /**
     * 威富通微信支付
     */
    public void startWechatWftPay(Context context, final PrePayInfo.WXWFTPayInfo wxwftPayInfo) {
        // 检验是否安装微信客户端
        IWXAPI api = payApi.getWXAPI();
        if (api.isWXAppInstalled()) {
            // Missing unified-order info finishes with code 40001. Otherwise the same awaiting
            // flag is set, and the token id, WeChat trade type and app id go to PayPlugin.
            if (wxwftPayInfo == null) {
                finishWithResult(new WDPayResult(hostActivity, 40001));
            } else {
                awaitingPayResult = true;
                RequestMsg msg = new RequestMsg();
                msg.setTokenId(wxwftPayInfo.tokenId);
                //微信客户端支付方式
                msg.setTradeType(MainApplication.WX_APP_TYPE);
                //设置微信AppID
                msg.setAppId(payApi.getWXAppId());
                PayPlugin.unifiedAppPay(hostActivity, msg);
            }
        } else {
            ToastUtils.showTextRes(hostActivity, R.string.pay_wx_is_not_installed);
        }
    }

    /**
     * 更新银行卡信息页面
     */
    public void startBindCard(PayTypeInfo payType, String promotionCode) {
        // Opens the card-info screen with actionType 1006, from an outdated card or the 1003 error
        // dialog. Card fields are copied only from a BankCardTypeInfo; otherwise an empty
        // CardBinInfoModel is sent.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        CardBinInfoModel cardBinInfoModel = new CardBinInfoModel();
        if (payType instanceof BankCardTypeInfo) {
            cardBinInfoModel.cardType = ((BankCardTypeInfo) payType).dbcr;
            cardBinInfoModel.cardTypeName = ((BankCardTypeInfo) payType).dbcrDesc;
            cardBinInfoModel.bankCode = ((BankCardTypeInfo) payType).bankNo;
            cardBinInfoModel.bankName = ((BankCardTypeInfo) payType).bankName;
            cardBinInfoModel.needCvv = true;
            cardBinInfoModel.needDate = true;
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);

        intent.putExtra("bankcardInfo", cardBinInfoModel);
        intent.putExtra("payTypeInfo", payType);
        intent.putExtra("actionType", 1006);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("is_password", payMode == PAY_TYPE_PASSWORD);
        if (!TextUtils.isEmpty(promotionCode)) {
            intent.putExtra("promotionCode", promotionCode);
        }
        startActivityForResult(intent, REQUEST_INPUT_BANKCARD_INFO);
    }

    public void startRebindCard(PayTypeInfo payType, String promotionCode) {
        // Same as startBindCard except for actionType 1008, and it is started from the 998 error
        // dialog. Both screens return under REQUEST_INPUT_BANKCARD_INFO.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO", InputBankcardInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        CardBinInfoModel cardBinInfoModel = new CardBinInfoModel();
        if (payType instanceof BankCardTypeInfo) {
            cardBinInfoModel.cardType = ((BankCardTypeInfo) payType).dbcr;
            cardBinInfoModel.cardTypeName = ((BankCardTypeInfo) payType).dbcrDesc;
            cardBinInfoModel.bankCode = ((BankCardTypeInfo) payType).bankNo;
            cardBinInfoModel.bankName = ((BankCardTypeInfo) payType).bankName;
            cardBinInfoModel.needCvv = true;
            cardBinInfoModel.needDate = true;
        }
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);

        intent.putExtra("bankcardInfo", cardBinInfoModel);
        intent.putExtra("payTypeInfo", payType);
        intent.putExtra("actionType", 1008);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("is_password", payMode == PAY_TYPE_PASSWORD);
        if (!TextUtils.isEmpty(promotionCode)) {
            intent.putExtra("promotionCode", promotionCode);
        }
        startActivityForResult(intent, REQUEST_INPUT_BANKCARD_INFO);
    }


    public void startH5Flow(String url) {
        // startH5Flow and startH5Service send the same extras, and only the request code differs.
        // That code picks the onActivityResult branch: the H5 flow accepts several result shapes,
        // the H5 service only a notifyToken.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_H5", H5PaymentActivity.class);
        intent.putExtra("service_type", 2);
        intent.putExtra("url", url);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("token", token);
        intent.putExtra("uid", uid);
        startActivityForResult(intent, REQUEST_H5_FLOW);
    }

    public void startH5Service(String url) {
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_H5", H5PaymentActivity.class);
        intent.putExtra("service_type", 2);
        intent.putExtra("url", url);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("token", token);
        intent.putExtra("uid", uid);
        startActivityForResult(intent, REQUEST_H5_SERVICE);
    }

    @Override
    public boolean isInterceptingBack() {
        // A back press always finishes with code 20001 and consumes the event.
        finishWithResult(new WDPayResult(hostActivity, 20001));
        return true;
    }

    public void handlePayError(final int errorCode, final String errorDesc, String extras, final String promotionCode) {
        // extras is used only by 1005. promotionCode is used only by the dialogs that restart a
        // flow (998, 1003, 1006). Codes 996, 1999 and any unlisted code just toast errorDesc.
        switch (errorCode) {
            case 996:
                ToastUtils.showText(hostActivity, errorDesc);
                break;
            case 997:
                // 997 shows a confirm prompt that fully reloads the screen through restartLoading
                // when dismissed.
                hostActivity.showPromptMessage(errorDesc, R.string.pay_confirm, 0, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        restartLoading();
                    }
                });
                break;
            case 998:
                // 998 offers to rebind the selected card with actionType 1008. Cancel only closes
                // the dialog and tracks the event.
                rebindCardDialog = hostActivity.showSelectionDialog(errorDesc, R.string.pay_cancel,
                        new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.cancel.0", "收银台首页-更新银行卡信息引导弹窗－取消", null);
                            }
                        }, R.string.pay_rebind_card, new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                startRebindCard(getSelectedPayType(), promotionCode);
                                AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.re_bind.0", "收银台首面-更新银行卡信息引导弹窗－重新绑卡", null);
                            }
                        });
                break;
            case 999:
                // 999 falls back to the pay_error_insufficient_cent string when errorDesc is
                // empty, and finishes with code 50001 once the prompt is dismissed.
                String insufficientCentText = TextUtils.isEmpty(errorDesc) ? getString(R.string.pay_error_insufficient_cent) : errorDesc;
                hostActivity.showPromptMessage(insufficientCentText, 0,
                        new PromptDialog.DialogClickListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                dialog.dismiss();
                                finishWithResult(new WDPayResult(hostActivity, 50001));
                            }
                        });
                break;
            case 1002:
                showErrorDialog(errorDesc);
                break;
            case 1003:
                // 1003 offers retry-later, which only closes the dialog, or a change of card info
                // through startBindCard. Each choice sends its own analytics event.
                changeMessageDialog = hostActivity.showSelectionDialog(errorDesc, R.string.pay_retry_later, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.o7yul3m4.recall.0");
                        dialog.dismiss();
                    }
                }, R.string.pay_change_message, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.o7yul3m4.change.0");
                        dialog.dismiss();
                        startBindCard(getSelectedPayType(), promotionCode);
                    }
                });
                break;
            case 1005:
                // 1005 finishes at once with code 30002 and the given extras.
                finishWithResult(new WDPayResult(hostActivity, 30002, extras));
                break;
            case 1006:
                // 1006 offers to open the password screen for the currently selected type.
                goToPayDialog = hostActivity.showSelectionDialog(errorDesc, R.string.pay_cancel, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }, R.string.pay_go_to_pay, new PromptDialog.DialogClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                        startPayByPassword(getSelectedPayType(), promotionCode);
                    }
                });
                break;
            case 1999:
                ToastUtils.showText(hostActivity, errorDesc);
                break;
            default:
                ToastUtils.showText(hostActivity, errorDesc);
                break;
        }
    }

    private void startPayProcessing(String notifyToken, String nextFlow) {
        // This is reached from asynchronous polling callbacks, so it returns when the fragment is
        // no longer added; a detached fragment cannot call startActivityForResult.
        if (!isAdded()) {
            return;
        }
        final Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_PAY_PROCESSING", PayResultProcessingActivity.class);
        intent.putExtra("notifyToken", notifyToken);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("nextFlow", nextFlow);
        // payMode is passed as the pay type, and the processing screen's answer comes back under
        // REQUEST_PAY_PROCESSING.
        intent.putExtra("payType", payMode);//将支付方式带过去
        startActivityForResult(intent, REQUEST_PAY_PROCESSING);
    }

    private void startSetPassword(String ticket) {
        // Started with plain startActivity and no result. Every caller still finishes with success
        // right after starting it.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_SET_PASSWORD", PaymentPasswordSetActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        startActivity(intent);
    }

    public void handlePayResult(PayResultInfo payResult, String nextFlow, String promotionCode) {
        // 10000 finishes with success and the result extra. 10001 goes to handlePayError and
        // reports an event named by payMode. 10002 starts polling with the given next flow. Any
        // other status does nothing.
        switch (payResult.payStatusCode) {
            // 支付成功
            case 10000:
                AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.skn5y1xc.0.0");
                finishWithResult(new WDPayResult(hostActivity, 10000, payResult.extra));
                break;
            // 支付失败
            case 10001:
                handlePayError(payResult.errorCode, payResult.errorDesc, payResult.extra, promotionCode);
                String errorCode = null;
                // Only payMode values 1, 2, 3, 4 and 6 have an event name. For other modes
                // errorCode stays null and nothing is sent.
                switch (payMode) {
                    case PAY_STATE_WECHAT:
                        errorCode = "error_pay_by_wx_error";
                        break;
                    case PAY_STATE_PASSWORD:
                        errorCode = "error_pay_by_password_error";
                        break;
                    case PAY_STATE_SMS:
                        errorCode = "error_pay_by_sms_code_error";
                        break;
                    case PAY_STATE_ALIPAY:
                        errorCode = "error_pay_by_alipay_error";
                        break;
                    case PAY_STATE_BIND_CARD:
                        errorCode = "error_pay_by_bind_card_error";
                        break;
                }
                if (!TextUtils.isEmpty(errorCode)) {
                    AnalysisAgent.sendCustomEvent(hostActivity,
                            "YOUR_ANALYTICS_PID",
                            "payError",
                            "",
                            null,
                            payResult.errorCode + ": " + payResult.errorDesc, errorCode, 1, 0);
                }
                break;
            // 支付处理中
            case 10002:
                startPaymentStatePolling(payResult.notifyToken, nextFlow, uid, userId, uss, token, ct);
                break;
            default:
                break;
        }
    }

    public void handleH5PayResult(PayResultInfo payResult) {
        // Every H5 result finishes the screen. Null gives 40001 and 10000 gives success. 10001
        // gives code 30004 with the error code as a string, the description and the extra. Any
        // other status gives 99999.
        if (payResult == null) {
            finishWithResult(new WDPayResult(hostActivity, 40001));
        } else {
            switch (payResult.payStatusCode) {
                // 支付成功
                case 10000:
                    AnalysisAgent.sendEvent(hostActivity, "2101", 1, "a68b3f.skn5y1xc.0.0");
                    finishWithResult(new WDPayResult(hostActivity, 10000, payResult.extra));
                    break;
                // 支付失败
                case 10001:
                    finishWithResult(new WDPayResult(hostActivity, 30004, String.valueOf(payResult.errorCode), payResult.errorDesc, payResult.extra));
                    AnalysisAgent.sendCustomEvent(hostActivity,
                            "YOUR_ANALYTICS_PID",
                            "payError",
                            "",
                            null,
                            payResult.errorCode + ": " + payResult.errorDesc, "error_pay_by_h5_error", 1, 0);
                    break;
                default:
                    finishWithResult(new WDPayResult(hostActivity, 99999));
                    break;
            }
        }
    }

    public void handleUnionPayResult(int requestCode, Intent request) {
        // Reads the pay_result string, matching without regard to case. success polls on
        // prePayInfo.notifyToken, fail shows a toast, cancel is only tracked, and other values do
        // nothing. A missing extra is tracked as error.
        if (request != null
                && request.getExtras() != null
                && request.getExtras().containsKey("pay_result")) {
            String result = request.getExtras().getString("pay_result");
            if (result.equalsIgnoreCase("success")) {
                AnalyticsUtils.track(hostActivity, "", "unionPayResult", "native", "desc", "success");
                startPaymentStatePolling(prePayInfo.notifyToken, null, uid, userId, uss, token, ct);
            } else if (result.equalsIgnoreCase("fail")) {
                // 支付失败
                AnalyticsUtils.track(hostActivity, "", "unionPayResult", "native", "desc", "fail");
                ToastUtils.showText(hostActivity, " 支付失败! ");
            } else if (result.equalsIgnoreCase("cancel")) {
                // 用户放弃支付
                AnalyticsUtils.track(hostActivity, "", "unionPayResult", "native", "desc", "cancel");
            }
        } else {
            AnalyticsUtils.track(hostActivity, "", "unionPayResult", "native", "desc", "error");
        }
    }

    /**
     * 银联支付结果回调
     *
     * @param requestCode
     * @param request
     */
    @Override
    public void onActivityPayResult(int requestCode, Intent request) {
        handleUnionPayResult(requestCode, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 已带回支付结果，直接返回上一页
        if (data != null && resultCode == Activity.RESULT_OK && data.hasExtra("result")) {
            // A child screen that returns OK with a result extra has its data handed straight back
            // to the host, which then finishes. This takes priority over every case below.
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();
            return;
        }
        // These two result codes apply whatever the request code: 9000002 reloads only the pay
        // types and 9000004 reloads everything. The request-code switch below still runs
        // afterwards.
        switch (resultCode) {
            case 9000002:
                showLoadingState();
                break;
            case 9000004:
                restartLoading();
                break;
            default:
                break;
        }
        switch (requestCode) {
            case REQUEST_H5_FLOW:
                if (resultCode == Activity.RESULT_OK) {
                    // An OK return is checked in order. isProcessing true finishes with 99999, a
                    // payResult goes to handleH5PayResult, and a notifyToken starts polling. A
                    // non-OK return queries the state of prePayInfo's notify token.
                    if (data.hasExtra("isProcessing") && data.getBooleanExtra("isProcessing", false)) {
                        finishWithResult(new WDPayResult(hostActivity, 99999));
                    } else if (data.hasExtra("payResult")) {
                        handleH5PayResult((PayResultInfo) data.getParcelableExtra("payResult"));
                    } else if (data.hasExtra("result")) {
                        finishWithResult((WDPayResult) data.getSerializableExtra("result"));
                    } else if (data.hasExtra("notifyToken")) {
                        startPaymentStatePolling(data.getStringExtra("notifyToken"), null, uid, userId, uss, token, ct);
                    }
                } else {
                    checkPaymentState(prePayInfo.notifyToken);
                }
                break;
            case REQUEST_H5_SERVICE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("notifyToken"))
                        startPaymentStatePolling(data.getStringExtra("notifyToken"), null, uid, userId, uss, token, ct);
                } else {
                    // The H5 service branch queries the state only when prePayInfo exists.
                    if (prePayInfo != null)
                        checkPaymentState(prePayInfo.notifyToken);
                }
                break;
            case REQUEST_PAY_PROCESSING:
                // action defaults to 1 when absent. A state with a ticket and status 10000 first
                // opens password setup, then handlePayResult handles the result. Without a usable
                // state, or with another action or result code, the fragment finishes with 99999.
                if (resultCode == Activity.RESULT_OK
                        && data.getIntExtra("action", 1) == 1) {
                    GetPaymentStateRequest.GetPaymentStateBean paymentState = data.getParcelableExtra("paymentState");
                    if (paymentState != null) {
                        if (!TextUtils.isEmpty(paymentState.ticket) && paymentState.payResultInfo.payStatusCode == 10000)
                            startSetPassword(paymentState.ticket);
                        handlePayResult(paymentState.payResultInfo, null, null);
                        break;
                    }
                }
                finishWithResult(new WDPayResult(hostActivity, 99999));
                break;
            default:
                break;
        }
    }

    /**
     * 查询交易状态
     */
    public void checkPaymentState(String notifyToken) {
        // Any earlier state query is cancelled, so one query at most is in flight.
        if (paymentStateRequest != null)
            paymentStateRequest.cancel();
        paymentStateRequest = payApi.checkPaymentState(uid, userId, uss, token, ct,
                notifyToken,
                null,
                new RequestCallbacks.RequestCallback<GetPaymentStateRequest.GetPaymentStateBean>() {
                    @Override
                    public void onSuccess(GetPaymentStateRequest.GetPaymentStateBean response) {
                        hostActivity.hideLoading();
                        // Only status 10000 acts, finishing with success and its extra. Any other
                        // status leaves the screen as it is.
                        switch (response.payResultInfo.payStatusCode) {
                            case 10000:
                                finishWithResult(new WDPayResult(hostActivity, 10000, response.payResultInfo.extra));
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        hostActivity.hideLoading();
                        // Failures not handled by handleErrorCode are reported only when marked
                        // reportable, under an event name chosen from payMode.
                        if (!handleErrorCode(error.failure.getCode()) && error.failure.isReportable()) {
                            reportCheckPayError(error.failure.getCode(), error.failure.getMessage());
                        }
                    }
                });
        hostActivity.showLoading(paymentStateRequest);
    }

    public void handleWxResponse(int errCode) {
        LoggerFactory.getDefaultLogger().d("PaymentPresenter:onWXResponse");
        // 已收到结果，onResume中无需再查询
        awaitingPayResult = false;

        // Without prePayInfo there is no notify token to poll, so only an analytics event with the
        // raw code is sent.
        if (prePayInfo == null) {
            // 无交易信息
            AnalysisAgent.sendCustomEvent(hostActivity,
                    "YOUR_ANALYTICS_PID",
                    "90006",
                    "errCode=" + errCode);
        } else {
            // -2 leaves the screen unchanged. 0 and every other code start polling, and codes
            // other than 0 and -2 are also reported.
            switch (errCode) {
                case -2:
                    // 用户取消
                    break;
                case 0:
                    // 支付成功，启动轮询
                    startPaymentStatePolling(prePayInfo.notifyToken, null, uid, userId, uss, token, ct);
                    break;
                default:
                    // 支付失败
                    startPaymentStatePolling(prePayInfo.notifyToken, null, uid, userId, uss, token, ct);
                    AnalysisAgent.sendCustomEvent(hostActivity,
                            "YOUR_ANALYTICS_PID",
                            "payError",
                            "",
                            null,
                            String.valueOf(errCode), "error_pay_by_wx_error", 1, 0);
                    break;
            }
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            awaitingPayResult = false;
            // errorCode defaults to 0 when the extra is absent, and handleWxResponse treats that
            // like a success report and starts polling.
            int errCode = intent.getIntExtra("errorCode", 0);
            handleWxResponse(errCode);
        }
    };
    private void reportCheckPayError(int errorCode, String errorMsg) {
        String code;
        // Maps payMode to an event name. Modes without one, including 7, 10 and 11, send nothing.
        switch (payMode) {
            case PAY_STATE_ALIPAY:
                code = "error_check_pay_result_error_alipay";
                break;
            case PAY_STATE_WECHAT:
                code = "error_check_pay_result_error_wxpay";
                break;
            case PAY_STATE_PASSWORD:
                code = "error_check_pay_result_error_by_password";
                break;
            case PAY_STATE_SMS:
                code = "error_check_pay_result_error_by_sms_code";
                break;
            case PAY_STATE_BIND_CARD:
                code = "error_check_pay_result_error_by_bind_card";
                break;
            default:
                code = null;
        }
        if (!TextUtils.isEmpty(code)) {
            AnalysisAgent.sendCustomEvent(hostActivity,
                    "YOUR_ANALYTICS_PID",
                    "payError",
                    "",
                    null,
                    errorCode + ": " + errorMsg, code, 1, 0);
        }
    }

    @Override
    protected void onPaymentRejected(GetPaymentStateRequest.GetPaymentStateBean response) {
        // Inherited polling callback for a rejected payment. The error goes through handlePayError
        // with no promotion code, so retry dialogs restart without one, and the analytics event
        // name follows payMode.
        super.onPaymentRejected(response);
        handlePayError(response.payResultInfo.errorCode, response.payResultInfo.errorDesc, response.payResultInfo.extra, null);
        String code = null;
        switch (payMode) {
            case PAY_STATE_ALIPAY:
                code = "error_pay_by_alipay_error";
                break;
            case PAY_STATE_WECHAT:
                code = "error_pay_by_wx_error";
                break;
            case PAY_STATE_PASSWORD:
                code = "error_pay_by_password_error";
                break;
            case PAY_STATE_SMS:
                code = "error_pay_by_sms_code_error";
                break;
            case PAY_STATE_BIND_CARD:
                code = "error_pay_by_bind_card_error";
                break;
        }
        if (!TextUtils.isEmpty(code)) {
            AnalysisAgent.sendCustomEvent(hostActivity,
                    "YOUR_ANALYTICS_PID",
                    "payError",
                    "",
                    null,
                    response.payResultInfo.errorCode + ": " + response.payResultInfo.errorDesc, code, 1, 0);
        }
    }

    @Override
    protected void onPaymentSuccess(GetPaymentStateRequest.GetPaymentStateBean response) {
        super.onPaymentSuccess(response);
        // A ticket in the success response opens password setup before the success result finishes
        // the screen.
        if (!TextUtils.isEmpty(response.ticket)) {
            startSetPassword(response.ticket);
        }
        finishWithResult(new WDPayResult(hostActivity, 10000, response.payResultInfo.extra));
    }

    @Override
    protected void onPaymentTimeout(String notifyToken, String nextFlow) {
        super.onPaymentTimeout(notifyToken, nextFlow);
        // On polling timeout, the processing screen takes over with the same notify token and next
        // flow.
        startPayProcessing(notifyToken, nextFlow);
    }

    @Override
    protected void onPaymentRequestFailed(RequestFailure.RequestError error, final String notifyToken, final String nextFlow) {
        super.onPaymentRequestFailed(error, notifyToken, nextFlow);
        // A failed poll request is shown as a toast and also handed to the processing screen,
        // rather than ending the payment.
        ToastUtils.showFailure(hostActivity, error.failure);
        startPayProcessing(notifyToken, nextFlow);
    }

    public interface VerifyCallback {
        /**
         * Implemented by payWithBankCard and verifySmsCodeThenPay. verifyChannelThen calls it only
         * when the channel needs no extra card info.
         */
        void onVerified();
    }

    private void handlePasswordPayResult(PayPasswordRequest.PayPasswordResult response, final String promotionCode) {
        // Status 10001 always goes to handlePayError, plus an analytics event. Otherwise the risk
        // level decides: 0 and unlisted levels pass the result to handlePayResult, 2 requires SMS
        // verification, 3 shows the risk dialog, and 4 offers the password screen. Without risk
        // info, the result is handled directly when present.
        if (response.payResultInfo != null && response.payResultInfo.payStatusCode == 10001) {
            handlePayError(response.payResultInfo.errorCode, response.payResultInfo.errorDesc, response.payResultInfo.extra, promotionCode);
            AnalysisAgent.sendCustomEvent(hostActivity,
                    "YOUR_ANALYTICS_PID",
                    "payError",
                    "",
                    null,
                    response.payResultInfo.errorCode + ": " + response.payResultInfo.errorDesc, "error_pay_by_password_error", 1, 0);
        } else if (response.riskInfo != null) {
            switch (response.riskInfo.riskLevel) {
                case 0:
                    handlePayResult(response.payResultInfo, null, promotionCode);
                    break;
                case 2:
                    // For risk level 2, an empty BankCardTypeInfo is sent to the SMS screen. It
                    // goes with the risk phone number and the result's notify token, or an empty
                    // string.
                    BankCardTypeInfo info = new BankCardTypeInfo();
                    info.bankCardId = "";
                    info.dbcr = "";
                    info.dbcrDesc = "";
                    String notifyToken = response.payResultInfo != null ? response.payResultInfo.notifyToken : "";
                    startSmsVerifyWithRisk(info, response.riskInfo.telePhone, notifyToken, promotionCode);
                    break;
                case 3:
                    showRiskDialog(response.riskInfo.description);
                    AnalysisAgent.sendCustomEvent(hostActivity,
                            "YOUR_ANALYTICS_PID",
                            "payError",
                            "",
                            null,
                            response.riskInfo.description, "error_risk_manage_error_pay_by_password", 1, 0);
                    break;
                case 4:
                    String message = response.riskInfo.description;
                    // Falls back to the pay_pwd_risk_desc string when the description is empty.
                    // The go-to-pay button opens the password screen for the selected type.
                    if (TextUtils.isEmpty(message)) {
                        message = hostActivity.getString(R.string.pay_pwd_risk_desc);
                    }
                    goToPayDialog = hostActivity.showSelectionDialog(message, R.string.pay_cancel,
                            new PromptDialog.DialogClickListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                    AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.no_password_pay.close", "收银台首页－免密支付－输入支付密码－取消", null);
                                }
                            }, R.string.pay_go_to_pay, new PromptDialog.DialogClickListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                    startPayByPassword(getSelectedPayType(), promotionCode);
                                    AnalyticsUtils.track(hostActivity, "a68b3f.pay_index.no_password_pay.pay", "收银台首页－免密支付－输入支付密码－去支付", null);
                                }
                            });
                    break;
                default:
                    handlePayResult(response.payResultInfo, null, promotionCode);
                    break;
            }
        } else if (response.payResultInfo != null) {
            handlePayResult(response.payResultInfo, null, promotionCode);
        }
    }

    private void startSmsVerifyWithRisk(PayTypeInfo payTypeInfo, String telePhone, String notifyToken, String promotionCode) {
        // Differs from startSmsCodeVerify by always setting promotionCode, even when it is null,
        // and by returning under REQUEST_SMS_CODE_SUPPLY.
        Intent intent = IntentUtils.createIntent(hostActivity, "com.fenvolin.payment.ACTION_PAY_BY_SMS_CODE", SmsCodeVerifyActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("ct", ct);
        intent.putExtra("uid", uid);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("promotionCode", promotionCode);
        intent.putExtra("payTypeInfo", payTypeInfo);
        intent.putExtra("mobile", telePhone);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.name))
            intent.putExtra("userName", userInfo.name);
        intent.putExtra("notifyToken", notifyToken);
        intent.putExtra("actionType", 5);
        startActivityForResult(intent, REQUEST_SMS_CODE_SUPPLY);
    }
}
