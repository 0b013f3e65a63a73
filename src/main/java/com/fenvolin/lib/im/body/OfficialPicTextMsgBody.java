/*
 * Official-account picture-and-text message whose JSON body uses the plural keys imgs, links and
 * titles.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.util.IMBusBean;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公众号图文消息体
 */
public class OfficialPicTextMsgBody extends OfficialMsgBody {


    public OfficialPicTextMsgBody(Map<String, Object> data, String body, Map<String, Object> detail, Map<String, Object> extra) {
        super(data, body, detail, extra);
    }

    @Override
    protected IMBusBean.OfficialBean parseOfficialBean(JSONObject jsonObject){
        IMBusBean.OfficialBean bean = new IMBusBean.OfficialBean();
        try{
            bean.accountId = jsonObject.optLong("accountId");
            JSONArray imgArray = jsonObject.optJSONArray("imgs");
            // Unlike the pager variant, a missing array leaves the bean's list at its default
            // instead of setting an empty list.
            if (imgArray != null) bean.imgs = getArrayData(imgArray);
            JSONArray linkArray = jsonObject.optJSONArray("links");
            if (linkArray != null) bean.links = getArrayData(linkArray);
            JSONArray titleArray = jsonObject.optJSONArray("titles");
            if (titleArray != null) bean.titles = getArrayData(titleArray);
            // optString gives an empty string for a missing key, and optLong above gives 0.
            bean.text = jsonObject.optString("text");
            bean.digest = jsonObject.optString("digest");
            bean.url = jsonObject.optString("url");
        } catch (JSONException jsonException) {
            // The partly filled bean is returned rather than null, even after a parse failure.
            logger.d("parse Official MsgBean fail:"+jsonException.getMessage());
        }
        return bean;

    }

}
