/*
 * Rewrites image URLs for the CDN. When formatting is requested and the host matches the fixed
 * host list, buildResizedUrl swaps the host through unifyHost and builds a parameterised URL with
 * ImageUrlParams. unifyHost depends on the pattern held by DeviceCapabilities, so the host rewrite
 * does nothing until that pattern is set. The WiFi and mobile checks feed the sharpen choice, and
 * their results are cached in shared ExpiringValue instances constructed with 5000L. The remaining
 * helpers decode "&amp;" entities, replace hosts inside plain strings and strip a resize suffix.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.DraweeView;
import com.jalnelix.android.lib.ut.util.NetworkUtils;
import com.qualator.wdimage.imagelib.WdImage;
import com.qualator.wdimage.imagelib.fetch.WdImgUrlFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片URL处理的杂类
 */
@Deprecated
public class ImageUrlUtils {

    // 只是用来检测域名
    public static final String UNIFY_HOST_REGEX =
            "(wd[0-4]?|img[0-4]?|si|sa|wd-test|img-test).imagecdn.example";
    public static final String RESIZE_SUFFIX_REGEX = "_\\d+x\\d+_-1 defer:";
    public static final String AMP_ENTITY = "&amp;";
    // 只是用来检测扩展名
    public static final String IMAGE_EXTENSION_REGEX =
            "(\\.jpg$|\\.jpg\\.|\\.bmp$|\\.bmp\\.|\\.jpeg$|\\.jpeg\\.|\\.png$|\\.png\\.|" +
                    "\\.webp$|\\.webp\\.|\\.gif$|\\.gif\\.)";
    /**
     * Case-insensitive and used only by isUnifyHost to decide whether a URL gets formatted; the
     * rewrite itself uses the configurable pattern from DeviceCapabilities.
     */
    public static final Pattern UNIFY_HOST_PATTERN =
            Pattern.compile(UNIFY_HOST_REGEX, Pattern.CASE_INSENSITIVE);
    public static final Pattern RESIZE_SUFFIX_PATTERN = Pattern.compile(RESIZE_SUFFIX_REGEX);
    public static final Pattern AMP_PATTERN = Pattern.compile(AMP_ENTITY);
    public static final Pattern IMAGE_EXTENSION_PATTERN = Pattern.compile(IMAGE_EXTENSION_REGEX);
    /**
     * Shared static caches; a null from getValue means there is no current entry and triggers a
     * fresh NetworkUtils query.
     */
    private static ExpiringValue<Boolean> wifiStateCache = new ExpiringValue<>(5000L);
    private static ExpiringValue<Boolean> mobileStateCache = new ExpiringValue<>(5000L);

    /**
     * Builds the URL of the resized image
     *
     * @param imageUri    the original uri
     * @param fetchParams the resize params
     */
    public static String buildResizedUrl(Uri imageUri, WdImgUrlFormat fetchParams) {
        String scheme = UriUtil.getSchemeOrNull(imageUri);
        // A URI without a scheme is rejected with an exception rather than passed through.
        if (scheme == null) {
            throw new UnsupportedOperationException("Unsupported image url: " + imageUri.toString());
        }
        String imageUrl;
        // Unformatted requests and hosts that do not match come back as the plain URI string.
        if (fetchParams.isFormat() && isUnifyHost(imageUri)) {
            ImageUrlParams param = new ImageUrlParams(unifyHost(imageUri));
            // The size is added when either dimension is non-zero, so width 200 with height 0
            // still sets a size.
            if (fetchParams.getWidth() != 0 || fetchParams.getHeight() != 0) {
                param.setSize(fetchParams.getWidth(), fetchParams.getHeight());
            }
            if (fetchParams.getCp() != 0) {
                param.setCrop(fetchParams.getCp());
            }
            if (!TextUtils.isEmpty(fetchParams.getTagTxt()) && fetchParams.getTagColor() != 0) {
                param.setTag(fetchParams.getTagColor(), fetchParams.getTagTxt());
            }
            // 判断当前是否是WIFI网络下，锐化设置最小值1
            if (WdImage.getInstance().isTrafficSaveEnable() && isWifiConnected() && !isMobileConnected()) {
                // With traffic saving on, WiFi connected and no mobile connection, sharpen is
                // forced to 1 and the caller's sd value is ignored.
                param.setSharpen(1);
            } else if (fetchParams.getSd() != 0) {
                param.setSharpen(fetchParams.getSd());
            }

            if (fetchParams.getZoom() != 0) {
                param.setZoom(fetchParams.getZoom());
            }
            if (!TextUtils.isEmpty(fetchParams.getImgFormat())) {
                param.setFormat(fetchParams.getImgFormat());
            }
            imageUrl = param.toUrl();
        } else {
            imageUrl = imageUri.toString();
        }
        return imageUrl;
    }

    public static boolean isWifiConnected() {
        // Without a library context there is nothing to query, so the answer is false and nothing
        // is cached.
        if (WdImage.getInstance().getContext() == null) return false;

        Boolean state = wifiStateCache.getValue();
        if (state != null) {
            return state.booleanValue();
        }

        boolean enable = NetworkUtils.isWifiConnected(WdImage.getInstance().getContext());
        if (enable) {
            wifiStateCache.setValue(true);
        } else {
            wifiStateCache.setValue(false);
        }
        return enable;
    }


    public static boolean isMobileConnected() {
        if (WdImage.getInstance().getContext() == null) return false;

        Boolean state = mobileStateCache.getValue();
        if (state != null) {
            return state.booleanValue();
        }

        boolean enable = NetworkUtils.isMobileConnected(WdImage.getInstance().getContext());
        if (enable) {
            mobileStateCache.setValue(true);
        } else {
            mobileStateCache.setValue(false);
        }
        return enable;
    }


    /**
     * Decodes the amp entity in a string
     */
    public static String decodeAmpEntities(String input) {
        // For example, "a=1&amp;b=2" becomes "a=1&b=2".
        return AMP_PATTERN.matcher(input).replaceAll("&");
    }

    /**
     * 将匹配统一域名规则的host替换为统一域名
     */
    public static Uri unifyHost(Uri imageUri) {
        // Without a configured pattern the URI is returned untouched, including any "&amp;"
        // entities.
        if (DeviceCapabilities.getUnifyHostPattern() == null) {
            return imageUri;
        }
        if (imageUri != null) {
            // "&amp;" entities are decoded before the host is read and the URI is rebuilt.
            imageUri = Uri.parse(decodeAmpEntities(imageUri.toString()));
            String host = imageUri.getHost();
            if (host == null) {
                // A URI without a host is returned with its entities already decoded.
                return imageUri;
            }
            Matcher matcher = DeviceCapabilities.getUnifyHostPattern().matcher(host);
            // matches() requires the whole host to fit the pattern, and replaceAll then swaps that
            // whole match for the fixed unified host.
            if (matcher.matches()) {
                host = matcher.replaceAll("si.imagecdn.example");
                // The https switch defaults to true when the config is missing, so matched hosts
                // are normally moved to https.
                if (DeviceCapabilities.isUnifyHostEnableHttps()) {
                    imageUri = imageUri.buildUpon().scheme("https").authority(host).build();
                } else {
                    // Keeps the original scheme, so only the authority changes.
                    imageUri = imageUri.buildUpon().scheme(imageUri.getScheme()).authority(host)
                            .build();
                }
            }
        }
        return imageUri;
    }

    public static boolean isUnifyHost(Uri url) {
        String host = url.getHost();
        if (host != null) {
            // Whole-host match against the fixed list, independent of remote config; a URI without
            // a host is never treated as unified.
            return UNIFY_HOST_PATTERN.matcher(host).matches();
        } else {
            return false;
        }
    }


    @Deprecated
    public static String unifyHostInString(String input) {
        if (DeviceCapabilities.getUnifyHostPattern() == null) {
            return input;
        }
        // Unlike unifyHost, this replaces every match anywhere in the string, not only a whole
        // host.
        return DeviceCapabilities.getUnifyHostPattern().matcher(input).replaceAll("si.imagecdn.example");
    }

    @Deprecated
    public static String buildResizedUrlForView(DraweeView view, Uri imageUri,
                                                WdImgUrlFormat fetchParams) {
        // The view is not used; the result is exactly that of buildResizedUrl.
        return buildResizedUrl(imageUri, fetchParams);
    }

    @Deprecated
    public static String stripResizeSuffix(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        // Cuts at the first suffix match and drops everything after it.
        Matcher matcher = RESIZE_SUFFIX_PATTERN.matcher(originUrl);
        if (matcher.find()) {
            return originUrl.substring(0, matcher.start());
        }
        return originUrl;
    }
}
