/*
 * Declares card type constants 21 through 31 and getCardType, through which implementing cards
 * report which constant applies.
 */
package com.jalnelix.android.wdb.im.ui.model;

/**
 *
 * @desc IM消息多类型卡片
 */
public interface CardType2 {

    int CARD_TYPE_21 = 21;
    int CARD_TYPE_22 = 22;
    int CARD_TYPE_23 = 23;
    int CARD_TYPE_24 = 24;
    int CARD_TYPE_25 = 25;
    int CARD_TYPE_26 = 26;
    int CARD_TYPE_27 = 27;
    int CARD_TYPE_28 = 28;
    int CARD_TYPE_29 = 29;
    int CARD_TYPE_30 = 30;
    int CARD_TYPE_31 = 31;

    int getCardType();


}
