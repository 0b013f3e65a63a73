package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

/**
 * The common base of the community's page replies; the group page's reply adds its own fields
 * to it and nothing is read from the base itself.
 */
public class CommunityBaseData implements Serializable {
}
