package com.jalnelix.android.wdb.im.thor.model.ads;

/**
 * 联系人页顶部推荐（info.recommendItem）的结果；ContactInfoService 只声明了这个接口，没有调用方读写它的字段
 */
public class ADSContactTopRecommend {
}
