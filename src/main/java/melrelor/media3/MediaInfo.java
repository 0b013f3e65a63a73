/*
 * Plain holder for one media item's location, name, type flags, mirroring and coordinates.
 */
package melrelor.media3;

import android.net.Uri;

public class MediaInfo {
    public Uri uri;
    public String path;
    public String name;
    public boolean isAudio;
    public boolean isVideo;
    public boolean isMirrored;
    public double latitude, longitude;
}
