package framework.tag;

/**
 * Horizontal offsets of a tag view around its anchor point, in pixels: from the tag body to the
 * point, and from the point to the view's edge. Views that host a tag pass these on from their
 * child.
 */
public interface TagPointOffset {

    int getTagToPointOffsetX();

    int getPointToEdgeOffsetX();
}
