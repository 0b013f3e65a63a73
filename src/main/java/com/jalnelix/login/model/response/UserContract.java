/*
 * Serializable pair of a contract's name and URL; the no-argument constructor leaves both null.
 */
package com.jalnelix.login.model.response;

import java.io.Serializable;

public class UserContract implements Serializable {

    public String contractName;
    public String contractUrl;

    public UserContract() {
    }

    public UserContract(String contractName, String contractUrl) {
        this.contractName = contractName;
        this.contractUrl = contractUrl;
    }
}
