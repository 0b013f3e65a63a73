package framework.cs;

import com.fenvolin.lib.log.LogBean;

/**
 * 日志过滤器
 */
public interface LogFilter {


    /**
     * 过滤内容
     * @param item 日志内容
     * @return true：过滤，false：不过滤
     */
    boolean accept(LogBean item);
}
