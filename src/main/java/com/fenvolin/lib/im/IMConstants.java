package com.fenvolin.lib.im;

/**
 * 聊天模块的常量
 */
public class IMConstants {

    /**
     * 登录用户的身份；toString 给出身份编号，如 "2"
     */
    public enum LoginUserType {
        USER_TYPE_SELLER(1),
        USER_TYPE_BUYERS(2);

        private final int value;

        LoginUserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * 业务接口地址；主机由系统属性 im.bus.host 指定，缺省为本机的聊天服务
     */
    public static final class BusUrlConstants {

        public static String getHost() {
            return System.getProperty("im.bus.host", "http://127.0.0.1:8765");
        }

        public static String getQuickReplyQuery() {
            return getHost() + "/im/quickReply/query";
        }

        public static String getQuickReplyAdd() {
            return getHost() + "/im/quickReply/add";
        }

        public static String getQuickReplyDel() {
            return getHost() + "/im/quickReply/delete";
        }

        public static String getQuickReplyUpdate() {
            return getHost() + "/im/quickReply/update";
        }
    }
}
