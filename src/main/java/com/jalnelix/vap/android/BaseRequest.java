package com.jalnelix.vap.android;

import java.io.Serializable;

/**
 * Base of the request beans sent to the gateway; the bean's own fields are the parameters.
 */
public class BaseRequest implements Serializable {
}
