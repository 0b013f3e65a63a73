package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Empty BaseRequest subclass that adds no fields of its own.
 */
public class NullReqOrRes extends BaseRequest {
}
