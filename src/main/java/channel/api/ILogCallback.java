/*
 * Receives channel log lines, each with a level and a tag.
 */
package channel.api;

/**
 * 日志回调
 */
public interface ILogCallback {
    void log(int logLevel, String Tag, String logMessage);
}
