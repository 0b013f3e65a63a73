package melrelor.util;

/**
 * Notes each address that the face verification H5 page goes to in the face SDK's log.
 */
public final class pendingFrame {

    private pendingFrame() {
    }

    public static void report(String url) {
        LogUtil.log("h5 url: " + url);
    }
}
