/*
 * Response pairing two CreateGroupInfo records, one under created and one under fixed.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class CreateGroupBean implements Serializable {
    public CreateGroupInfo created;
    public CreateGroupInfo fixed;
}
