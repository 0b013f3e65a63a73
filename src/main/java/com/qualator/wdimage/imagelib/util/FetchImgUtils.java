/*
 * Turns image URLs on a set of CDN hosts into parameterized image URLs and returns every other URL
 * string unchanged. getUrlFromConfig checks the scheme and the host allow-list, normalizes the URI
 * through uriUnify, then feeds the non-zero options of a WdImgUrlFormat into an ImageUrlBuilder.
 * When traffic saving is on, the sharpen value depends on connectivity. Connectivity comes from
 * isNetConn and isWifiConn, which share static ExpiringValue caches. Helpers also unescape "&amp;"
 * and cut the size suffix off cache keys.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.DraweeView;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.fetch.WdImgUrlFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class FetchImgUtils {

    public static final String tagAmp = "&amp;";
    /**
     * Matches a suffix such as "_300x300_-1 defer:", with a literal space before "defer:".
     */
    public static final String tagCacheKey = "_\\d+x\\d+_-1 defer:";
    /**
     * An extension counts at the end of the string or when another dot follows, so both "a.png"
     * and "a.png.webp" match.
     */
    public static final String tagFormat = "(\\.jpg$|\\.jpg\\.|\\.bmp$|\\.bmp\\.|\\.jpeg$|\\.jpeg\\.|\\.png$|\\.png\\.|\\.webp$|\\.webp\\.|\\.gif$|\\.gif\\.)";
    /**
     * Used with matches(), so the whole host must fit, as in "img2.geilicdn.com" or
     * "wd-test.geilicdn.com". "wd5.geilicdn.com" does not fit.
     */
    public static final String tagWhiteDomain = "(wd[0-4]?|img[0-4]?|si|sa|wd-test|img-test).geilicdn.com";

    public static final Pattern patternWhiteDomain = Pattern.compile(tagWhiteDomain, Pattern.CASE_INSENSITIVE);
    public static final Pattern patternCacheKey = Pattern.compile(tagCacheKey);
    public static final Pattern patternAmp = Pattern.compile(tagAmp);
    public static final Pattern patternFormat = Pattern.compile(tagFormat);

    /**
     * Cached connectivity results, built with 5000L. When getValue returns null, the system query
     * runs again and its result is stored.
     */
    private static ExpiringValue<Boolean> netConnect = new ExpiringValue<>(5000L);
    private static ExpiringValue<Boolean> wifiConnect = new ExpiringValue<>(5000L);


    public static String getUrlFromConfig(Uri uri, WdImgUrlFormat format) {
        // URIs without a scheme are rejected instead of passed through.
        if (UriUtil.getSchemeOrNull(uri) == null) {
            throw new UnsupportedOperationException("Unsupported image url: " + uri.toString());
        }

        // If formatting is off or the host is not allowed, the original string is returned without
        // unifying or decoding.
        if (format.isFormat() && urlMatch(uri)) {
            ImageUrlBuilder builder = new ImageUrlBuilder(uriUnify(uri));
            // A zero field means "not requested", so the size is set when at least one dimension
            // is non-zero.
            if (format.getWidth() != 0 || format.getHeight() != 0) {
                builder.setSize(format.getWidth(), format.getHeight());
            }
            if (format.getCp() != 0) {
                builder.setCrop(format.getCp());
            }
            // A tag needs both non-empty text and a non-zero color.
            if (!TextUtils.isEmpty(format.getTagTxt()) && format.getTagColor() != 0) {
                builder.setTag(format.getTagColor(), format.getTagTxt());
            }
            if (WdImage.getInstance().isTrafficSaveEnable()) {
                // On a connection that is up but not Wi-Fi, sharpen is forced to 1 and the
                // format's sd is ignored. Without a context, isNetConn returns false, so the sd
                // branch runs.
                if (isNetConn() && !isWifiConn()) {
                    builder.setSharpen(1);
                } else {
                    if (format.getSd() != 0) {
                        builder.setSharpen(format.getSd());
                    }
                }
            } else {
                if (format.getSd() != 0) {
                    builder.setSharpen(format.getSd());
                }
            }
            if (format.getZoom() != 0) {
                builder.setZoom(format.getZoom());
            }
            if (!TextUtils.isEmpty(format.getImgFormat())) {
                builder.setFormat(format.getImgFormat());
            }
            return builder.buildUrl();
        } else {
            return uri.toString();
        }
    }


    public static boolean urlMatch(Uri uri) {
        String urlHost = uri.getHost();
        boolean match = false;
        if (urlHost != null) {
            final Matcher matcher = patternWhiteDomain.matcher(urlHost);
            if (matcher.matches()) {
                match = true;
            }
        }
        return match;
    }


    public static boolean isNetConn() {
        // With no context this returns false before the cache is read or written, so nothing is
        // cached.
        if (WdImage.getInstance().getContext() == null) {
            return false;
        }
        Boolean v = netConnect.getValue();
        if (v != null) {
            return v.booleanValue();
        }
        boolean valid = com.jalnelix.android.lib.ut.util.NetworkUtil.isConnected(WdImage.getInstance().getContext());
        if (valid) {
            netConnect.setValue(true);
        } else {
            netConnect.setValue(false);
        }
        return valid;
    }

    public static boolean isWifiConn() {
        if (WdImage.getInstance().getContext() == null) {
            return false;
        }
        Boolean v = wifiConnect.getValue();
        if (v != null) {
            return v.booleanValue();
        }
        boolean valid = com.jalnelix.android.lib.ut.util.NetworkUtil.isWifiConnected(WdImage.getInstance().getContext());
        if (valid) {
            wifiConnect.setValue(true);
        } else {
            wifiConnect.setValue(false);
        }
        return valid;
    }

    public static String urlDecode(String url) {
        // Only the "&amp;" entity is replaced, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        final Matcher matcher = patternAmp.matcher(url);
        url = matcher.replaceAll("&");
        return url;
    }

    // Rewrites hosts matching the configured domain pattern to the unified image host.
    public static Uri uriUnify(Uri uri) {
        // With no pattern configured or a null URI, the input comes back as it is, still escaped.
        if (DeviceCapabilities.getUnifyHostPattern() != null && uri != null) {
            // "&amp;" is turned into "&" before parsing, so the host and query are read from the
            // unescaped URL.
            uri = Uri.parse(urlDecode(uri.toString()));

            String host = uri.getHost();
            if (host == null) return uri;
            Matcher m = DeviceCapabilities.getUnifyHostPattern().matcher(host);
            // The host is rewritten only when the whole host matches the pattern. The result
            // replaces the entire authority, so any port or user info is dropped.
            if (m.matches()) {
                String rawHost = m.replaceAll("si.geilicdn.com");
                // When enabled, https is forced. Otherwise the original scheme is kept.
                if (DeviceCapabilities.isUnifyHostEnableHttps()) {
                    uri = uri.buildUpon().scheme("https").authority(rawHost).build();
                } else {
                    uri = uri.buildUpon().scheme(uri.getScheme()).authority(rawHost).build();
                }
            }
        }
        return uri;
    }

    @Deprecated
    public static String urlDomainUnify(String uriString) {
        if (DeviceCapabilities.getUnifyHostPattern() == null) return uriString;
        // This variant runs the pattern over the whole URL string, not just the host, so a match
        // in the path or query is replaced too.
        final Matcher matcher = DeviceCapabilities.getUnifyHostPattern().matcher(uriString);
        return matcher.replaceAll("si.geilicdn.com");
    }


    @Deprecated
    public static String getUrlFromConfig(DraweeView view, Uri uri, WdImgUrlFormat format) {
        return getUrlFromConfig(uri, format);
    }


    /**
     * Cuts the key at the first "_WxH_-1 defer:" suffix; returns the key unchanged if there is none.
     */
    @Deprecated
    public static String cacheKey2Url(String key) {
        // Null and empty keys both give "".
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        final Matcher matcher = patternCacheKey.matcher(key);
        int index = -1;
        if (matcher.find()) {
            index = matcher.start();
        }
        if (index != -1) {
            return key.substring(0, index);
        }
        return key;
    }
}
