/*
 * Rewrites image URLs according to the ImageHunter configuration. A format suffix is added to the
 * path only when the type feature is enabled and the host is one of the configured image service
 * hosts. Size parameters are put at the front of the query, and the original parameters are kept
 * after them. Each String variant parses its input into a Uri, delegates to the Uri variant and
 * converts the result back, returning the input unchanged whenever a guard fails.
 */
package melrelor.imageurl;

import android.net.Uri;
import android.webkit.URLUtil;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.ImageType;

/**
 * 图片相关网络地址处理，主要完成图片地址后缀、查询参数的添加。
 *
 */
public class ImageUrlUtils {

    private ImageUrlUtils() {

    }

    /**
     * 判断当前地址域名是否在可配置的图片服务器域名列表中
     *
     * @param uri 目标地址
     * @return true 则在图片服务器域名列表中; false 不在
     */
    public static boolean isImageServiceHost(Uri uri) {

        // Only http and https URLs are checked; any other scheme, or a null uri, yields false.
        if (uri != null && URLUtil.isNetworkUrl(uri.toString())) {
            String host = uri.getHost();
            if (host != null && host.length() != 0) {
                String[] hosts = ImageHunter.configuration().getImageServiceHosts();
                if (hosts != null && hosts.length != 0) {
                    for (String imageHost : hosts) {
                        // Matching is exact and case-sensitive on the whole host, so a subdomain
                        // of a listed host is not treated as an image host.
                        if (host.equals(imageHost)) return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 给原始自地址添加图片后缀，具体{@link #appendImageTypeSuffix(Uri, ImageType)}
     *
     * @param originalStr 地址
     * @param format      图片格式
     * @return 添加后的地址字符串
     */
    public static String appendImageTypeSuffixToString(String originalStr, ImageType format) {
        // A null or empty string and a null format fall through, so the caller gets back either
        // the rewritten URL or its own string.
        if (ImageHunter.configuration().isImageTypeEnable()) {
            if (originalStr != null && originalStr.length() != 0 && format != null) {
                return appendImageTypeSuffix(Uri.parse(originalStr), format).toString();
            }
        }

        return originalStr;
    }

    /**
     * 如果当前地址是 域名{@link #isImageServiceHost(Uri)}在可配置的图片服务器域名列表,
     * 则在路径末尾添加图片后缀
     *
     * @param originalUri 地址
     * @param format      图片格式{@link ImageType}
     * @return 添加后的地址
     */
    public static Uri appendImageTypeSuffix(Uri originalUri, ImageType format) {
        if (ImageHunter.configuration().isImageTypeEnable()
                && originalUri != null
                && format != null) {
            // Hosts outside the configured list keep their path untouched, even when the feature
            // is enabled.
            if (!isImageServiceHost(originalUri)) {
                return originalUri;
            }
            String path = originalUri.getPath();
            String format2String = format.toString();

            // The endsWith guard makes repeated calls harmless, because a path that already ends
            // with the format text is not extended again and the suffix is never doubled. A null
            // path, as in an opaque URI, is left as it is.
            if (path != null && !path.endsWith(format2String)) {
                originalUri = originalUri.buildUpon().path(path + format2String).build();
            }
        }
        return originalUri;
    }

    /**
     * 添加图片尺寸查询参数, 具体查询Key 和 Value，
     * 请查看{@code ImageHunter.configuration().getRightWHQuery(int, boolean)}
     *
     * @param originalStr 地址
     * @param viewSize    尺寸
     * @param isRightSize true 真实尺寸; false 临近尺寸
     * @return 一次添加查询参数后{@link Uri#toString()}
     */
    public static String appendSizeToString(String originalStr, int viewSize, boolean isRightSize) {
        if (URLUtil.isNetworkUrl(originalStr)) {

            // A non-positive size returns the string unchanged, as does any string that is not an
            // http or https URL.
            if (viewSize > 0) {
                return appendSizeQuery(Uri.parse(originalStr), viewSize, isRightSize).toString();
            }
        }

        return originalStr;
    }

    /**
     * 一次性添加尺寸查询参数, 具体查询Key 和 Value，
     * 请查看{@code ImageHunter.configuration().getRightWHQuery(int, boolean)}
     *
     * @param source      地址
     * @param viewWidth   尺寸
     * @param isRightSize true 真实尺寸; false 临近尺寸
     * @return 一次添加查询参数后{@link Uri}
     */
    public static Uri appendSizeQuery(Uri source, int viewWidth, boolean isRightSize) {
        if (source != null && URLUtil.isNetworkUrl(source.toString())) {

            if (viewWidth > 0) {
                // The configuration maps the requested width and mode to an array, and its first
                // two values become the two size parameters, in that order.
                int[] wh = ImageHunter.configuration().getRightWHQuery(viewWidth, isRightSize);
                String query = source.getQuery();
                Uri.Builder builder = source.buildUpon();
                // The existing query is cleared and the size pair is appended first, so the
                // original parameters are re-added after it in their original order.
                builder.clearQuery().appendQueryParameter("", String.valueOf(wh[0])).appendQueryParameter("", String.valueOf(wh[1]));
                if (query == null || query.length() == 0) {
                    return builder.build();
                }

                // Example: the query "a=1&&b&c=2" keeps a=1, skips the empty segment, adds b as a
                // key with an empty value because it has no '=', and keeps c=2.
                String querys[] = query.split("&");

                for (String q : querys) {
                    if (q == null || q.length() == 0) {
                        continue;
                    }
                    String key, value;
                    int index = q.indexOf("=");
                    if (index < 0) {
                        builder.appendQueryParameter(q, "");
                        continue;
                    }

                    key = q.substring(0, index);
                    value = index == q.length() - 1 ? "" : q.substring(index + 1);
                    if ("".equalsIgnoreCase(key)) {
                        continue;
                    }
                    if ("".equalsIgnoreCase(key)) {
                        continue;
                    }
                    builder.appendQueryParameter(key, value);
                }

                return builder.build();
            }
        }

        return source;
    }

}
