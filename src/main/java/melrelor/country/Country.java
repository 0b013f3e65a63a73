/*
 * Plain data holder for one country-list entry, with two row-type constants alongside it.
 */
package melrelor.country;

public class Country {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    
    public int code;
    public int sortOrder;
    public String name;
    public String indexLetter;
}
