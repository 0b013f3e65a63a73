/*
 * Abstract base for official-account messages. The constructor reads the notify type and the
 * summary text from the extra map. It then parses the body as JSON through the subclass's
 * parseOfficialBean and stores the result in mOfficialBean. getSummary and getOutUrl read from
 * these fields; a body that fails to parse leaves mOfficialBean null.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.IMBusBean;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号消息体
 */
public abstract class OfficialMsgBody extends BusMsgBody {

    /** 强提示 */
    public static final int OFFICIAL_MESSAGE_NOTIFY_STRONG = 1;
    /** 弱提示 */
    public static final int OFFICIAL_MESSAGE_NOTIFY_WEAK = 2;

    public static final String OFFICIAL_NOTIFY_TYPE_NAME = "notify_type";
    public static final String OFFICIAL_ABSTRACT_NAME = "abstract";
    protected IMBusBean.OfficialBean mOfficialBean;
    protected Logger logger = IMUtils.getDefaultLogger();
    /** 强提示、弱提示标识 **/
    public int mNotifyType = OFFICIAL_MESSAGE_NOTIFY_WEAK;
    /** 系统指定摘要 **/
    public String mAbstract = "";
    public OfficialMsgBody(Map<String, Object> data, String body, Map<String, Object> detail, Map<String, Object> extra) {
        super(data, body, detail, extra);
        // Runs from the constructor, so the subclass's parseOfficialBean is called before any
        // subclass constructor body.
        parseMessageData(body, detail, extra);
    }

    @Override
    public String getSummary() {
        // A non-empty system abstract wins. Otherwise the bean text is used, or the empty or null
        // abstract when no bean was parsed.
        return TextUtils.isEmpty(mAbstract) && mOfficialBean != null ? mOfficialBean.text : mAbstract;
    }


    public void parseMessageData(String body,  Map<String, Object> detail, Map<String, Object> extra) {
        if(extra != null){
            try {
                Object notifyType = extra.get(OFFICIAL_NOTIFY_TYPE_NAME);
                if (notifyType != null) {
                    // A non-Integer value throws ClassCastException before the abstract is read,
                    // so both keep their defaults.
                    mNotifyType = (Integer) notifyType;
                }

                // 尝试获取系统指定简短的的摘要信息
                mAbstract = (String) extra.get(OFFICIAL_ABSTRACT_NAME);
            } catch (ClassCastException e) {

            }
        }

        if (!TextUtils.isEmpty(body)) {
            try {
                logger.d("begin to parse Official Message Body[" + body + "]");
                JSONObject officialMessageObject = new JSONObject(body);
                mOfficialBean = parseOfficialBean(officialMessageObject);
            } catch (JSONException e) {
                logger.d("parse official message failed");
                e.printStackTrace();
            }
        }
    }

    public IMBusBean.OfficialBean getOfficialMessageBean() {
        return mOfficialBean;
    }

    protected abstract IMBusBean.OfficialBean parseOfficialBean(JSONObject jsonObject);


    /**
     * Each element is cast to String, so the array must hold only strings and must not be null.
     */
    protected List<String> getArrayData(JSONArray array) throws JSONException{
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            result.add((String)array.get(i));
        }
        return result;
    }
    
    public String getOutUrl(){
    	// Gives an empty string when no bean was parsed.
    	return mOfficialBean != null ? mOfficialBean.url : "";
    }
}
