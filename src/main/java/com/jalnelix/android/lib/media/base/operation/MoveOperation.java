/*
 * Describes one editing operation, moving a piece of material, with type code 0 and a Chinese
 * label.
 */
package com.jalnelix.android.lib.media.base.operation;

@Deprecated
public class MoveOperation implements SupportedOperation {
  @Override
  public int operationType() {
    return 0;
  }

  @Override
  public String operationDescription() {
    return "移动素材位置";
  }
}
