/*
 * Unchecked exception in this package that carries only a message.
 */
package com.fenvolin.compat.permission;

/**
 * @Description 权限异常
 */
class WDPermissionException extends RuntimeException {

    public WDPermissionException(String message) {
        super(message);
    }
}
