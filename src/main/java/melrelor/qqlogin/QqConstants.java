/*
 * Holds the integer source id constant for the QQ login package.
 */
package melrelor.qqlogin;

public class QqConstants {
    public static final int SOURCE_ID = 420098;
}
