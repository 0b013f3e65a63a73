/*
 * Four integer result codes: 300, 301, 400 and 401.
 */
package melrelor.state;

public class ResultCodes {

    public static final int CODE_300 = 300;
    public static final int CODE_301 = 301;
    public static final int CODE_400 = 400;
    public static final int CODE_401 = 401;

}
