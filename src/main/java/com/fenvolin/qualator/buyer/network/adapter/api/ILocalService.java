package com.fenvolin.qualator.buyer.network.adapter.api;

import java.io.Serializable;

/**
 * 本地服务的标识接口
 */
public interface ILocalService extends Serializable {
}
