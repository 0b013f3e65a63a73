/*
 * Pairs a name with a list of ContentValues rows; both public fields start as the constructor's
 * arguments.
 */
package melrelor.result;

import android.content.ContentValues;

import java.util.List;

public class ValuesBundle {
    public String name;
    public List<ContentValues> values;

    public ValuesBundle(String name, List<ContentValues> values) {
        this.name = name;
        this.values = values;
    }
}
