package com.jalnelix.android.lib.protocol.thor;

/**
 * The "thor_config" value of the config center: runtime switches for HTTP DNS, HTTP/2, the HTTP
 * client and the ROM pattern. updateConfig applies it to ThorManager (null clears them); the
 * client is rebuilt on the next call when a switch changed.
 */
public class ThorConfigItem {
    private Boolean httpdns;
    private Boolean http2;
    private String thorClient;
    private String romPattern;

    public Boolean getHttpdns() {
        return httpdns;
    }

    public void setHttpdns(Boolean httpdns) {
        this.httpdns = httpdns;
    }

    public Boolean getHttp2() {
        return http2;
    }

    public void setHttp2(Boolean http2) {
        this.http2 = http2;
    }

    public String getThorClient() {
        return thorClient;
    }

    public void setThorClient(String thorClient) {
        this.thorClient = thorClient;
    }

    public String getRomPattern() {
        return romPattern;
    }

    public void setRomPattern(String romPattern) {
        this.romPattern = romPattern;
    }

    public static void updateConfig(ThorConfigItem item) {
        ThorManager manager = ThorManager.getInstance();
        manager.setConfig(ThorConfig.HTTPDNS, item != null ? item.httpdns : null);
        manager.setConfig(ThorConfig.HTTP2, item != null ? item.http2 : null);
        manager.setConfig(ThorConfig.THOR_CLIENT, item != null ? item.thorClient : null);
        manager.setConfig(ThorConfig.ROM_PATTERN, item != null ? item.romPattern : null);
    }

    @Override
    public String toString() {
        return "ThorConfigItem{httpdns=" + httpdns + ", http2=" + http2 + ", thorClient='" + thorClient
                + "', romPattern='" + romPattern + "'}";
    }
}
