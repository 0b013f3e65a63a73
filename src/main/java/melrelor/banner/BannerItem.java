package melrelor.banner;

/**
 * A page of the goods detail banner; type tells the kind: 1 picture, 2 video, 3 fused animation.
 */
public abstract class BannerItem {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FUSION = 3;

    public final int type;

    protected BannerItem(int type) {
        this.type = type;
    }
}
