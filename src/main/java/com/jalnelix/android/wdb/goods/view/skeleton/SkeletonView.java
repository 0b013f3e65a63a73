package com.jalnelix.android.wdb.goods.view.skeleton;

/**
 * @param <T> 数据类型
 */
interface SkeletonView<T> {
    //显示骨架屏
    void show();

    //隐藏骨架屏
    void hide();

    //设置骨架屏要显示的内容
    void setData(T data);
}
