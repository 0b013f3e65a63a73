/*
 * Replace parameters: type code 5, a table and ContentValues rows. ContactStore.saveContacts uses
 * it to write contacts into the contact table.
 */
package melrelor.request;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class ReplaceRequest extends DbParams {
    public List<ContentValues> values = new ArrayList<>();

    public ReplaceRequest(String table, List<ContentValues> values) {
        type = 5;
        this.table = table;
        this.values = values;
    }

    @Override
    public String getOperation() {
        return "replace";
    }
}
