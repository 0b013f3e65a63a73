/*
 * Official-account message whose JSON body is read with the singular keys img, link and title.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.util.IMBusBean;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialPagerMsgBody extends OfficialMsgBody {

    public OfficialPagerMsgBody(Map<String, Object> data, String body, Map<String, Object> detail, Map<String, Object> extra) {
        super(data, body, detail, extra);
    }


    @Override
    protected IMBusBean.OfficialBean parseOfficialBean(JSONObject jsonObject){
        // Missing keys give the org.json defaults: 0 for accountId and empty strings for text,
        // digest and url.
        IMBusBean.OfficialBean bean = new IMBusBean.OfficialBean();
        try{
            bean.accountId = jsonObject.optLong("accountId");
            JSONArray imgArray = jsonObject.optJSONArray("img");
            // A missing or non-array value is replaced by an empty JSONArray, so imgs, links and
            // titles become empty lists when absent.
            bean.imgs = getArrayData(imgArray != null ? imgArray : new JSONArray());
            JSONArray linkArray = jsonObject.optJSONArray("link");
            bean.links = getArrayData(linkArray != null ? linkArray : new JSONArray());
            JSONArray titleArray = jsonObject.optJSONArray("title");
            bean.titles = getArrayData(titleArray != null ? titleArray : new JSONArray());
            bean.text = jsonObject.optString("text");
            bean.digest = jsonObject.optString("digest");
            bean.url = jsonObject.optString("url");
        } catch (JSONException jsonException) {
            logger.d("parse Official MsgBean fail:"+jsonException.getMessage());
        }
        return bean;

    }


}
