/*
 * Pairs a request's interface name with a free-form parameter object for a request made inside a
 * block.
 */
package com.fenvolin.qualator.buyer.model.blockrequest;

/**
 * block内请求参数实体
 */
public class BlockRequest {

    //请求的接口名字
    public String requestName;

    //请求的参数
    public Object param;

    public BlockRequest() {
    }

    public BlockRequest(String requestName, Object param) {
        this.requestName = requestName;
        this.param = param;
    }
}
