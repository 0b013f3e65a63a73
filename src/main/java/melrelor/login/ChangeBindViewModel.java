/*
 * Runs SMS login and phone binding requests through the shared network client and publishes their
 * outcomes in LiveData fields that observers watch. Each method copies its arguments into a
 * request object and executes it asynchronously; the callback then sets a result field on success
 * or an error field on failure. For binding, the raw response is parsed first, and when it carries
 * change-binding details those go to changeBindModel instead of bindResult, so observers see one
 * or the other for a successful bind, never both.
 */
package melrelor.login;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACSMSLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.request.ACWxBindRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginRelationResponse;
import com.jalnelix.android.lib.wdaccount.core.response.ChangeBindModel;

public class ChangeBindViewModel extends ViewModel {
    public static final String CHANGE_BIND_MODEL_KEY = "changeBindModel";
    /**
     * The callbacks update these fields with setValue, which LiveData allows only on the main
     * thread, so the network client's callbacks must arrive there.
     */
    public MutableLiveData<String> smsLoginResult = new MutableLiveData<>();
    public MutableLiveData<String> bindResult = new MutableLiveData<>();
    public MutableLiveData<ChangeBindModel> changeBindModel = new MutableLiveData<>();
    public MutableLiveData<ACException> smsLoginError = new MutableLiveData<>();
    public MutableLiveData<ACException> bindError = new MutableLiveData<>();

    /**
     * 短信登录
     *
     * @param phone   手机号
     * @param code    区号
     * @param smsCode 短信验证码
     */
    public void smsLogin(String phone, String code, String smsCode) {
        ACSMSLoginRequest request = new ACSMSLoginRequest();
        request.phone = phone;
        request.code = code;
        request.smsCode = smsCode;
        // The raw callback receives the unparsed response body, which is published as is for
        // observers to parse.
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback(){
            @Override
            public void onSuccess(String stringModel) {
                smsLoginResult.setValue(stringModel);
            }

            @Override
            public void onError(ACException exception) {
                // The base class handling runs before the error is published to observers.
                super.onError(exception);
                smsLoginError.setValue(exception);
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param phone               手机号
     * @param code                区号
     * @param smsCode             短信验证码
     * @param session             用户信息session
     * @param uid                 用户id
     * @param loginToken          登录态
     * @param changeBindSessionId 换绑会话
     * @param changeBindOPType    换绑回话操作类型
     * @param triggerChangeBind   强制换绑
     */
    public void wxBind(String phone, String code, String smsCode, String session,
                       String uid, String loginToken,String changeBindSessionId, String changeBindOPType, boolean triggerChangeBind) {
        ACWxBindRequest request = new ACWxBindRequest();
        request.phone = phone;
        request.code = code;
        request.smsCode = smsCode;
        request.session = session;
        request.changeBindSessionId = changeBindSessionId;
        request.changeBindOPType = changeBindOPType;
        request.triggerChangeBind = triggerChangeBind;
        // uid and loginToken are copied only when non-empty, leaving the request's own defaults
        // otherwise; every other field is copied as given, null included.
        if (!TextUtils.isEmpty(uid)) {
            request.uid = uid;
        }
        if (!TextUtils.isEmpty(loginToken)) {
            request.loginToken = loginToken;
        }
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback(){
            @Override
            public void onSuccess(String stringModel) {
                // Parsing uses the globally configured converter; with FastJsonConverter a null
                // body yields a null response, which the check below treats as a plain bind
                // result.
                ACLoginRelationResponse response =
                        ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(stringModel, ACLoginRelationResponse.class);
                // The flag keeps a response that carries change-binding data from also being
                // reported as a finished bind. Example: a body with changeBindModel set fires only
                // changeBindModel; a body without it sends the raw string to bindResult.
                boolean isChangeBind = false;
                if (response != null && response.getChangeBindModel() != null) {
                    //如果有换绑信息，返回
                    changeBindModel.setValue(response.getChangeBindModel());
                    isChangeBind = true;
                }
                if (!isChangeBind) {
                    bindResult.setValue(stringModel);
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                bindError.setValue(exception);
            }
        });
    }
}
