/*
 * Serializable payload whose only field is a long group id.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqMedal implements Serializable {
    public long groupId;
}
