package melrelor.roundcorner2;

public interface RoundCornerable {

    /**
     * 设置圆角半径
     * @param radius 圆角半径
     */
    void setRadius(int radius);

    /**
     * 设置左上角的圆角半径
     * @param topLeftRadius 圆角半径
     */
    void setTopLeftRadius(int topLeftRadius);

    /**
     * 设置右上角的圆角半径
     * @param topRightRadius 圆角半径
     */
    void setTopRightRadius(int topRightRadius);

    /**
     * 设置左下角的圆角半径
     * @param bottomLeftRadius 圆角半径
     */
    void setBottomLeftRadius(int bottomLeftRadius);

    /**
     * 设置右下角的圆角半径
     * @param bottomRightRadius 圆角半径
     */
    void setBottomRightRadius(int bottomRightRadius);

    /**
     * 设置边线颜色
     * @param color 颜色
     */
    void setStrokeColor(int color);

    /**
     * 设置边线宽度
     * @param width 宽度(px)
     */
    void setStrokeWidth(int width);

    /**
     * 设置最终是否剪裁背景
     * @param clip 是否剪裁
     */
    void setClipBackground(boolean clip);

    /**
     * 是否裁剪为圆形
     * @param roundAsCircle 是否裁剪为圆形
     */
    void setRoundAsCircle(boolean roundAsCircle);

    /**
     * 获取左上角圆半径
     * @return 圆半径
     */
    float getTopLeftRadius();

    /**
     * 获取右上角圆角半径
     * @return 圆角半径
     */
    float getTopRightRadius();

    /**
     * 获取左下角圆角半径
     * @return 圆角半径
     */
    float getBottomLeftRadius();

    /**
     * 获取右下角圆角半径
     * @return 圆角半径
     */
    float getBottomRightRadius();

    /**
     * 获取边线颜色
     * @return 颜色
     */
    int getStrokeColor();

    /**
     * 获取边线宽度
     * @return 宽度
     */
    int getStrokeWidth();

    /**
     * 是否剪裁背景
     * @return 是否剪裁背景
     */
    boolean isClipBackground();

    /**
     * 是否裁剪为圆形
     * @return 是否裁剪为圆形
     */
    boolean isRoundAsCircle();
}
