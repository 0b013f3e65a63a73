package melrelor.model;

/**
 * One row of the account country picker: a country and its calling code.
 */
public class Country {

    public static final int TYPE_INDEX = 0;
    public static final int TYPE_ITEM = 1;

    public String name;
    /**
     * Calling code without the "+".
     */
    public int code;
    public int sortOrder;
    /**
     * The group the row is listed under; its first character is the header id, so it must be
     * non-empty.
     */
    public String index;
}
