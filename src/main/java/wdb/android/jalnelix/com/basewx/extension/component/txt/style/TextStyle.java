package wdb.android.jalnelix.com.basewx.extension.component.txt.style;

/**
 * One style of a rich text run: its StyleType, the span flags for a range and a copy for the
 * next run.
 */
public interface TextStyle {
    int getStyleType();

    int getSpanFlags(int start, int end);

    TextStyle copy();
}
