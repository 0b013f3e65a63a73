/*
 * Distances from a tag point's center to the top and left edges.
 */
package framework.tag;

public interface TagOffsets {

    int getTagPointCenterToTopEdgeDistance();

    int getTagPointCenterToLeftEdgeDistance();

}
