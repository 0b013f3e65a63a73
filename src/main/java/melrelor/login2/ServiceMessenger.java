/*
 * Holds a shared static Messenger that starts null, plus two int constants.
 */
package melrelor.login2;

import android.os.Messenger;

public class ServiceMessenger {
         public static Messenger messenger = null;

        public static final int BUFFER_SIZE = 1024;

        public static final int NONE = -1;

}
