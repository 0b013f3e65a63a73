package com.jalnelix.android.wdb.main.thor.model;

import java.io.Serializable;

/**
 * Asks the growth service what a copied command string (share passphrase) leads to.
 */
public class DrainageRequest implements Serializable {
    public String password;
}
