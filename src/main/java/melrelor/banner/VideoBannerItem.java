package melrelor.banner;

/**
 * The head video page: video id, cover and the cover's height to width ratio.
 */
public class VideoBannerItem extends BannerItem {

    public String videoId;
    public String coverUrl;
    public float ratio = -1f;

    public VideoBannerItem() {
        super(TYPE_VIDEO);
    }
}
