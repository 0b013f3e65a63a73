/*
 * Lists the prompt kinds, each pairing a report type code with the spaceCode used to match
 * server-provided prompt data. tipTypes maps each code back to its constant so report codes can be
 * resolved.
 */
package com.fenvolin.qualator.buyer.push.open

enum class PushTipType(val type: String, val spaceCode: String) {
    FOLLOW("100", "app_push_switch_focus"),
    ORDER("101", "app_push_switch_order"),
    ITEM("102", "app_push_switch_item"),
    CART("103", "app_push_switch_cart"),
    CONTENT_COMMENT("104", "app_push_switch_content_comment"),
    CONTENT_LIKE("105", "app_push_switch_content_like"),
    PUBLISH("106", "app_push_switch_publish"),
    GOODS_COLLECT("107", "app_push_switch_goods_collect"),
    PAYMENT_SUCCESS("201", "app_push_switch_payment_success");

    companion object {
        /**
         * The map is filled by hand, so a new constant must also be added here, or
         * findTipData(String) returns null for its code.
         */
        var tipTypes = hashMapOf(
            FOLLOW.type to FOLLOW,
            ORDER.type to ORDER,
            ITEM.type to ITEM,
            CART.type to CART,
            CONTENT_COMMENT.type to CONTENT_COMMENT,
            CONTENT_LIKE.type to CONTENT_LIKE,
            PUBLISH.type to PUBLISH,
            GOODS_COLLECT.type to GOODS_COLLECT,
            PAYMENT_SUCCESS.type to PAYMENT_SUCCESS
        )
    }
}
