/*
 * Exposes where a tag's icon center sits, as two edge offsets.
 */
package melrelor.tag2;

public interface TagPointOffset {

    /**
     * 获取图标中心点到左边缘的距离
     */
    int getTagPointCenterToLeftEdgeDistance();

    /**
     * 获取图标中心点到上边缘的距离
     */
    int getTagPointCenterToTopEdgeDistance();
}
