/*
 * Holds one search suggestion or history entry, whose type field is compared against the TYPE_
 * constants. Equality and hashing use name, type, vsm and dict together, and only when all four
 * are set; tags takes no part.
 */
package com.fenvolin.qualator.buyer.request;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestBean {

    public static final String TYPE_SUGGEST = "normal";
    public static final String TYPE_HISTORY = "history";

    public String name;
    public String type;
    public String vsm;
    public String dict;
    public List<String> tags = new ArrayList<String>();

    static {
        // Never runs; only references Predicate.
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof SearchSuggestBean) {
            final SearchSuggestBean other = (SearchSuggestBean) obj;
            // Returns false whenever any of this bean's four fields is null, even when obj is this
            // same instance. A null field on the other bean makes the matching equals call false.
            return name != null && type != null && vsm != null && dict != null && name.equals(other.name) && type.equals(other.type) && vsm.equals(other.vsm) && dict.equals(other.dict);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the 17/31 fold: for example, result = 31 * 17 + name.hashCode() after the first
        // step. When any field is null it falls back to identity hashing, which agrees with equals
        // treating such beans as unequal.
        if (name != null && type != null && vsm != null && dict != null) {
            int result = 17;
            result = 31 * result + name.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + vsm.hashCode();
            result = 31 * result + dict.hashCode();
            return result;
        } else {
            return super.hashCode();
        }
    }

}
