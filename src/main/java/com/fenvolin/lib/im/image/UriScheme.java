package com.fenvolin.lib.im.image;

/**
 * URI的各个Scheme
 *
 */
public interface UriScheme {
    /**
     * Consecutive ids 1 to 6. withScheme implementations switch on these exact values.
     */
    public static final int SCHEME_HTTP = 1;
    public static final int SCHEME_HTTPS = SCHEME_HTTP + 1;// 2
    public static final int SCHEME_FILE = SCHEME_HTTPS + 1;// 3
    public static final int SCHEME_CONTENT = SCHEME_FILE + 1;// 4
    public static final int SCHEME_ASSET = SCHEME_CONTENT + 1;// 5
    public static final int SCHEME_DRAWABLE = SCHEME_ASSET + 1;// 6

    /**
     * Returns uri with the prefix for uriScheme added.
     */
    public String withScheme(String uri, int uriScheme);
}
