package com.jalnelix.transaction.vap.njord;

import java.io.Serializable;

/**
 * Request of a recommendation service by name.
 */
public class GetRecommendByServiceReqDTO implements Serializable {
    public String serviceName;
}
