/*
 * Three integer mode constants, valued 1 to 3.
 */
package framework.frame;

public interface Kind {
    public static final int MODE_INIT = 1;
    public static final int MODE_ACTIVE = 2;
    public static final int MODE_DONE = 3;
}
