package com.jalnelix.android.wdb.im.thor.model;

/**
 * 圈子详情（circle.getCircleInfo）；ContactInfoService 只声明了这个接口，没有调用方读写它的字段
 */
public class CircleInfoRes {
}
