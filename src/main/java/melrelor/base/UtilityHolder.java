/*
 * Empty class that cannot be instantiated and cannot be subclassed.
 */
package melrelor.base;

public final class UtilityHolder {

    private UtilityHolder() {}

}
