package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** Whether to show a toast after following a shop, with its title and text. */
public class CheckToastResponse implements Serializable {
    public boolean toast;
    public String title;
    public String desc;

    public boolean getToast() {
        return toast;
    }

    public void setToast(boolean toast) {
        this.toast = toast;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

}
