package com.fenvolin.compat.permission;

/**
 * Result of a {@link PermissionRequest}: onGranted gets every requested permission, onDenied the
 * ones still missing.
 */
public interface PermissionCallback extends OnPermissionListener {
}
