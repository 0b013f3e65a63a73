/*
 * Update parameters, type code 2: each key is a where string such as "uid=42", as ContactStore
 * builds them, mapped to the ContentValues for that key.
 */
package melrelor.request;

import android.content.ContentValues;

import java.util.Map;

public class UpdateRequest extends DbParams {
    public Map<String, ContentValues> valuesByKey;

    public UpdateRequest(String table, Map<String, ContentValues> valuesByKey) {
        type = 2;
        this.table = table;
        this.valuesByKey = valuesByKey;
    }

    @Override
    public String getOperation() {
        return "update";
    }
}
