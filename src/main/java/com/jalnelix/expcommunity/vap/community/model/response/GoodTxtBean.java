/*
 * Response whose only content is a boolean success flag, false by default.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class GoodTxtBean implements Serializable {
    public boolean success;
}
