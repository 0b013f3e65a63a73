/*
 * Wraps an ad message's payload and derives display data from it. The "type" string in the detail
 * map decides the show type. The "itemList" JSON array string is parsed again on every call: its
 * first entry becomes the main ad and the rest become the secondary list, each as an ADSMsgBean
 * with a title, an image URL and a jump URL. getSummary uses the main ad's title for show type 1,
 * so it also reparses the list.
 */
package com.fenvolin.lib.im.extension.buyer.ads;

import android.text.TextUtils;

import com.fenvolin.lib.im.extension.AbsMsgContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ADSMsgContent extends AbsMsgContent{

    public ADSMsgContent(String msgType, Map<String, Object> extra) {
        super(msgType, extra);
    }

    public ADSMsgContent(String msgType, Map<String, Object> extra,  Map<String, Object> originDetail) {
        super(msgType, extra,originDetail);
    }

    @Override
    public int getShowType() {
        // Show type resolves as follows. A missing or empty "type" gives 0, and a numeric string
        // gives its value ("1" gives 1). A non-numeric string such as "x" falls back to
        // getMediaType(), which is 10.
        int showType = 0;
        String type = this.getStrAttributeFromDetail("type");
        if(!TextUtils.isEmpty(type)){
            try {
                showType = Integer.parseInt(type);
            }catch (NumberFormatException e){
                showType = getMediaType();
            }
        }
        return showType;
    }

    @Override
    public String getSummary(){
        // Other show types keep the base summary. The result is never null, because null and empty
        // both become "".
        String summary = super.getSummary();
        int showType = getShowType();
        if (showType == 1){
            if (getMainADS() != null){
                summary = getMainADS().title;
            }else{
                summary = "";
            }
        }
        return !TextUtils.isEmpty(summary)?summary:"";
    }

    /**
     * The first entry of the item list is the main ad.
     */
    public ADSMsgBean getMainADS(){
        ADSMsgBean mainADSMsgBean = null;
        try {
            String itemList = getStrAttributeFromDetail("itemList");
            if (TextUtils.isEmpty(itemList)) {
                return null;
            }
            JSONArray items = new JSONArray(itemList);
            if (items.length() > 0) {
                mainADSMsgBean = new ADSMsgBean();
                // optJSONObject yields null for a non-object entry, which makes these calls throw
                // and ends in the catch with no main ad. optString yields "" for a missing key.
                mainADSMsgBean.title = items.optJSONObject(0).optString("title");
                mainADSMsgBean.imageUrl = items.optJSONObject(0).optString("imageUrl");
                mainADSMsgBean.jumpUrl = items.optJSONObject(0).optString("jumpUrl");
            }
        }catch (Exception e){
            // malformed item list: no main ad
            mainADSMsgBean = null;
        }
        return mainADSMsgBean;
    }

    /**
     * The remaining entries after the main ad.
     */
    public List<ADSMsgBean> getADSList(){
        List<ADSMsgBean> dataList = new ArrayList<ADSMsgBean>();
        try {
            String itemList = getStrAttributeFromDetail("itemList");
            if (TextUtils.isEmpty(itemList)) {
                // An absent or empty item list gives an empty list, not null.
                return dataList;
            }
            JSONArray items = new JSONArray(itemList);
            dataList = new ArrayList<>();
            // Starts at index 1 so the main ad is left out. For example, an array of three items
            // gives two beans, and an array of one item gives an empty list.
            for (int i=1; i<items.length(); i++) {
                ADSMsgBean msgBean = new ADSMsgBean();
                msgBean.title = items.optJSONObject(i).optString("title");
                msgBean.imageUrl = items.optJSONObject(i).optString("imageUrl");
                msgBean.jumpUrl = items.optJSONObject(i).optString("jumpUrl");
                dataList.add(msgBean);
            }
        }catch (Exception e){
            // Any parse failure, even after some items were added, returns an empty list rather
            // than a partial one, so callers never get null.
            dataList.clear();
        }
        return dataList;
    }

    @Override
    public int getMediaType() {
        return 10;
    }

    /**
     * An inner (non-static) class, so each instance is tied to an enclosing ADSMsgContent, as the
     * methods above create them.
     */
    public class ADSMsgBean{
        public String title;
        public String imageUrl;
        public String jumpUrl;
    }

}
