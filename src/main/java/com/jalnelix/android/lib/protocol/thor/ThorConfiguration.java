/*
 * Holds the protocol-layer settings as a value object that can be made only through its Builder.
 * newBuilder returns a Builder with defaults, and each fluent call replaces one field and returns
 * that same Builder. build copies every field into a new ThorConfiguration through the private
 * constructor. The result offers only getters, so its fields stay fixed after build, though
 * handler and loader objects are held by reference. Nothing is validated: null strings, null
 * handlers and any int values pass through as given.
 */
package com.jalnelix.android.lib.protocol.thor;

public final class ThorConfiguration {

    private boolean debug;

    private int env;

    private int channel;

    private int json;

    private int login;

    private int apm;

    private int locate;

    private boolean httpdns;

    private boolean disableH2;

    private String thorClient;

    private String appId;

    private String appAlias;

    private String appKey;

    private String appSecret;

    private String encryptKey;

    private String hashKey;

    private boolean encrypt;

    private ThorAccountErrorHandler accountHandler;

    private ThorRedirectHandler redirectHandler;

    private ThorApkProvider apkProvider;

    private ThorLibraryLoader libraryLoader;

    private ThorDiagnosticsHandler diagnosticsHandler;

    private String permissionsKey;

    private String grantedState;

    private String refuseState;

    private ThorAppVersionHandler appVersionHandler;

    private boolean fingerprintEnabled;

    /**
     * Copies field by field, so later changes to the builder don't reach configurations already
     * built. A new setting needs a line here as well as a builder field, setter and getter;
     * without this line the configuration holds Java's zero value for that field.
     */
    private ThorConfiguration(Builder builder) {
        this.env = builder.env;
        this.channel = builder.channel;
        this.json = builder.json;
        this.debug = builder.debug;
        this.login = builder.login;
        this.apm = builder.apm;
        this.locate = builder.locate;
        this.httpdns = builder.httpdns;
        this.disableH2 = builder.disableH2;
        this.thorClient = builder.thorClient;
        this.appId = builder.appId;
        this.appAlias = builder.appAlias;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.encryptKey = builder.encryptKey;
        this.hashKey = builder.hashKey;
        this.encrypt = builder.encrypt;
        this.accountHandler = builder.accountHandler;
        this.redirectHandler = builder.redirectHandler;
        this.apkProvider = builder.apkProvider;
        this.libraryLoader = builder.libraryLoader;
        this.diagnosticsHandler = builder.diagnosticsHandler;
        this.permissionsKey = builder.permissionsKey;
        this.grantedState = builder.grantedState;
        this.refuseState = builder.refuseState;
        this.appVersionHandler = builder.appVersionHandler;
        this.fingerprintEnabled = builder.fingerprintEnabled;
    }

    /**
     * Each call returns a fresh Builder with the defaults below; the Builder constructor is
     * private, so this is the only way to get one.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isDebug() {
        return debug;
    }

    public int getEnv() {
        return env;
    }

    public int getChannel() {
        return channel;
    }

    public int getJson() {
        return json;
    }

    public int getLogin() {
        return login;
    }

    public int getApm() {
        return apm;
    }

    public int getLocate() {
        return locate;
    }

    public boolean isHttpdns() {
        return httpdns;
    }

    public boolean isDisableH2() {
        return disableH2;
    }

    /**
     * Defaults to "cronet". ThorClient matches "okhttp", "cronet" and "httpurlconnection" ignoring
     * case, and uses OkHttp for any other name, including null.
     */
    public String getThorClient() {
        return thorClient;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppAlias() {
        return appAlias;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * May be null. ThorAdateeManager treats a null key and an empty key the same way when it
     * chooses its crypto adaptees.
     */
    public String getEncryptKey() {
        return encryptKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    /**
     * Null unless it was set on the Builder; ThorAccountErrorHandler.DEFAULT is not filled in
     * here.
     */
    public ThorAccountErrorHandler getAccountHandler() {
        return accountHandler;
    }

    public ThorRedirectHandler getRedirectHandler() {
        return redirectHandler;
    }

    public ThorApkProvider getApkProvider() {
        return apkProvider;
    }

    /**
     * Null unless it was set; ThorClient installs a Cronet library loader only when one is given.
     */
    public ThorLibraryLoader getLibraryLoader() {
        return libraryLoader;
    }

    public ThorDiagnosticsHandler getDiagnosticsHandler() {
        return diagnosticsHandler;
    }

    public ThorAppVersionHandler getAppVersionHandler() {
        return appVersionHandler;
    }

    public String getPermissionsKey() {
        return permissionsKey;
    }

    public String getRefuseState() {
        return refuseState;
    }

    public String getGrantedState() {
        return grantedState;
    }
    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }

    public static final class Builder {

        /**
         * Defaults used when a setter isn't called: env 3, channel 1, json 1, login 2, apm 2,
         * locate 1, httpdns on, HTTP/2 not disabled, client "cronet", encryption on and
         * fingerprint off. Strings and handlers start as null.
         */
        private boolean debug = false;

        private int env = 3;

        private int channel = 1;

        private int json = 1;

        private int login = 2;

        private int apm = 2;

        private int locate = 1;

        private boolean httpdns = true;

        private boolean disableH2 = false;

        private String thorClient = "cronet";

        private String appId;

        private String appAlias;

        private String appKey;

        private String appSecret;

        private String encryptKey;

        private String hashKey;

        private boolean encrypt = true;

        private ThorAccountErrorHandler accountHandler;

        private ThorRedirectHandler redirectHandler;

        private ThorApkProvider apkProvider;

        private ThorLibraryLoader libraryLoader;

        private ThorDiagnosticsHandler diagnosticsHandler;

        private ThorAppVersionHandler appVersionHandler;

        private String permissionsKey;

        private String grantedState;

        private String refuseState;

        private boolean fingerprintEnabled = false;

        private Builder() {
        }

        /**
         * Every setter overwrites the earlier value, so the last call for a field wins, and each
         * returns this for chaining.
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appAlias(String appAlias) {
            this.appAlias = appAlias;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder appSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder encryptKey(String encryptKey) {
            this.encryptKey = encryptKey;
            return this;
        }

        public Builder hashKey(String hashKey) {
            this.hashKey = hashKey;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder env(int env) {
            this.env = env;
            return this;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder json(int json) {
            this.json = json;
            return this;
        }

        public Builder login(int login) {
            this.login = login;
            return this;
        }

        public Builder apm(int apm) {
            this.apm = apm;
            return this;
        }

        public Builder locate(int locate) {
            this.locate = locate;
            return this;
        }

        public Builder httpdns(boolean httpdns) {
            this.httpdns = httpdns;
            return this;
        }

        /**
         * True means HTTP/2 is off, the opposite sense of an enable flag; for example,
         * disableH2(true) makes isDisableH2 return true.
         */
        public Builder disableH2(boolean disableH2) {
            this.disableH2 = disableH2;
            return this;
        }

        public Builder thorClient(String thorClient) {
            this.thorClient = thorClient;
            return this;
        }

        /**
         * Stores the handler exactly as passed; a null here leaves getAccountHandler returning
         * null.
         */
        public Builder accountHandler(ThorAccountErrorHandler handler) {
            accountHandler = handler;
            return this;
        }

        public Builder redirectHandler(ThorRedirectHandler handler) {
            this.redirectHandler = handler;
            return this;
        }

        public Builder apkProvider(ThorApkProvider apkProvider) {
            this.apkProvider = apkProvider;
            return this;
        }

        public Builder libraryLoader(ThorLibraryLoader libraryLoader) {
            this.libraryLoader = libraryLoader;
            return this;
        }

        public Builder diagnosticsHandler(ThorDiagnosticsHandler diagnosticsHandler) {
            this.diagnosticsHandler = diagnosticsHandler;
            return this;
        }

        public Builder appVersionHandler(ThorAppVersionHandler handler) {
            this.appVersionHandler = handler;
            return this;
        }

        /**
         * These three setters carry a set prefix, unlike the others, but they store the value the
         * same way and return this.
         */
        public Builder setPermissionsKey(String permissionsKey) {
            this.permissionsKey = permissionsKey;
            return this;
        }

        public Builder setRefuseState(String refuseState) {
            this.refuseState = refuseState;
            return this;
        }

        public Builder setGrantedState(String grantedState) {
            this.grantedState = grantedState;
            return this;
        }
        public Builder fingerprintEnabled(boolean enabled) {
            this.fingerprintEnabled = enabled;
            return this;
        }
        /**
         * Can be called more than once. Each call copies the Builder's current values into a new,
         * independent ThorConfiguration that shares only the handler and loader objects.
         */
        public ThorConfiguration build() {
            return new ThorConfiguration(this);
        }
    }
}
