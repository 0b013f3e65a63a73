/*
 * Callback that turns a database cursor's rows into one typed value.
 */
package melrelor.dispatch;

import com.tencent.wcdb.Cursor;

public interface CursorParser<T> {
    public T parseDataWithCursor(Cursor cursor);
}
