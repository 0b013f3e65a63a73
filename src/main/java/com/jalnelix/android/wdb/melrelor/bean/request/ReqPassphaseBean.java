package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class ReqPassphaseBean implements Serializable {
    private String redirectUrl;
    private String share_content_id;
    private String type;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getShare_content_id() {
        return share_content_id;
    }

    public void setShare_content_id(String share_content_id) {
        this.share_content_id = share_content_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private ExtendInfo extend_info;

    public ExtendInfo getExtend_info() {
        return extend_info;
    }

    public void setExtend_info(ExtendInfo extend_info) {
        this.extend_info = extend_info;
    }

    /**
     * What the shared passphrase card shows: titles, button, cover, and who shared which shop.
     */
    public static class ExtendInfo implements Serializable {
        private String main_title;
        private String sub_title;
        private String button_content;
        private String rec_user_id;
        private String cover_image;
        private String shop_id;

        public String getMain_title() {
            return main_title;
        }

        public void setMain_title(String main_title) {
            this.main_title = main_title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public String getButton_content() {
            return button_content;
        }

        public void setButton_content(String button_content) {
            this.button_content = button_content;
        }

        public String getRec_user_id() {
            return rec_user_id;
        }

        public void setRec_user_id(String rec_user_id) {
            this.rec_user_id = rec_user_id;
        }

        public String getCover_image() {
            return cover_image;
        }

        public void setCover_image(String cover_image) {
            this.cover_image = cover_image;
        }

        public String getShop_id() {
            return shop_id;
        }

        public void setShop_id(String shop_id) {
            this.shop_id = shop_id;
        }
    }
}
