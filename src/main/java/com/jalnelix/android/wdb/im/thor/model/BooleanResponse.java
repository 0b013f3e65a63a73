package com.jalnelix.android.wdb.im.thor.model;

/**
 * 屏蔽、取消屏蔽的结果，与 com.fenvolin.qualator.buyer.model.BooleanResponse 相同：relation 为操作后的关系，缺省 false
 */
public class BooleanResponse extends com.fenvolin.qualator.buyer.model.BooleanResponse {
}
