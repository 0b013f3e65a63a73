/*
 * Empty marker type extended by several of this package's callback interfaces.
 */
package com.fenvolin.compat.permission;

public interface IWDPermissionMix {
}
