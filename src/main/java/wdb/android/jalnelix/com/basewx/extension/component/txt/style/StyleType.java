package wdb.android.jalnelix.com.basewx.extension.component.txt.style;

/**
 * 文本样式类型枚举
 */
public @interface StyleType {
    //            加粗
    int BOLD = 1;
    //            斜体
    int ITALIC = 2;
    //            删除线
    int DELETE = 3;
    //            下划线
    int UNDER_LINE = 4;
    //            颜色
    int COLOR = 5;
    //            大小
    int SIZE = 6;
    //            对齐方式
    int ALIGNMENT = 7;
    //            引用样式
    int QUOTE = 8;
}
