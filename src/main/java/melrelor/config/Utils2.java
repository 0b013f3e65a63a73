/*
 * Has no members and cannot be instantiated, because its only constructor is private.
 */
package melrelor.config;

public final class Utils2 {

    private Utils2() {
    }
}
