/*
 * Looks up card BIN details through RenderLoop.bindCardInfo and converts the reply into a
 * CardBinInfoModel. The parse branches on binStatus. When it is true, the bank, card type, pay
 * mode, status and agreement fields are copied, and a ChannelInfoModel is built from the nested
 * verifyKeys object. When it is false, only isSuccess is set.
 */
package melrelor.payrequest;

import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.ChannelInfoModel;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCardInfoRequest extends ItemSpacingDecoration {

    public BindCardInfoRequest(PayThorApi api, Map params) {
        super(api, params);
    }

    @Override
    protected Cancellable doRequest(Map params, ThorCallback callback) {
        return RenderLoop.bindCardInfo(params, callback);
    }

    @Override
    protected Object parseResult(String result) throws JSONException {
        return parseCardBinInfo(result);
    }

    protected CardBinInfoModel parseCardBinInfo(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        CardBinInfoModel cardBinInfo = new CardBinInfoModel();
        // Every field except isSuccess is filled only inside this branch, so callers should read
        // them only when isSuccess is true.
        if (JsonUtils2.getBoolean(resultObj,"binStatus")) {
            cardBinInfo.isSuccess = true;
            cardBinInfo.bankCode = JsonUtils2.getString(resultObj,"bankCode");
            cardBinInfo.bankName = JsonUtils2.getString(resultObj,"bankName");
            cardBinInfo.cardType = JsonUtils2.getString(resultObj,"dbcr");
            cardBinInfo.cardTypeName = JsonUtils2.getString(resultObj,"dbcrDesc");
            cardBinInfo.payMode = JsonUtils2.getString(resultObj,"payMode");
            // A field counts as required unless the server sends N in either case. "N" or "n"
            // gives false, while "Y", an empty string or a null value gives true, because
            // equalsIgnoreCase returns false for null.
            cardBinInfo.needCvv = !"N".equalsIgnoreCase(JsonUtils2.getString(resultObj,"cvv"));
            cardBinInfo.needDate =!"N".equalsIgnoreCase(JsonUtils2.getString(resultObj,"vdate"));
            cardBinInfo.bankStatus = JsonUtils2.getInt(resultObj,"bankStatus");
            cardBinInfo.bankStatusDesc = JsonUtils2.getString(resultObj,"bankStatusDesc");
            cardBinInfo.agreementUrl = JsonUtils2.getString(resultObj,"agreementUrl");

            // The nested verifyKeys object supplies the channel flags. Its key names differ from
            // the model fields: userC fills checkCvv, payAcTel fills checkBindPhoneNumber and
            // payAcName fills checkRealName.
            JSONObject channelObj = JsonUtils2.getJSONObject(resultObj,"verifyKeys");
            cardBinInfo.channelInfo = new ChannelInfoModel();
            cardBinInfo.channelInfo.checkCardNo = JsonUtils2.getBoolean(channelObj,"cardNo");
            cardBinInfo.channelInfo.checkExpiryDate = JsonUtils2.getBoolean(channelObj,"expireMsg");
            cardBinInfo.channelInfo.checkCvv = JsonUtils2.getBoolean(channelObj,"userC");
            JSONArray array = JsonUtils2.getJSONArray(channelObj,"certType");
            // checkCertType is allocated only for a non-empty certType array, so an absent or
            // empty array leaves the field as the model sets it. Elements are copied in order, so
            // a two-entry array becomes a two-element String array.
            if (array != null && array.length() > 0) {
                cardBinInfo.channelInfo.checkCertType = new String[array.length()];
                for (int i = 0; i < array.length(); i++){
                    cardBinInfo.channelInfo.checkCertType[i] = array.getString(i);
                }
            }
            cardBinInfo.channelInfo.checkBindPhoneNumber = JsonUtils2.getBoolean(channelObj,"payAcTel");
            cardBinInfo.channelInfo.checkRealName = JsonUtils2.getBoolean(channelObj,"payAcName");
        } else {
            cardBinInfo.isSuccess = false;
        }

        return cardBinInfo;
    }
}
