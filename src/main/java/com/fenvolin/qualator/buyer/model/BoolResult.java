/*
 * Response wrapper whose single field, result, carries a boolean answer.
 */
package com.fenvolin.qualator.buyer.model;

/**
 * 返回boolean型的结果
 */
public class BoolResult {
    public boolean result;
}
