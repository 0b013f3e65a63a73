/*
 * Builds the signed request that asks the payment host for the result of a payment and turns its
 * JSON reply into a parcelable bean. The RequestCallbacks base class calls getUrl, needsSignature
 * and parseResponse, and parseResponse hands the reply to parsePaymentState. That method reads the
 * "result" object and its nested "payResult", and fills the two optional recommendation sections
 * only when their keys are present. GetPaymentStateBean carries the parsed state and can cross
 * component boundaries through a Parcel, writing and reading its fields in one fixed order.
 */
package com.fenvolin.payment.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.util.JsonUtils;
import com.fenvolin.payment.model.BioRecommentInfo;
import com.fenvolin.payment.model.FreePwdRecommentInfo;
import com.fenvolin.payment.model.PayResultInfo;

import java.util.Map;

import org.json.JSONObject;

public class GetPaymentStateRequest extends RequestCallbacks {

    public GetPaymentStateRequest(Context context, Map params, RequestCallback callback) {
        super(context, params, callback);
    }

    @Override
    protected String getUrl() {
        // The endpoint is the shared Protocol.HOST with this path appended, so changing the host
        // moves every request that builds on it.
        return Protocol.HOST + "checkPayResult.do";
    }

    @Override
    protected boolean needsSignature() {
        // Marks this request as one whose parameters the base class must sign before sending.
        return true;
    }

    @Override
    public Object parseResponse(JSONObject responseObj) throws Exception{
        return parsePaymentState(responseObj);
    }

    public GetPaymentStateBean parsePaymentState(JSONObject bean) throws Exception{
        // Re-parses the reply from its string form, so the parsing below works on its own copy and
        // never reads from the caller's object.
        JSONObject jsonObject = new JSONObject(bean.toString());
        JSONObject resultObj = JsonUtils.getJSONObject(jsonObject, "result");
        JSONObject payResultObj = JsonUtils.getJSONObject(resultObj, "payResult");
        GetPaymentStateBean getPaymentBean = new GetPaymentStateBean();
        getPaymentBean.ticket = JsonUtils.getString(resultObj, "ticket");
        // payResultInfo is created with the bean, so these calls fill an existing object instead
        // of needing a null check first.
        getPaymentBean.payResultInfo.setResultStatus(JsonUtils.getString(payResultObj, "payStatusCode"));
        getPaymentBean.payResultInfo.errorCode = JsonUtils.getInt(payResultObj,"errorCode");
        getPaymentBean.payResultInfo.errorDesc = JsonUtils.getString(payResultObj, "errorDesc");
        // The value of "merchartNotifyUrl" goes into the generic extra field of the pay result.
        getPaymentBean.payResultInfo.extra = JsonUtils.getString(payResultObj, "merchartNotifyUrl");
        // The free-password section is built only when the key exists, so freePwdRecommentInfo
        // stays null otherwise and callers must check it before use.
        if(resultObj.has("freePwdRecommendInfo")){
            JSONObject freePwdRecmObj = JsonUtils.getJSONObject(resultObj, "freePwdRecommendInfo");
            getPaymentBean.freePwdRecommentInfo = new FreePwdRecommentInfo();
            getPaymentBean.freePwdRecommentInfo.ticket = JsonUtils.getString(freePwdRecmObj, "ticket");
            getPaymentBean.freePwdRecommentInfo.defaultLimit = JsonUtils.getInt(freePwdRecmObj, "defaultLimit");
            getPaymentBean.freePwdRecommentInfo.agreementUrl = JsonUtils.getString(freePwdRecmObj, "agreementUrl");
            getPaymentBean.freePwdRecommentInfo.recommendStatus = JsonUtils.getBoolean(freePwdRecmObj, "recommendStatus");
        }
        // Same rule for the biometric section: without "bioRecommendInfo" in the result,
        // bioRecommentInfo remains null.
        if(resultObj.has("bioRecommendInfo")){
            JSONObject bioRecmObj = JsonUtils.getJSONObject(resultObj, "bioRecommendInfo");
            getPaymentBean.bioRecommentInfo = new BioRecommentInfo();
            getPaymentBean.bioRecommentInfo.recommendType = JsonUtils.getInt(bioRecmObj, "recommendType");
            getPaymentBean.bioRecommentInfo.ticket = JsonUtils.getString(bioRecmObj, "ticket");
            getPaymentBean.bioRecommentInfo.agreementUrl = JsonUtils.getString(bioRecmObj, "agreementUrl");
        }

        return getPaymentBean;
    }

    /**
     * Holds one parsed payment-state reply: the result ticket, the pay result and the two optional
     * recommendations.
     */
    public static class GetPaymentStateBean implements Parcelable {

        public String ticket;
        public PayResultInfo payResultInfo = new PayResultInfo();
        public FreePwdRecommentInfo freePwdRecommentInfo;
        public BioRecommentInfo bioRecommentInfo;

        public GetPaymentStateBean(){

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Reordering either side
         * would read values into the wrong fields. Each class's own loader is passed so the nested
         * parcelables can be rebuilt.
         */
        protected GetPaymentStateBean(Parcel in) {
            ticket = in.readString();
            payResultInfo = in.readParcelable(PayResultInfo.class.getClassLoader());
            freePwdRecommentInfo = in.readParcelable(FreePwdRecommentInfo.class.getClassLoader());
            bioRecommentInfo = in.readParcelable(BioRecommentInfo.class.getClassLoader());
        }

        public static final Creator<GetPaymentStateBean> CREATOR = new Creator<GetPaymentStateBean>() {
            @Override
            public GetPaymentStateBean createFromParcel(Parcel in) {
                return new GetPaymentStateBean(in);
            }

            @Override
            public GetPaymentStateBean[] newArray(int size) {
                return new GetPaymentStateBean[size];
            }
        };

        @Override
        public String toString() {
            return "GetPaymentStateBean{" +
                    "ticket='" + ticket + '\'' +
                    ", payResultInfo=" + payResultInfo +
                    ", freePwdRecommentInfo=" + freePwdRecommentInfo +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel's writeParcelable accepts null and readParcelable returns null for it, so the
         * absent recommendation sections survive a round trip as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ticket);
            dest.writeParcelable(payResultInfo, flags);
            dest.writeParcelable(freePwdRecommentInfo, flags);
            dest.writeParcelable(bioRecommentInfo, flags);
        }
    }


}
