/*
 * Declares no members, and the private constructor blocks any instantiation.
 */
package melrelor.util;

public final class Utils2 {
	private Utils2(){}
}
