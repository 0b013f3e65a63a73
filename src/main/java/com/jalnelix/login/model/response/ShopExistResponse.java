/*
 * Serializable holder for one integer flag read from the is_shop field.
 */
package com.jalnelix.login.model.response;

import java.io.Serializable;

public class ShopExistResponse implements Serializable {
    public int is_shop;
}
