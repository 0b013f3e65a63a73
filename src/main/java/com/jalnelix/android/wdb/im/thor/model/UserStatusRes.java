package com.jalnelix.android.wdb.im.thor.model;

/**
 * 用户状态：建群前要弹的提示框内容
 */
public class UserStatusRes {
    public DialogInfoBean dialogInfo;

    public static class DialogInfoBean {
        public String title;
        public String subTitle;
        public String leftBtn;
        public String rightBtn;
        public String jumpUrl;
    }
}
