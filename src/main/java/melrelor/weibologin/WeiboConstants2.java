/*
 * Holds the integer source id constant for the Weibo login package.
 */
package melrelor.weibologin;

public class WeiboConstants2 {
    public static final int SOURCE_ID = 420097;
}
