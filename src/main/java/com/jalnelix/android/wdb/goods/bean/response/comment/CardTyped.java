package com.jalnelix.android.wdb.goods.bean.response.comment;

/**
 * CardType 作为区分卡片作用的类型
 */
public interface CardTyped {

    /**
     * 获取Card类型
     * 
     * @return int
     */
    int getCardType();

    
    /**
     * 设置Card类型
     */
    void setCardType(int t);
}
