package melrelor.banner;

/**
 * A picture page: the picture as given, the url shown (with the size suffix) and its height to
 * width ratio, negative until known.
 */
public class ImageBannerItem extends BannerItem {

    public String imageUrl;
    public String url;
    public float ratio = -1f;

    public ImageBannerItem() {
        super(TYPE_IMAGE);
    }
}
