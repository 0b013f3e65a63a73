/*
 * Plain data holder for one country: display name, calling code, sort fields.
 */
package framework.country;

public class Country {

    public final static int TYPE_INDEX = 0;
    public final static int TYPE_ITEM = 1;

    public String name;
    public int callingCode;
    public int sortOrder;
    public String sortKey;

}
