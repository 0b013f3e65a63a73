/*
 * Fills a MediaClip with metadata for a path or Uri by running four probes in order: a MediaStore
 * query, MediaMetadataRetriever, a bounds-only bitmap decode and EXIF. Each probe catches its own
 * failures, so one failing leaves the clip to the others. A non-empty MIME type from a later probe
 * overwrites name, isVideo and isMuted. Location is first-wins: latitude goes to startTime,
 * longitude to endTime, and isLooping marks it found so later sources skip it. The clip counts as
 * read only when some probe marked it video or image.
 */
package framework.util2;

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
import com.jalnelix.android.lib.media.mediakit.MediaKit;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import framework.clip.MediaClip;

public class MediaInfoReader {

    public static MediaClip readMediaInfo(String path) throws IOException {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Context context = MediaKit.getContext();
        if (context == null) {
            return null;
        }
        Uri fileUri = null;
        Uri contentUri;
        try {
            // fileUri is assigned first, so it survives when the content Uri lookup throws.
            fileUri = Uri.fromFile(new File(path));
            contentUri = MediaFileCompatUtil.Query.contentUri(context, path);
        } catch (Exception ignored) {
            contentUri = null;
        }
        // prefer the content uri, fall back to the file uri
        Uri data = contentUri == null ? fileUri : contentUri;
        MediaClip mediaClip = new MediaClip();
        // A clip that was partly filled but never marked video or image is dropped and null is
        // returned.
        if (extractInfo(data, mediaClip)) {
            return mediaClip;
        }
        return null;
    }

    public static boolean extractInfo(Uri dataSource, MediaClip mediaClip) throws IOException {
        if (dataSource == null) {
            return false;
        }
        queryContentInfo(dataSource, mediaClip);
        extractRetrieverInfo(dataSource, mediaClip);
        readImageBounds(dataSource, mediaClip);
        readExifLocation(dataSource, mediaClip);
        // isMuted is set for image MIME types, so this accepts video or image and rejects, for
        // example, audio/mpeg.
        return mediaClip.isVideo || mediaClip.isMuted;
    }

    private static void queryContentInfo(Uri data, MediaClip mediaClip) {
        Context context = MediaKit.getContext();
        Cursor cursor = null;
        try {
            String[] projections = new String[]{
                    MediaStore.MediaColumns.DATA
                    , MediaStore.MediaColumns.MIME_TYPE
                    , "latitude"
                    , "longitude"
            };
            cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), data, projections, null, null, null);
            // No row leaves the clip untouched, including uri.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            mediaClip.uri = data;
            int dataIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex returns -1 for a column missing from the result, and that field is
            // then skipped.
            if (dataIdx >= 0) {
                String dataVal = cursor.getString(dataIdx);
                if (dataVal != null) {
                    // A null DATA value keeps any filePath already set.
                    mediaClip.filePath = dataVal;
                }
            }
            int mimeTypeIdx = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            if (mimeTypeIdx >= 0) {
                applyMimeType(mediaClip, cursor.getString(mimeTypeIdx));
            }
            int latitudeIdx = cursor.getColumnIndex("latitude");
            int longitudeIdx = cursor.getColumnIndex("longitude");
            // Location needs both columns.
            if (latitudeIdx < 0 || longitudeIdx < 0) {
                return;
            }
            // A pair that is zero in both coordinates is treated as absent and leaves location to
            // the later sources.
            Float latitude = cursor.getFloat(latitudeIdx);
            Float longitude = cursor.getFloat(longitudeIdx);
            if (latitude != null && longitude != null && (latitude != 0 || longitude != 0)) {
                // The first source to find a location wins; the retriever and EXIF probes check
                // isLooping before writing.
                mediaClip.startTime = latitude;
                mediaClip.endTime = longitude;
                mediaClip.isLooping = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Empty or null leaves the clip as is; otherwise both flags are recomputed, so "audio/mpeg"
     * clears an isVideo or isMuted that an earlier probe set.
     */
    private static void applyMimeType(MediaClip mediaClip, String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            mediaClip.name = mimeType;
            mediaClip.isVideo = mimeType.startsWith("video/");
            mediaClip.isMuted = mimeType.startsWith("image/");
        }
    }

    private static void extractRetrieverInfo(Uri dataSource, MediaClip mediaClip) throws IOException {
        Context context = MediaKit.getContext();
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, dataSource);
            // Location from the retriever is used only when MediaStore gave none.
            double[] latLong = parseLatLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION));
            if (latLong != null && !mediaClip.isLooping) {
                mediaClip.startTime = latLong[0];
                mediaClip.endTime = latLong[1];
                mediaClip.isLooping = true;
            }
            // Runs after the MediaStore query, so a non-empty retriever MIME type replaces the one
            // found there.
            applyMimeType(mediaClip, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
        } catch (Exception ignored) {
        } finally {
            if (retriever != null) {
                try {
                    // close() is available from Android 10, where the retriever is AutoCloseable;
                    // earlier releases only have release().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        retriever.close();
                    } else {
                        retriever.release();
                    }
                } catch (Error ignored) {
                }
            }
        }
    }

    private static double[] parseLatLong(String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        try {
            // Takes two signed numbers in a row, as in "+37.5090-122.2550/", giving 37.509 and
            // -122.255; find() accepts the pair anywhere in the string.
            Pattern pattern = Pattern.compile("([+-][.0-9]+)([+-][.0-9]+).*");
            Matcher matcher = pattern.matcher(location);
            if (!matcher.find() || matcher.groupCount() < 2) {
                return null;
            }
            String latitude = matcher.group(1);
            String longitude = matcher.group(2);
            // A match like "+..-.." still fails here with NumberFormatException and yields null.
            return new double[]{Double.parseDouble(latitude), Double.parseDouble(longitude)};
        } catch (Exception e) {
            return null;
        }
    }

    public static void readExifLocation(Uri data, MediaClip mediaClip) {
        Context context = MediaKit.getContext();
        InputStream inputStream = null;
        try {
            Uri originUri = data;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Android 10 and later MediaStore can strip location from the bytes unless the
                // original is requested; if opening the original is refused, the catch leaves
                // location unset.
                originUri = MediaStore.setRequireOriginal(data);
            }
            inputStream = context.getContentResolver().openInputStream(originUri);
            ExifInterface exifInterface = new ExifInterface(inputStream);
            // Null when the image has no GPS tags.
            double[] latLong = exifInterface.getLatLong();
            // Lowest priority: applied only if neither MediaStore nor the retriever found a
            // location.
            if (latLong != null && !mediaClip.isLooping) {
                mediaClip.startTime = latLong[0];
                mediaClip.endTime = latLong[1];
                mediaClip.isLooping = true;
            }
        } catch (Exception ignored) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void readImageBounds(Uri dataSource, MediaClip mediaClip) {
        Context context = MediaKit.getContext();
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header, so no pixel memory is allocated; outMimeType is still filled
            // for a recognised image.
            options.inJustDecodeBounds = true;
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(dataSource, "r");
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            // outMimeType stays null for data the decoder cannot read, so applyMimeType then
            // leaves the clip as is.
            applyMimeType(mediaClip, options.outMimeType);
        } catch (Exception ignored) {
        } finally {
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
