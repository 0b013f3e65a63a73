/*
 * Abstract base for top-of-page views that take data of type T. The constructor calls initView, so
 * initView runs before any field initializers of the subclass. bind only records the position, so
 * subclasses that override it should call super.bind to keep getPagePosition right.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.widget.RelativeLayout;

/*首页顶部的BaseView，继承该类用于处理数据*/
public abstract class HomeTopBaseView<T> extends RelativeLayout
{

    protected int pagePosition;
    protected int cardType;

    public HomeTopBaseView(Context context)
    {
        super(context);
        initView(context);
    }

    public abstract void initView(Context context);

    public String getPagePosition()
    {
        return String.valueOf(pagePosition);
    }

    public String getCardType()
    {
        return String.valueOf(cardType);
    }

    public void setCardType(int cardType)
    {
        this.cardType = cardType;
    }

    public void bind(int position, T data)
    {
        // 用于子类处理数据
        pagePosition = position;
    }

}
