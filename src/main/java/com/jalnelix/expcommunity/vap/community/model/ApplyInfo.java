package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

/**
 * A join application in the list a group manager checks (ManagerApplyBean); the list's adapter
 * reads its fields, and no screen written yet reads any.
 */
public class ApplyInfo implements Serializable {
}
