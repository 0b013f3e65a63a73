package melrelor.download;

/**
 * Where an update package is downloaded from.
 */
public class DownloadSource {
    private final String url;

    public DownloadSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadSource{" + url + "}";
    }
}
