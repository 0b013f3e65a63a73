/*
 * Holds no members, and the private constructor prevents any instance from being created.
 */
package melrelor.util3;

public final class Utils2 {

  private Utils2() {
  }
}
