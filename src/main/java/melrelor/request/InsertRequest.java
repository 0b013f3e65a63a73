/*
 * Insert parameters: type code 1, a table and rows as ContentValues. The constructor replaces the
 * default empty list with the caller's list, null included.
 */
package melrelor.request;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class InsertRequest extends DbParams {
    public List<ContentValues> values = new ArrayList<>();

    public InsertRequest(String table, List<ContentValues> values) {
        type = 1;
        this.table = table;
        this.values = values;
    }

    @Override
    public String getOperation() {
        return "insert";
    }
}
