/*
 * Maps the action identifiers carried in order links to enum constants, falling back to
 * UNDEFINED_ITEM. isUnsupportedType parses an action URL and uses that lookup to decide whether an
 * order-service action has a known identifier.
 */
package com.jalnelix.android.wdb.order.thor;

import androidx.collection.ArrayMap;

import com.fenvolin.util.Urls;

/**
 * 订单卡片样式类型
 */
public enum OperationType {

    /**
     * 未定义类型
     */
    UNDEFINED_ITEM("undefine"),
    MORE_LIST("more_list"),

    /**
     * 付款类型
     */
    PAY_ORDER("pay_order"),

    /**
     * 取消订单
     */
    CLOSE_ORDER("close_order"),
    /**
     * 再次购买
     */
    ONE_MORE_LIST("one_more_list"),
    /**
     * 提醒发货
     */
    REMIND_DELIVER("remind_deliver"),
    /**
     * 确认收货
     */
    CONFIRM_ORDER("confirm_order"),
    /**
     * 延迟收货
     */
    DELAY_CONFIRM_ORDER("delay_confirm_order"),
    /**
     * 删除订单
     */
    DELETE_ORDER("delete_order"),
    /**
     * 付费拆分
     */
    PAY_INSTALLMENT("pay_installment"),

    /**
     * 快速付款
     */
    FAST_PAY("fast_pay"),
    /**
     * 核销码
     */
    PICK_UP("pick_up"),
    ;
    /**
     * The identifier string matched against incoming values; it is compared exactly and is
     * case-sensitive.
     */
    private String styleType;

    OperationType(String styleType){
        this.styleType = styleType;
    }
    public String getStyleType(){
        return styleType;
    }

    /**
     * Scans every constant in declaration order. For example, "pay_order" returns PAY_ORDER, while
     * "foo" or null returns UNDEFINED_ITEM, because equals(null) is false.
     */
    public static OperationType getStyleType(String type){
        for (OperationType styleType : values()){
            if(styleType.getStyleType().equals(type)){
                return styleType;
            }
        }
        return UNDEFINED_ITEM;
    }

    /**
     * Only the path "/order_service" can be unsupported. Any other path returns false whatever its
     * parameters are.
     */
    public static boolean isUnsupportedType(String action) {
        String path = Urls.getPath(action);
        boolean unsupportedType = false;
        ArrayMap<String, String> params = Urls.getEncodeParams(action, true);
        if ("/order_service".equals(path)) {
            // An identifier that matches no constant, including one missing from the parameters,
            // makes the action unsupported, as does the literal "undefine".
            unsupportedType = getStyleType(params.get("identifier")) == UNDEFINED_ITEM;
        }
        return unsupportedType;
    }
}
