/*
 * Base for one database operation: it holds the DbParams that describe the operation, a Result2
 * that setResult can replace once the operation has run, and a parser that subclasses supply
 * through getParser. start and finish bracket execution to measure durationMs. SlowSqlTask reads
 * that duration to pick out slow requests.
 */
package melrelor.dispatch;

import com.fenvolin.lib.im.util.ImLog;

import melrelor.request.DbParams;
import melrelor.result.Result2;

public abstract class DbRequest<T> {
    //operation params
    protected DbParams operation;
    //result
    protected Result2<T> result = new Result2<>();
    //parser
    protected CursorParser<T> parser;
    //exec time control
    private long startTime;
    private long durationMs;

    public boolean debug = false;

    public DbRequest(DbParams operation) {
        this.operation = operation;
    }

    public abstract CursorParser getParser();

    public Result2<T> getResult() {
        return result;
    }

    public DbParams getOperation() {
        return operation;
    }

    public void setResult(Result2 result) {
        this.result = result;
    }

    public int getId() {
        return hashCode();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void finish() {
        // If start was never called, startTime is 0 and this yields the current epoch
        // milliseconds.
        durationMs = System.currentTimeMillis() - startTime;
        if (debug) {
            ImLog.logDB("[monitor]-innerReq-" + describe() + " end exec time: " + durationMs);
        }
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Example: id 12345 with a table query gives "12345:query".
     */
    public String describe() {
        String desc = String.valueOf(getId());
        if (operation != null) desc = desc + ":" + operation.getOperation();
        return desc;
    }
}
