/*
 * Groups the push-messaging Android permission names in one nested holder class. Each name is a
 * plain literal and is not built from BuildInfo.APPLICATION_ID.
 */
package com.fenvolin.qualator.buyer;

public final class PushConstants2 {
    public static final class PushPermissions {
        /**
         * Each name embeds the buyer application id, so a package rename means editing every
         * literal. GETUI_SERVICE_PERMISSION puts the id at the end rather than the start.
         */
        public static final String MESSAGE_PERMISSION = "com.fenvolin.qualator.buyer.push.permission.MESSAGE";
        public static final String C2D_MESSAGE_PERMISSION = "com.fenvolin.qualator.buyer.permission.C2D_MESSAGE";
        public static final String PROCESS_PUSH_MSG_PERMISSION = "com.fenvolin.qualator.buyer.permission.PROCESS_PUSH_MSG";
        //push content provider permission
        public static final String PUSH_PROVIDER_PERMISSION = "com.fenvolin.qualator.buyer.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER_PERMISSION = "com.fenvolin.qualator.buyer.permission.PUSH_WRITE_PROVIDER";
        //getui push permission
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.fenvolin.qualator.buyer";
        //xiaomi push permission
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.fenvolin.qualator.buyer.permission.MIPUSH_RECEIVE";

        public static final String EMPTY_FIRST = "";
        public static final String EMPTY_SECOND = "";
    }
}
