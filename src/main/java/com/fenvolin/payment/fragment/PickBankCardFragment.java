/*
 * Loads the user's bank cards for the uid, buyerId and uss from the arguments, shows them in a
 * ListView, and opens the bank card input activity for the tapped card. onCreateView only inflates
 * and looks up views, while onViewCreated hides both the content and the error view, wires the
 * list and the retry callback, then starts loading. A successful load fills the adapter and shows
 * the content. A failure not handled by handleErrorCode shows the error view, whose retry loads
 * again. When the started activity returns RESULT_OK for the bind-card request, its data becomes
 * the host activity's result and the host finishes.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvolin.lib.analysis.AnalysisAgent;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.InputBankcardInfoActivity;
import com.fenvolin.payment.adapter.BankCardAdapter;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.BaseRequest;
import com.fenvolin.payment.request.RequestResult;
import com.fenvolin.payment.request.UserBankListRequest;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.PaymentUtils;
import com.fenvolin.payment.util.ToastUtils;
import com.fenvolin.payment.view.ErrorView;

/**
 * 选卡Fragment
 */
public class PickBankCardFragment extends BaseFragment {

    public static final String KEY_UID = "uid";
    public static final String KEY_BUYER_ID = "buyerId";
    public static final String KEY_USS = "uss";
    /**
     * Matched in onOtherResult; any other request code or result code is passed over without
     * finishing.
     */
    private static final int REQUEST_CODE_BIND_CARD = 1001;
    private ListView bankListView;
    private BankCardAdapter adapter;
    private String uid;
    private String buyerId;
    private String uss;
    private RequestHandle request;
    private View contentContainer;
    private ErrorView errorView;

    public static PickBankCardFragment newInstance(Bundle args) {
        PickBankCardFragment fragment = new PickBankCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        uid = BundleUtils.getString(args, KEY_UID);
        buyerId = BundleUtils.getString(args, KEY_BUYER_ID);
        uss = BundleUtils.getString(args, KEY_USS);
        // Created in onCreate, before the list exists, so onViewCreated can attach it and the load
        // callback can fill it.
        adapter = new BankCardAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.pay_fragment_pick_bankcard, container, false);
        bankListView = view.findViewById(R.id.list_pick_bankcard);
        contentContainer = view.findViewById(R.id.container_content);
        errorView = view.findViewById(R.id.errorView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both stay hidden until the load outcome is known; INVISIBLE keeps their layout space.
        contentContainer.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        errorView.setCallback(new ErrorView.RetryCallback() {
            @Override
            public void onRetry() {
                retryLoad();
            }
        });

        bankListView.setAdapter(adapter);

        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到绑卡
                Intent intent = IntentUtils.createIntent(getActivity(),
                        "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO",InputBankcardInfoActivity.class);
                // Fields of the tapped item are copied into a CardBinInfoModel under new names
                // (bankNo to bankCode, dbcr to cardType, needVDate to needDate) and sent with
                // literal extra keys rather than the class constants.
                BankCardTypeInfo bankCard = (BankCardTypeInfo) adapter.getItem(position);
                CardBinInfoModel cardInfo = new CardBinInfoModel();
                cardInfo.bankName = bankCard.bankName;
                cardInfo.bankCode = bankCard.bankNo;
                cardInfo.cardType = bankCard.dbcr;
                cardInfo.cardTypeName =  bankCard.dbcrDesc;
                cardInfo.needCvv =  bankCard.needCvv;
                cardInfo.needDate = bankCard.needVDate;
                intent.putExtra("uid", uid);
                intent.putExtra("buyerId", buyerId);
                intent.putExtra("uss", uss);
                intent.putExtra("cardId", bankCard.bankCardId);
                intent.putExtra("bankcardInfo", cardInfo);
                intent.putExtra("actionType", 1003);
                startActivityForResult(intent, REQUEST_CODE_BIND_CARD);
            }
        });
        loadBankCards();
    }

    /**
     * The error view is hidden before loading again; the content remains hidden until a load
     * succeeds.
     */
    private void retryLoad() {
        errorView.setVisibility(View.INVISIBLE);
        loadBankCards();
    }

    /**
     * Each call overwrites request with the new handle, so onDestroy cancels only the latest load.
     */
    void loadBankCards() {
        activity.showLoading();
        request = payApi.requestUserBankList(uid,buyerId,uss, PaymentUtils.getClientInfo(activity),new BaseRequest.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                onBankCardsLoaded((UserBankListRequest.BankCardListResult) data);
            }

            public void onBankCardsLoaded(UserBankListRequest.BankCardListResult bankCardListResult) {
                activity.hideLoading();
                // The adapter's data is replaced and the list refreshed before the content becomes
                // visible.
                adapter.setData(bankCardListResult.bankCards);
                adapter.notifyDataSetChanged();
                contentContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFail(RequestResult.RequestError2 error) {
                activity.hideLoading();
                // When handleErrorCode returns true, the views are left as they are; otherwise the
                // content is hidden and the error view shows a server or network tip, with only
                // server errors reported to analytics.
                if (!handleErrorCode(error.exception.getErrorCode())) {
                    ToastUtils.show(getActivity(), error.exception);
                    contentContainer.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    if (error.exception.isServerError()) {
                        errorView.setErrorTip(R.string.pay_server_error);
                        AnalysisAgent.sendCustomEvent(activity,"p701ofxvelq6lice5n","payError","",null,error.exception.getErrorCode()+": "+ error.exception.getErrorMessage(),"error_get_bind_card_list_error_while_find_password",1,0);
                    }else{
                        errorView.setErrorTip(R.string.pay_network_error);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(request!=null){
            request.cancel();
        }
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data) {
        super.onOtherResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // The data intent from the bind-card screen is passed on unchanged as the host's result;
        // getActivity() is checked because it can be null after detach.
        if (activity != null && requestCode == REQUEST_CODE_BIND_CARD
                && resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
