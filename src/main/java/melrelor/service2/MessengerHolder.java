/*
 * Shared buffer-size and no-value constants plus one static, mutable Messenger field.
 */
package melrelor.service2;

import android.os.Messenger;

public class MessengerHolder {
    /**
     * 缓冲区数据大小
     */
    public static final int BUFFER_SIZE = 1024;
    /**
     * 默认空值
     */
    public static final int NO_VALUE = -1;

    public static Messenger messenger;
}
