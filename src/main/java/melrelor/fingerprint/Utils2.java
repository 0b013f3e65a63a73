/*
 * Holds no members, and its private constructor keeps it from being instantiated.
 */
package melrelor.fingerprint;

public final class Utils2 {
  private Utils2() {
  }
}
