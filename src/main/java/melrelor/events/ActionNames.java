/*
 * Shared string keys for notifications about order-list refresh and payment results. Senders and
 * receivers must use the same value.
 */
package melrelor.events;

public class ActionNames {
    /**
     * 通知订单列表是否需要刷新
     */
    public static final String REFRESH_ORDER_LIST = "refresh_order_list";


    /**
     * 支付结果回调通知
     */
    public static final String ACTION_PAY_RESULT_TO_SDK = "action_pay_result_to_sdk";
    public static final String ACTION_SDK_PAY_RESULT = "action_sdk_pay_result";
}
