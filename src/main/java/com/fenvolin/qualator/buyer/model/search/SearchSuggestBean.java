/*
 * Public-field suggestion entry; equals and hashCode look only at name, type, vsm and dict, so
 * tags never affect them.
 */
package com.fenvolin.qualator.buyer.model.search;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestBean {

    public static final String TYPE_SUGGEST = "normal";
    public static final String TYPE_HISTORY = "history";

    public String name;
    public String type;
    public String vsm;
    public List<String> tags = new ArrayList<String>();
    public String dict;

    /**
     * True only when all four compared fields here are non-null and each equals the other's; a
     * null or a different class gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SearchSuggestBean) {
            SearchSuggestBean temp = (SearchSuggestBean) o;
            if (name != null && type != null && vsm != null && dict != null) {
                return name.equals(temp.name) && type.equals(temp.type) & vsm.equals(temp.vsm) && dict.equals(temp.dict);
            }
        }
        return false;
    }

    /**
     * With all four set, returns ((((31*17+name)*31+type)*31+vsm)*31+dict) over their hashes, with
     * int overflow wrapping. Otherwise it returns the identity hash.
     */
    @Override
    public int hashCode() {
        if (name != null && type != null && vsm != null && dict != null) {
            int result = 17;
            result = 31 * result + name.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + vsm.hashCode();
            result = 31 * result + dict.hashCode();
            return result;
        }
        return super.hashCode();
    }
}
