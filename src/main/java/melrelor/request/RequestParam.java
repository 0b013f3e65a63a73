package melrelor.request;

import android.net.Uri;

/**
 * What a bitmap load was asked for: the source and the size it was decoded for.
 */
public class RequestParam {
    public final Uri uri;
    public final int reqWidth;
    public final int reqHeight;

    public RequestParam(Uri uri, int reqWidth, int reqHeight) {
        this.uri = uri;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }
}
