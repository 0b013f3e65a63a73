/*
 * Plain mutable record of one media item: its source, name, playback flags, and start and end
 * times.
 */
package framework.clip;

import android.net.Uri;

public class MediaClip {
    public Uri uri;
    public String filePath;
    public String name;
    public boolean isVideo;
    public boolean isMuted;
    public boolean isLooping;
    public double startTime;
    public double endTime;
}
