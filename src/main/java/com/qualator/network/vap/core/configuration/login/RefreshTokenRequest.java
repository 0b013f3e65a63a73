/*
 * Request bean for refreshing a login token. It adds an untyped clientInfo field to BaseRequest.
 */
package com.qualator.network.vap.core.configuration.login;

import com.jalnelix.vap.android.BaseRequest;

import java.io.Serializable;

public class RefreshTokenRequest extends BaseRequest implements Serializable {

    /**
     * 多端refreshToken支持
     */
    public Object clientInfo;
}
