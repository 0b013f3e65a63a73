/*
 * Holds the final key, version, file name and URL of one download; DownloadManager keys pending
 * state and stored paths by fileName.
 */
package melrelor.download2;

public class DownloadTask{

    public final int version;
    public final String fileName;
    public final String url;
    public final String key;

    public DownloadTask(String key,int version,String fileName, String url) {
        this.version = version;
        this.fileName = fileName;
        this.url = url;
        this.key = key;
    }

}
