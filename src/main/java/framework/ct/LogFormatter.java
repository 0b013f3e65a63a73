/*
 * Contract for turning one log entry into a string.
 */
package framework.ct;

import com.fenvolin.lib.log.LogBean;

public interface LogFormatter {
    String format2(LogBean logBean);
}
