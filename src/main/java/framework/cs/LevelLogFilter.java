/*
 * Filters log entries by level: once both bounds are set from level names, accept returns true,
 * meaning filter out, for entries whose level compares below the minimum or above the maximum.
 */
package framework.cs;

import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LogLevel;

/**
 * 日志级别过滤
 */

public class LevelLogFilter implements LogFilter {

    private LogLevel minLevel;
    private LogLevel maxLevel;

    public LevelLogFilter(){
    }

    @Override
    public boolean accept(LogBean item) {
        if(minLevel != null && maxLevel != null){
            // 级别不在 [minLevel, maxLevel] 范围内时过滤
            return  item.level.compare(minLevel) < 0 || item.level.compare(maxLevel) > 0;
        }
        // With either bound unset, no entry is filtered.
        return false;
    }

    public void setMinLevel(String level) {
        this.minLevel = LogLevel.getLevel(level);
    }

    public void setMaxLevel(String level) {
        this.maxLevel = LogLevel.getLevel(level);
    }
}
