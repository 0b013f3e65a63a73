package com.jalnelix.android.lib.protocol.thor;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A gateway call described by name, for callers that have no service interface (script bridges):
 * scope, API name, version, parameters, encryption, the result type, and whether the result is
 * wanted raw (as the JSON text of "result").
 */
public final class ThorApiRequest {
    private String scope;
    private String apiName;
    private String version;
    private Boolean encrypt;
    private Type responseType;
    private boolean returnRaw;
    private Map<String, Object> params;

    private ThorApiRequest() {
    }

    public static ThorApiRequest create() {
        return new ThorApiRequest();
    }

    public ThorApiRequest scope(String scope) {
        this.scope = scope;
        return this;
    }

    public ThorApiRequest apiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public ThorApiRequest version(String version) {
        this.version = version;
        return this;
    }

    public ThorApiRequest encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public ThorApiRequest responseType(Type responseType) {
        this.responseType = responseType;
        return this;
    }

    public ThorApiRequest returnRaw(boolean returnRaw) {
        this.returnRaw = returnRaw;
        return this;
    }

    public ThorApiRequest params(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    /**
     * The same call as a ThorBuilder; a raw result is asked for as String.
     */
    ThorBuilder toBuilder() {
        return ThorBuilder.newThorBuilder()
                .setScope(scope)
                .setName(apiName)
                .setVersion(version)
                .setEncrypt(encrypt)
                .setRequest(params)
                .setType(returnRaw ? String.class : responseType);
    }
}
