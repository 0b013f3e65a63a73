/*
 * Lazily creates one shared instance on the first getInstance call. The second null check inside
 * the lock stops two racing threads from each building one.
 */
package melrelor.report;

//双重加锁单例
public class SingletonHelper {
    private SingletonHelper(){}

    private static SingletonHelper instance = null;

    public static SingletonHelper getInstance() {
        if (instance == null) {
            synchronized (SingletonHelper.class) {
                if (instance == null) {
                    instance = new SingletonHelper();
                }
            }
        }
        return instance;
    }
}
