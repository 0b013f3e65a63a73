package com.jalnelix.android.wdb.im.thor.model.ads;

/**
 * 猜你喜欢（ares recommend.guessULike 1.0）的请求；AresService 只声明了这个接口，没有调用方读写它的字段
 */
public class ADSRecommendReq {
}
