/*
 * Collects a media item's content URI, path, MIME type and location. readMediaInfo turns a path
 * into a URI, preferring a MediaStore content URI over a file URI. fillInfo then runs four probes
 * in a fixed order on one MediaInfo: MediaStore query, MediaMetadataRetriever, BitmapFactory
 * bounds decode, then Exif. Each probe swallows its own failures and closes what it opened.
 * Location is written only by the first probe that finds one, since isMirrored marks it as set,
 * while each non-empty MIME type overwrites the previous one.
 */
package melrelor.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.media.mediakit.MediaEnvironment;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melrelor.media3.MediaInfo;

public class MediaInfoLoader {

    /**
     * Returns null for an empty path or a missing app context, or when no probe yields a video/ or
     * image/ MIME type.
     */
    public static MediaInfo readMediaInfo(String path) {
        if (TextUtils.isEmpty(path)){
            return null;
        }
        Context context = MediaEnvironment.getAppContext();
        if (context == null){
            return null;
        }
        Uri contentQueryUri = null;
        Uri fileUri = null;
        // fileUri is built before the content lookup, so if only the lookup throws, the file URI
        // is still used.
        try {
            File mediaFile = new File(path);
            fileUri = Uri.fromFile(mediaFile);
            contentQueryUri = MediaFileCompatUtil.Query.contentUri(context, path);
        } catch (Exception e) {
            contentQueryUri = null;
        }

        Uri sourceUri;
        //如果能构建contentUri就使用contentUri， 否则使用文件uri
        if (contentQueryUri != null) {
            sourceUri = contentQueryUri;
        } else {
            sourceUri = fileUri;
        }

        MediaInfo mediaInfo = new MediaInfo();
        boolean success = fillInfo(sourceUri, mediaInfo);
        if (success) {
            return mediaInfo;
        }
        return null;
    }

    /**
     * Later probes overwrite the MIME fields, so a non-null BitmapFactory MIME replaces earlier
     * ones; Exif touches only location.
     */
    public static boolean fillInfo(Uri sourceUri, MediaInfo mediaInfo) {
        if (sourceUri == null) {
            return false;
        }

        //首先使用ContentResolver方式查询，可以获得路径, mime类型, 经纬度
        queryMediaStore(sourceUri, mediaInfo);
        //再使用MediaMetadataRetriever方式获得经纬度和mime类型
        readMetadataRetriever(sourceUri, mediaInfo);
        //再使用BitmapFactory方式读取，是兜底方案,获取图片的mime类型
        readImageBounds(sourceUri, mediaInfo);
        //再使用ExifInterface方式读取经纬度
        readExifLocation(sourceUri, mediaInfo);

        // True only if the last non-empty MIME type began with video/ or image/.
        return mediaInfo.isAudio || mediaInfo.isVideo;
    }

    /**
     * Reads only the first row; uri is recorded only when a row exists, and path only when DATA is
     * non-null. Any exception, including one from a null context, is swallowed.
     */
    private static void queryMediaStore(Uri sourceUri, MediaInfo mediaInfo) {
        Context context = MediaEnvironment.getAppContext();
        Cursor cursor = null;
        try {
            String[] projection;
            projection = new String[]{
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.LATITUDE,
                    MediaStore.Images.ImageColumns.LONGITUDE
            };

            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), sourceUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                //已查询的uri
                mediaInfo.uri = sourceUri;
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0) {
                    String data = cursor.getString(dataIndex);
                    if (data != null) {
                        mediaInfo.path = data;
                    }
                }
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                if (mimeTypeIndex >= 0) {
                    setMimeType(mediaInfo, cursor.getString(mimeTypeIndex));
                }
                int latitudeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
                int longitudeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);
                if (latitudeIndex >= 0 && longitudeIndex >= 0) {
                    // getFloat returns a primitive, so the boxed values are never null; a missing
                    // value reads as 0. A pair that is zero in both coordinates is treated as
                    // absent.
                    Float latitude = cursor.getFloat(latitudeIndex);
                    Float longitude = cursor.getFloat(longitudeIndex);
                    if (latitude != null && longitude != null && (latitude != 0 || longitude != 0)) {
                        mediaInfo.latitude = latitude;
                        mediaInfo.longitude = longitude;
                        // Marks the location as set so the retriever and Exif probes keep it.
                        mediaInfo.isMirrored = true;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Empty input leaves all fields as they are. Otherwise name takes the MIME string, isAudio
     * becomes true only for a video/ prefix and isVideo only for an image/ prefix, and both flags
     * are overwritten on every call.
     */
    private static void setMimeType(MediaInfo mediaInfo, String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return;
        }
        mediaInfo.name = mimeType;
        mediaInfo.isAudio = mimeType.startsWith("video/");
        mediaInfo.isVideo = mimeType.startsWith("image/");
    }

    private static void readMetadataRetriever(Uri uri, MediaInfo info) {
        Context context = MediaEnvironment.getAppContext();
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            // Throws for sources the retriever cannot open, which skips both location and MIME
            // here.
            mmr.setDataSource(context, uri);
            // location
            double[] latLong = parseLocation(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION));
            if (latLong != null && !info.isMirrored) {
                info.latitude = latLong[0];
                info.longitude = latLong[1];
                info.isMirrored = true;
            }
            // mime type
            String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            setMimeType(info, mimeType);
        } catch (Exception e) {
        } finally {
            if (mmr != null) {
                try {
                    // close exists from API 29; release is used on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mmr.close();
                    } else {
                        mmr.release();
                    }
                } catch (Throwable t) {
                }

            }
        }
    }

    /**
     * 经纬度的格式如: "+纬度+经度", 直接parse获取经纬度
     * @return double[], [0] 纬度, [1] 经度
     */
    private static double[] parseLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        try {
            // For "+37.4219-122.0840/" the groups are "+37.4219" and "-122.0840", giving [37.4219,
            // -122.084]. Text like "+1.2.3+4" matches but fails parseDouble, so null is returned.
            Pattern pattern = Pattern.compile("([+-][.0-9]+)([+-][.0-9]+).*");
            Matcher matcher = pattern.matcher(location);
            if (matcher.find() && matcher.groupCount() >= 2) {
                String latStr = matcher.group(1);
                String lonStr = matcher.group(2);
                return new double[]{Double.parseDouble(latStr), Double.parseDouble(lonStr)};
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void readExifLocation(Uri uri, MediaInfo info) {
        InputStream is = null;
        Context context = MediaEnvironment.getAppContext();
        try {
            // On API 29 and later the original is requested, since MediaStore otherwise redacts
            // location metadata from the stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = MediaStore.setRequireOriginal(uri);
            }
            // ExifInterface 支持文件path，也支持inputStream
            is = context.getContentResolver().openInputStream(uri);
            ExifInterface exif = new ExifInterface(is);
            // getLatLong returns null when the GPS tags are missing or unreadable.
            double[] latLong = exif.getLatLong();
            if (latLong != null && !info.isMirrored) {
                info.latitude = latLong[0];
                info.longitude = latLong[1];
                info.isMirrored = true;
            }

        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * inJustDecodeBounds decodes only the header, so no pixels are allocated. outMimeType is set
     * only for formats BitmapFactory recognises; otherwise it stays null and the MIME fields are
     * unchanged.
     */
    public static void readImageBounds(Uri uri, MediaInfo info) {
        Context context = MediaEnvironment.getAppContext();
        ParcelFileDescriptor fd = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A null descriptor or a failed open throws inside the try and is swallowed.
            fd = context.getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
            setMimeType(info, options.outMimeType);
        } catch (Exception e) {
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
