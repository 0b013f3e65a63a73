/*
 * Extends the base contact with user and shop details, a memo, source codes and an ExInfo block of
 * official labels parsed from a JSON string. copyFrom runs the base copy and then, only when the
 * source is also an IMChatContact, copies the extra fields and the label contents into this
 * object's own ExInfo. getName prefers the memo, then the name, then a fixed fallback. isSelf
 * matches the id against the session uid, and for child customer service also against its shop id.
 */
package com.fenvolin.lib.im;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.ImLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IMChatContact extends IMContact {

    public long mMiniUid;

    public String mUserID;

    public String mShopName;
    //成交量
    public int mDealCount;
    //udc名称
    public String mUdcName;

    public String mSubAccountName;

    public String mBuyerId;

    public int mUserSourceType;

    public int mConsultSourceFrom;
    //备注名称
    public String mMemo;

    public String mFirstShopName;
    public long mFirstUid;

    /**
     * Created eagerly, so copyFrom and pressExInfo can write into it on a freshly built contact.
     */
    public ExInfo mExInfo = new ExInfo();

    public String mSid;

    public IMChatContact(long userID) {
        super(userID);
        mDealCount = 0;
    }

    @Override
    public void copyFrom(IMContact o) {
        super.copyFrom(o);
        // A source that is not an IMChatContact leaves every field of this subclass unchanged.
        if (o instanceof IMChatContact) {
            IMChatContact c = (IMChatContact) o;
            this.mSid = c.mSid;
            this.mUserID = c.mUserID;
            this.mBuyerId = c.mBuyerId;
            this.mMemo = c.mMemo;
            // Copies into the existing ExInfo instead of sharing the source's instance, so later
            // label changes on one contact do not reach the other.
            mExInfo.copyFrom(c.mExInfo);
            this.mShopName = c.mShopName;
            this.mDealCount = c.mDealCount;
            this.mUdcName = c.mUdcName;
            this.mSubAccountName = c.mSubAccountName;
            this.mFirstShopName = c.mFirstShopName;
            this.mFirstUid = c.mFirstUid;
            this.mConsultSourceFrom = c.mConsultSourceFrom;
            this.mUserSourceType = c.mUserSourceType;
        }
    }


    @Override
    public String getName() {
        // Memo wins over name. With an empty memo and name "Li" the result is "Li"; with both
        // empty it is the fixed fallback.
        if (!TextUtils.isEmpty(mMemo)) {
            return mMemo;
        }
        if (!TextUtils.isEmpty(mName)) {
            return mName;
        }
        return "微店用户";
    }

    public boolean isSelf() {
        long selfUid = IMSessionManager.getInstance().getCurrentUid();
        boolean isChild = IMSessionManager.getInstance().isChildCustomService();
        // Outside child customer service, only the session uid counts. Inside it, a contact whose
        // id equals either the uid or the child service shop id is self.
        if (!isChild) {
            return selfUid == mId;
        } else {
            long selfChildUid = IMSessionManager.getInstance().getChildServiceShopId();
            return selfUid == mId || selfChildUid == mId;
        }
    }

    public String toString() {
        return "uid:" + mId + ", userName:" + mName + ",dealCount:" + mDealCount + ",shopName:" + mShopName +",udc_name:" + mUdcName;
    }

    /**
     * The raw string is stored first, so it is kept even when parsing fails. Null or empty input
     * becomes an empty string and leaves every label field at its previous value.
     */
    public void pressExInfo(String exInfo) {
        mExInfo.mJsonString = exInfo;
        if (TextUtils.isEmpty(exInfo)) {
            mExInfo.mJsonString = "";
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(exInfo);
            // optString gives an empty string for a missing key, so absent labels become empty
            // rather than null.
            mExInfo.officialLable = jsonObject.optString("official_label");
            mExInfo.officialLable2 = jsonObject.optString("official_label2");
            mExInfo.officialLable3 = jsonObject.optString("official_label3");
            mExInfo.officialLable4 = jsonObject.optString("official_label4");
            mExInfo.officialLable5 = jsonObject.optString("official_label5");
            mExInfo.officialLable6 = jsonObject.optString("official_label6");
            mExInfo.officialLable9 = jsonObject.optString("official_label9");

            // Labels 4, 5 and 6 override labels 1, 2 and 3 when present: with official_label "A"
            // and official_label4 "B", officialLable ends as "B".
            if (!TextUtils.isEmpty(mExInfo.officialLable4)) {
                mExInfo.officialLable = mExInfo.officialLable4;
            }

            if (!TextUtils.isEmpty(mExInfo.officialLable5)) {
                mExInfo.officialLable2 = mExInfo.officialLable5;
            }

            if (!TextUtils.isEmpty(mExInfo.officialLable6)) {
                mExInfo.officialLable3 = mExInfo.officialLable6;
            }

            //official_label9 覆盖所有其他标签
            if (!TextUtils.isEmpty(mExInfo.officialLable9)) {
                // This runs last, so it also overwrites the values just taken from 4 to 6; with
                // official_label9 "C", every label field reads "C".
                mExInfo.officialLable = mExInfo.officialLable9;
                mExInfo.officialLable2 = mExInfo.officialLable9;
                mExInfo.officialLable3 = mExInfo.officialLable9;
                mExInfo.officialLable4 = mExInfo.officialLable9;
                mExInfo.officialLable5 = mExInfo.officialLable9;
                mExInfo.officialLable6 = mExInfo.officialLable9;
            }
        } catch (JSONException e) {
            // The failure is only logged. Since the JSONObject constructor throws before any label
            // is set, the labels keep their old values while mJsonString holds the unparsed input.
            ImLog.debug("pressExInfo fail json parse exception");
        }
    }

    public static class ExInfo implements Serializable {
        public String mJsonString = "";
        public String officialLable;
        public String officialLable2;
        public String officialLable3;
        public String officialLable4;
        public String officialLable5;
        public String officialLable6;
        public String officialLable9;

        /**
         * Copies immutable string references, so the two ExInfo objects share no mutable state
         * afterwards.
         */
        public void copyFrom(ExInfo o) {
            mJsonString = o.mJsonString;
            officialLable = o.officialLable;
            officialLable2 = o.officialLable2;
            officialLable3 = o.officialLable3;
            officialLable4 = o.officialLable4;
            officialLable5 = o.officialLable5;
            officialLable6 = o.officialLable6;
            officialLable9 = o.officialLable9;
        }
    }
}
