/*
 * Response holding one boolean success flag, false by default.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class ChangeMedalResponse implements Serializable {
    public boolean isSuccess;
}
