/*
 * Holds a single integer request code constant shared across the module.
 */
package com.jalnelix.login.constants;

public class RequestCodes {
    public static final int REQUEST_CODE = 3111;
}
