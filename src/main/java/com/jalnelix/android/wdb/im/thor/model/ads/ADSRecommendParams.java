package com.jalnelix.android.wdb.im.thor.model.ads;

/**
 * ads 推荐（recommend.guessULike 1.2）的请求参数；AresService 只声明了这个接口，没有调用方读写它的字段
 */
public class ADSRecommendParams {
}
