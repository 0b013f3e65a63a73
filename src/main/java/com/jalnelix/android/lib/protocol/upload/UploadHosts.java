package com.jalnelix.android.lib.protocol.upload;

/**
 * Upload server hosts per environment (1 daily, 2 pre-release, else online). The settings
 * "upload.host" (a system property, host[:port]) replaces them all and "upload.scheme" (http)
 * turns https off.
 */
final class UploadHosts {
    static final String DEFAULT_HOST = "upload.example";
    static final String DEFAULT_SECURE_HOST = "upload.example";
    static final String PROPERTY_HOST = "upload.host";
    static final String PROPERTY_SCHEME = "upload.scheme";

    private UploadHosts() {
    }

    private static String override() {
        String host = System.getProperty(PROPERTY_HOST);
        return host != null && host.length() > 0 ? host : null;
    }

    static String hostForEnv(int env) {
        String host = override();
        if (host != null) {
            return host;
        }
        if (env == 1) {
            return "upload.daily.example";
        } else if (env == 2) {
            return "upload.pre.example";
        }
        return DEFAULT_HOST;
    }

    /**
     * False when the setting "upload.scheme" says http.
     */
    static boolean secure() {
        return !"http".equalsIgnoreCase(System.getProperty(PROPERTY_SCHEME));
    }

    static String secureHostForEnv(int env) {
        return hostForEnv(env);
    }
}
