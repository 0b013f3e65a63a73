/*
 * Turns the share settings a web page sends as JSON into one of two models. A ShareDO is built
 * when "newShare", or failing that "newShareDO", is a non-empty string that parses; otherwise a
 * WebShareSellerNoteBean is filled field by field. The "h5ShareContext" object is stored in either
 * case. enableShare reports whether either model is set, and resetShareInfo clears both.
 */
package com.jalnelix.android.wdb.webview.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.fenvolin.qualator.buyer.model.WebShareSellerNoteBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * h5分享交互
 */
public class H5ShareAgent {
    public WebShareSellerNoteBean shareBeen;
    public ShareDO newShareBean;
    public JSONObject mH5ShareContext;

    /**
     * Returns true for a parsed ShareDO. For the field-by-field model it returns true only when
     * title and content are both non-empty, yet shareBeen stays set when it returns false, so
     * enableShare can still be true.
     */
    public boolean initShareInfo(JSONObject jsonObject) {
        boolean isSuc = false;
        if (jsonObject == null) {
            return false;
        }
        this.mH5ShareContext = jsonObject.optJSONObject("h5ShareContext");
        String newShareStr = jsonObject.optString("newShare", "");
        if (TextUtils.isEmpty(newShareStr)) {
            newShareStr = jsonObject.optString("newShareDO", "");
        }
        if (!TextUtils.isEmpty(newShareStr)) {
            this.newShareBean = (ShareDO) JSON.parseObject(newShareStr, ShareDO.class);
            if (this.newShareBean != null) {
                return true;
            }
        }

        this.shareBeen = new WebShareSellerNoteBean();
        this.shareBeen.type = jsonObject.optInt("type");
        this.shareBeen.title = jsonObject.optString("title");
        this.shareBeen.cmd = jsonObject.optString("cmd");
        this.shareBeen.content = jsonObject.optString("content");

        // isNull is true for a missing key or a JSON null, so either leaves the field as the bean
        // holds it instead of setting it through optString.
        if (!jsonObject.isNull("content_ext")) {
            this.shareBeen.content_ext = jsonObject.optString("content_ext");
        }

        if (!jsonObject.isNull("src")) {
            this.shareBeen.src = jsonObject.optString("src");
        }

        this.shareBeen.url = jsonObject.optString("url");
        // A url containing the default shop logo path is replaced with a fixed image address.
        if (!TextUtils.isEmpty(this.shareBeen.url) && this.shareBeen.url.contains("wd.cdn.example/vshop-shop-logo-default.jpg?")) {
            this.shareBeen.url = "https://si.cdn.example/hz_img_2a6000000164b7209d0f0a02853e_144_144_unadjust.png";
        }

        this.shareBeen.miniPath = jsonObject.optString("mini_path");
        this.shareBeen.miniId = jsonObject.optString("mini_id");
        this.shareBeen.miniWithShareTicket = jsonObject.optBoolean("mini_withShareTicket");
        this.shareBeen.momentsMode = jsonObject.optInt("moments_mode");


        try {
            // Created before reading, so a missing or non-array "scene", which makes getJSONArray
            // throw, leaves the list empty. An element that is not an Integer fails the cast and
            // stops the copy, keeping what was added, so [1, "x", 3] gives [1].
            this.shareBeen.scene = new ArrayList<>();
            JSONArray phArray = jsonObject.getJSONArray("scene");
            if (phArray != null) {
                int len = phArray.length();
                for (int i = 0; i < len; i++) {
                    int interval = (int) phArray.get(i);
                    this.shareBeen.scene.add(interval);
                }
            }
        } catch (Exception e) {
            //do nothing
            //不需要特殊处理
        }

        if (!TextUtils.isEmpty(this.shareBeen.title) && !TextUtils.isEmpty(this.shareBeen.content)) {
            isSuc = true;
        }

        return isSuc;
    }

    public boolean enableShare() {
        return this.shareBeen != null || this.newShareBean != null;
    }

    public void resetShareInfo() {
        this.shareBeen = null;
        this.newShareBean = null;
    }
}
