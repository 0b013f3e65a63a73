package com.jalnelix.android.lib.media.base.operation;

/**
 * 支持的操作
 */

public interface SupportedOperation {

  /**
   * 操作类型
   */
  int operationType();

  /**
   * 操作描述
   */
  String operationDescription();
}
