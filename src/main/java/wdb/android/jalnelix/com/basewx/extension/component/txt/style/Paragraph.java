package wdb.android.jalnelix.com.basewx.extension.component.txt.style;

import java.io.Serializable;

/**
 * PackageName wdb.android.jalnelix.com.basewx.extension.component.txt.style
 *
 * 段落信息
 */

public class Paragraph implements Serializable {

    //段落 -- 左对齐(靠左)
    public static final int TYPE_LEFT = 0;
    //段落 -- 居中对齐
    public static final int TYPE_MIDDLE = 1;
    //段落 -- 右对齐
    public static final int TYPE_RIGHT = 2;
    /**
     * 段落具体开始位置
     */
    public int start;
    /**
     * 段落具体结束位置
     */
    public int end;
    /**
     * 段落类型
     */
    public int type;
}
